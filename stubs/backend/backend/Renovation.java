// Endpoints of the backend stand-in (see Backend) for the renovation jobs: companies, standards,
// designs, comments with their average score, and, for a user with a renovation order, progress,
// rebates and renovation repairs/complaints with their reply threads and satisfaction.
//
// Shape chosen here for a caller outside the first commit:
//   getDisignDetails api/renovation_design_details {decorationId} -> {"decorationInfo": design (Designs keys,
//       mobile, totalScore, totalCommentCount), "picList": [ViewPagerData {id, picUrl, introduction, decorationId}]};
//       code "1" for an unknown decorationId
// A user's renovation order (db "renovationOrders") is made from "renovationTemplate" on the first request,
// for the user's house flagged "renovation" (Property.housesOf), with its progress, rebates and repairs.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

final class Renovation {
    private Renovation() {
    }

    static void register(Backend b) {
        // 88: companies of the community
        b.route("api/company_list", c -> {
            JSONArray companies = new JSONArray();
            String cellsId = c.param("cells_id");
            for (Object o : b.list("companies")) {
                JSONObject company = (JSONObject) ((JSONObject) o).clone();
                String own = company.getString("cellsId");
                if (own == null || own.isEmpty() || own.equals(cellsId)) {
                    String url = company.getString("url");
                    if (url != null && !url.startsWith("http")) {
                        company.put("url", Backend.BASE_URL + url);
                    }
                    companies.add(company);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("interiorInfo", companies);
            return data;
        });
        // 89: standards of one type ("0" hard, "1" soft)
        b.route("api/renovation_stardard_list", c -> {
            JSONArray all = c.param("type") == null ? b.list("standards") : b.filter("standards", "type", c.param("type"));
            return Property.pageOf(all, c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        // 90, 91: designs and one design with its pictures
        b.route("api/renovation_design_list", c -> {
            JSONArray all = new JSONArray();
            for (Object o : b.list("designs")) {
                JSONObject design = (JSONObject) ((JSONObject) o).clone();
                design.remove("pics");
                all.add(design);
            }
            return Property.pageOf(all, c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        b.route("api/renovation_design_details", c -> {
            JSONObject design = b.find("designs", "decorationId", c.param("decorationId"));
            if (design == null) {
                throw new Backend.Fail("1", "设计案例不存在");
            }
            JSONObject info = (JSONObject) design.clone();
            info.remove("pics");
            JSONArray comments = comments(b, "1", design.getString("decorationId"));
            info.put("totalScore", average(comments));
            info.put("totalCommentCount", String.valueOf(comments.size()));
            JSONArray pics = new JSONArray();
            JSONArray own = design.getJSONArray("pics");
            for (int i = 0; own != null && i < own.size(); i++) {
                JSONObject pic = new JSONObject(true);
                pic.put("id", design.getString("decorationId") + "-" + (i + 1));
                pic.put("picUrl", own.getJSONObject(i).getString("picUrl"));
                pic.put("introduction", own.getJSONObject(i).getString("introduction"));
                pic.put("decorationId", design.getString("decorationId"));
                pics.add(pic);
            }
            JSONObject data = new JSONObject(true);
            data.put("decorationInfo", info);
            data.put("picList", pics);
            return data;
        });
        // 104: a design's comments, score and header
        b.route("api/getDesignCommentList", c -> {
            JSONObject design = b.find("designs", "decorationId", c.param("decorationId"));
            if (design == null) {
                throw new Backend.Fail("1", "设计案例不存在");
            }
            JSONArray comments = comments(b, "1", design.getString("decorationId"));
            JSONObject data = Property.pageOf(comments, c.intParam("offset", 1), c.intParam("pagesize", 8));
            JSONObject objectT = new JSONObject(true);
            objectT.put("totalScore", average(comments));
            objectT.put("totalCommentCount", String.valueOf(comments.size()));
            objectT.put("mainPicUrl", design.getString("picUrl"));
            objectT.put("introduction", design.getString("introduction"));
            objectT.put("commented", commented(comments, Property.userIdOf(c)));
            data.put("objectT", objectT);
            return data;
        });
        // 98: a standard's comments and score
        b.route("api/zxbzpl_list", c -> {
            JSONObject standard = b.find("standards", "standarId", c.param("standardId"));
            if (standard == null) {
                throw new Backend.Fail("1", "装修标准不存在");
            }
            JSONArray comments = comments(b, "0", standard.getString("standarId"));
            JSONObject data = Property.pageOf(comments, c.intParam("offset", 1), c.intParam("pagesize", 8));
            JSONObject objectT = new JSONObject(true);
            objectT.put("totalScore", average(comments));
            objectT.put("totalCount", String.valueOf(comments.size()));
            objectT.put("commented", commented(comments, Property.userIdOf(c)));
            data.put("objectT", objectT);
            return data;
        });
        // 99: a comment on a standard ("0"), a design ("1") or a progress entry ("2"), by the userId
        // the app sends with it (all three callers send one); none is refused as not logged in
        b.route("api/insert_comment", c -> {
            String userId = c.param("userId");
            if (userId == null || userId.isEmpty() || "null".equals(userId)) {
                throw new Backend.Fail("2", "请先登录");
            }
            String type = c.param("commentType");
            String content = Property.required(c, "content", "评论内容不能为空");
            float score;
            try {
                score = Float.parseFloat(c.param("score"));
            } catch (RuntimeException e) {
                throw new Backend.Fail("1", "请先评分");
            }
            if (score < 0 || score > 5) {
                throw new Backend.Fail("1", "评分有误");
            }
            JSONObject user = Property.user(b, userId);
            JSONObject comment = new JSONObject(true);
            comment.put("commentId", Backend.newId());
            comment.put("commentType", type);
            comment.put("userId", userId);
            comment.put("nickName", nickName(b, userId));
            comment.put("userPic", user.getString("userPic"));
            comment.put("content", content);
            comment.put("score", String.valueOf(score));
            comment.put("commentTime", Backend.time("now"));
            if ("2".equals(type)) {
                JSONObject progress = b.find("decorationProgress", "progressId", c.param("progressId"));
                if (progress == null || !userId.equals(progress.getString("userId"))) {
                    throw new Backend.Fail("1", "装修进展不存在");
                }
                if ("1".equals(progress.getString("commend"))) {
                    throw new Backend.Fail("1", "您已评价过");
                }
                progress.put("commend", "1");
                progress.put("content", content);
                progress.put("score", comment.getString("score"));
                progress.put("nickName", comment.getString("nickName"));
                progress.put("logoUrl", comment.getString("userPic"));
                progress.put("commentTime", comment.getString("commentTime"));
                comment.put("targetId", progress.getString("progressId"));
            } else {
                boolean design = "1".equals(type);
                String targetId = design ? c.param("decorationId") : c.param("standardId");
                if (!"0".equals(type) && !design
                        || b.find(design ? "designs" : "standards", design ? "decorationId" : "standarId", targetId) == null) {
                    throw new Backend.Fail("1", design ? "设计案例不存在" : "装修标准不存在");
                }
                if ("1".equals(commented(comments(b, type, targetId), userId))) {
                    throw new Backend.Fail("1", "您已评价过");
                }
                comment.put("targetId", targetId);
            }
            b.list("renovationComments").add(comment);
            return null;
        });
        // 100: whether the user has a renovation order, as codes 222223 (yes) / 222222 (no)
        b.route("api/isHasRenovationOrder", c -> {
            if (order(b, Property.userIdOf(c)) != null) {
                throw new Backend.Fail("222223", "有装修订单");
            }
            throw new Backend.Fail("222222", "暂无装修订单");
        });
        // 94: progress entries of the user's renovation, newest first
        b.route("api/decoration_list", c -> {
            JSONObject order = order(b, loggedIn(c));
            JSONObject data = new JSONObject(true);
            if (order != null && "1".equals(order.getString("isLinked"))) {
                data.put("isLinked", "1");
                data.put("webAddr", order.getString("webAddr"));
                return data;
            }
            JSONArray all = order == null ? new JSONArray()
                    : Property.newestFirst(b.filter("decorationProgress", "decorationOrderId", order.getString("decorationOrderId")), "createTime");
            data.put("isLinked", "0");
            data.putAll(Property.pageOf(all, c.intParam("offset", 1), c.intParam("pagesize", 10)));
            return data;
        });
        // 95: contract info and rebates; no data when the user has no renovation order
        b.route("api/decoration_rebate", c -> {
            JSONObject order = order(b, loggedIn(c));
            if (order == null) {
                return null;
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[] {"decorationOrderId", "storeName", "contractNo", "houseNumber", "contactPerson",
                    "contactTime", "managerName"}) {
                info.put(key, order.getString(key));
            }
            JSONArray rebates = Property.newestFirst(b.filter("rebates", "decorationOrderId", order.getString("decorationOrderId")), "rebateTime");
            JSONObject data = new JSONObject(true);
            data.put("orderInfo", info);
            data.put("pageResult", Property.pageOf(rebates, c.intParam("offset", 1), c.intParam("pagesize", 10)));
            return data;
        });
        // 96: file a renovation repair ("1") or complaint ("0")
        b.route("api/baoxiutousu", c -> {
            String userId = loggedIn(c);
            String content = Property.required(c, "content", "提交内容不能为空");
            String type = "0".equals(c.param("complRepairType")) ? "0" : "1";
            if (order(b, userId) == null) {
                throw new Backend.Fail("1", "暂无装修订单");
            }
            JSONObject house = Property.house(b, c.param("houseId"));
            JSONObject repair = new JSONObject(true);
            repair.put("complRepairId", Backend.newId());
            repair.put("userId", userId);
            repair.put("houseId", house.getString("houseId"));
            repair.put("complRepairType", type);
            repair.put("complRepairContent", content);
            repair.put("complRepairTime", Backend.time("now"));
            repair.put("complRepairStatus", "0");
            repair.put("satisfied", "0");
            repair.put("houseNumber", house.getString("number"));
            repair.put("realName", realName(b, userId));
            repair.put("pics", Property.pics(c.param("picUrls")));
            b.list("renovationRepairs").add(repair);
            JSONObject data = new JSONObject(true);
            data.put("complRepairId", repair.getString("complRepairId"));
            return data;
        });
        // 97: my renovation repairs or complaints, newest first
        b.route("api/baoxiutousu_list", c -> {
            String userId = loggedIn(c);
            order(b, userId); // makes the order and its records on first request
            JSONArray all = new JSONArray();
            String type = "0".equals(c.param("complRepairType")) ? "0" : "1";
            for (Object o : b.filter("renovationRepairs", "userId", userId)) {
                if (type.equals(((JSONObject) o).getString("complRepairType"))) {
                    all.add(bean((JSONObject) o));
                }
            }
            return Property.pageOf(Property.newestFirst(all, "complRepairTime"), c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        // 101: one record and its pictures
        b.route("api/baoxiutousu_detail", c -> {
            JSONObject repair = repair(b, c);
            JSONArray pics = new JSONArray();
            JSONArray own = repair.getJSONArray("pics");
            for (int i = 0; i < own.size(); i++) {
                JSONObject pic = new JSONObject(true);
                pic.put("id", repair.getString("complRepairId") + "-" + (i + 1));
                pic.put("complRepairPicUrl", own.getString(i));
                pics.add(pic);
            }
            JSONObject data = new JSONObject(true);
            data.put("complainReairDetail", bean(repair));
            data.put("complRepairPicList", pics);
            return data;
        });
        // 102: a reply in a record's thread
        b.route("api/baoxiutousu_detail_insert_msg", c -> {
            String userId = loggedIn(c);
            JSONObject repair = repair(b, c);
            JSONArray pics = Property.pics(c.param("picUrls"));
            String content = c.param("content") == null ? "" : c.param("content").trim();
            if (content.isEmpty() && pics.isEmpty()) {
                throw new Backend.Fail("1", "回复内容不能为空");
            }
            JSONObject user = Property.user(b, userId);
            b.list("renovationMsgs").add(message(repair.getString("complRepairId"), userId, c.param("msgType"),
                    nickName(b, userId), user.getString("userPic"), content, Backend.time("now"), pics));
            return null;
        });
        // 103: the thread, oldest first
        b.route("api/baoxiutousu_detail_msg_list", c -> {
            JSONObject repair = repair(b, c);
            JSONArray thread = b.filter("renovationMsgs", "complRepairId", repair.getString("complRepairId"));
            return Property.pageOf(thread, c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        // 105: satisfied ("1": done) or not ("2": back to handling) with a handled record
        b.route("api/doSatisfied", c -> {
            JSONObject repair = repair(b, c);
            String satisfied = c.param("satisfied");
            if (!"1".equals(satisfied) && !"2".equals(satisfied)) {
                throw new Backend.Fail("1", "参数有误");
            }
            if (!"2".equals(repair.getString("complRepairStatus"))) {
                throw new Backend.Fail("1", "当前状态不能评价");
            }
            repair.put("satisfied", satisfied);
            repair.put("complRepairStatus", "1".equals(satisfied) ? "3" : "1");
            return null;
        });
    }

    /** The user's renovation order, made from the template on first request; null without one. */
    static JSONObject order(Backend b, String userId) {
        if (userId == null) {
            return null;
        }
        JSONObject order = b.find("renovationOrders", "userId", userId);
        if (order != null) {
            return order;
        }
        JSONArray houses = Property.housesOf(b, userId);
        JSONObject house = null;
        for (int i = 0; i < houses.size() && house == null; i++) {
            Boolean renovating = houses.getJSONObject(i).getBoolean("renovation");
            if (renovating == null ? i == 0 : renovating) {
                house = houses.getJSONObject(i);
            }
        }
        if (house == null) {
            return null;
        }
        JSONObject template = b.db.getJSONObject("renovationTemplate");
        String orderId = Backend.newId();
        order = (JSONObject) template.getJSONObject("order").clone();
        order.put("decorationOrderId", orderId);
        order.put("userId", userId);
        order.put("houseId", house.getString("houseId"));
        order.put("houseNumber", house.getString("number"));
        order.put("contractNo", "ZX" + orderId.toUpperCase());
        order.put("contactPerson", realName(b, userId));
        b.list("renovationOrders").add(order);
        for (Object o : template.getJSONArray("progress")) {
            JSONObject progress = (JSONObject) ((JSONObject) o).clone();
            progress.put("progressId", Backend.newId());
            progress.put("decorationOrderId", orderId);
            progress.put("userId", userId);
            progress.put("commend", "0");
            b.list("decorationProgress").add(progress);
        }
        int n = 1;
        for (Object o : template.getJSONArray("rebates")) {
            JSONObject rebate = (JSONObject) ((JSONObject) o).clone();
            rebate.put("rebateNo", "FL" + orderId.toUpperCase() + n++);
            rebate.put("decorationOrderId", orderId);
            b.list("rebates").add(rebate);
        }
        for (Object o : template.getJSONArray("repairs")) {
            JSONObject t = (JSONObject) o;
            JSONObject repair = new JSONObject(true);
            repair.put("complRepairId", Backend.newId());
            repair.put("userId", userId);
            repair.put("houseId", house.getString("houseId"));
            for (String key : new String[] {"complRepairType", "complRepairContent", "complRepairTime", "complRepairStatus", "satisfied"}) {
                repair.put(key, t.getString(key));
            }
            repair.put("houseNumber", house.getString("number"));
            repair.put("realName", realName(b, userId));
            repair.put("pics", t.getJSONArray("pics").clone());
            b.list("renovationRepairs").add(repair);
            for (Object m : t.getJSONArray("msgs")) {
                JSONObject msg = (JSONObject) m;
                b.list("renovationMsgs").add(message(repair.getString("complRepairId"), "staff", repair.getString("complRepairType"),
                        "物业客服", "avatar/staff.png", msg.getString("content"), msg.getString("createTime"),
                        (JSONArray) msg.getJSONArray("pics").clone()));
            }
        }
        return order;
    }

    private static JSONObject message(String repairId, String userId, String msgType, String nickName, String logoUrl,
            String content, String time, JSONArray pics) {
        JSONObject msg = new JSONObject(true);
        msg.put("complain_repair_msg_id", Backend.newId());
        msg.put("complRepairId", repairId);
        msg.put("commentUserId", userId);
        msg.put("msgType", msgType);
        msg.put("nickName", nickName);
        msg.put("logoUrl", logoUrl);
        msg.put("content", content);
        msg.put("createTime", time);
        JSONArray list = new JSONArray();
        for (Object p : pics) {
            JSONObject pic = new JSONObject(true);
            pic.put("msgPicUrl", p);
            pic.put("msgPicDesc", "");
            list.add(pic);
        }
        msg.put("msgPicList", list);
        return msg;
    }

    /** The record named by complRepairId, or a Fail. */
    private static JSONObject repair(Backend b, Backend.Call c) {
        JSONObject repair = b.find("renovationRepairs", "complRepairId", c.param("complRepairId"));
        if (repair == null) {
            throw new Backend.Fail("1", "记录不存在");
        }
        return repair;
    }

    /** A record in BXTSBean's keys. */
    private static JSONObject bean(JSONObject repair) {
        JSONObject bean = new JSONObject(true);
        for (String key : new String[] {"complRepairId", "complRepairTime", "satisfied", "complRepairContent", "houseNumber",
                "complRepairStatus", "realName"}) {
            bean.put(key, repair.getString(key));
        }
        return bean;
    }

    /** Comments of one kind on one target, newest first, in the list's Comment keys. */
    private static JSONArray comments(Backend b, String type, String targetId) {
        JSONArray out = new JSONArray();
        for (Object o : b.filter("renovationComments", "targetId", targetId)) {
            if (type.equals(((JSONObject) o).getString("commentType"))) {
                out.add(o);
            }
        }
        return Property.newestFirst(out, "commentTime");
    }

    private static String average(JSONArray comments) {
        double sum = 0;
        for (Object o : comments) {
            sum += ((JSONObject) o).getDoubleValue("score");
        }
        return String.format(Locale.ROOT, "%.1f", comments.isEmpty() ? 0 : sum / comments.size());
    }

    private static String commented(JSONArray comments, String userId) {
        for (Object o : comments) {
            if (userId != null && userId.equals(((JSONObject) o).getString("userId"))) {
                return "1";
            }
        }
        return "0";
    }

    private static String loggedIn(Backend.Call c) {
        String userId = Property.userIdOf(c);
        if (userId == null || userId.isEmpty()) {
            throw new Backend.Fail("2", "请先登录");
        }
        return userId;
    }

    private static String nickName(Backend b, String userId) {
        String name = Property.user(b, userId).getString("nickName");
        return name == null || name.isEmpty() ? realName(b, userId) : name;
    }

    private static String realName(Backend b, String userId) {
        JSONObject user = Property.user(b, userId);
        String name = user.getString("realName");
        if (name == null || name.isEmpty()) {
            name = user.getString("nickName");
        }
        return name == null || name.isEmpty() ? "业主" : name;
    }
}
