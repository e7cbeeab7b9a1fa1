// Endpoints of the backend stand-in (see Backend) for the property jobs: community notices and
// surrounding services, houses, bills, balance and fee payment, repairs and complaints, the fee
// schedule, the basketball court, door opening and the community shuttle bus.
//
// Shapes chosen here for callers outside the first commit:
//   getStopList    api/get_stop_list {}       -> {"list":[line]}, line = {lineId, lineName, startStop, endStop,
//                                                firstTime, lastTime, interval, price}
//   getLocationMsg api/get_bus_list  {lineId} -> {"line":line, "list":[{stopId, stopName, arriveTime}]};
//                                                code "1" for an unknown lineId
//   openDoor       api/opendoor {code (the scanned text), cellsId (optional)} -> {doorCode, doorName, openTime};
//                                                code "1" when code names no door (of that community)
// Door openings: db "doorOpenings" {doorCode, doorName, openTime, userId}, one a door opened.
// Houses: db "houses" {houseId, userId, buildRealName, buildName, number, area, balance}; the seed's
// houses (no userId) name a houseTemplates index as "template" for their balance and bills. housesOf(b, userId)
// makes a user's houses from "houseTemplates" on first use and loginFields gives them as the login reply's
// "|"-joined houseId/buildName/buildRealName/number. A houseId seen first in a request gets a house and bills.
// Bills: db "bills" in JiaoFeiData's keys (amounts in yuan), paid when Arrears is "0.00".
// jiaoFeiNow adds an unpaid property-fee order (orderType "2", type "2", transMoney in fen, billIds paid by it)
// to db "orders"; once the order reads paid (orderStatus "2"), the next read of the house pays its bills
// off, or adds a prepaid sum to the balance.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Property {
    private static final DateTimeFormatter BILL_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private Property() {
    }

    static void register(Backend b) {
        // 39: notices (type "1") and surrounding services (type "2"), newest first
        b.route("api/community_notice", c -> {
            JSONArray all = new JSONArray();
            String type = c.param("type");
            for (Object o : b.list("communityNotices")) {
                JSONObject n = (JSONObject) o;
                if (type == null || type.isEmpty() || type.equals(n.getString("type"))) {
                    all.add(n);
                }
            }
            return pageOf(newestFirst(all, "bullentinTime"), c.intParam("offset", 1), c.intParam("pagesize", 10));
        });
        // 40: one notice
        b.route("api/getparmes", c -> {
            JSONObject n = b.find("communityNotices", "id", c.param("notice"));
            if (n == null) {
                throw new Backend.Fail("1", "公告不存在");
            }
            return n;
        });
        // 84: balance of a house
        b.route("api/jiaofei_yue", c -> {
            JSONObject house = house(b, c.param("houseId"));
            JSONObject data = new JSONObject(true);
            data.put("houseId", house.getString("houseId"));
            data.put("count", money(house.getString("balance")));
            return data;
        });
        // 46: all bills of a house
        b.route("api/wuye_jiaofei", c -> {
            JSONObject data = new JSONObject(true);
            data.put("list", b.filter("bills", "houseId", house(b, c.param("houseId")).getString("houseId")));
            return data;
        });
        // 47: unpaid bills and their total
        b.route("api/jiaofei_leibiao", c -> {
            JSONObject house = house(b, c.param("houseId"));
            JSONArray unpaid = new JSONArray();
            for (JSONObject bill : unpaidBills(b, house.getString("houseId"))) {
                JSONObject fee = new JSONObject(true);
                fee.put("propertyFeeNo", bill.getString("billId"));
                fee.put("payDate", bill.getString("ShouldDate"));
                fee.put("endDate", bill.getString("CalcEndDate"));
                fee.put("totalAmount", bill.getString("Arrears"));
                fee.put("ReceivedAmount", bill.getString("ReceivedAmount"));
                fee.put("propertyFeeDesc", bill.getString("TollItem"));
                fee.put("houseNo", house.getString("number"));
                fee.put("lateFee", bill.getString("Latefee"));
                unpaid.add(fee);
            }
            JSONObject fees = new JSONObject(true);
            fees.put("pfList", unpaid);
            fees.put("totalAmount", money(arrears(b, house.getString("houseId"))));
            JSONObject data = new JSONObject(true);
            data.put("flag", "true");
            data.put("propertiesFee", fees);
            return data;
        });
        // 87: prepay types, one {label: value} object each
        b.route("api/jiaofei_paytype", c -> b.list("payTypes"));
        // 48: start a payment: a property-fee order and its trade number
        b.route("api/jiaofei_now", c -> {
            JSONObject house = house(b, c.param("houseId"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(c.param("rePayMoney").trim());
            } catch (RuntimeException e) {
                throw new Backend.Fail("1", "缴费金额有误");
            }
            if (amount.signum() <= 0) {
                throw new Backend.Fail("1", "缴费金额有误");
            }
            String payType = c.param("payType");
            if ("1".equals(payType)) {
                if (!isPayType(b, c.param("rePayType"))) {
                    throw new Backend.Fail("1", "请选择预存类型");
                }
            } else {
                BigDecimal owed = arrears(b, house.getString("houseId"));
                if (owed.signum() == 0) {
                    throw new Backend.Fail("1", "暂无欠费账单");
                }
                if (owed.compareTo(amount) != 0) {
                    throw new Backend.Fail("1", "缴费金额与欠费金额不符");
                }
            }
            String userId = userIdOf(c);
            if (userId == null || userId.isEmpty()) {
                throw new Backend.Fail("2", "请先登录");
            }
            String tn = String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 9000000 + 1000000);
            JSONObject order = new JSONObject(true);
            order.put("orderId", Orders.newOrderId(b));
            order.put("orderNo", "WY" + tn.substring(0, 17));
            order.put("orderType", "2");
            order.put("type", "2");
            order.put("orderStatus", "0");
            order.put("userId", userId);
            order.put("productName", "物业缴费");
            order.put("transMoney", amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            order.put("transDate", Backend.time("now"));
            order.put("transChannel", "");
            order.put("houseId", house.getString("houseId"));
            order.put("propertyId", c.param("properTyId"));
            order.put("payType", "1".equals(payType) ? "1" : "0");
            order.put("rePayType", c.param("rePayType"));
            JSONArray billIds = new JSONArray();
            if (!"1".equals(payType)) {
                for (JSONObject bill : unpaidBills(b, house.getString("houseId"))) {
                    billIds.add(bill.getString("billId"));
                }
            }
            order.put("billIds", billIds);
            order.put("tn", tn);
            b.list("orders").add(order);
            JSONObject data = new JSONObject(true);
            data.put("tn", tn);
            data.put("orderId", order.getString("orderId"));
            data.put("orderNo", order.getString("orderNo"));
            return data;
        });
        // 45: file a repair
        b.route("api/wuye_baoxiu", c -> {
            String content = required(c, "content", "报修内容不能为空");
            JSONObject house = house(b, c.param("houseId"));
            JSONObject repair = new JSONObject(true);
            repair.put("billNo", "BX" + Backend.newId());
            repair.put("date", Backend.time("now"));
            repair.put("preparerDate", Backend.time("now"));
            repair.put("number", house.getString("number"));
            repair.put("type", "报修");
            repair.put("status", "0");
            repair.put("service", content);
            repair.put("description", content);
            repair.put("contactName", c.param("userName"));
            repair.put("contactPhone", c.param("phone"));
            repair.put("houseId", house.getString("houseId"));
            repair.put("pic", pics(c.param("pic")));
            b.list("repairs").add(repair);
            JSONObject data = new JSONObject(true);
            data.put("billNo", repair.getString("billNo"));
            return data;
        });
        // 49: file a complaint
        b.route("api/wuye_toushu", c -> {
            String content = required(c, "content", "投诉内容不能为空");
            JSONObject house = house(b, c.param("houseId"));
            JSONObject complaint = new JSONObject(true);
            complaint.put("bIllNo", "TS" + Backend.newId());
            complaint.put("date", Backend.time("now"));
            complaint.put("content", content);
            complaint.put("type", "投诉");
            complaint.put("status", "待受理");
            complaint.put("linker", c.param("userName"));
            complaint.put("linkPhone", c.param("phone"));
            complaint.put("houseNumber", house.getString("number"));
            complaint.put("requireTime", Backend.time("now"));
            complaint.put("houseId", house.getString("houseId"));
            b.list("complaints").add(complaint);
            JSONObject data = new JSONObject(true);
            data.put("bIllNo", complaint.getString("bIllNo"));
            return data;
        });
        // 75, 76: my repairs / complaints (by phone), newest first, as a plain array
        b.route("api/online_repair", c -> newestFirst(b.filter("repairs", "contactPhone", c.param("phone")), "date"));
        b.route("api/online_complaint", c -> newestFirst(b.filter("complaints", "linkPhone", c.param("phone")), "date"));
        // 56: fee schedule of a property office (the screen shows the web page instead)
        b.route("api/shoufei_bianzhuen", c -> {
            JSONObject schedule = b.find("feeSchedules", "propertyId", c.param("propertyId"));
            return schedule != null ? schedule : b.list("feeSchedules").getJSONObject(0);
        });
        // 79: the community's basketball court
        b.route("api/bassketball", c -> {
            JSONObject court = b.find("basketball", "cellsId", c.param("cellsId"));
            return court != null ? court : b.list("basketball").getJSONObject(0);
        });
        // 77: open a door by its code
        b.route("api/opendoor", c -> {
            JSONObject door = b.find("doors", "doorCode", c.param("code"));
            String cellsId = c.param("cellsId");
            if (door == null || cellsId != null && !cellsId.isEmpty() && !door.getString("cellsId").isEmpty()
                    && !cellsId.equals(door.getString("cellsId"))) {
                throw new Backend.Fail("1", "无效的开门码");
            }
            JSONObject data = new JSONObject(true);
            data.put("doorCode", door.getString("doorCode"));
            data.put("doorName", door.getString("doorName"));
            data.put("openTime", Backend.time("now"));
            b.list("doorOpenings").add(((JSONObject) data.clone()).fluentPut("userId", c.param("userId")));
            return data;
        });
        // 92: bus lines
        b.route("api/get_stop_list", c -> {
            JSONArray lines = new JSONArray();
            for (Object o : b.list("busLines")) {
                JSONObject line = (JSONObject) ((JSONObject) o).clone();
                line.remove("stops");
                lines.add(line);
            }
            JSONObject data = new JSONObject(true);
            data.put("list", lines);
            return data;
        });
        // 93: one line and its stops
        b.route("api/get_bus_list", c -> {
            JSONObject line = b.find("busLines", "lineId", c.param("lineId"));
            if (line == null) {
                throw new Backend.Fail("1", "线路不存在");
            }
            JSONObject plain = (JSONObject) line.clone();
            plain.remove("stops");
            JSONObject data = new JSONObject(true);
            data.put("line", plain);
            data.put("list", line.getJSONArray("stops"));
            return data;
        });
    }

    /** The request's userId, or the session's; null when neither has one. */
    static String userIdOf(Backend.Call c) {
        String id = c.param("userId");
        return id != null && !id.isEmpty() ? id : c.session.getString("userId");
    }

    /** A non-empty parameter, or a Fail with code 1 and the message. */
    static String required(Backend.Call c, String key, String message) {
        String value = c.param(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Backend.Fail("1", message);
        }
        return value.trim();
    }

    /** {page, list}: pagesize items from the 1-based record offset. */
    static JSONObject pageOf(JSONArray all, int offset, int pageSize) {
        pageSize = Math.max(pageSize, 1);
        offset = Math.max(offset, 1);
        JSONObject page = new JSONObject(true);
        page.put("currentPage", (offset - 1) / pageSize + 1);
        page.put("pageSize", pageSize);
        page.put("totalRecord", all.size());
        page.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        page.put("offset", offset);
        JSONObject data = new JSONObject(true);
        data.put("page", page);
        data.put("list", Backend.slice(all, offset, pageSize));
        return data;
    }

    /** Newest first by the time key; of equal times, the later added first. */
    static JSONArray newestFirst(JSONArray items, String timeKey) {
        Collections.reverse(items);
        items.sort((x, y) -> String.valueOf(((JSONObject) y).getString(timeKey))
                .compareTo(String.valueOf(((JSONObject) x).getString(timeKey))));
        return items;
    }

    /** The parts of a comma-joined list of picture paths as sent: an empty part stays (a picture with no path). */
    static JSONArray pics(String joined) {
        JSONArray out = new JSONArray();
        if (joined != null && !joined.isEmpty()) {
            for (String part : joined.split(",", -1)) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /** The user record another group keeps in db "users", or an empty one. */
    static JSONObject user(Backend b, String userId) {
        JSONObject user = userId == null ? null : b.find("users", "userId", userId);
        return user != null ? user : new JSONObject();
    }

    /** A user's houses by houseId, made from the templates (with their bills) the first time. */
    static JSONArray housesOf(Backend b, String userId) {
        JSONArray houses = b.filter("houses", "userId", userId);
        if (houses.isEmpty() && userId != null) {
            JSONArray templates = b.list("houseTemplates");
            for (int i = 0; i < templates.size(); i++) {
                String houseId = userId + "-" + (i + 1);
                JSONObject seen = b.find("houses", "houseId", houseId);
                if (seen != null && seen.getString("userId") == null) {
                    // asked for by id before its owner: it becomes the owner's
                    seen.put("userId", userId);
                    for (String key : new String[] {"buildRealName", "buildName", "number", "area", "renovation"}) {
                        seen.put(key, templates.getJSONObject(i).get(key));
                    }
                    for (Object bill : b.filter("bills", "houseId", houseId)) {
                        ((JSONObject) bill).put("House", seen.getString("number"));
                    }
                    houses.add(seen);
                } else if (seen == null) {
                    houses.add(makeHouse(b, houseId, userId, templates.getJSONObject(i)));
                }
            }
        }
        houses.sort((x, y) -> ((JSONObject) x).getString("houseId").compareTo(((JSONObject) y).getString("houseId")));
        return houses;
    }

    /** The login reply's house fields: houseId, buildName, buildRealName and number, "|"-joined. */
    static JSONObject loginFields(Backend b, String userId) {
        JSONObject fields = new JSONObject(true);
        JSONArray houses = housesOf(b, userId);
        for (String key : new String[] {"houseId", "buildName", "buildRealName", "number"}) {
            StringBuilder joined = new StringBuilder();
            for (Object o : houses) {
                joined.append(joined.length() > 0 ? "|" : "").append(((JSONObject) o).getString(key));
            }
            fields.put(key, joined.toString());
        }
        return fields;
    }

    /** The house of an id; one the stand-in hasn't seen gets the first template and its bills. */
    static JSONObject house(Backend b, String houseId) {
        if (houseId == null || houseId.trim().isEmpty()) {
            throw new Backend.Fail("1", "未查到房屋信息");
        }
        JSONObject house = b.find("houses", "houseId", houseId);
        if (house == null) {
            JSONObject template = (JSONObject) b.list("houseTemplates").getJSONObject(0).clone();
            template.put("number", houseId);
            house = makeHouse(b, houseId, null, template);
        } else if (!house.containsKey("balance")) {
            // a seeded house or one another group made: balance and bills from its "template"
            // (an index into houseTemplates; the first when absent)
            JSONObject template = b.list("houseTemplates").getJSONObject(house.getIntValue("template"));
            house.put("balance", template.getString("balance"));
            addBills(b, house, template.getJSONArray("bills"));
        }
        settle(b, house);
        return house;
    }

    /** Applies the house's fee orders paid since: their bills paid off, or the prepaid sum added to the balance. */
    private static void settle(Backend b, JSONObject house) {
        for (Object o : b.filter("orders", "houseId", house.getString("houseId"))) {
            JSONObject order = (JSONObject) o;
            if (!"2".equals(order.getString("orderType")) || !"2".equals(order.getString("orderStatus"))
                    || order.getBooleanValue("settled")) {
                continue;
            }
            if ("1".equals(order.getString("payType"))) {
                BigDecimal paid = new BigDecimal(order.getString("transMoney")).movePointLeft(2);
                house.put("balance", money(new BigDecimal(money(house.getString("balance"))).add(paid)));
            } else {
                for (Object id : order.getJSONArray("billIds")) {
                    JSONObject bill = b.find("bills", "billId", id);
                    if (bill != null) {
                        bill.put("ReceivedAmount", bill.getString("Amount"));
                        bill.put("Arrears", "0.00");
                    }
                }
            }
            order.put("settled", true);
        }
    }

    private static JSONObject makeHouse(Backend b, String houseId, String userId, JSONObject template) {
        JSONObject house = new JSONObject(true);
        house.put("houseId", houseId);
        house.put("userId", userId);
        for (String key : new String[] {"buildRealName", "buildName", "number", "area", "balance", "renovation"}) {
            house.put(key, template.get(key));
        }
        b.list("houses").add(house);
        addBills(b, house, template.getJSONArray("bills"));
        return house;
    }

    /** Bills for whole months before this one, with dates as yyyy/MM/dd HH:mm:ss. */
    private static void addBills(Backend b, JSONObject house, JSONArray templates) {
        LocalDate thisMonth = LocalDate.now().withDayOfMonth(1);
        for (Object o : templates) {
            JSONObject t = (JSONObject) o;
            LocalDate start = thisMonth.minusMonths(t.getIntValue("monthsAgo"));
            LocalDate end = start.plusMonths(1).minusDays(1);
            String amount = money(new BigDecimal(t.getString("Amount")));
            boolean paid = t.getBooleanValue("paid");
            JSONObject bill = new JSONObject(true);
            bill.put("billId", "PF" + Backend.newId());
            bill.put("houseId", house.getString("houseId"));
            bill.put("House", house.getString("number"));
            bill.put("TollItem", t.getString("TollItem"));
            bill.put("BaseAmount", amount);
            bill.put("Amount", amount);
            bill.put("ReceivedAmount", paid ? amount : "0.00");
            bill.put("Arrears", paid ? "0.00" : amount);
            bill.put("Latefee", "0.00");
            bill.put("CalcStartDate", start.format(BILL_DAY) + " 00:00:00");
            bill.put("CalcEndDate", end.format(BILL_DAY) + " 23:59:59");
            bill.put("ShouldDate", end.plusDays(15).format(BILL_DAY) + " 00:00:00");
            b.list("bills").add(bill);
        }
    }

    private static List<JSONObject> unpaidBills(Backend b, String houseId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : b.filter("bills", "houseId", houseId)) {
            if (new BigDecimal(((JSONObject) o).getString("Arrears")).signum() > 0) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static BigDecimal arrears(Backend b, String houseId) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject bill : unpaidBills(b, houseId)) {
            total = total.add(new BigDecimal(bill.getString("Arrears")));
        }
        return total;
    }

    private static boolean isPayType(Backend b, String value) {
        for (Object o : b.list("payTypes")) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (String.valueOf(e.getValue()).equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(String value) {
        return money(new BigDecimal(value == null || value.isEmpty() ? "0" : value));
    }
}
