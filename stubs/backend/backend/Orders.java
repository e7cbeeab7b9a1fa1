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
//               待付款), "11" cancelled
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
// Orders.markPaid.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Orders {
    private Orders() {
    }

    static void register(Backend b) {
    }

    /** The next free order id. */
    public static String newOrderId(Backend b) {
        long max = 700000;
        for (Object o : b.list("orders")) {
            try {
                max = Math.max(max, Long.parseLong(((JSONObject) o).getString("orderId")));
            } catch (NumberFormatException e) {
                // not numeric: ignored
            }
        }
        return String.valueOf(max + 1);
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
}
