/*
 * Drives the app through Robolectric screen by screen, starting logged in from home, and checks
 * both what each screen shows and what the backend stores after each step. Each test starts from
 * reset backend data. Many tests then change orders in place through find and list, and the detail
 * screens pick those changes up only after they reload, which again and status wait for. Whether
 * payment succeeds comes from a static switch on PayStandInActivity: tests turn it on and the
 * After hook turns it off. The row, tab and status helpers find views by id and wait for lists and
 * texts that fill asynchronously before anything is asserted.
 */
package com.garretor.citicfuturecity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.AllPingjiaActivity;
import com.garretor.citicfuturecity.activitys.GoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyOrderDetailsActivity;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.JARActivity;
import com.garretor.citicfuturecity.activitys.OrderDetailsActivity;
import com.garretor.citicfuturecity.activitys.OrderLittleDetailsActivity;
import com.garretor.citicfuturecity.activitys.PropertyDetailsActivity;
import com.garretor.citicfuturecity.activitys.RefundApplyActivity;
import com.garretor.citicfuturecity.activitys.RefundStepActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartOrderDetailActivity;
import com.garretor.citicfuturecity.activitys.UserPingjiaActivity;
import com.garretor.citicfuturecity.fragment.GroupBuyOrderFragment;
import com.garretor.citicfuturecity.fragment.NormalOrderFragment;
import com.garretor.citicfuturecity.fragment.TenementOrderFragment;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.garretor.citicfuturecity.views.AddAndSubView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Orders;
import billing.PayStandInActivity;
import start.AppWalk;
import start.Steps;

