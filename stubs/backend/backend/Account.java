// Endpoints of the backend stand-in (see Backend) for accounts: SMS code, registration, login and
// the session's user, profile/password/phone changes, the community choice, feedback messages,
// delivery addresses and picture uploads.
//
// SMS code: the stand-in sends no SMS. The code is always CODE ("123456"), for any phone;
// check_code accepts it for the phone that get_sms_check_code last took in the same session.
//
// Seed (seed/account.json): user 10001 (13800000000 / 123456, verified owner with a house in
// community 1), user 10002 (13800000001 / 123456, not verified), two delivery addresses of 10001
// (receiveId 1 the default; province, city and district names as in res/raw/city.db), one feedback
// message of 10001 with its reply.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Account {
    /** The SMS check code, the same for every phone. */
    public static final String CODE = "123456";
    /** The user's fields that the app stores after login (pwd is kept back). */
    private static final String[] PROFILE = {"userId", "nickName", "realName", "userPic", "sex", "eMail", "mobile", "customerType"};
    /** The house fields, answered in the user's own community only. */
    private static final String[] HOUSE = {"orgId", "buildRealName", "buildName", "houseId", "number"};
    private static final String[] EDITABLE = {"nickName", "realName", "userPic", "sex", "eMail"};
    private static final String[] ADDRESS = {"receiveName", "receivePhone", "province", "city", "area", "receiveAddr", "zipCode", "status"};

    private Account() {
    }

    static void register(Backend b) {
        // regist "1": a new phone (registration); otherwise a registered one (password recovery).
        b.route("api/get_sms_check_code", c -> {
            String phone = c.param("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Backend.Fail("1", "请输入正确的手机号");
            }
            boolean known = b.find("users", "mobile", phone) != null;
            if ("1".equals(c.param("regist")) && known) {
                throw new Backend.Fail("1", "该手机号已注册");
            }
            if (!"1".equals(c.param("regist")) && !known) {
                throw new Backend.Fail("1", "该手机号未注册");
            }
            c.session.put("codePhone", phone);
            return null;
        });
        b.route("api/check_code", c -> {
            if (c.session.getString("codePhone") == null) {
                throw new Backend.Fail("1", "请先获取验证码");
            }
            if (!CODE.equals(c.param("code"))) {
                throw new Backend.Fail("1", "验证码错误");
            }
            c.session.put("phone", c.session.remove("codePhone"));
            return Shell.reply("验证成功");
        });
        b.route("api/login_regist", c -> {
            String phone = c.session.getString("phone");
            if (phone == null) {
                throw new Backend.Fail("3", "请先验证手机号");
            }
            if (b.find("users", "mobile", phone) != null) {
                throw new Backend.Fail("1", "该手机号已注册，请登录");
            }
            if (empty(c.param("nickName")) || empty(c.param("pwd"))) {
                throw new Backend.Fail("3", "亲，填写不能为空！");
            }
            JSONObject user = new JSONObject(true);
            user.put("userId", String.valueOf(Shell.nextId(b.list("users"), "userId", 10001)));
            user.put("mobile", phone);
            user.put("pwd", c.param("pwd"));
            user.put("nickName", c.param("nickName"));
            user.put("realName", "");
            user.put("customerType", "0");
            b.list("users").add(user);
            c.session.remove("phone");
            return logIn(c, user);
        });
        b.route("api/login_login", c -> {
            JSONObject user = b.find("users", "mobile", c.param("phone"));
            if (user == null) {
                throw new Backend.Fail("1", "该手机号未注册");
            }
            if (!user.getString("pwd").equals(c.param("pwd"))) {
                throw new Backend.Fail("1", "密码错误");
            }
            return logIn(c, user);
        });
        // Code 2 (from userId()) when the session has no user; no data when it has one.
        b.route("api/isonline", c -> {
            c.userId();
            return null;
        });
        // update: pwd and pwd2, for the registered phone checked by check_code in this session
        // (recovery, even after a logout, which the server is not told of) or else the session's
        // user (change); addUserInfo: profile fields of the session's user.
        b.route("api/login_update", c -> {
            if (c.param("pwd") == null) {
                JSONObject user = b.find("users", "userId", c.userId());
                for (String key : EDITABLE) {
                    if (c.param(key) != null) {
                        user.put(key, c.param(key));
                    }
                }
                return logIn(c, user);
            }
            JSONObject user = b.find("users", "mobile", c.session.getString("phone"));
            if (user == null && c.session.getString("userId") != null) {
                user = b.find("users", "userId", c.session.getString("userId"));
            }
            if (user == null) {
                throw new Backend.Fail("1", "请重新登录");
            }
            if (!c.param("pwd").equals(c.param("pwd2"))) {
                throw new Backend.Fail("3", "您输入的两次密码不一样");
            }
            user.put("pwd", c.param("pwd"));
            c.session.remove("phone");
            return logIn(c, user);
        });
        // The new phone and its SMS code (sent to it by get_sms_check_code in this session), or a
        // phone already checked by check_code.
        b.route("api/changePhone", c -> {
            JSONObject user = b.find("users", "userId", c.userId());
            String phone = c.session.getString("phone");
            if (c.param("code") != null) {
                phone = c.param("phone");
                if (phone == null || !phone.equals(c.session.getString("codePhone"))) {
                    throw new Backend.Fail("1", "请先获取验证码");
                }
                if (!CODE.equals(c.param("code"))) {
                    throw new Backend.Fail("1", "验证码错误");
                }
                c.session.remove("codePhone");
            }
            if (phone == null) {
                throw new Backend.Fail("1", "请先验证新手机号");
            }
            if (b.find("users", "mobile", phone) != null) {
                throw new Backend.Fail("1", "该手机号已注册");
            }
            user.put("mobile", phone);
            c.session.remove("phone");
            return logIn(c, user);
        });
        // The community chosen: the user's type and house there.
        b.route("api/put_cells", c -> {
            JSONObject user = b.find("users", "userId", c.param("userId"));
            return user == null ? new JSONObject().fluentPut("customerType", "0") : profile(user, c.param("cellsId"));
        });

        // Feedback, newest first; offset is a 1-based record index.
        b.route("api/user_msg", c -> Shell.paged(newestFirst(b.filter("feedback", "sendUserId", c.param("sendUserId"))),
                c.intParam("offset", 1), c.intParam("pagesize", 8)));
        b.route("api/userMsgInsert", c -> {
            if (empty(c.param("content")) || empty(c.param("sendUserId"))) {
                throw new Backend.Fail("1", "内容不能为空");
            }
            b.list("feedback").add(new JSONObject(true).fluentPut("sendUserId", c.param("sendUserId"))
                    .fluentPut("content", c.param("content")).fluentPut("sendTimeFormat", Backend.time("now")));
            return null;
        });

        // Delivery addresses; status "0" is the default one, "9" (to recive_update) deletes.
        b.route("api/receive_default_addr", c -> {
            for (Object o : b.filter("addresses", "userId", c.param("userId"))) {
                if ("0".equals(((JSONObject) o).getString("status"))) {
                    return o;
                }
            }
            return null;
        });
        b.route("api/receive_page_addr", c -> {
            JSONArray list = b.filter("addresses", "userId", c.param("userId"));
            list.sort((x, y) -> ((JSONObject) x).getString("status").compareTo(((JSONObject) y).getString("status")));
            return Shell.paged(list, c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        b.route("api/recive_insert", c -> {
            if (empty(c.param("userId"))) {
                throw new Backend.Fail("2", "请先登录");
            }
            JSONObject address = new JSONObject(true);
            address.put("receiveId", Shell.nextId(b.list("addresses"), "receiveId", 1));
            address.put("userId", c.param("userId"));
            address.put("status", "1");
            b.list("addresses").add(address);
            return save(b, c, address);
        });
        b.route("api/recive_update", c -> {
            JSONObject address = address(b, c);
            if ("9".equals(c.param("status"))) {
                b.list("addresses").remove(address);
                return null;
            }
            return save(b, c, address);
        });
        b.route("api/recive_reciveinfo", c -> address(b, c));

        // An upload keeps the file and serves it back at img/<picurl>; the sign is not checked.
        // One for module "user" also becomes that user's picture.
        b.route("img/uploadfile", c -> {
            byte[] file = c.files.get("files");
            if (file == null || file.length == 0) {
                throw new Backend.Fail("1", "请选择图片");
            }
            boolean png = file.length > 4 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
            String path = "upload/" + Backend.newId() + (png ? ".png" : ".jpg");
            b.list("uploads").add(new JSONObject().fluentPut("path", path).fluentPut("userId", c.param("userId")).fluentPut("bytes", file));
            JSONObject user = b.find("users", "userId", c.param("userId"));
            if (user != null && "user".equals(c.param("module"))) {
                user.put("userPic", path);
            }
            b.route("img/" + path, i -> {
                JSONObject upload = b.find("uploads", "path", path);
                return new Backend.Raw(png ? "image/png" : "image/jpeg",
                        upload == null ? Backend.placeholderPng(path) : (byte[]) upload.get("bytes"));
            });
            return Shell.reply("上传成功", "picurl", path);
        });
    }

    /** The session's user becomes this one; answers the profile the app stores. */
    private static JSONObject logIn(Backend.Call c, JSONObject user) {
        c.session.put("userId", user.getString("userId"));
        c.session.putIfAbsent("sessionId", Backend.newId());
        return profile(user, c.param("cellsId")).fluentPut("sessionId", c.session.getString("sessionId"));
    }

    /** The profile, with the house when the community is the user's own (or none is chosen). */
    static JSONObject profile(JSONObject user, String cellsId) {
        JSONObject profile = new JSONObject(true);
        for (String key : PROFILE) {
            profile.put(key, user.getString(key));
        }
        if (user.getString("houseId") != null && (empty(cellsId) || cellsId.equals(user.getString("cellsId")))) {
            for (String key : HOUSE) {
                profile.put(key, user.getString(key));
            }
        } else {
            profile.put("customerType", "0");
        }
        return profile;
    }

    private static JSONObject address(Backend b, Backend.Call c) {
        JSONObject address = b.find("addresses", "receiveId", c.param("receiveId"));
        if (address == null) {
            throw new Backend.Fail("1", "收货地址不存在");
        }
        return address;
    }

    /** Takes the posted fields; a new default one makes the user's others not default. */
    private static JSONObject save(Backend b, Backend.Call c, JSONObject address) {
        for (String key : ADDRESS) {
            if (c.param(key) != null) {
                address.put(key, c.param(key));
            }
        }
        if ("0".equals(address.getString("status"))) {
            for (Object o : b.filter("addresses", "userId", address.getString("userId"))) {
                if (o != address) {
                    ((JSONObject) o).put("status", "1");
                }
            }
        }
        return address;
    }

    private static JSONArray newestFirst(JSONArray list) {
        list.sort((x, y) -> ((JSONObject) y).getString("sendTimeFormat").compareTo(((JSONObject) x).getString("sendTimeFormat")));
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
