// Endpoints of the backend stand-in (see Backend) for events: activities and their sign-ups,
// activity broadcasts, building news and house-viewing bookings.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

final class Events {
    private Events() {
    }

    static void register(Backend b) {
        // The newest activity's creation time; the home screen shows a dot when it is unread.
        b.route("api/activity_id", c -> {
            String latest = null;
            for (Object o : b.list("activities")) {
                String time = ((JSONObject) o).getString("activityCreateTime");
                latest = latest == null || time.compareTo(latest) > 0 ? time : latest;
            }
            return latest;
        });
        b.route("api/activity_list", c -> {
            JSONArray rows = new JSONArray();
            for (Object o : b.list("activities")) {
                JSONObject row = withApply(b, (JSONObject) o, c.param("userId"));
                row.remove("houseIdList");
                rows.add(row);
            }
            return new JSONObject(true).fluentPut("total", rows.size())
                    .fluentPut("list", Backend.page(rows, c.intParam("pageNo", 1), c.intParam("pageSize", 10)));
        });
        // houseIdList: the approved houses of an ended activity.
        b.route("api/activity_detail_list", c -> withApply(b, activity(b, c), c.param("userId")));
        // type 1 signs up, type 2 cancels.
        b.route("api/activity_apply", c -> {
            JSONObject activity = activity(b, c);
            String user = c.param("userId");
            if (user == null || user.isEmpty()) {
                throw new Backend.Fail("2", "请先登录");
            }
            JSONArray mine = applies(b, activity, user);
            if ("2".equals(c.param("type"))) {
                b.list("activityApplies").removeAll(mine);
                return null;
            }
            if (activity.getIntValue("isEnd") != 0 || activity.getIntValue("activityStatus") != 0) {
                throw new Backend.Fail("1", "报名已结束");
            }
            if (!mine.isEmpty()) {
                throw new Backend.Fail("1", "您已报名");
            }
            int count = c.intParam("applyPersonNum", 0);
            if (count < 1 || count > 10) {
                throw new Backend.Fail("1", "报名人数为1到10人");
            }
            JSONObject owner = b.find("users", "userId", user);
            b.list("activityApplies").add(new JSONObject(true).fluentPut("activityId", activity.get("activityId"))
                    .fluentPut("userId", user).fluentPut("houseId", owner == null ? null : owner.getString("number"))
                    .fluentPut("applyPersonNum", String.valueOf(count)).fluentPut("contactPerson", c.param("contactPerson"))
                    .fluentPut("contactPhone", c.param("contactPhone")).fluentPut("applyTime", Backend.time("now")));
            return null;
        });

        // offset is a 1-based record index.
        b.route("api/huodongbobao", c -> Shell.paged(b.list("broadcasts"), c.intParam("offset", 1), c.intParam("pagesize", 10)));
        b.route("api/loupandongtai", c -> Shell.paged(b.filter("buildingNews", "type", c.param("type")),
                c.intParam("offset", 1), c.intParam("pagesize", 10)));
        // A POST from the app answers the item; the WebView's GET (no body) gets it as a page.
        b.route("api/activity_details", c -> detail(b, c, "broadcasts", "broadId"));
        b.route("api/buildings_details", c -> detail(b, c, "buildingNews", "buildId"));

        b.route("api/yuyuekanfang", c -> {
            if (c.param("name") == null || c.param("name").isEmpty() || c.param("mobile") == null || c.param("mobile").isEmpty()) {
                throw new Backend.Fail("1", "姓名和电话不能为空！");
            }
            JSONObject booking = new JSONObject(true);
            for (String key : new String[] {"name", "mobile", "sex", "time", "userId"}) {
                booking.put(key, c.param(key));
            }
            b.list("viewings").add(booking.fluentPut("createTime", Backend.time("now")));
            return Shell.reply("预约成功，我们会尽快与您联系");
        });
    }

    private static JSONObject activity(Backend b, Backend.Call c) {
        JSONObject activity = b.find("activities", "activityId", c.param("activityId"));
        if (activity == null) {
            throw new Backend.Fail("1", "活动不存在");
        }
        return activity;
    }

    private static JSONArray applies(Backend b, JSONObject activity, String user) {
        JSONArray mine = new JSONArray();
        for (Object o : b.filter("activityApplies", "activityId", activity.get("activityId"))) {
            if (((JSONObject) o).getString("userId").equals(user)) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** A copy of the activity with isApply: the user's sign-ups to it. */
    private static JSONObject withApply(Backend b, JSONObject activity, String user) {
        JSONObject row = (JSONObject) activity.clone();
        row.put("isApply", user == null ? 0 : applies(b, activity, user).size());
        return row;
    }

    private static Object detail(Backend b, Backend.Call c, String kind, String key) {
        JSONObject item = b.find(kind, key, c.param("contentId"));
        if (!c.body.isEmpty()) {
            if (item == null) {
                throw new Backend.Fail("1", "内容不存在");
            }
            return item;
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                + (item == null ? "<p>内容不存在</p>" : "<h3>" + item.getString("title") + "</h3><p>" + item.getString("content") + "</p>")
                + "</body></html>";
        return new Backend.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
