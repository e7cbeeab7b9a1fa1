// Endpoints of the backend stand-in (see Backend) for one group of the app's jobs: categories,
// goods, merchants and reviews (seed/mall.json: categories, merchants, goods, comments).
// Goods prices are in yuan, except group-buy goods (isGroup "1"), whose salePrice and tier
// prices are in cents as their screens read them. productTag "2" marks a flash sale, "3" a group
// buy; each goods has oneLevel/secondLevel, the ids of its category and sub-category.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Comparator;
import java.util.Locale;

final class Mall {
    private Mall() {
    }

    static void register(Backend b) {
        // Tiles of a home tab (position "0" life, "1" service), or top categories.
        b.route("api/goodsCates", c -> {
            JSONArray out = new JSONArray();
            String pid = or(c.param("pidCagyId"), "0");
            String position = c.param("position");
            int size = c.intParam("pagesize", 100);
            for (Object o : b.list("categories")) {
                JSONObject cat = (JSONObject) o;
                if (pid.equals(cat.getString("pidCagyId")) && out.size() < size
                        && (position == null || position.equals(cat.getString("position")))) {
                    out.add(cat);
                }
            }
            return obj("goodsCatetory", out);
        });
        b.route("api/goods_child_type", c -> obj("goodsCatetory", b.filter("categories", "pidCagyId", c.param("pid"))));

        // Four wrappers share goods_list; their parameters tell them apart.
        b.route("api/goods_list", c -> {
            String tag = c.param("productTag");
            String storeCert = c.param("storeCert");
            String oneLevel = c.param("oneLevel");
            String secondLevel = c.param("secondLevel");
            JSONArray found = new JSONArray();
            for (Object o : b.list("goods")) {
                JSONObject g = (JSONObject) o;
                boolean group = "1".equals(g.getString("isGroup"));
                boolean take;
                if (!empty(tag)) {
                    take = or(g.getString("productTag"), "").contains(tag);
                } else if (!empty(storeCert)) {
                    JSONObject m = merchant(b, g.getString("merchantNo"));
                    take = !group && m != null && storeCert.equals(m.getString("storeCert"));
                } else if (!empty(oneLevel)) {
                    take = !group && oneLevel.equals(g.getString("oneLevel"))
                            && (empty(secondLevel) || secondLevel.equals(g.getString("secondLevel")));
                } else {
                    take = !group;
                }
                if (take) {
                    found.add(g);
                }
            }
            if (empty(tag) && empty(storeCert) && empty(oneLevel)) {
                found.sort(Comparator.comparingInt(g -> -((JSONObject) g).getIntValue("salesVolume")));
            }
            return goodsPage(b, c, found);
        });
        // Goods by name, or a merchant's goods. A name that matches nothing gets no data, which
        // the goods search reads as "nothing found".
        b.route("api/hot_recommend_goods", c -> {
            String name = c.param("productName");
            String merchantNo = c.param("merchantNo");
            JSONArray found = new JSONArray();
            for (Object o : b.list("goods")) {
                JSONObject g = (JSONObject) o;
                if ((empty(name) || g.getString("productName").contains(name))
                        && (empty(merchantNo) || merchantNo.equals(g.getString("merchantNo")))) {
                    found.add(g);
                }
            }
            if (found.isEmpty() && !empty(name)) {
                return null;
            }
            return goodsPage(b, c, found);
        });
        b.route("api/tuangou_recommend", c -> {
            JSONArray out = new JSONArray();
            for (Object o : b.filter("goods", "isGroup", "1")) {
                out.add(goods(b, (JSONObject) o, userOf(c)));
            }
            return out;
        });
        b.route("api/goods_details", c -> {
            JSONObject g = b.find("goods", "productNo", c.param("goodsId"));
            if (g == null) {
                return null;
            }
            JSONObject info = goods(b, g, userOf(c));
            JSONObject m = merchantOut(b, b.find("merchants", "merchantNo", g.getString("merchantNo")));
            JSONObject out = obj("goodsInfo", info);
            out.put("merchantInfo", m);
            out.put("goodssums", info.getString("goodssums"));
            out.put("mersums", m == null ? "0" : m.getString("sums"));
            out.put("groupBuying", copy(or(g.getJSONArray("groupBuying"), new JSONArray())));
            return out;
        });
        b.route("api/goods_pics", c -> {
            JSONArray pics = new JSONArray();
            JSONObject g = b.find("goods", "productNo", c.param("goodsId"));
            if (g != null) {
                String no = g.getString("productNo");
                pics.add(pic(no, "1", g.getString("productImg"), "1"));
                pics.add(pic(no, "2", "goods/" + no + "_2.png", "0"));
            }
            return obj("pics", pics);
        });
        b.route("api/merchant_details", c -> merchantOut(b, merchant(b, c.param("merchantNo"))));
        // Merchants by store name; offset is a page number here.
        b.route("api/search_goods", c -> {
            String name = or(c.param("storeName"), "");
            JSONArray found = new JSONArray();
            for (Object o : b.list("merchants")) {
                if (((JSONObject) o).getString("storeName").contains(name)) {
                    found.add(o);
                }
            }
            int size = c.intParam("pagesize", 10);
            int pageNo = c.intParam("offset", 1);
            return merchantPage(b, c, found, (Math.max(pageNo, 1) - 1) * size + 1, size);
        });
        // Merchants with goods of one category (named by productSchema) and pay type.
        b.route("api/hui_life_url", c -> {
            String schema = c.param("productSchema");
            String payType = c.param("payType");
            JSONObject cat = empty(schema) ? null : b.find("categories", "gdsCagyName", schema);
            JSONArray found = new JSONArray();
            for (Object o : b.list("merchants")) {
                JSONObject m = (JSONObject) o;
                boolean has = cat == null;
                for (Object go : b.filter("goods", "merchantNo", m.getString("merchantNo"))) {
                    has |= cat != null && cat.getString("gdsCagyId").equals(((JSONObject) go).getString("oneLevel"));
                }
                if (has && (empty(payType) || or(m.getString("payType"), "").contains(payType))) {
                    found.add(m);
                }
            }
            int size = c.intParam("pagesize", 10);
            return merchantPage(b, c, found, c.intParam("offset", 1), size);
        });
        b.route("api/pingjia", c -> commentPage(b, c));
        b.route("api/comment_list", c -> commentPage(b, c));
        // A review of an order: its rows (or the one named by orderUnique) become reviewed.
        b.route("api/insert_pingjia", c -> {
            String userId = or(c.param("userId"), c.session.getString("userId"));
            JSONObject order = b.find("orders", "orderId", c.param("orderId"));
            if (order == null) {
                throw new Backend.Fail("1", "订单不存在");
            }
            String unique = c.param("orderUnique");
            String score = or(or(c.param("commentType"), c.param("score")), "5");
            String text = or(or(c.param("commentContent"), c.param("content")), "");
            JSONObject user = userId == null ? null : b.find("users", "userId", userId);
            String name = user == null ? "匿名用户" : or(user.getString("nickName"), or(user.getString("phone"), "匿名用户"));
            JSONArray rows = Orders.rows(order);
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                if (!empty(unique) && !unique.equals(row.getString("orderUnique"))) {
                    continue;
                }
                JSONObject comment = new JSONObject(true);
                comment.put("commentNo", Backend.newId());
                comment.put("goodsId", row.getString("productId"));
                comment.put("merchantUserId", row.getString("merchantNo"));
                comment.put("orderId", order.getString("orderId"));
                comment.put("commentUserId", userId);
                comment.put("commentUserName", name);
                comment.put("nickName", name);
                comment.put("userPic", user == null ? "" : user.getString("userPic"));
                comment.put("commentType", score);
                comment.put("score", score);
                comment.put("commentTime", Backend.time("now"));
                comment.put("commentContent", text);
                comment.put("productName", row.getString("productName"));
                b.list("comments").add(0, comment);
                if (row == order) {
                    row.put("groupStatus", "11");
                } else {
                    Orders.setRowStatus(order, row, "8");
                }
            }
            return null;
        });
    }

    /** A goods as the screens read it: with serverTime, merchant name, reviews, group count and what the user bought. */
    static JSONObject goods(Backend b, JSONObject g, String userId) {
        JSONObject out = copy(g);
        String no = g.getString("productNo");
        out.put("serverTime", Backend.time("now"));
        JSONObject m = merchant(b, g.getString("merchantNo"));
        if (m != null) {
            out.put("merchanName", m.getString("storeName"));
        }
        JSONArray comments = b.filter("comments", "goodsId", no);
        out.put("goodssums", comments.size());
        out.put("goodsCommentAug", comments.isEmpty() ? or(g.getString("goodsCommentAug"), "0") : average(comments));
        int grouped = 0;
        int bought = 0;
        for (Object o : b.list("orders")) {
            JSONObject order = (JSONObject) o;
            if ("3".equals(order.getString("orderType"))) {
                if (no.equals(order.getString("productId")) && Orders.paidGroup(order)) {
                    grouped += order.getIntValue("number");
                }
            } else if (userId != null && userId.equals(order.getString("userId"))) {
                for (Object r : Orders.rows(order)) {
                    JSONObject row = (JSONObject) r;
                    if (no.equals(row.getString("productId")) && !"11".equals(row.getString("orderGoodsStatus"))) {
                        bought += row.getIntValue("number");
                    }
                }
            }
        }
        if ("1".equals(g.getString("isGroup"))) {
            out.put("alreadyGroup", String.valueOf(g.getIntValue("alreadyGroup") + grouped));
        }
        out.put("buyMaxCount", String.valueOf(bought));
        return out;
    }

    static JSONObject merchant(Backend b, String merchantNo) {
        return b.find("merchants", "merchantNo", merchantNo);
    }

    /** A merchant with its review count and average. */
    static JSONObject merchantOut(Backend b, JSONObject m) {
        if (m == null) {
            return null;
        }
        JSONObject out = copy(m);
        JSONArray comments = b.filter("comments", "merchantUserId", m.getString("merchantNo"));
        out.put("sums", comments.size());
        out.put("merCommentAug", comments.isEmpty() ? or(m.getString("merCommentAug"), "0") : average(comments));
        return out;
    }

    /** {page, list} of goods from the item position in offset. */
    static JSONObject goodsPage(Backend b, Backend.Call c, JSONArray found) {
        int size = c.intParam("pagesize", 10);
        int from = c.intParam("offset", 1);
        JSONArray list = new JSONArray();
        for (Object o : Backend.slice(found, from, size)) {
            list.add(goods(b, (JSONObject) o, userOf(c)));
        }
        JSONObject out = obj("page", page(found.size(), from, size));
        out.put("list", list);
        return out;
    }

    /** {page, list} of merchants with their goods (proList); list is left out when empty. */
    private static JSONObject merchantPage(Backend b, Backend.Call c, JSONArray found, int from, int size) {
        JSONArray list = new JSONArray();
        for (Object o : Backend.slice(found, from, size)) {
            JSONObject m = merchantOut(b, (JSONObject) o);
            JSONArray goods = new JSONArray();
            for (Object g : b.filter("goods", "merchantNo", m.getString("merchantNo"))) {
                goods.add(goods(b, (JSONObject) g, userOf(c)));
            }
            m.put("proList", goods);
            list.add(m);
        }
        JSONObject out = obj("page", page(found.size(), from, size));
        if (!list.isEmpty()) {
            out.put("list", list);
        }
        return out;
    }

    /**
     * Reviews of a goods (goodsId), merchant (merchantUserId) or order (orderId): {page, list, avgComment};
     * list is left out when the page has none, which the review screens read as "no more".
     */
    private static JSONObject commentPage(Backend b, Backend.Call c) {
        JSONArray found = new JSONArray();
        String goodsId = c.param("goodsId");
        String merchant = c.param("merchantUserId");
        String orderId = c.param("orderId");
        for (Object o : b.list("comments")) {
            JSONObject comment = (JSONObject) o;
            if ((empty(goodsId) || goodsId.equals(comment.getString("goodsId")))
                    && (empty(merchant) || merchant.equals(comment.getString("merchantUserId")))
                    && (empty(orderId) || orderId.equals(comment.getString("orderId")))) {
                found.add(comment);
            }
        }
        int size = c.intParam("pagesize", 10);
        int from = c.intParam("offset", 1);
        JSONObject out = obj("page", page(found.size(), from, size));
        JSONArray list = Backend.slice(found, from, size);
        if (!list.isEmpty()) {
            out.put("list", list);
        }
        out.put("avgComment", found.isEmpty() ? "" : average(found));
        return out;
    }

    /** A Page: the items from the 1-based position from, size a page, of total. */
    static JSONObject page(int total, int from, int size) {
        size = Math.max(size, 1);
        JSONObject page = new JSONObject(true);
        page.put("currentPage", (Math.max(from, 1) - 1) / size + 1);
        page.put("pageSize", size);
        page.put("totalRecord", total);
        page.put("totalPage", (total + size - 1) / size);
        page.put("offset", from);
        return page;
    }

    private static String average(JSONArray comments) {
        double sum = 0;
        for (Object o : comments) {
            sum += ((JSONObject) o).getDoubleValue("commentType");
        }
        return String.format(Locale.ROOT, "%.1f", sum / comments.size());
    }

    private static JSONObject pic(String productNo, String id, String url, String main) {
        JSONObject pic = obj("id", id);
        pic.put("productNo", productNo);
        pic.put("picUrl", url);
        pic.put("mainPic", main);
        return pic;
    }

    /** The userId the request names, or the session's. */
    static String userOf(Backend.Call c) {
        String id = c.param("userId");
        return empty(id) ? c.session.getString("userId") : id;
    }

    /** A deep copy, so that no reply holds one object twice (fastjson would write a "$ref"). */
    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        return (T) JSON.parse(JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }

    static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static <T> T or(T value, T fallback) {
        return value == null || "".equals(value) ? fallback : value;
    }
}
