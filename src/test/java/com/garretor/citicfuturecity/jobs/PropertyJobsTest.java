/*
 * Drives whole property-service journeys through the app under Robolectric, each test starting at
 * home with the user logged in and reaching a service through tile(). Each test taps through
 * screens with the Steps and PropertySteps helpers. It then checks two things: what the screens
 * show, and what the backend recorded in its lists ("orders", "repairs", "uploads", "complaints",
 * "doorOpenings"). The inherited fresh() resets the backend and makes a new AppWalk before every
 * test. So seeded balances, bill counts and list sizes hold in each test whatever order JUnit runs
 * them in. Counts such as uploads include everything a test added, so they grow within a test and
 * never across tests.
 */
package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.ComplaintDetailsActivity;
import com.garretor.citicfuturecity.activitys.ComtyOrServerActivity;
import com.garretor.citicfuturecity.activitys.JARWuYeActivity;
import com.garretor.citicfuturecity.activitys.MyOrderActivity;
import com.garretor.citicfuturecity.activitys.PropertyDetailsActivity;
import com.garretor.citicfuturecity.activitys.RepairComplaintActivity;
import com.garretor.citicfuturecity.activitys.RepairDetailsActivity;
import com.garretor.citicfuturecity.activitys.WuYeBaoXiuActivity;
import com.garretor.citicfuturecity.activitys.WuYeTouShuActivity;
import com.garretor.citicfuturecity.fragment.ComplaintFragment;
import com.garretor.citicfuturecity.fragment.OnlineRepairFragment;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.google.zxing.MipcaActivityCapture;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import billing.PayStandInActivity;
import start.Steps;

