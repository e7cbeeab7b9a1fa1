/*
 * Robolectric tests of the shopping cart, from adding goods on the goods screens through editing
 * the cart to confirming an order, checked both on screen and in the backend's db JSON. Each test
 * starts from reset backend data and a new AppWalk. Some tests first change db directly, adding
 * cart rows, an earlier order or an address, or setting a goods stock, so the app reads those
 * values when it loads. Screens are driven through Taps and Steps, and anything that waits on a
 * backend reply uses Taps.until or the waiting form of Taps.text.
 */
package com.garretor.citicfuturecity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.JARActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartBuyDetailActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartConfirmOrderActivity;
import com.garretor.citicfuturecity.views.AddAndSubView;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** Add to the cart, the cart, confirming a cart order; and the cart's quantity limits and total. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    /**
     * Made fresh for each test in start().
     */
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        // The helpers below call Backend.start() again each time rather than keeping this
        // instance.
        Backend.start().reset();
        walk = new AppWalk();
    }

    private static JSONObject db() throws Exception {
        // The backend's live data. Tests add to its arrays directly, and the app sees those
        // changes on its next request.
        return Backend.start().db;
    }

    private HomeMainActivity home(boolean login) {
        // Taps.loggedIn gives home as the seeded user, and Taps.home gives it logged out.
        return login ? Taps.loggedIn(walk) : Taps.home(walk);
    }

    private Activity goods(Activity home, String name) {
        return Taps.goods(walk, home, name);
    }

    /**
     * The AddAndSubView is one of addsubview's children, so the first child of that type is taken.
     */
    private static AddAndSubView quantity(Activity popup) {
        ViewGroup box = popup.findViewById(R.id.addsubview);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof AddAndSubView) {
                return (AddAndSubView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no quantity view");
    }

    /** Taps − (0) or + (2) of the quantity view n times. */
    private static void press(AddAndSubView quantity, int button, int n) {
        // Each tap is a separate press, so once a limit is reached the remaining presses change
        // nothing, which the limit tests rely on.
        for (int i = 0; i < n; i++) {
            Taps.press(quantity.getChildAt(button));
        }
    }

    /** The cart item of the goods, or null. */
    private static JSONObject cartItem(String productId) {
        // Returns the first cart row with that productId, whatever its user; it is null once the
        // row is deleted.
        return backend().find("cart", "productId", productId);
    }

    private static Backend backend() {
        // Backend.start() declares IOException; it is rethrown unchecked so cartItem can be used
        // inside Taps.until lambdas.
        try {
            return Backend.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A cart row of userId (or of this device when userId is "") put in the stand-in, as an earlier add would. */
    private static void inCart(String userId, String productId, int number) throws Exception {
        // The goods row, matched by productNo, supplies the merchant, name and picture that a real
        // add would store.
        JSONObject g = Backend.start().find("goods", "productNo", productId);
        JSONObject item = new JSONObject(true);
        // cartId is 600000 plus the current row count, so with one seeded row the new id is
        // "600001".
        item.put("cartId", String.valueOf(600000 + db().getJSONArray("cart").size()));
        item.put("userId", userId);
        // Only a row with an empty userId gets the app's Umeng registration id as deviceId;
        // logged-in rows get "".
        item.put("deviceId", userId.isEmpty() ? UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()) : "");
        item.put("productId", productId);
        item.put("merchantNo", g.getString("merchantNo"));
        item.put("merchantName", Backend.start().find("merchants", "merchantNo", g.getString("merchantNo")).getString("storeName"));
        item.put("productName", g.getString("productName"));
        // Uses logistics 1, the value addToCartFromGoodsDetails sees stored after checkBox2 is
        // ticked.
        item.put("logistics", 1);
        item.put("number", number);
        item.put("pic", g.getString("productImg"));
        db().getJSONArray("cart").add(item);
    }

    private Activity cart(Activity home) {
        // The cart loads from the backend, so the method waits until the list has rows.
        Activity cart = Taps.tap(walk, home, R.id.right_btn_one);
        Taps.until(walk, () -> rows(cart).getAdapter().getCount() > 0);
        return cart;
    }

    private static ListView rows(Activity cart) {
        return cart.findViewById(R.id.lv_goods);
    }

    private static View row(Activity cart, int position) {
        return Taps.row(rows(cart), position);
    }

    @Test
    public void addToCartFromGoodsDetails() throws Exception {
        // The cart count starts at "1" because of the seeded cart row.
        Activity goods = goods(home(true), "中信精选东北大米 5kg");
        assertEquals("1", Taps.text(goods, R.id.tv_shopping_cart_count));

        Activity popup = Taps.tap(walk, goods, R.id.goods_shopping_cart_btn);
        // Confirming before a delivery method is chosen only toasts and stores nothing.
        Steps.click(walk, popup, R.id.btn_comfirm);
        assertEquals("请选择送货方式！", Steps.toast());
        assertNull(cartItem("20007"));

        Steps.click(walk, popup, R.id.checkBox2);
        // Starting from 1, two + presses give 3, the number then stored with logistics 1.
        press(quantity(popup), 2, 2);
        Steps.click(walk, popup, R.id.btn_comfirm);
        assertEquals("添加成功", Taps.toast(walk, "添加成功"));
        assertTrue(popup.isFinishing());
        JSONObject item = cartItem("20007");
        assertEquals("10001", item.getString("userId"));
        assertEquals(3, item.getIntValue("number"));
        assertEquals(1, item.getIntValue("logistics"));

        Steps.backTo(walk, goods);
        // The count moves from 1 to 2 only after the goods screen refreshes, so the waiting text
        // read is used.
        assertEquals("2", Taps.text(walk, goods, R.id.tv_shopping_cart_count, "2"));
    }

    @Test
    public void loggedOutCartIsKeptByDeviceAndMergedAtLogin() throws Exception {
        HomeMainActivity home = home(false);
        Activity goods = goods(home, "中信精选东北大米 5kg");
        Activity description = Taps.tap(walk, goods, R.id.goods_detail_info);
        Activity popup = Taps.tap(walk, description, R.id.btn_shopping_cart_add);
        Steps.click(walk, popup, R.id.checkBox2);
        Steps.click(walk, popup, R.id.btn_comfirm);
        assertEquals("添加成功", Taps.toast(walk, "添加成功"));
        JSONObject item = cartItem("20007");
        // Logged out, the row is kept under an empty userId and the device's registration id.
        assertEquals("", item.getString("userId"));
        assertEquals(UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), item.getString("deviceId"));

        Steps.login(walk, home);
        // Logging in hands the device's row to user 10001, which happens after the backend
        // replies.
        Taps.until(walk, () -> "10001".equals(cartItem("20007").getString("userId")));
        assertEquals("10001", cartItem("20007").getString("userId"));
        Steps.backTo(walk, home);
        assertEquals("2", Taps.text(walk, home, R.id.tv_shopping_cart_count, "2"));
    }

    @Test
    public void cartByMerchantTickTotalEditAndSave() throws Exception {
        // Total worked: seed 128 ×1 plus 29.9 ×2 = 187.80. The four rows are a header row and an
        // item row for each of the two merchants.
        inCart("10001", "20001", 2);
        Activity cart = cart(home(true));
        // 中信自营商城: 每日坚果礼盒 128 x1 (seed); 鲜果时光水果店: 红富士苹果 29.9 x2
        assertEquals(4, rows(cart).getAdapter().getCount());
        assertTrue(Taps.texts(cart).contains("中信自营商城 | 每日坚果礼盒 | ￥128.0元 | 送货到家 | x1 | 鲜果时光水果店 | 红富士苹果 5斤装"));
        assertEquals("合计：187.80元", Taps.text(cart, R.id.tv_price_all));
        assertTrue(((CheckBox) cart.findViewById(R.id.cb_all)).isChecked());

        // Unticking row 1, the 128 item, leaves 59.80 and clears the all box.
        Taps.press(row(cart, 1).findViewById(R.id.cb_select));
        assertEquals("合计：59.80元", Taps.text(cart, R.id.tv_price_all));
        assertFalse(((CheckBox) cart.findViewById(R.id.cb_all)).isChecked());
        Steps.click(walk, cart, R.id.cb_all);
        assertEquals("合计：187.80元", Taps.text(cart, R.id.tv_price_all));

        // tb_right enters edit mode; + on row 3 raises the apples from 2 to 3. Pressing tb_right
        // again saves, giving 128 + 3 × 29.9 = 217.70.
        Steps.click(walk, cart, R.id.tb_right);
        Taps.press(row(cart, 3).findViewById(R.id.ib_num_add));
        assertEquals("3", Taps.text(row(cart, 3), R.id.tv_num_edit));
        Steps.click(walk, cart, R.id.tb_right);
        assertEquals("合计：217.70元", Taps.text(walk, cart, R.id.tv_price_all, "合计：217.70元"));
        assertEquals(3, cartItem("20001").getIntValue("number"));
        assertTrue(Taps.texts(cart).contains("x3"));
    }

    @Test
    public void cartDeletesOneItemOrAMerchantsGroup() throws Exception {
        // With the seed item added the rows are: header, 20008, header, 20001, 20002.
        inCart("10001", "20001", 1);
        inCart("10001", "20002", 1);
        Activity cart = cart(home(true));
        Steps.click(walk, cart, R.id.tb_right);

        // In edit mode, ticking a row asks to delete it. Deleting 20008 removes its merchant's
        // header too, so 5 rows become 3.
        Taps.press(row(cart, 1).findViewById(R.id.cb_select));
        assertTrue(Taps.dialogText().contains("确定删除商品：每日坚果礼盒"));
        Taps.answer(walk, true);
        assertEquals("删除成功", Taps.toast(walk, "删除成功"));
        assertNull(cartItem("20008"));
        assertEquals(3, rows(cart).getAdapter().getCount());

        // Ticking row 0, the remaining merchant's header, deletes both of that merchant's items at
        // once.
        Taps.press(row(cart, 0).findViewById(R.id.cb_select));
        Taps.answer(walk, true);
        Taps.until(walk, () -> rows(cart).getAdapter().getCount() == 0);
        assertNull(cartItem("20001"));
        assertNull(cartItem("20002"));
        assertEquals(0, rows(cart).getAdapter().getCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void checkoutNeedsLoginAndATickedItem() throws Exception {
        // A device-only row, so the logged-out cart shows one header row and one item row.
        inCart("", "20001", 1);
        HomeMainActivity home = home(false);
        Activity cart = cart(home);
        assertEquals(2, rows(cart).getAdapter().getCount());
        // Submitting while logged out opens LoginActivity instead of the confirm screen.
        Activity login = Taps.tap(walk, cart, R.id.btn_tijiaodingdan);
        assertTrue(login instanceof LoginActivity);
        Steps.type(login, R.id.login_name_et, Steps.PHONE);
        Steps.type(login, R.id.login_pwd_et, Steps.PWD);
        Steps.click(walk, login, R.id.login_btn);
        Taps.until(walk, login::isFinishing);
        assertTrue(login.isFinishing());

        Steps.backTo(walk, cart);
        // After login, the all box unticks every item, so submitting opens nothing and only
        // toasts.
        Steps.click(walk, cart, R.id.cb_all);
        assertFalse(((CheckBox) row(cart, 1).findViewById(R.id.cb_select)).isChecked());
        assertNull(Taps.tap(walk, cart, R.id.btn_tijiaodingdan));
        assertEquals("亲，你还没选中任何商品哦！", Steps.toast());
    }

    @Test
    public void confirmCartOrderSubmitsAndLeavesTheCart() throws Exception {
        inCart("10001", "20001", 2);
        Activity cart = cart(home(true));
        Activity confirm = Taps.tap(walk, cart, R.id.btn_tijiaodingdan);
        assertTrue(confirm instanceof ShoppingCartConfirmOrderActivity);
        // The default address loads from the backend, so the name is waited for.
        assertEquals("林晓", Taps.text(walk, confirm, R.id.tv_name, "林晓"));
        assertEquals("四川省成都市武侯区锦城大道1号锦城花园1栋101", Taps.text(confirm, R.id.tv_address));
        assertEquals("共2件商品", Taps.text(confirm, R.id.tv_goods_count));
        // 128 + 2 × 29.9 = 187.80, the same total the cart showed.
        assertEquals("合计：187.80元", Taps.text(confirm, R.id.tv_price_all));

        Activity items = Taps.tapRow(walk, (GridView) confirm.findViewById(R.id.gv_goods), 0);
        assertTrue(items instanceof ShoppingCartBuyDetailActivity);
        assertTrue(Taps.texts(items).contains("每日坚果礼盒"));
        assertTrue(Taps.texts(items).contains("数量：2"));

        Activity pay = Taps.tapThenOpen(walk, confirm, R.id.btn_tijiaodingdan);
        assertEquals("订单提交成功！", Steps.toast());
        assertTrue(pay instanceof JARActivity);
        JSONObject order = db().getJSONArray("orders").getJSONObject(0);
        assertEquals("1", order.getString("cartType"));
        // transMoney is the total times 100 (187.80 → "18780"), while orderPrice carries "187.8".
        assertEquals("18780", order.getString("transMoney"));
        assertEquals("林晓", order.getString("receiverName"));
        assertEquals(2, order.getJSONArray("goodsList").size());
        assertEquals(order.getString("orderId"), pay.getIntent().getStringExtra("orderId"));
        assertEquals("187.8", pay.getIntent().getStringExtra("orderPrice"));
        // Submitting the order deletes its rows from the cart.
        assertNull(cartItem("20001"));
        assertNull(cartItem("20008"));

        // Handing the confirm screen's result to the cart makes it reload, leaving it empty with a
        // 0.00 total.
        Taps.result(walk, cart, confirm);
        assertEquals(0, rows(cart).getAdapter().getCount());
        assertEquals("合计：0.00元", Taps.text(cart, R.id.tv_price_all));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void confirmCartOrderToAnotherAddress() throws Exception {
        // A second address copied from the first, changed in receiveId, receiveName, receiveAddr
        // and status.
        JSONObject other = new JSONObject(true);
        other.putAll(db().getJSONArray("addresses").getJSONObject(0));
        other.put("receiveId", 2);
        other.put("receiveName", "林母");
        other.put("receiveAddr", "锦城大道1号锦城花园3栋302");
        other.put("status", "1");
        db().getJSONArray("addresses").add(other);

        Activity cart = cart(home(true));
        Activity confirm = Taps.tap(walk, cart, R.id.btn_tijiaodingdan);
        Taps.text(walk, confirm, R.id.tv_name, "林晓");
        Activity addresses = Taps.tap(walk, confirm, R.id.ll_userInfo);
        // Tapping the row for 林母 finishes the address screen, and Taps.result delivers that choice
        // to the confirm screen.
        Taps.tapRow(walk, (ListView) addresses.findViewById(R.id.load_more_list_view), "林母");
        Taps.result(walk, confirm, addresses);
        assertEquals("林母", Taps.text(confirm, R.id.tv_name));

        Taps.tapThenOpen(walk, confirm, R.id.btn_tijiaodingdan);
        JSONObject order = db().getJSONArray("orders").getJSONObject(0);
        assertEquals("林母", order.getString("receiverName"));
        // The stored address joins the chosen receiveAddr with the other address text, as this
        // exact string shows.
        assertEquals("四川省成都市武侯区锦城大道1号锦城花园3栋302成都市高新区锦城大道1号", order.getString("receiverAdder"));
    }

    @Test
    public void quantityStaysWithinStockAndPurchaseLimit() throws Exception {
        // 智利车厘子 1kg: limited to 5 a user, of which 3 were bought already; 中信精选东北大米 5kg: 2 left in stock
        JSONObject bought = new JSONObject(true);
        // An earlier order of 3 of product 20003 leaves 5 − 3 = 2 still allowed, and stock 2 caps
        // 20007.
        bought.put("orderId", "799999");
        bought.put("orderType", "1");
        bought.put("userId", "10001");
        bought.put("goodsList", com.alibaba.fastjson.JSON.parseArray("[{\"productId\":\"20003\",\"number\":\"3\",\"orderGoodsStatus\":\"2\"}]"));
        db().getJSONArray("orders").add(bought);
        Backend.start().find("goods", "productNo", "20007").put("storeNum", 2);
        HomeMainActivity home = home(true);

        // The first limited-sale tile on home opens the goods with the purchase limit.
        Activity limited = Taps.shown(walk, Taps.tap(walk, ((ViewGroup) home.findViewById(R.id.ll_xianshi)).getChildAt(0)));
        Activity popup = Taps.tap(walk, limited, R.id.goods_shopping_cart_btn);
        assertEquals("(限购5件)", Taps.text(popup, R.id.xianGouTxt));
        AddAndSubView quantity = quantity(popup);
        press(quantity, 2, 5);
        // Five + presses from 1 stop at 2, and five − presses stop at 1, never reaching 0.
        assertEquals(2, quantity.getNum());
        press(quantity, 0, 5);
        assertEquals(1, quantity.getNum());

        Activity goods = goods(home, "中信精选东北大米 5kg");
        quantity = quantity(Taps.tap(walk, goods, R.id.goods_shopping_cart_btn));
        press(quantity, 2, 5);
        assertEquals(2, quantity.getNum());
    }

    @Test
    public void cartEditKeepsEachQuantityWithinItsLimit() throws Exception {
        // Stock 2 for the seeded item, which starts in the cart at 1.
        Backend.start().find("goods", "productNo", "20008").put("storeNum", 2);
        Activity cart = cart(home(true));
        Steps.click(walk, cart, R.id.tb_right);
        View row = row(cart, 1);
        // At 1 the − button is disabled; two + presses stop at 2, the stock, and then + is
        // disabled too.
        assertFalse(row.findViewById(R.id.ib_num_sub).isEnabled());
        Taps.press(row.findViewById(R.id.ib_num_add));
        Taps.press(row.findViewById(R.id.ib_num_add));
        assertEquals("2", Taps.text(row, R.id.tv_num_edit));
        assertFalse(row.findViewById(R.id.ib_num_add).isEnabled());
        Steps.click(walk, cart, R.id.tb_right);
        // The saved number reaches the backend only after a reply, so it is waited for.
        Taps.until(walk, () -> cartItem("20008").getIntValue("number") == 2);
        assertEquals(2, cartItem("20008").getIntValue("number"));
    }
}