/** Buying one item or joining a group buy, the payment step, my orders, order details, reviews; the status → buttons mapping. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * A fresh walk per test, built after the reset, through which every tap and wait is routed.
     */
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        // Reset comes first because tests look up seeded orders by fixed ids such as 700004 and
        // 700005 and read new orders from the list, which assumes nothing is left over from an
        // earlier test.
        Backend.start().reset();
        walk = new AppWalk();
    }

    @After
    public void unpaid() {
        // The pay answer is set through a static method, so it is switched back off here;
        // otherwise a test that set it true would make the next test's payments succeed.
        PayStandInActivity.setAnswerPaidForTest(false);
    }

    private static Backend backend() throws Exception {
        return Backend.start();
    }

    /**
     * Returns null when no order has the id, which the delete test relies on. A put on the object
     * returned changes what later screens load, which the status table test relies on.
     */
    private static JSONObject order(String orderId) throws Exception {
        return backend().find("orders", "orderId", orderId);
    }

    private static JSONObject row(String orderId) throws Exception {
        // The first goods row of an order. The per-item fields orderGoodsStatus, refundStatus and
        // logistics live on this row rather than on the order, so edits go here.
        return order(orderId).getJSONArray("goodsList").getJSONObject(0);
    }

    private HomeMainActivity home() {
        return Taps.loggedIn(walk);
    }

    /** From home, logged in: the side menu's 我的订单, once its first tab is in. */
    private Activity myOrders() {
        // Waits for the shopping tab's list to fill before returning, so callers can read or tap
        // rows at once.
        Activity orders = Taps.tap(walk, home(), R.id.menu_myorder_layout);
        Taps.filled(walk, list(orders, NormalOrderFragment.class));
        return orders;
    }

    /** A My Orders tab's view, by the fragment that shows it. */
    private static View tabView(Activity orders, Class<? extends Fragment> tab) {
        // A fragment can be registered without a view, so only one that has a view counts, and the
        // first match wins.
        for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static ListView list(Activity orders, Class<? extends Fragment> tab) {
        // Every tab lays out its list under the same id, so the fragment class decides which list
        // is returned.
        return tabView(orders, tab).findViewById(R.id.load_more_list_view);
    }

    /** Taps a My Orders tab; returns its list once filled. */
    private ListView tab(Activity orders, int index, Class<? extends Fragment> tab) {
        // Tab 0 is shopping, 1 is group buy and 2 is property fees, going by the fragments the
        // tests pair with them. The tab's view is looked up only after the tap, because it may not
        // exist before.
        Taps.tap(walk, ((ViewGroup) orders.findViewById(R.id.top_indicator)).getChildAt(index));
        ListView list = list(orders, tab);
        Taps.filled(walk, list);
        return list;
    }

    private static int statusView(Activity detail) {
        // Cart-order details show their status in a different view from the other detail screens,
        // so both waiting helpers go through this choice.
        return detail instanceof ShoppingCartOrderDetailActivity ? R.id.tv_orderStatus : R.id.orderGoodsStatus;
    }

    /** A detail screen once its order is in (its reply comes about 3 s after the request). */
    private Activity details(Activity detail) {
        // The status view starts out holding only its "订单状态：" label, so any longer text means the
        // order's reply has arrived.
        Taps.until(walk, () -> Taps.text(detail, statusView(detail)).length() > "订单状态：".length());
        return detail;
    }

    /** The status a detail screen shows once it reads the expected one (after a reload). */
    private String status(Activity detail, String expected) {
        // Waits for the full label plus the expected status, so a stale status from before a
        // change does not pass.
        return Taps.text(walk, detail, statusView(detail), "订单状态：" + expected);
    }

    /** The detail screen again after the user was elsewhere (it reloads), once it shows the expected status. */
    private String again(Activity detail, String expected) {
        // Returning to the detail screen is what makes it request the order again. Backend edits
        // made while it was open show only after this.
        Steps.backTo(walk, detail);
        return status(detail, expected);
    }

    private static String tomorrow() {
        // Adds 86,400,000 ms, one day, to now and keeps only the yyyy-MM-dd part, which must match
        // the date picked on the wheel.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
    }

    @Test
    public void buyOneItemWithDeliveryTimeQuantityAndRemark() throws Exception {
        Activity goods = Taps.goods(walk, home(), "中信精选东北大米 5kg");
        Activity form = Taps.tap(walk, goods, R.id.goods_buy_btn);
        assertEquals("提交", Taps.text(form, R.id.order_tijiao));
        assertEquals("林晓", Taps.text(walk, form, R.id.user_name, "林晓"));
        assertEquals("四川省成都市武侯区锦城大道1号锦城花园1栋101", Taps.text(form, R.id.user_addr));

        // Opens the delivery time popup. Its wheels are reached through the application's latest
        // popup window, not through the activity.
        Steps.click(walk, form, R.id.deliverTime);
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) ((ViewGroup) wheels.findViewById(R.id.wv_date)).getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) ((ViewGroup) wheels.findViewById(R.id.wv_time)).getChildAt(0)).getChildAt(2).performClick();
        // Date child 1 and time child 2 give tomorrow at 09:00, as the next assertion expects.
        wheels.findViewById(R.id.okBtn).performClick();
        assertEquals(tomorrow() + " 09:00", Taps.text(form, R.id.deliverTime));

        // The rice costs 49.90, so one tap takes the quantity from 1 to 2 and the total to 2 ×
        // 49.90 = 99.80.
        oneMore(form);
        assertEquals("99.80元", Taps.text(form, R.id.goods_total_price));
        Steps.type(form, R.id.order_remarks_edit, "放门卫室");

        Activity payment = Taps.tapThenOpen(walk, form, R.id.order_tijiao);
        assertTrue(payment instanceof JARActivity);
        // The new order is read back from index 0 of the orders list.
        JSONObject order = backend().list("orders").getJSONObject(0);
        assertEquals("0", order.getString("cartType"));
        assertEquals(tomorrow() + " 09:00", order.getString("presetTime"));
        assertEquals("放门卫室", order.getString("remark"));
        // The backend keeps the amount in hundredths, so 99.80 becomes "9980", while the payment
        // intent carries "99.80".
        assertEquals("9980", order.getString("transMoney"));
        assertEquals("2", order.getJSONArray("goodsList").getJSONObject(0).getString("number"));
        // logistics is "1" for this home-delivered rice and "0" for the pick-up noodles in the
        // next test.
        assertEquals("1", order.getJSONArray("goodsList").getJSONObject(0).getString("logistics"));
        assertEquals(order.getString("orderId"), payment.getIntent().getStringExtra("orderId"));
        assertEquals("99.80", payment.getIntent().getStringExtra("orderPrice"));
        assertEquals("99.80元", Taps.text(payment, R.id.pay_order_price));
    }

    @Test
    public void joinGroupBuy() throws Exception {
        HomeMainActivity home = home();
        // Opens the first group-buy tile on home and waits until its screen is shown before buy is
        // tapped.
        Activity group = Taps.shown(walk, Taps.tap(walk, ((ViewGroup) home.findViewById(R.id.ll_tuangou)).getChildAt(0)));
        Activity form = Taps.tap(walk, group, R.id.goods_buy_btn);
        Taps.text(walk, form, R.id.user_name, "林晓");
        assertEquals("报名团购", Taps.text(form, R.id.order_tijiao));
        // Group buys have no delivery time, so that row is gone, and the submit button reads 报名团购
        // instead of 提交.
        assertEquals(View.GONE, form.findViewById(R.id.deliverTimeLayout).getVisibility());
        assertEquals("89.00元", Taps.text(form, R.id.goods_total_price));

        Activity payment = Taps.tapThenOpen(walk, form, R.id.order_tijiao);
        assertTrue(payment instanceof JARActivity);
        JSONObject order = backend().list("orders").getJSONObject(0);
        assertEquals("3", order.getString("orderType"));
        assertEquals("30001", order.getString("productId"));
        assertEquals("0", order.getString("groupStatus"));
        assertEquals("林晓", order.getString("receiverName"));
        assertEquals("89.00", payment.getIntent().getStringExtra("orderPrice"));
        // The pay type kept in preferences is read back through the payment screen as context.
        assertEquals("0", PreferencesUtils.getString(payment, "payType"));
    }

    @Test
    public void pickUpNeedsAContactAndPhone() throws Exception {
        // Picks the 美食餐饮 category and then the noodles, whose form has contact name and phone
        // fields.
        Activity merchants = Taps.tapRow(walk, (GridView) home().findViewById(R.id.my_gridview), "美食餐饮");
        Activity goods = Taps.shown(walk, Taps.tapRow(walk, (ListView) merchants.findViewById(R.id.load_more_list_view), "招牌牛肉面"));
        Activity form = Taps.tap(walk, goods, R.id.goods_buy_btn);
        Taps.text(walk, form, R.id.submit_order_recive_name, "林晓");
        assertEquals(View.VISIBLE, form.findViewById(R.id.recieverContactsActionLL).getVisibility());
        Steps.type(form, R.id.submit_order_recive_name, "");
        // A null from tap means no new screen opened: the form stays and only a toast explains
        // why. The contact is checked before the phone.
        assertNull(Taps.tap(walk, form, R.id.order_tijiao));
        assertEquals("请添加联系人", Steps.toast());
        Steps.type(form, R.id.submit_order_recive_name, "林晓");
        Steps.type(form, R.id.submit_order_recive_phone, "");
        assertNull(Taps.tap(walk, form, R.id.order_tijiao));
        assertEquals("请添加手机号", Steps.toast());
        Steps.type(form, R.id.submit_order_recive_phone, "13800000000");
        assertTrue(Taps.tapThenOpen(walk, form, R.id.order_tijiao) instanceof JARActivity);
        assertEquals("0", backend().list("orders").getJSONObject(0).getJSONArray("goodsList").getJSONObject(0).getString("logistics"));
    }

    /** Taps the order form's + once. */
    private static void oneMore(Activity form) {
        // The + is reached by position: the last child of the quantity group, then its child 2.
        ViewGroup quantity = form.findViewById(R.id.addsubview);
        ((AddAndSubView) quantity.getChildAt(quantity.getChildCount() - 1)).getChildAt(2).performClick();
    }

    /** The payment step for the rice, number bags of it, from its goods page. */
    private Activity buyRice(int number) {
        Activity goods = Taps.goods(walk, home(), "中信精选东北大米 5kg");
        Activity form = Taps.tap(walk, goods, R.id.goods_buy_btn);
        Taps.text(walk, form, R.id.user_name, "林晓");
        // The form starts at one bag, so it takes number - 1 taps. buyRice(2) gives 99.80, and a
        // number of 1 or less adds nothing.
        for (int i = 1; i < number; i++) {
            oneMore(form);
        }
        return Taps.tapThenOpen(walk, form, R.id.order_tijiao);
    }

    @Test
    public void paymentStepShowsUnpaidThenAPaidOrderOpensItsDetails() throws Exception {
        Activity payment = buyRice(2);
        String orderId = payment.getIntent().getStringExtra("orderId");
        assertEquals("中信精选东北大米 5kg", Taps.text(payment, R.id.pay_goods_name));

        // The pay answer is still false here, so the screen shows the failure and the order keeps
        // orderStatus "0".
        Taps.pay(walk, payment);
        assertEquals("支付未成功", Taps.text(payment, R.id.pay_result_state));
        assertEquals("重新支付", Taps.text(payment, R.id.pay_result_btn));
        assertEquals("0", order(orderId).getString("orderStatus"));

        // With the answer set true, 重新支付 restarts payment, and this time it reports success.
        PayStandInActivity.setAnswerPaidForTest(true);
        Steps.click(walk, payment, R.id.pay_result_btn);
        Taps.pay(walk, payment);
        assertEquals("支付成功", Taps.text(payment, R.id.pay_result_state));
        // Success on screen does not change the backend order; markPaid does. Without it the
        // details would read 未支付, as the next test shows.
        Orders.markPaid(backend(), orderId, "UP");
        Activity detail = Taps.tap(walk, payment, R.id.pay_result_btn);
        assertTrue(detail instanceof OrderDetailsActivity);
        assertEquals("home", detail.getIntent().getStringExtra("backWhere"));
        assertEquals("订单状态：已支付", status(detail, "已支付"));
        assertEquals("商品单价：49.90元", Taps.text(detail, R.id.originalPrice));
        assertEquals("应付总额：99.80元", Taps.text(detail, R.id.countMoney));
        // A paid home-delivery order offers 确认收货 on again_buy and a refund on go_pingjia, matching
        // the status table further down.
        assertEquals("确认收货", Taps.text(detail, R.id.again_buy));

        Activity refund = Taps.tap(walk, detail, R.id.go_pingjia);
        assertTrue(refund instanceof RefundApplyActivity);
        assertEquals("中信精选东北大米 5kg", Taps.text(refund, R.id.tv_name));
        // Setting refundStatus "1" on the row makes the order 退款中. The detail shows this after
        // returning, and go_pingjia then opens the refund steps.
        row(orderId).put("refundStatus", "1");
        Steps.backTo(walk, detail);
        assertEquals("退款进度", Taps.text(walk, detail, R.id.go_pingjia, "退款进度"));
        assertTrue(Taps.tap(walk, detail, R.id.go_pingjia) instanceof RefundStepActivity);

        Steps.backTo(walk, detail);
        // Confirming receipt through the dialog moves the order to 已完成, where the buttons become
        // 再次购买 and 评价.
        Steps.click(walk, detail, R.id.again_buy);
        Taps.answer(walk, true);
        assertEquals("订单状态：已完成", status(detail, "已完成"));
        assertEquals("再次购买 | 评价", Taps.text(detail, R.id.again_buy) + " | " + Taps.text(detail, R.id.go_pingjia));
        Activity review = Taps.tap(walk, detail, R.id.go_pingjia);
        ((RatingBar) review.findViewById(R.id.pingjia_rating_bar)).setRating(5);
        Steps.type(review, R.id.pingjia_content, "好米");
        Steps.click(walk, review, R.id.pingjia_submit_btn);
        // again is needed because the review screen was on top; the detail reloads and reads 已评价.
        assertEquals("订单状态：已评价", again(detail, "已评价"));
    }

    @Test
    public void orderDetailsCancelsAnOrderWhosePaymentHasNotArrived() throws Exception {
        Activity payment = buyRice(1);
        String orderId = payment.getIntent().getStringExtra("orderId");
        PayStandInActivity.setAnswerPaidForTest(true);
        Taps.pay(walk, payment);
        Activity detail = Taps.tap(walk, payment, R.id.pay_result_btn);
        // Payment reported success, but the backend order was never marked paid, so the details
        // read 未支付 and go_pingjia offers to cancel.
        assertEquals("订单状态：未支付", status(detail, "未支付"));
        Steps.click(walk, detail, R.id.go_pingjia);
        assertTrue(Taps.dialogText().contains("确认取消订单吗？"));
        Taps.answer(walk, true);
        assertEquals("取消成功", Taps.toast(walk, "取消成功"));
        assertEquals("订单状态：订单取消", status(detail, "订单取消"));
        // Cancelling sets orderStatus "11", which is shown as 订单取消.
        assertEquals("11", order(orderId).getString("orderStatus"));
    }

    @Test
    public void myOrdersShowsEachTabAsTheCodeGroupsIt() throws Exception {
        Activity orders = myOrders();
        ListView shopping = list(orders, NormalOrderFragment.class);
        // Rows are counted from 1, as rows 1 to 5 of a five-row list show. Row 1 is a cart order,
        // shown with a cart summary instead of a single goods line.
        assertEquals(5, Taps.rows(shopping));
        assertTrue(Taps.texts(Taps.row(shopping, 1)).contains("待付款"));
        assertTrue(Taps.texts(Taps.row(shopping, 1)).contains("购物车共2件商品"));
        assertTrue(Taps.texts(Taps.row(shopping, 2)).contains("招牌牛肉面 | 数量 : 1 | 总价 22.00元 | 已付款"));
        assertTrue(Taps.texts(Taps.row(shopping, 3)).contains("退款成功"));
        assertTrue(Taps.texts(Taps.row(shopping, 4)).contains("已评价"));
        assertTrue(Taps.texts(Taps.row(shopping, 5)).contains("退款中"));

        ListView group = tab(orders, 1, GroupBuyOrderFragment.class);
        assertEquals(1, Taps.rows(group));
        View day = Taps.row(group, 1);
        assertTrue(Taps.texts(day).contains("五常有机大米 10kg"));
        // The group-buy row marks itself with a flag image; the test checks only that a background
        // is set.
        assertNotNull(day.findViewById(R.id.groupbuy_goods_flag_img).getBackground());

        ListView fees = tab(orders, 2, TenementOrderFragment.class);
        assertEquals(2, Taps.rows(fees));
        assertTrue(Taps.texts(Taps.row(fees, 1)).contains("待付款"));
        assertTrue(Taps.texts(Taps.row(fees, 2)).contains("已完成"));
    }

    @Test
    public void myOrdersRefreshesLoadsMoreAndDeletes() throws Exception {
        // The array from list is edited in place, and the screens later load the added copies, so
        // this is the backend's own data.
        JSONArray all = backend().list("orders");
        // Eight copies of the fifth order, each with its own id, order number and a date 10 to 17
        // days back, make 5 + 8 = 13 shopping orders.
        for (int i = 0; i < 8; i++) {
            JSONObject copy = (JSONObject) all.getJSONObject(4).clone();
            copy.put("orderId", String.valueOf(710000 + i));
            copy.put("orderNo", "DD71000" + i);
            copy.put("transDate", Backend.time("now-" + (10 + i) + "d"));
            all.add(copy);
        }
        Activity orders = myOrders();
        ListView shopping = list(orders, NormalOrderFragment.class);
        // The first page shows 10 of the 13.
        assertEquals(10, Taps.rows(shopping));

        // Deletes order 700004 in row 2. After the reload the list fills to 10 rows again, and row
        // 2 shows 衣物干洗.
        Taps.row(shopping, 2).findViewById(R.id.deleteImgBtn).performClick();
        assertTrue(Taps.dialogText().contains("确认删除订单吗？"));
        Taps.answer(walk, true);
        assertEquals("删除成功", Taps.toast(walk, "删除成功"));
        assertNull(order("700004"));
        Taps.until(walk, () -> Taps.texts(Taps.row(shopping, 2)).contains("衣物干洗"));
        assertEquals(10, Taps.rows(shopping));
        assertTrue(Taps.texts(Taps.row(shopping, 2)).contains("衣物干洗"));

        // Scrolling to the end loads the rest: 13 minus the 1 deleted gives 12 rows.
        Taps.scrollToEnd(walk, shopping);
        Taps.until(walk, () -> Taps.rows(shopping) == 12);
        assertEquals(12, Taps.rows(shopping));

        // an order placed meanwhile shows first when the user is back on the list (it refreshes)
        JSONObject placed = (JSONObject) all.getJSONObject(4).clone();
        placed.put("orderId", "720000");
        placed.put("orderNo", "DD720000");
        placed.put("transDate", Backend.time("now"));
        all.add(placed);
        Steps.backTo(walk, orders);
        // The refresh brings back a single first page, so there are 10 rows again, with the newest
        // order first.
        Taps.until(walk, () -> Taps.texts(Taps.row(shopping, 1)).contains("订单号 DD720000"));
        assertTrue(Taps.texts(Taps.row(shopping, 1)).contains("订单号 DD720000"));
        assertEquals(10, Taps.rows(shopping));
    }

    @Test
    public void cartOrderDetailsPayOrCancel() throws Exception {
        Activity orders = myOrders();
        // Row 1 is the cart order 700005, as the cancel check at the end confirms.
        Activity detail = Taps.tapRow(walk, list(orders, NormalOrderFragment.class), 1);
        assertTrue(detail instanceof ShoppingCartOrderDetailActivity);
        assertEquals("订单状态：待付款", status(detail, "待付款"));
        assertEquals("合计：89.50元", Taps.text(detail, R.id.tv_price_all));
        // lv_goods holds one line per item in the cart.
        assertEquals(4, ((ListView) detail.findViewById(R.id.lv_goods)).getAdapter().getCount());

        Activity payment = Taps.tap(walk, detail, R.id.btn_handle);
        assertTrue(payment instanceof JARActivity);
        // The cart detail passes the price as "89.5" while it shows 89.50元.
        assertEquals("89.5", payment.getIntent().getStringExtra("orderPrice"));

        // btn_action cancels once the dialog is confirmed, which sets orderStatus to "11" on the
        // cart order.
        Steps.click(walk, detail, R.id.btn_action);
        Taps.answer(walk, true);
        assertEquals("取消成功", Taps.toast(walk, "取消成功"));
        assertEquals("订单状态：订单取消", status(detail, "订单取消"));
        assertEquals("11", order("700005").getString("orderStatus"));
    }

    @Test
    public void orderItemShowsTheQrCodeOfAnInStoreOrder() throws Exception {
        // Tapping the row by its goods text opens the single-item details, not the cart details.
        Activity detail = Taps.tapRow(walk, list(myOrders(), NormalOrderFragment.class), "招牌牛肉面");
        assertTrue(detail instanceof OrderLittleDetailsActivity);
        details(detail);
        // The in-store order shows a consumption code. Tapping the QR image opens a dialog that
        // holds the view bg.
        assertEquals("消费码：70000401", Taps.text(detail, R.id.orderNoTv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_qr).getVisibility());
        Steps.click(walk, detail, R.id.img_qr);
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bg));
    }

    @Test
    public void orderStatusDecidesTheDetailButtons() throws Exception {
        Activity detail = details(Taps.tapRow(walk, list(myOrders(), NormalOrderFragment.class), "招牌牛肉面"));
        // Each case writes three fields on this row, then reloads the detail through again, so
        // every case is checked against fresh data.
        JSONObject row = row("700004");
        String[][] cases = {
                // orderGoodsStatus, refundStatus, logistics -> status, again_buy, go_pingjia ("" = hidden)
                {"0", "0", "0", "待付款", "去付款", "取消订单"},
                {"2", "0", "0", "已付款", "", "申请退款"},
                {"6", "0", "1", "已完成", "", "去评价"},
                {"2", "0", "1", "已付款", "确认收货", "申请退款"},
                {"8", "0", "1", "已评价", "", "查看评价"},
                {"11", "0", "1", "订单取消", "再次购买", ""},
                {"2", "1", "1", "退款中", "", "退款进度"},
                {"2", "3", "1", "退款失败", "再次申请", "联系平台"},
                {"2", "8", "1", "退款成功", "再次购买", ""},
        };
        for (String[] c : cases) {
            row.put("orderGoodsStatus", c[0]);
            row.put("refundStatus", c[1]);
            row.put("logistics", c[2]);
            // The case joined with commas becomes the failure message, so a failing assertion
            // names its row of the table.
            String at = String.join(",", c);
            assertEquals(at, "订单状态：" + c[3], again(detail, c[3]));
            assertEquals(at, c[4], shown(detail, R.id.again_buy));
            assertEquals(at, c[5], shown(detail, R.id.go_pingjia));
        }
        // The last case leaves the order at 退款成功, where again_buy reads 再次购买 and opens the goods
        // page.
        assertTrue(Taps.tap(walk, detail, R.id.again_buy) instanceof GoodsDetailsActivity);
    }

    private static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden button counts as "", which the table uses to mark hidden.
        return view.getVisibility() == View.VISIBLE ? Taps.text(activity, id) : "";
    }

    @Test
    public void orderItemPaysOrCancelsWhenUnpaid() throws Exception {
        // The row and the order are both set to "0"; the status table shows that the item screen
        // reads its status from the row.
        row("700004").put("orderGoodsStatus", "0");
        order("700004").put("orderStatus", "0");
        Activity detail = Taps.tapRow(walk, list(myOrders(), NormalOrderFragment.class), "招牌牛肉面");
        assertEquals("订单状态：待付款", status(detail, "待付款"));
        Activity payment = Taps.tap(walk, detail, R.id.again_buy);
        assertTrue(payment instanceof JARActivity);
        // The price is passed as "22.0" for an item that shows 22.00元.
        assertEquals("22.0", payment.getIntent().getStringExtra("orderPrice"));

        Steps.click(walk, detail, R.id.go_pingjia);
        Taps.answer(walk, true);
        assertEquals("取消成功", Taps.toast(walk, "取消成功"));
        assertEquals("订单状态：订单取消", status(detail, "订单取消"));
        // Cancelling an item writes "11" to the row's orderGoodsStatus, not to the order's
        // orderStatus as the cart cancel does.
        assertEquals("11", row("700004").getString("orderGoodsStatus"));
    }

    @Test
    public void confirmReceiptThenReviewTheItem() throws Exception {
        // markPaid with "Wechat" is what the item screen shows as 微信支付.
        Orders.markPaid(backend(), "700005", "Wechat");
        Activity cartOrder = details(Taps.tapRow(walk, list(myOrders(), NormalOrderFragment.class), 1));
        // The cart detail from row 1 lists its items, and tapping one opens that item's details.
        Activity item = Taps.tapRow(walk, (ListView) cartOrder.findViewById(R.id.lv_goods), "时令蔬菜套餐");
        assertTrue(item instanceof OrderLittleDetailsActivity);
        assertEquals("订单状态：已付款", status(item, "已付款"));
        assertEquals("商户名称：鲜果时光水果店", Taps.text(item, R.id.orderMerchantName));
        assertEquals("支付方式：微信支付", Taps.text(item, R.id.payTypeTxt));
        Steps.click(walk, item, R.id.again_buy);
        assertTrue(Taps.dialogText().contains("收到商品才确认收货哦！"));
        Taps.answer(walk, true);
        assertEquals("订单状态：已完成", status(item, "已完成"));
        // Confirming receipt sets orderGoodsStatus "6", which is shown as 已完成.
        assertEquals("6", row("700005").getString("orderGoodsStatus"));

        Activity review = Taps.tap(walk, item, R.id.go_pingjia);
        assertTrue(review instanceof UserPingjiaActivity);
        assertEquals("时令蔬菜套餐", Taps.text(review, R.id.pingjia_goods_name));
        ((RatingBar) review.findViewById(R.id.pingjia_rating_bar)).setRating(4);
        Steps.type(review, R.id.pingjia_content, "很新鲜");
        Steps.click(walk, review, R.id.pingjia_submit_btn);
        assertEquals("评价成功", Taps.toast(walk, "评价成功"));
        assertTrue(review.isFinishing());
        // The new comment is at index 0 of comments and is tied to goods 20002.
        JSONObject comment = backend().list("comments").getJSONObject(0);
        assertEquals("很新鲜", comment.getString("commentContent"));
        assertEquals("20002", comment.getString("goodsId"));

        assertEquals("订单状态：已评价", again(item, "已评价"));
        // Once the item is reviewed, go_pingjia opens all reviews instead of the review form.
        assertTrue(Taps.tap(walk, item, R.id.go_pingjia) instanceof AllPingjiaActivity);
    }

    @Test
    public void groupBuyOrderDetailsRefundOrCancel() throws Exception {
        Activity orders = myOrders();
        Activity detail = Taps.tapInnerRow(walk, tab(orders, 1, GroupBuyOrderFragment.class), "五常有机大米 10kg");
        assertTrue(detail instanceof GroupBuyOrderDetailsActivity);
        assertEquals("订单状态：已付款", status(detail, "已付款"));
        assertEquals("支付方式：银联支付", Taps.text(detail, R.id.payTypeTxt));
        // A paid group buy offers only the refund, on go_pingjia.
        assertEquals("申请退款", shown(detail, R.id.go_pingjia));

        JSONObject order = order("700002");
        // With groupStatus and orderStatus both "0", the group-buy details show 待付款 and offer 去付款.
        order.put("groupStatus", "0");
        order.put("orderStatus", "0");
        assertEquals("订单状态：待付款", again(detail, "待付款"));
        assertEquals("去付款", shown(detail, R.id.again_buy));
        Steps.click(walk, detail, R.id.go_pingjia);
        Taps.answer(walk, true);
        assertEquals("订单状态：订单取消", status(detail, "订单取消"));
        // Cancelling a group buy writes groupStatus "13".
        assertEquals("13", order.getString("groupStatus"));
    }

    @Test
    public void propertyFeeOrderOpensItsDetails() throws Exception {
        Activity orders = myOrders();
        // The fee order's row is found by its amount text, 120.
        Activity detail = Taps.tapInnerRow(walk, tab(orders, 2, TenementOrderFragment.class), "120");
        assertTrue(detail instanceof PropertyDetailsActivity);
        assertEquals("订单状态：待付款", status(detail, "待付款"));
        assertEquals("订单号：WY800002", Taps.text(detail, R.id.orderId));
        assertEquals("实付款：120.00元", Taps.text(detail, R.id.saleMoney));
    }
}