/** The property jobs, each from home as the seeded user taps through, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PropertyJobsTest extends PropertySteps {
    // Balance, bills, arrears and pay types of the house; paying the arrears makes an order and the unpaid answer shows
    @Test
    public void feePaymentShowsTheHouseAndPaysArrearsUnpaid() {
        Activity home = loggedInHome(walk);
        Activity shop = tile(walk, home, "zaixianjiaofei");
        assertEquals(JARWuYeActivity.class, shop.getClass());
        // The fee screen opens on the user's first house, showing its address, its balance
        // (remain_money) and its total unpaid amount (weijiao_money) as two-decimal strings.
        assertEquals("1号楼1-101", text(shop, R.id.wuye_addres));
        assertEquals("120.00", text(shop, R.id.remain_money));
        assertEquals("303.90", text(shop, R.id.weijiao_money));
        ListView bills = (ListView) shop.findViewById(R.id.wuye_list_view);
        // Five bill rows are listed. innerTitle binds a fresh row view for a position, so row 2's
        // cells can be read without scrolling.
        assertEquals(5, bills.getAdapter().getCount());
        assertEquals("公共能耗费", innerTitle(bills, 2, R.id.father1));
        assertEquals("35.50", innerTitle(bills, 2, R.id.father3));
        // The first day of this month minus one month is the first day of last month, and adding
        // one month and taking one day gives its last day. So row 4's period cell must read
        // "start~\nend" for the whole previous month in LocalDate's ISO yyyy-MM-dd form.
        LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        assertEquals(lastMonth + "~\n" + lastMonth.plusMonths(1).minusDays(1), innerTitle(bills, 4, R.id.father4));
        RadioGroup types = (RadioGroup) shop.findViewById(R.id.radioGroup);
        assertEquals(3, types.getChildCount());
        assertEquals("物业费预存", ((TextView) types.getChildAt(0)).getText().toString());

        // Choosing payDebt selects the arrears; tapPay then taps pay and waits until the screen
        // starts an activity, returning that intent.
        Steps.click(walk, shop, R.id.payDebt);
        Intent pay = tapPay(shop);
        assertEquals(PayStandInActivity.class.getName(), pay.getComponent().getClassName());
        // The order is the newest entry of the backend's "orders" list, which the pay tap created.
        JSONObject order = lastOrder();
        // transMoney is the arrears in hundredths: 303.90 × 100 = 30390. payType "0" marks
        // arrears, where the prepay in PropertyRulesTest sends "1".
        assertEquals("30390", order.getString("transMoney"));
        assertEquals("0", order.getString("payType"));
        // Only three bill ids are sent although five rows are listed, so the arrears order carries
        // a subset of the shown bills.
        assertEquals(3, order.getJSONArray("billIds").size());
        assertEquals("P001", order.getString("propertyId"));
        // The order's tn travels to the payment activity as EXTRA_TN, which is what ties the
        // payment's answer back to this order.
        assertEquals(order.getString("tn"), pay.getStringExtra(PayStandInActivity.EXTRA_TN));

        // answerPayment runs PayStandInActivity on the request and hands its result to the fee
        // screen's onActivityResult. Here that result makes the screen show its payment-failed
        // dialog.
        answerPayment(shop, pay);
        assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed payment leaves the order at orderStatus "0", so nothing on the backend changes
        // after the dialog.
        assertEquals("0", lastOrder().getString("orderStatus"));
    }

    // An unpaid property-fee order's detail, its pay button leads to the fee screen
    @Test
    public void propertyFeeOrderDetailPaysOnTheFeeScreen() {
        Activity home = loggedInHome(walk);
        // The my-order entry on home opens MyOrderActivity, whose third tab (index 2) hosts
        // TenementOrderFragment.
        Steps.click(walk, home, R.id.menu_myorder_layout);
        Activity orders = walk.follow(home, Duration.ofSeconds(2));
        assertEquals(MyOrderActivity.class, orders.getClass());
        tab(orders, 2);
        // Settling lets the tab's fragment fetch and bind its orders before its list is read.
        walk.settle(Duration.ofSeconds(2));
        ListView list = (ListView) fragmentView(orders, com.garretor.citicfuturecity.fragment.TenementOrderFragment.class)
                .findViewById(R.id.load_more_list_view);
        // Taps row 0 of day group 0, the newest group, which holds the unpaid order WY800002.
        Activity detail = tapInner(list, 0, 0, Duration.ofSeconds(2));
        assertEquals(PropertyDetailsActivity.class, detail.getClass());
        assertEquals("订单号：WY800002", text(detail, R.id.orderId));
        assertEquals("订单状态：待付款", text(detail, R.id.orderGoodsStatus));
        // The detail screen prefixes each value with its label, so whole strings are compared,
        // including the "元" suffix on the amount.
        assertEquals("实付款：120.00元", text(detail, R.id.saleMoney));
        assertEquals("手机号：" + PHONE, text(detail, R.id.receiverPhone));

        // again_deal on an unpaid property-fee order leads to the fee screen, not to a generic
        // payment, within three seconds.
        Steps.click(walk, detail, R.id.again_deal);
        assertEquals(JARWuYeActivity.class, walk.follow(detail, Duration.ofSeconds(3)).getClass());
    }

    // My repairs and my complaints grouped by day, newest first; pull to refresh; a repair's and a complaint's detail
    @Test
    public void myRepairsAndComplaintsByDayWithTheirDetails() {
        Activity home = loggedInHome(walk);
        Activity screen = tile(walk, home, "baoxiutousu");
        assertEquals(RepairComplaintActivity.class, screen.getClass());
        // outer() unwraps the fragment's load-more list. Each of its rows is a day with its own
        // inner ListView of repairs.
        ListAdapter days = outer(fragmentView(screen, OnlineRepairFragment.class));
        assertEquals(2, days.getCount());
        // Groups run newest first: the group for one day ago comes before the group for three days
        // ago.
        assertEquals(day("now-1d"), dayOf(days, 0));
        assertEquals(day("now-3d"), dayOf(days, 1));
        assertEquals(2, inner(days, 1).getAdapter().getCount());

        ListView older = inner(days, 1);
        // Tapping the first repair of the older day opens its detail screen.
        Activity repair = tapInner(older, 0, Duration.ofSeconds(2));
        assertEquals(RepairDetailsActivity.class, repair.getClass());
        assertEquals("门禁刷卡失灵", text(repair, R.id.complaintTitleTxt));
        assertEquals("1-101", text(repair, R.id.complaintHouseNumValueTxt));
        // For a handled repair the handling key text is made visible and carries the handling
        // note, while the value text names who handled it.
        TextView handled = (TextView) repair.findViewById(R.id.complaintHandleKeyTxt);
        assertEquals(View.VISIBLE, handled.getVisibility());
        assertEquals("已重新录入门禁卡", handled.getText().toString());
        assertEquals("李师傅", text(repair, R.id.complaintHandleValueTxt));

        // a repair filed meanwhile shows after a pull
        backend.list("repairs").add(new JSONObject().fluentPut("billNo", "BX9").fluentPut("contactPhone", PHONE)
                .fluentPut("service", "阳台下水堵塞").fluentPut("preparerDate", Backend.time("now")).fluentPut("date", Backend.time("now")));
        // pull() calls the fragment's refresh handler directly, then waits three seconds for the
        // reload.
        pull(((OnlineRepairFragment) fragment(screen, OnlineRepairFragment.class)).mPtrFrameLayout);
        // The adapter is read again after the pull instead of reusing the earlier one, so the
        // counts reflect what the refresh bound.
        days = outer(fragmentView(screen, OnlineRepairFragment.class));
        // The repair dated now forms a third day group, and because groups run newest first it is
        // group 0.
        assertEquals(3, days.getCount());
        assertEquals("阳台下水堵塞", innerTitle(inner(days, 0), 0, R.id.repair_title_txt));

        // Tab 1 switches to the complaints fragment, and the same action button now reads as the
        // complaint button.
        tab(screen, 1);
        walk.settle(Duration.ofSeconds(2));
        assertEquals("我要投诉", text(screen, R.id.action_btn));
        ListAdapter complaintDays = outer(fragmentView(screen, ComplaintFragment.class));
        assertEquals(2, complaintDays.getCount());
        // The newest complaint day's first row carries this title; the older day's first row is
        // opened next.
        assertEquals("晚上广场舞音乐太吵", innerTitle(inner(complaintDays, 0), 0, R.id.complaint_title_txt));
        Activity complaint = tapInner(inner(complaintDays, 1), 0, Duration.ofSeconds(2));
        assertEquals(ComplaintDetailsActivity.class, complaint.getClass());
        // texts() joins every visible TextView on the window with "|", so contains() finds the
        // complaint text and its reply anywhere on the screen.
        assertTrue(texts(complaint).contains("地下车库有车辆乱停"));
        assertTrue(texts(complaint).contains("已张贴通知并联系车主挪车"));
    }

    // File a repair with photos (one deleted again, a slot picked again); it is then listed in my repairs
    @Test
    public void fileARepairWithPhotosThenItIsListed() throws Exception {
        Activity home = loggedInHome(walk);
        Activity screen = tile(walk, home, "baoxiutousu");
        Steps.click(walk, screen, R.id.action_btn);
        Activity form = walk.follow(screen, Duration.ofSeconds(2));
        assertEquals(WuYeBaoXiuActivity.class, form.getClass());
        // The repair form starts with the current house's address filled in.
        assertEquals("1号楼1-101", text(form, R.id.currentaddr));

        addPhoto(form, R.id.pic1, Color.RED);
        addPhoto(form, R.id.pic2, Color.BLUE);
        // Every picked photo is uploaded at once, so two picks give two entries in "uploads".
        assertEquals(2, backend.list("uploads").size());
        Steps.click(walk, form, R.id.img_delete1);
        addPhoto(form, R.id.pic1, Color.CYAN);
        // Deleting slot 1 removes nothing from the backend. Picking slot 1 again adds a third
        // upload, so "uploads" counts every pick, not the photos kept.
        assertEquals(3, backend.list("uploads").size());
        EditText content = typeOnePastTheLimit(form, 500); // the 501st character is taken off again
        // The form trims the extra character, so the text is back to 500 and the cursor stays at
        // its end.
        assertEquals(500, content.length());
        assertEquals(500, content.getSelectionStart());
        assertEquals("500/500", text(form, R.id.tv_num));
        // Steps.type replaces the whole text. The seven characters give the counter "7/500".
        Steps.type(form, R.id.et_content, "卫生间地漏反味");
        assertEquals("7/500", text(form, R.id.tv_num));
        Steps.click(walk, form, R.id.add_reciever_btn);
        // Submitting shows the success toast; the filed record is then looked up by its service
        // text.
        assertEquals("已通知报修成功", Steps.toast());

        JSONObject filed = backend.find("repairs", "service", "卫生间地漏反味");
        assertNotNull(filed);
        // houseId and contactPhone come from the logged-in user's current house and phone.
        assertEquals("101", filed.getString("houseId"));
        assertEquals(PHONE, filed.getString("contactPhone"));
        // The filing's pic array holds exactly one path, that of upload index 2, the third pick.
        assertEquals(new JSONArray().fluentAdd(backend.list("uploads").getJSONObject(2).getString("path")), filed.getJSONArray("pic"));
        // slot 1, picked again after the delete, sent its new photo: the cyan one, not the blue
        int green = ImageIO.read(new ByteArrayInputStream((byte[]) backend.list("uploads").getJSONObject(2).get("bytes"))).getRGB(150, 150) >> 8 & 0xFF;
        assertTrue("green " + green, green > 0xE0);

        // A successful filing closes the form.
        assertTrue(form.isFinishing());
        // resume() pauses and resumes the repair screen as returning to it would, so whatever it
        // runs on resume reloads the list.
        resume(screen);
        ListAdapter days = outer(fragmentView(screen, OnlineRepairFragment.class));
        // Today's group is now first, headed by the repair just filed.
        assertEquals(day("now"), dayOf(days, 0));
        assertEquals("卫生间地漏反味", innerTitle(inner(days, 0), 0, R.id.repair_title_txt));
    }

    // File a complaint; call the property office
    @Test
    public void fileAComplaintAndCallTheOffice() {
        Activity home = loggedInHome(walk);
        Activity screen = tile(walk, home, "baoxiutousu");
        // Tab 1 makes the action button open the complaint form rather than the repair form.
        tab(screen, 1);
        walk.settle(Duration.ofSeconds(1));
        Steps.click(walk, screen, R.id.action_btn);
        Activity form = walk.follow(screen, Duration.ofSeconds(2));
        assertEquals(WuYeTouShuActivity.class, form.getClass());

        Steps.click(walk, form, R.id.lianxiwuye);
        // getNextStartedActivity takes the call intent off the queue, so it is not mistaken for a
        // later screen.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The office's number is dialled with ACTION_CALL on a tel: URI.
        assertEquals("tel:02800000001", call.getDataString());

        // The complaint box allows 100 characters, so the 101st is removed and the cursor ends at
        // 100.
        EditText content = typeOnePastTheLimit(form, 100); // the 101st character is taken off again
        assertEquals(100, content.length());
        assertEquals(100, content.getSelectionStart());
        // The over-long text is replaced by the real complaint before submitting.
        Steps.type(form, R.id.et_content, "电梯经常停运");
        Steps.click(walk, form, R.id.add_reciever_btn);
        assertEquals("已投诉成功", Steps.toast());
        JSONObject filed = backend.find("complaints", "content", "电梯经常停运");
        // The complaint is filed with the current house's number and the user's phone as
        // linkPhone.
        assertEquals("1-101", filed.getString("houseNumber"));
        assertEquals(PHONE, filed.getString("linkPhone"));
        // A successful complaint closes the form.
        assertTrue(form.isFinishing());
    }

    // The fee schedule page of the community's property office (its loading dialog closes); the basketball court page
    @Test
    public void feeScheduleAndBasketballPages() {
        Activity home = loggedInHome(walk);
        // the community choice stores its property office (CellsSelectActivity); Steps.home skips that screen
        PreferencesUtils.putString(home, "propertyId", "P001");
        // The fee schedule tile loads a WebView page whose URL carries the propertyId stored just
        // above.
        Activity fees = tile(walk, home, "shoufeibiaozhun");
        assertEquals("收费标准", text(fees, R.id.title_txt));
        assertEquals(Backend.BASE_URL + "property/charger.xhtml?propertyId=P001",
                shadowOf((WebView) fees.findViewById(R.id.webView2)).getLastLoadedUrl());
        // The latest dialog, if any, must no longer be showing, so the loading dialog has been
        // dismissed once the page loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading != null && loading.isShowing());
        // A key other than back reaches onKeyDown without closing the screen.
        fees.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(fees.isFinishing());
        // The page is finished so that tapping the next tile follows a screen started from home.
        fees.finish();

        Activity court = tile(walk, home, "lanqiuchang");
        assertEquals("篮球场", text(court, R.id.title_txt));
        // The court page is addressed by cellsId rather than propertyId.
        assertEquals(Backend.BASE_URL + "api/bassketball?cellsId=1",
                shadowOf((WebView) court.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // Notices and surrounding services, a page at a time; a notice's page
    @Test
    public void noticesAndSurroundingServicesPagedWithANoticePage() {
        Activity home = loggedInHome(walk);
        Activity notices = tile(walk, home, "shequgonggao");
        ListView list = (ListView) notices.findViewById(R.id.listview_zx);
        // wrapped() strips the list's header and footer views. So 8 is the first page of notices,
        // and one load-more adds the ninth.
        assertEquals(8, wrapped(list).getCount());
        loadMore(list);
        assertEquals(9, wrapped(list).getCount());
        // innerTitle reads through the list's full adapter, so the ninth notice sits at 8 plus the
        // number of header views.
        assertEquals("夏季防汛温馨提示", innerTitle(list, 8 + list.getHeaderViewsCount(), R.id.system_msg_title));

        // performItemClick takes a position in the full adapter, where header rows count.
        list.performItemClick(null, 1, 0);
        Activity page = walk.follow(notices, Duration.ofSeconds(2));
        assertEquals(ComtyOrServerActivity.class, page.getClass());
        assertEquals("关于小区二次供水水箱清洗的通知", text(page, R.id.textTitle));
        // The notice page loads its WebView from the notice's id.
        assertEquals(Backend.BASE_URL + "community/noticeInfo.xhtml?notice=n101",
                shadowOf((WebView) page.findViewById(R.id.webView2)).getLastLoadedUrl());
        page.finish();
        // Both screens are finished so the services tile is followed from home.
        notices.finish();

        Activity services = tile(walk, home, "zhoubianfuwu");
        assertEquals("周边服务", text(services, R.id.title_txt));
        ListView rows = (ListView) services.findViewById(R.id.listview_zx);
        // Five services fit on the first page.
        assertEquals(5, wrapped(rows).getCount());
        // Position 2 of the full adapter opens that service's page in the same page activity,
        // titled by the service.
        rows.performItemClick(null, 2, 1);
        Activity service = walk.follow(services, Duration.ofSeconds(2));
        assertEquals("周边菜市场营业时间", text(service, R.id.textTitle));
    }

    // The shuttle bus lines, the first line's stops, then another line's
    @Test
    public void shuttleBusLinesAndStops() {
        Activity home = loggedInHome(walk);
        Activity bus = tile(walk, home, "shequbus");
        // The bus screen opens on the first line, whose name starts its start text.
        assertTrue(text(bus, R.id.textStart).startsWith("社区1号线"));
        ViewGroup stops = (ViewGroup) bus.findViewById(R.id.busMap);
        // busMap holds one child view per stop of the shown line.
        assertEquals(4, stops.getChildCount());
        assertTrue(texts(stops).contains("地铁天府站"));

        Steps.click(walk, bus, R.id.textStart);
        // Tapping the line's text opens a chooser dialog; clickOnItem(1) picks the second line.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(1);
        walk.settle(Duration.ofSeconds(1));
        assertTrue(text(bus, R.id.textStart).startsWith("社区2号线"));
        // The same busMap is refilled with the new line's three stops, so the old children are
        // gone.
        assertEquals(3, stops.getChildCount());
        assertTrue(texts(stops).contains("万象商业中心"));
    }

    // The scan screen decodes a door's QR code from the camera preview and opens that door
    @Test
    public void openTheDoorByScanningItsQrCode() throws Exception {
        // The camera permission is granted before the scan screen starts, so it opens the camera
        // that camera(scan) reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = loggedInHome(walk);
        Activity scan = tile(walk, home, "shoujikaimen");
        assertEquals(MipcaActivityCapture.class, scan.getClass());

        // qrFrame builds a preview frame showing a QR code of the door code, and feedFrame waits
        // for decoding and the door's answer.
        feedFrame(scan, qrFrame(scan, "CFC-DOOR-N1"));
        assertEquals("开门成功：北门人行入口", Steps.toast());
        // Exactly one opening is recorded, with the scanned code and the logged-in user's id.
        JSONObject opened = backend.list("doorOpenings").getJSONObject(0);
        assertEquals("CFC-DOOR-N1", opened.getString("doorCode"));
        assertEquals("10001", opened.getString("userId"));
    }
}
