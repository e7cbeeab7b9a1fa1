// Endpoints of the backend stand-in (see Backend) for one group of the app's jobs: the cart,
// orders, payment requests and refunds.
//
// All orders are db kind "orders" (seed: seed/orders.json; other groups append to
// b.list("orders") and keep no "orders" key in their own seed). One order is a JSONObject:
//   orderId     numeric string, unique (the app parses it as a long); newOrderId(b) gives the next
//   orderNo     order number shown in the lists; getOrderDetails and deleteOrder also find an
//               order by it (the property-fee tab passes orderNo as "orderId")
//   orderType   which tab lists it: "1" goods order (购物订单), "2" property-fee order (物业缴费),
//               "3" group-buy order (团购); getOrderList filters by the orderType the app sends,
//               getTuanGouOrderList lists "3"
//   type        passed on by the screens to refunds and reviews: "1" goods, "2" property fee,
//               "3" group buy
//   userId      owner; transDate "yyyy-MM-dd HH:mm:ss"; transMoney total in cents (string)
//   orderStatus "0" unpaid, "2" paid (the property-fee tab shows "2" as 已完成, the rest as
//               待付款), "11" cancelled; a one-item goods order (cartType "0") also takes its
//               item's "6" received and "8" reviewed (setRowStatus)
//   transChannel "" until paid, then "Alipay", "Wechat" or "UP"
// Goods orders (orderType "1") also have cartType ("0" one item, "1" from the cart),
// receiverName, receiverPhone, receiverAdder, remark, presetTime, deliveryTimeDesc, and goodsList:
// rows {productId, productName, goodsImg, merchantNo, storeName, number, saleMoney (row total in
// cents), logistics ("0" in store, "1" delivered), orderGoodsStatus ("0" unpaid, "2" paid, "6"
// received, "8" reviewed, "11" cancelled), refundStatus ("0" none, "1" applied, "2" agreed,
// "3" refused, "8" refunded), proStatus "0", orderUnique, consumptionCode}.
// Group-buy orders (orderType "3") carry one item on the order itself: productId, productName,
// goodsImg, merchantNo, storeName, number, logistics, receiver fields, remark, orderUnique,
// consumptionCode, refundStatus, groupStatus ("0" unpaid, "2" paid, "5" group formed, "6" group
// failed, "10" received, "11" reviewed, "13" cancelled), groupPayMoney, groupBackMoney,
// GroupPurchaseBackDesc, groupTime.
// Property-fee orders (orderType "2", type "2") need only the common fields above; extra keys of
// their own are kept and served as they are.
// Payment: the stand-in takes no payment, so orders stay unpaid; a test marks one paid with
// Orders.markPaid, and answers a refund as the merchant with Orders.answerRefund.
// Other kinds: "cart" (items of a userId, or of a deviceId while logged out) and "refunds" (one a
// row, its orderUnique under "orderNo", with its steps). The seed's orders and cart belong to
// userId "10001".
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Mall.empty;
import static backend.Mall.obj;
import static backend.Mall.or;

public final class Orders {
    static final String EMPTY_CART = "亲，您的购物车空空的哦！";
    private static final List<String> PAID_ROW = Arrays.asList("2", "3", "4", "5", "6", "14");
    private static final List<String> PAID_ORDER = Arrays.asList("2", "6", "8");
    private static final List<String> PAID_GROUP = Arrays.asList("2", "5", "6", "7", "8", "9", "10", "14");

    private Orders() {
    }

    static void register(Backend b) {
        registerCart(b);
        Backend.Api addOrder = c -> addOrder(b, c);
        b.route("api/order_add_order", addOrder);
        b.route("api/order_tijiao", addOrder);
        b.route("api/order_tuangou", c -> groupBuy(b, c));
        b.route("api/my_order", c -> orderPage(b, c, or(c.param("orderType"), "1")));
        b.route("api/tuangou_list", c -> orderPage(b, c, "3"));
        b.route("api/order_detail", c -> details(b, order(b, c.param("orderId"))));
        b.route("api/shopping_cart_order_detail", c -> details(b, order(b, c.param("orderId"))));
        b.route("api/tuangou_details", c -> {
            JSONObject order = order(b, c.param("orderId"));
            JSONObject out = Mall.copy(order);
            JSONObject g = b.find("goods", "productNo", order.getString("productId"));
            if (g != null) {
                out.put("alreadyGroup", Mall.goods(b, g, null).getString("alreadyGroup"));
                out.put("minAmount", g.getString("minAmount"));
            }
            return out;
        });
        // A payment request: the trade number (tn) the payment service takes, with the order as it
        // stands. No payment is taken here (the order stays unpaid until a test pays it).
        b.route("api/order_pay", c -> {
            JSONObject order = order(b, c.param("orderId"));
            if (PAID_ORDER.contains(order.getString("orderStatus"))) {
                throw new Backend.Fail("1", "订单已支付");
            }
            if ("11".equals(order.getString("orderStatus"))) {
                throw new Backend.Fail("1", "订单已取消");
            }
            JSONObject out = obj("tn", "TN" + order.getString("orderNo") + Backend.newId());
            out.put("orderId", order.getString("orderId"));
            out.put("orderNo", order.getString("orderNo"));
            out.put("transMoney", order.getString("transMoney"));
            out.put("orderStatus", order.getString("orderStatus"));
            return out;
        });
        // status "6" confirms receipt of the row with consumptionCode (a group order becomes "10").
        b.route("api/order_change", c -> {
            String status = c.param("status");
            String code = c.param("consumptionCode");
            JSONArray rows = new JSONArray();
            if (!empty(code)) {
                JSONObject row = row(b, "consumptionCode", code);
                if (row != null) {
                    rows.add(row);
                }
            } else if (!empty(c.param("orderId"))) {
                rows.addAll(rows(order(b, c.param("orderId"))));
            }
            if (rows.isEmpty() || empty(status)) {
                throw new Backend.Fail("1", "订单不存在");
            }
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                if ("3".equals(row.getString("orderType"))) {
                    row.put("groupStatus", "6".equals(status) ? "10" : status);
                } else {
                    setRowStatus(orderOf(b, row), row, status);
                }
            }
            return null;
        });
        // optType "0" cancels an unpaid order, "1" deletes orders from the list.
        b.route("api/order_delete", c -> {
            String ids = or(c.param("orderIds"), "");
            for (String id : ids.split(",")) {
                JSONObject order = order(b, id.trim());
                if ("1".equals(c.param("optType"))) {
                    b.list("orders").remove(order);
                    continue;
                }
                if (PAID_ORDER.contains(order.getString("orderStatus"))) {
                    throw new Backend.Fail("1", "订单已支付，不能取消");
                }
                if (!"11".equals(order.getString("orderStatus"))) {
                    cancel(b, order);
                }
            }
            return null;
        });
        registerRefunds(b);
    }

    private static void registerCart(Backend b) {
        b.route("api/shopping_cart_add", c -> {
            JSONObject g = b.find("goods", "productNo", c.param("productId"));
            if (g == null) {
                throw new Backend.Fail("1", "商品已下架");
            }
            int number = Math.max(c.intParam("number", 1), 1);
            int logistics = c.intParam("logistics", 0);
            String userId = c.param("userId");
            String deviceId = c.param("deviceId");
            JSONObject item = null;
            for (Object o : b.list("cart")) {
                JSONObject it = (JSONObject) o;
                if (owns(it, userId, deviceId) && g.getString("productNo").equals(it.getString("productId"))
                        && it.getIntValue("logistics") == logistics) {
                    item = it;
                }
            }
            int total = number + (item == null ? 0 : item.getIntValue("number"));
            if (total > g.getIntValue("storeNum")) {
                throw new Backend.Fail("1", "库存不足");
            }
            if (item == null) {
                item = new JSONObject(true);
                item.put("cartId", nextId(b.list("cart"), "cartId", 500000));
                item.put("userId", or(userId, ""));
                item.put("deviceId", or(deviceId, ""));
                item.put("productId", g.getString("productNo"));
                item.put("merchantNo", g.getString("merchantNo"));
                item.put("merchantName", or(c.param("merchantName"), storeName(b, g.getString("merchantNo"))));
                item.put("productName", g.getString("productName"));
                item.put("logistics", logistics);
                item.put("pic", or(c.param("pic"), g.getString("productImg")));
                b.list("cart").add(item);
            }
            item.put("number", total);
            return item;
        });
        // The cart by merchant, with cartGoodsCount (its rows); an empty cart is code 1 with EMPTY_CART.
        b.route("api/shopping_cart_list", c -> {
            String userId = c.param("userId");
            Map<String, JSONObject> merchants = new LinkedHashMap<>();
            int count = 0;
            for (Object o : b.list("cart")) {
                JSONObject item = (JSONObject) o;
                if (!owns(item, userId, c.param("deviceId"))) {
                    continue;
                }
                String no = item.getString("merchantNo");
                JSONObject m = merchants.get(no);
                if (m == null) {
                    m = obj("merchantNo", no);
                    m.put("merchantName", item.getString("merchantName"));
                    m.put("userId", item.getString("userId"));
                    m.put("deviceId", item.getString("deviceId"));
                    m.put("status", 0);
                    m.put("cartBoList", new JSONArray());
                    merchants.put(no, m);
                }
                m.getJSONArray("cartBoList").add(cartRow(b, item, userId));
                count++;
            }
            if (count == 0) {
                throw new Backend.Fail("1", EMPTY_CART);
            }
            JSONArray all = new JSONArray();
            all.addAll(merchants.values());
            int size = c.intParam("pagesize", 20);
            int from = c.intParam("offset", 1);
            JSONObject out = obj("page", Mall.page(all.size(), from, size));
            out.put("list", Backend.slice(all, from, size));
            out.put("cartGoodsCount", count);
            return out;
        });
        b.route("api/shopping_cart_delete", c -> {
            for (Object o : JSON.parseArray(or(c.param("list"), "[]"))) {
                JSONObject item = b.find("cart", "cartId", ((JSONObject) o).getString("cartId"));
                b.list("cart").remove(item);
            }
            return null;
        });
        b.route("api/shopping_cart_alter", c -> {
            for (Object o : JSON.parseArray(or(c.param("list"), "[]"))) {
                JSONObject change = (JSONObject) o;
                JSONObject item = b.find("cart", "cartId", change.getString("cartId"));
                if (item == null) {
                    throw new Backend.Fail("1", "购物车中没有该商品");
                }
                item.put("number", Math.max(change.getIntValue("number"), 1));
                item.put("logistics", change.getIntValue("logistics"));
            }
            return null;
        });
        // At login the device's cart joins the user's; the same goods and delivery add up.
        b.route("api/shopping_cart_syn", c -> {
            String userId = c.param("userId");
            String deviceId = c.param("deviceId");
            if (empty(userId)) {
                return null;
            }
            JSONArray cart = b.list("cart");
            for (Object o : cart.toArray()) {
                JSONObject item = (JSONObject) o;
                if (!owns(item, null, deviceId)) {
                    continue;
                }
                JSONObject same = null;
                for (Object u : cart) {
                    JSONObject mine = (JSONObject) u;
                    if (userId.equals(mine.getString("userId")) && mine.getString("productId").equals(item.getString("productId"))
                            && mine.getIntValue("logistics") == item.getIntValue("logistics")) {
                        same = mine;
                    }
                }
                if (same == null) {
                    item.put("userId", userId);
                } else {
                    same.put("number", same.getIntValue("number") + item.getIntValue("number"));
                    cart.remove(item);
                }
            }
            return null;
        });
    }

    private static void registerRefunds(Backend b) {
        b.route("api/order_refund_apply", c -> {
            String unique = c.param("orderUnique");
            JSONObject row = row(b, "orderUnique", unique);
            if (row == null) {
                throw new Backend.Fail("1", "订单不存在");
            }
            boolean group = row.getString("groupStatus") != null;
            if (!(group ? PAID_GROUP.contains(row.getString("groupStatus")) : PAID_ROW.contains(row.getString("orderGoodsStatus")))) {
                throw new Backend.Fail("1", "订单未支付，不能退款");
            }
            JSONObject order = orderOf(b, row);
            b.list("refunds").remove(b.find("refunds", "orderNo", unique));
            JSONObject m = Mall.merchant(b, row.getString("merchantNo"));
            JSONObject refund = new JSONObject(true);
            refund.put("refundId", Backend.newId());
            refund.put("orderNo", unique);
            refund.put("orderId", order.getString("orderId"));
            refund.put("orderType", or(c.param("orderType"), order.getString("type")));
            refund.put("STATUS", 1);
            refund.put("reason", or(c.param("refundReason"), "0"));
            refund.put("reasonOther", "");
            refund.put("refundDesc", or(c.param("refundDesc"), ""));
            refund.put("picUrl", or(c.param("picUrl"), ""));
            refund.put("tradeTime", Backend.time("now"));
            refund.put("logistics", row.getString("logistics"));
            refund.put("storeName", row.getString("storeName"));
            refund.put("merchantUserName", row.getString("storeName"));
            refund.put("mobile", m == null ? "" : m.getString("mobile"));
            refund.put("acptName", order.getString("receiverName"));
            refund.put("acptMobile", order.getString("receiverPhone"));
            refund.put("acptAddr", order.getString("receiverAdder"));
            refund.put("toUser", "");
            refund.put("steps", new JSONArray());
            step(refund, "提交退款申请");
            b.list("refunds").add(refund);
            row.put("refundStatus", "1");
            return null;
        });
        b.route("api/order_refund_step", c -> {
            JSONObject refund = b.find("refunds", "orderNo", c.param("orderNo"));
            return refund == null ? new JSONArray() : refund.getJSONArray("steps");
        });
        b.route("api/order_refund_detail", c -> {
            JSONObject refund = b.find("refunds", "orderNo", c.param("orderNo"));
            if (refund == null) {
                throw new Backend.Fail("1", "没有退款记录");
            }
            JSONObject out = Mall.copy(refund);
            out.remove("steps");
            return out;
        });
    }

    private static Object addOrder(Backend b, Backend.Call c) {
        String userId = userId(c);
        JSONArray items = JSON.parseArray(or(c.param("orderParamBoList"), "[]"));
        if (items.isEmpty()) {
            throw new Backend.Fail("1", "请选择商品");
        }
        String now = Backend.time("now");
        JSONObject order = newOrder(b, userId, "1");
        order.put("cartType", or(c.param("cartType"), "0"));
        JSONArray rows = new JSONArray();
        long total = 0;
        StringBuilder names = new StringBuilder();
        for (Object o : items) {
            JSONObject it = (JSONObject) o;
            JSONObject g = b.find("goods", "productNo", it.getString("productNo"));
            int number = Math.max(it.getIntValue("payNum"), 1);
            if (g == null || "1".equals(g.getString("isGroup"))) {
                throw new Backend.Fail("1", "商品已下架");
            }
            String name = g.getString("productName");
            if (now.compareTo(g.getString("validDate")) < 0) {
                throw new Backend.Fail("1", "限时抢购还未开始");
            }
            if (now.compareTo(g.getString("invalidDate")) > 0) {
                throw new Backend.Fail("1", name + "已过期");
            }
            if (number > g.getIntValue("storeNum")) {
                throw new Backend.Fail("1", name + "库存不足");
            }
            if ("1".equals(g.getString("purchase"))
                    && Mall.goods(b, g, userId).getIntValue("buyMaxCount") + number > g.getIntValue("purchaseNum")) {
                throw new Backend.Fail("1", name + "超出限购数量");
            }
            long money = Math.round(g.getDoubleValue("salePrice") * 100) * number;
            JSONObject row = new JSONObject(true);
            row.put("productId", g.getString("productNo"));
            row.put("productName", name);
            row.put("goodsImg", g.getString("productImg"));
            row.put("merchantNo", g.getString("merchantNo"));
            row.put("storeName", storeName(b, g.getString("merchantNo")));
            row.put("number", String.valueOf(number));
            row.put("saleMoney", String.valueOf(money));
            row.put("logistics", String.valueOf(it.getIntValue("logistics")));
            row.put("orderGoodsStatus", "0");
            row.put("refundStatus", "0");
            row.put("proStatus", "0");
            row.put("orderUnique", order.getString("orderNo") + "-" + (rows.size() + 1));
            row.put("consumptionCode", order.getString("orderId") + String.format("%02d", rows.size() + 1));
            rows.add(row);
            total += money;
            names.append(names.length() == 0 ? "" : "、").append(name);
        }
        for (Object o : items) {
            JSONObject it = (JSONObject) o;
            JSONObject g = b.find("goods", "productNo", it.getString("productNo"));
            g.put("storeNum", g.getIntValue("storeNum") - Math.max(it.getIntValue("payNum"), 1));
            if (it.getString("cartId") != null) {
                b.list("cart").remove(b.find("cart", "cartId", it.getString("cartId")));
            }
        }
        JSONObject first = items.getJSONObject(0);
        order.put("receiverName", or(first.getString("receiverName"), ""));
        order.put("receiverPhone", or(first.getString("receiverPhone"), ""));
        order.put("receiverAdder", or(first.getString("receiverAdder"), ""));
        order.put("remark", or(c.param("remark"), ""));
        order.put("presetTime", or(c.param("presetTime"), ""));
        order.put("deliveryTimeDesc", or(c.param("presetTime"), ""));
        order.put("transMoney", String.valueOf(total));
        order.put("goodsList", rows);
        b.list("orders").add(0, order);
        JSONObject out = obj("orderId", order.getString("orderId"));
        out.put("orderNo", order.getString("orderNo"));
        out.put("productName", names.toString());
        out.put("transMoney", total);
        return out;
    }

    private static Object groupBuy(Backend b, Backend.Call c) {
        String userId = userId(c);
        JSONObject g = b.find("goods", "productNo", c.param("productNo"));
        if (g == null || !"1".equals(g.getString("isGroup"))) {
            throw new Backend.Fail("1", "商品已下架");
        }
        String now = Backend.time("now");
        if (now.compareTo(g.getString("groupValidDate")) < 0) {
            throw new Backend.Fail("1", "团购还未开始");
        }
        if (now.compareTo(g.getString("groupInvalidDate")) > 0) {
            throw new Backend.Fail("1", "团购已结束");
        }
        int number = Math.max(c.intParam("payNum", 1), 1);
        if (number > g.getIntValue("storeNum")) {
            throw new Backend.Fail("1", "库存不足");
        }
        g.put("storeNum", g.getIntValue("storeNum") - number);
        long money = g.getLongValue("salePrice") * number;
        JSONObject order = newOrder(b, userId, "3");
        order.put("productId", g.getString("productNo"));
        order.put("productName", g.getString("productName"));
        order.put("goodsImg", g.getString("productImg"));
        order.put("merchantNo", g.getString("merchantNo"));
        order.put("storeName", storeName(b, g.getString("merchantNo")));
        order.put("number", String.valueOf(number));
        order.put("logistics", String.valueOf(c.intParam("logistics", 0)));
        order.put("receiverName", or(c.param("receiverName"), ""));
        order.put("receiverPhone", or(c.param("receiverPhone"), ""));
        order.put("receiverAdder", or(c.param("receiverAdder"), ""));
        order.put("remark", or(c.param("remark"), ""));
        order.put("deliveryTimeDesc", "");
        order.put("transMoney", String.valueOf(money));
        order.put("orderUnique", order.getString("orderNo") + "-1");
        order.put("consumptionCode", order.getString("orderId") + "01");
        order.put("refundStatus", "0");
        order.put("groupStatus", "0");
        order.put("groupPayMoney", String.valueOf(money));
        order.put("GroupPurchaseBackDesc", g.getString("groupPurchaseDesc"));
        order.put("groupTime", "");
        b.list("orders").add(0, order);
        JSONObject out = obj("orderId", order.getString("orderId"));
        out.put("orderNo", order.getString("orderNo"));
        out.put("transMoney", money);
        return out;
    }

    /** {page, list} of the user's orders of one orderType, newest first; offset is an item position. */
    private static Object orderPage(Backend b, Backend.Call c, String orderType) {
        String userId = userId(c);
        JSONArray found = new JSONArray();
        for (Object o : b.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (userId.equals(order.getString("userId")) && orderType.equals(order.getString("orderType"))) {
                found.add(order);
            }
        }
        found.sort((x, y) -> or(((JSONObject) y).getString("transDate"), "").compareTo(or(((JSONObject) x).getString("transDate"), "")));
        int size = c.intParam("pagesize", 10);
        int from = c.intParam("offset", 1);
        JSONArray list = new JSONArray();
        for (Object o : Backend.slice(found, from, size)) {
            JSONObject out = Mall.copy((JSONObject) o);
            JSONObject g = "3".equals(orderType) ? b.find("goods", "productNo", out.getString("productId")) : null;
            if (g != null) {
                out.put("alreadyGroup", Mall.goods(b, g, null).getString("alreadyGroup"));
                out.put("minAmount", g.getString("minAmount"));
            }
            list.add(out);
        }
        JSONObject out = obj("page", Mall.page(found.size(), from, size));
        out.put("list", list);
        return out;
    }

    /** {order, merchants: [{merchinaNo, storeName, goodsList}], refundStatus} of a goods or property-fee order. */
    private static Object details(Backend b, JSONObject order) {
        JSONObject head = Mall.copy(order);
        head.remove("goodsList");
        JSONArray rows = order.getJSONArray("goodsList");
        Map<String, JSONObject> merchants = new LinkedHashMap<>();
        if (rows != null) {
            for (Object o : rows) {
                JSONObject row = Mall.copy((JSONObject) o);
                row.put("transChannel", order.getString("transChannel"));
                String no = row.getString("merchantNo");
                JSONObject m = merchants.get(no);
                if (m == null) {
                    m = obj("merchinaNo", no);
                    m.put("merchantNo", no);
                    m.put("storeName", row.getString("storeName"));
                    m.put("goodsList", new JSONArray());
                    merchants.put(no, m);
                }
                m.getJSONArray("goodsList").add(row);
            }
        }
        JSONObject first = rows == null || rows.isEmpty() ? null : rows.getJSONObject(0);
        if (first != null) {
            head.put("consumptionCode", first.getString("consumptionCode"));
            head.put("logistics", first.getString("logistics"));
        }
        JSONObject out = obj("order", head);
        JSONArray list = new JSONArray();
        list.addAll(merchants.values());
        out.put("merchants", list);
        out.put("orderId", order.getString("orderId"));
        out.put("orderNo", order.getString("orderNo"));
        out.put("type", order.getString("type"));
        out.put("refundStatus", first == null ? "0" : first.getString("refundStatus"));
        return out;
    }

    private static JSONObject newOrder(Backend b, String userId, String orderType) {
        JSONObject order = new JSONObject(true);
        String id = newOrderId(b);
        String now = Backend.time("now");
        order.put("orderId", id);
        order.put("orderNo", now.substring(0, 10).replace("-", "") + id);
        order.put("orderType", orderType);
        order.put("type", orderType);
        order.put("userId", userId);
        order.put("orderStatus", "0");
        order.put("transChannel", "");
        order.put("transDate", now);
        return order;
    }

    private static void cancel(Backend b, JSONObject order) {
        order.put("orderStatus", "11");
        for (Object o : rows(order)) {
            JSONObject row = (JSONObject) o;
            if (row == order) {
                row.put("groupStatus", "13");
            } else {
                row.put("orderGoodsStatus", "11");
            }
            JSONObject g = b.find("goods", "productNo", row.getString("productId"));
            if (g != null) {
                g.put("storeNum", g.getIntValue("storeNum") + row.getIntValue("number"));
            }
        }
    }

    /** Sets a goods row's orderGoodsStatus; a one-item order's status is its item's. */
    static void setRowStatus(JSONObject order, JSONObject row, String status) {
        row.put("orderGoodsStatus", status);
        if ("0".equals(order.getString("cartType"))) {
            order.put("orderStatus", status);
        }
    }

    /** The rows of goods an order holds: its goodsList, the group-buy order itself, or none. */
    static JSONArray rows(JSONObject order) {
        if ("3".equals(order.getString("orderType"))) {
            JSONArray one = new JSONArray();
            one.add(order);
            return one;
        }
        return or(order.getJSONArray("goodsList"), new JSONArray());
    }

    /** Whether a group-buy order is paid and not refunded, so it counts in alreadyGroup. */
    static boolean paidGroup(JSONObject order) {
        return PAID_GROUP.contains(order.getString("groupStatus")) && !"8".equals(order.getString("refundStatus"));
    }

    /** The order by orderId or orderNo, or a Fail. */
    private static JSONObject order(Backend b, String id) {
        JSONObject order = b.find("orders", "orderId", id);
        if (order == null) {
            order = b.find("orders", "orderNo", id);
        }
        if (order == null) {
            throw new Backend.Fail("1", "订单不存在");
        }
        return order;
    }

    /** The goods row (or group-buy order) whose key has the value, or null. */
    private static JSONObject row(Backend b, String key, String value) {
        for (Object o : b.list("orders")) {
            for (Object r : rows((JSONObject) o)) {
                if (value != null && value.equals(((JSONObject) r).getString(key))) {
                    return (JSONObject) r;
                }
            }
        }
        return null;
    }

    private static JSONObject orderOf(Backend b, JSONObject row) {
        for (Object o : b.list("orders")) {
            if (rows((JSONObject) o).contains(row)) {
                return (JSONObject) o;
            }
        }
        return row;
    }

    /** A cart item as ShoppingCartGoods, with the goods' prices, stock and purchase limit. */
    private static JSONObject cartRow(Backend b, JSONObject item, String userId) {
        JSONObject row = Mall.copy(item);
        JSONObject g = b.find("goods", "productNo", item.getString("productId"));
        if (g == null) {
            row.put("status", 1);
            return row;
        }
        JSONObject goods = Mall.goods(b, g, userId);
        row.put("proLogistics", goods.getString("logistics"));
        row.put("status", goods.getIntValue("storeNum") > 0 ? 0 : 1);
        row.put("salePrice", goods.getDoubleValue("salePrice"));
        row.put("marketPrice", goods.getDoubleValue("marketPrice"));
        row.put("purchase", goods.getIntValue("purchase"));
        row.put("storeNum", goods.getIntValue("storeNum"));
        row.put("purchaseNum", goods.getIntValue("purchaseNum"));
        row.put("buyMaxCount", goods.getIntValue("buyMaxCount"));
        return row;
    }

    /** The cart of the user when userId is given, otherwise the logged-out cart of the device. */
    private static boolean owns(JSONObject item, String userId, String deviceId) {
        if (!empty(userId)) {
            return userId.equals(item.getString("userId"));
        }
        return empty(item.getString("userId")) && !empty(deviceId) && deviceId.equals(item.getString("deviceId"));
    }

    private static String storeName(Backend b, String merchantNo) {
        JSONObject m = Mall.merchant(b, merchantNo);
        return m == null ? "" : m.getString("storeName");
    }

    /** The userId the request names, or the session's (a Fail with code 2 when neither). */
    private static String userId(Backend.Call c) {
        String id = c.param("userId");
        return empty(id) ? c.userId() : id;
    }

    private static void step(JSONObject refund, String name) {
        JSONObject step = obj("stepTime", Backend.time("now"));
        step.put("stepName", name);
        refund.getJSONArray("steps").add(step);
    }

    private static String nextId(JSONArray list, String key, long floor) {
        long max = floor;
        for (Object o : list) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString(key)));
            } catch (NumberFormatException e) {
                // not numeric: ignored
            }
        }
        return String.valueOf(max + 1);
    }

    /** The next free order id. */
    public static String newOrderId(Backend b) {
        return nextId(b.list("orders"), "orderId", 700000);
    }

    /** Marks an order paid through channel ("Alipay", "Wechat" or "UP"), as a payment would; false if no such order. */
    public static boolean markPaid(Backend b, String orderId, String channel) {
        JSONObject order = b.find("orders", "orderId", orderId);
        if (order == null) {
            return false;
        }
        order.put("orderStatus", "2");
        order.put("transChannel", channel);
        if ("3".equals(order.getString("orderType"))) {
            order.put("groupStatus", "2");
        }
        JSONArray rows = order.getJSONArray("goodsList");
        if (rows != null) {
            for (Object o : rows) {
                ((JSONObject) o).put("orderGoodsStatus", "2");
            }
        }
        return true;
    }

    /** The merchant's answer to the refund of row orderUnique, as the merchant's side would give it; false if none. */
    public static boolean answerRefund(Backend b, String orderUnique, boolean agree, String toUser) {
        JSONObject refund = b.find("refunds", "orderNo", orderUnique);
        JSONObject row = row(b, "orderUnique", orderUnique);
        if (refund == null || row == null) {
            return false;
        }
        refund.put("STATUS", agree ? 2 : 3);
        refund.put("toUser", toUser);
        step(refund, "商家处理退款申请");
        if (agree) {
            refund.put("STATUS", 8);
            step(refund, "退款成功");
        }
        row.put("refundStatus", agree ? "8" : "3");
        return true;
    }
}
