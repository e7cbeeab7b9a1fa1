/*
 * Checks the rules the property journeys rest on: the tiles' login and verification gate, how
 * photo slots shift and which uploads a filing sends, the fee screen's refusals and its typed
 * prepay amount, the house switch for a user with two houses, refusal of empty forms, and the scan
 * screen's handling of frames without a code or with an unknown one. Tests inherit the per-test
 * backend reset and the helpers of PropertySteps. Several first edit a seeded backend record
 * (customerType, balance, the user's houses), so that edit must come before the app logs in and
 * reads it. Private helpers reach the renovation repairs screen and the repair form, and read a
 * reply's picture paths.
 */
package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.BaoXiuTouShuSubmitActivity;
import com.garretor.citicfuturecity.activitys.BaoXiuTouSuDetailActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.RenZhengActivity;
import com.garretor.citicfuturecity.activitys.WuYeBaoXiuActivity;
import com.garretor.citicfuturecity.activitys.WuYeShopActivity;
import com.garretor.citicfuturecity.activitys.WuYeTouShuActivity;
import com.garretor.citicfuturecity.fragment.BaoXiuFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Steps;

/** The rules the property jobs rest on: the tiles' gate, the photo slots, the fee screen's amounts, the house switch, refused input. */
@RunWith(RobolectricTestRunner.class)
public class PropertyRulesTest extends PropertySteps {

    // The service tiles: logged out they lead to login; a user not yet verified (customerType "0") to verification
    @Test
    public void serviceTilesNeedLoginThenVerification() {
        // The user record is changed before logging in, so the app receives customerType "0" with
        // the login.
        backend.find("users", "userId", "10001").put("customerType", "0");
        // Steps.home alone leaves the user logged out, so the first tile leads to the login
        // screen.
        Activity home = Steps.home(walk);
        Activity login = tile(walk, home, "zaixianjiaofei");
        assertEquals(LoginActivity.class, login.getClass());
        Steps.type(login, R.id.login_name_et, Steps.PHONE);
        Steps.type(login, R.id.login_pwd_et, Steps.PWD);
        Steps.click(walk, login, R.id.login_btn);
        // Waiting for the login screen to close returns control to home, where later tiles are
        // tapped.
        walk.follow(login, Duration.ofSeconds(2));

        // After login, an unverified user is sent to RenZhengActivity by other tiles too,
        // including the door-scan tile.
        assertEquals(RenZhengActivity.class, tile(walk, home, "baoxiutousu").getClass());
        assertEquals(RenZhengActivity.class, tile(walk, home, "shoujikaimen").getClass());
    }

    // Photo slots: deleting one shifts the later ones down, and only the photos left are sent; none left sends none
    @Test
    public void photoSlotsShiftOnDeleteAndSendOnlyThePhotosLeft() {
        Activity home = loggedInHome(walk);
        Activity form = repairForm(home);
        addPhoto(form, R.id.pic1, Color.RED);
        addPhoto(form, R.id.pic2, Color.GREEN);
        addPhoto(form, R.id.pic3, Color.BLUE);
        JSONArray uploads = backend.list("uploads");
        // Three picks give three uploads, indexes 0 to 2 in pick order.
        assertEquals(3, uploads.size());

        // Deleting the middle photo moves the third into slot 2. So delete 2 stays visible, delete
        // 3 is hidden, and slot 3 is shown empty for a new pick.
        Steps.click(walk, form, R.id.img_delete2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_delete2).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.img_delete3).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.pic3).getVisibility());
        Steps.type(form, R.id.et_content, "两张照片");
        Steps.click(walk, form, R.id.add_reciever_btn);
        // Only the photos still in slots are sent, in slot order: uploads 0 and 2, not the deleted
        // upload 1.
        assertEquals(new JSONArray().fluentAdd(path(uploads, 0)).fluentAdd(path(uploads, 2)),
                backend.find("repairs", "service", "两张照片").getJSONArray("pic"));

        // A fresh form from the same home checks the edge where every photo is deleted.
        form = repairForm(home);
        addPhoto(form, R.id.pic1, Color.YELLOW);
        Steps.click(walk, form, R.id.img_delete1);
        // With its only photo deleted, slot 1's delete button is hidden again.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.img_delete1).getVisibility());
        Steps.type(form, R.id.et_content, "照片删掉了");
        Steps.click(walk, form, R.id.add_reciever_btn);
        // The filing still carries a pic field, as an empty array rather than a leftover path.
        assertEquals(new JSONArray(), backend.find("repairs", "service", "照片删掉了").getJSONArray("pic"));
    }

    // The renovation repair form's five slots: deleting the last photo sends only the one left
    @Test
    public void renovationRepairFormSendsOnlyThePhotosLeft() {
        Activity screen = renovationRepairs(loggedInHome(walk));
        Steps.click(walk, screen, R.id.action_btn);
        Activity form = walk.follow(screen, Duration.ofSeconds(2));
        // The renovation repair form is a different activity from the property repair form, with
        // its own slots and field names.
        assertEquals(BaoXiuTouShuSubmitActivity.class, form.getClass());

        addPhoto(form, R.id.pic1, Color.RED);
        addPhoto(form, R.id.pic2, Color.BLUE);
        // Deleting slot 2, the last filled slot, leaves only slot 1's photo.
        Steps.click(walk, form, R.id.img_delete2);
        Steps.type(form, R.id.et_content, "墙面开裂");
        Steps.click(walk, form, R.id.add_reciever_btn);
        // The renovation record names its pictures "pics" and its text "complRepairContent", and
        // holds only upload 0.
        assertEquals(new JSONArray().fluentAdd(path(backend.list("uploads"), 0)),
                backend.find("renovationRepairs", "complRepairContent", "墙面开裂").getJSONArray("pics"));
    }

    // A renovation repair's thread: after a reply with a photo, the next reply carries no photo
    @Test
    public void aReplyAfterAPhotoReplyCarriesNoPhoto() {
        Activity screen = renovationRepairs(loggedInHome(walk));
        // Opens the first repair of the newest day group in the renovation fragment, allowing four
        // seconds for the detail to load.
        Activity detail = tapInner(inner(outer(fragmentView(screen, BaoXiuFragment.class)), 0), 0, Duration.ofSeconds(4));
        assertEquals(BaoXiuTouSuDetailActivity.class, detail.getClass());

        // The detail's add-image button goes through the same picker flow as the form slots,
        // adding one upload.
        addPhoto(detail, R.id.addImgBtn, Color.GREEN);
        Steps.type(detail, R.id.contentEt, "补一张照片");
        Steps.click(walk, detail, R.id.commentBtn);
        // The first reply, with its photo, is confirmed by toast before the second is sent.
        assertEquals("提交成功！", Steps.toast());
        Steps.type(detail, R.id.contentEt, "请尽快处理");
        Steps.click(walk, detail, R.id.commentBtn);
        // msgPics renders a reply's paths with List.toString. So one picture reads "[path]", and
        // "[]" shows the second reply sent no picture.
        assertEquals("[" + path(backend.list("uploads"), 0) + "]", msgPics("补一张照片"));
        assertEquals("[]", msgPics("请尽快处理"));
    }

    /** From home, the renovation tile's repairs entry: the renovation repairs and complaints tabs. */
    private Activity renovationRepairs(Activity home) {
        // The renovation tile opens a grid of types; the entry at position 4 opens the repairs and
        // complaints tabs.
        Activity renovation = tile(walk, home, "woyaozhuangxiu");
        GridView types = (GridView) renovation.findViewById(R.id.type_gridview);
        // A row view is built for position 4 and passed to performItemClick, as a real tap would
        // pass it.
        types.performItemClick(types.getAdapter().getView(4, null, types), 4, 4);
        return walk.follow(renovation, Duration.ofSeconds(2));
    }

    // The fee screen: nothing owed is refused; a prepay needs a type, then pays the amount typed in the dialog
    @Test
    public void feeScreenRefusesNothingOwedAndAPrepayWithoutAType() {
        backend.find("houses", "houseId", "101").put("balance", "50.00");    // a house with no bills
        Activity home = loggedInHome(walk);
        Activity shop = tile(walk, home, "zaixianjiaofei");
        // With no bills the unpaid total shows "0.00".
        assertEquals("0.00", text(shop, R.id.weijiao_money));
        // The order count before any tap lets the refusals be checked as creating nothing.
        int orders = backend.list("orders").size();

        Steps.click(walk, shop, R.id.payDebt);
        Steps.click(walk, shop, R.id.pay_btn);
        // Paying arrears of zero is refused by toast and no payment starts.
        assertEquals("无缴费金额", Steps.toast());

        Steps.click(walk, shop, R.id.prePay);
        Steps.click(walk, shop, R.id.pay_btn);
        // A prepay without a chosen pay type is refused by its own toast.
        assertEquals("正在更新缴费类型...", Steps.toast());
        // Neither refusal added an order.
        assertEquals(orders, backend.list("orders").size());

        Steps.click(walk, shop, R.id.linearPrePayText);
        // Tapping the prepay amount opens a dialog whose only view is the amount's EditText.
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(amount).getView()).setText("250");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        walk.settle(Duration.ofMillis(500));
        // The typed 250 is shown formatted to two decimals.
        assertEquals("250.00", text(shop, R.id.textPay));
        ((RadioGroup) shop.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        tapPay(shop);
        JSONObject order = lastOrder();
        assertEquals(orders + 1, backend.list("orders").size());
        assertEquals("1", order.getString("payType"));
        assertEquals("2", order.getString("rePayType"));
        // The prepay order has payType "1", rePayType "2" for the second type, and transMoney 250
        // × 100 = 25000 in hundredths.
        assertEquals("25000", order.getString("transMoney"));
    }

    // A user with two houses: the fee screen starts on the first and switches to the second's balance and bills; the repair form files for the house picked
    @Test
    public void theHousePickedDecidesBillsAndWhereARepairIsFiled() {
        // A user's houses are "|"-separated lists kept in step, so index 1 of each field is the
        // second house: 102, 2-302.
        backend.find("users", "userId", "10001").fluentPut("houseId", "101|102").fluentPut("buildRealName", "1号楼|2号楼")
                .fluentPut("buildName", "1栋|3单元302室").fluentPut("number", "1-101|2-302");
        Activity home = loggedInHome(walk);
        Activity shop = tile(walk, home, "zaixianjiaofei");
        // Before any choice the fee screen shows the first house and its figures.
        assertEquals("1号楼1-101", text(shop, R.id.wuye_addres));
        assertEquals("303.90", text(shop, R.id.weijiao_money));
        assertEquals("120.00", text(shop, R.id.remain_money));

        // pickHouse opens the screen's house drop-down and taps row 1.
        pickHouse(((WuYeShopActivity) shop).wuleLeft, 1);
        assertEquals("2号楼2-302", text(shop, R.id.wuye_addres));
        assertEquals("0.00", text(shop, R.id.remain_money));
        assertEquals("80.00", text(shop, R.id.weijiao_money));
        // The second house's bill list replaces the first's, with three rows.
        assertEquals(3, ((ListView) shop.findViewById(R.id.wuye_list_view)).getAdapter().getCount());
        // The fee screen is finished so the repair tile is followed from home.
        shop.finish();

        Activity screen = tile(walk, home, "baoxiutousu");
        Steps.click(walk, screen, R.id.action_btn);
        WuYeBaoXiuActivity form = (WuYeBaoXiuActivity) walk.follow(screen, Duration.ofSeconds(2));
        // The repair form has its own house list, and choosing row 1 there changes the address it
        // files for.
        pickHouse(form.wuleLeft, 1);
        assertEquals("2号楼2-302", text(form, R.id.currentaddr));
        Steps.type(form, R.id.et_content, "2号楼水管爆裂");
        Steps.click(walk, form, R.id.add_reciever_btn);
        JSONObject filed = backend.find("repairs", "service", "2号楼水管爆裂");
        assertEquals("102", filed.getString("houseId"));
        // The filing takes houseId and number from the chosen house, not from the first one.
        assertEquals("2-302", filed.getString("number"));
    }

    // An empty repair or complaint is refused on the screen and nothing is filed
    @Test
    public void emptyRepairsAndComplaintsAreRefused() {
        Activity home = loggedInHome(walk);
        Activity screen = tile(walk, home, "baoxiutousu");
        // The list sizes before any tap let the refusals be checked as filing nothing.
        int repairs = backend.list("repairs").size();
        int complaints = backend.list("complaints").size();
        Steps.click(walk, screen, R.id.action_btn);
        Activity repair = walk.follow(screen, Duration.ofSeconds(2));
        Steps.click(walk, repair, R.id.add_reciever_btn);
        // An empty repair is refused by toast and the form stays open.
        assertEquals("亲 ,提交内容不能为空！", Steps.toast());
        assertFalse(repair.isFinishing());
        // The repair form is finished so the tab tap reaches the repairs and complaints screen.
        repair.finish();

        tab(screen, 1);
        walk.settle(Duration.ofSeconds(1));
        Steps.click(walk, screen, R.id.action_btn);
        Activity complaint = walk.follow(screen, Duration.ofSeconds(2));
        assertEquals(WuYeTouShuActivity.class, complaint.getClass());
        Steps.click(walk, complaint, R.id.add_reciever_btn);
        // An empty complaint is refused with its own message.
        assertEquals("亲,您还未输入投诉内容", Steps.toast());
        assertEquals(repairs, backend.list("repairs").size());
        assertEquals(complaints, backend.list("complaints").size());
        // The complaint form stays open after the refusal.
        assertFalse(complaint.isFinishing());
    }

    // The scan screen: a frame with no code does nothing and the next frame is still read; an unknown code opens no door
    @Test
    public void framesWithoutACodeDoNothingAndUnknownCodesOpenNoDoor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity home = loggedInHome(walk);
        Activity scan = tile(walk, home, "shoujikaimen");
        // The hint text and last toast before any frame are kept, to show a codeless frame changes
        // neither.
        String hint = text(scan, R.id.qr_hint_txt);
        String toast = Steps.toast();

        // A null text gives a blank white frame with no code to find.
        feedFrame(scan, qrFrame(scan, null));
        assertEquals(hint, text(scan, R.id.qr_hint_txt));
        assertEquals(toast, Steps.toast());

        feedFrame(scan, qrFrame(scan, "NOT-A-DOOR"));
        // A code that names no door is refused by toast, and no opening is recorded.
        assertEquals("无效的开门码", Steps.toast());
        assertEquals(0, backend.list("doorOpenings").size());

        walk.settle(Duration.ofSeconds(3));      // it scans again after a refusal
        feedFrame(scan, qrFrame(scan, "CFC-DOOR-B3"));
        // After the pause a real door code opens its door, so a refusal does not stop scanning.
        assertEquals("开门成功：3栋单元门", Steps.toast());
        assertEquals(1, backend.list("doorOpenings").size());
    }

    /** From home, the repair tab's button: the repair form. */
    private Activity repairForm(Activity home) {
        // Reaches the repair form by the repairs tab's action button, which is the default tab,
        // and asserts the form's class.
        Activity screen = tile(walk, home, "baoxiutousu");
        Steps.click(walk, screen, R.id.action_btn);
        Activity form = walk.follow(screen, Duration.ofSeconds(2));
        assertEquals(WuYeBaoXiuActivity.class, form.getClass());
        return form;
    }

    /** The picture paths of the reply with this text. */
    private String msgPics(String content) {
        // Reads the reply found by its content and collects each msgPicUrl in list order.
        // List.toString then gives "[a, b]", or "[]" when there are none.
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (Object pic : backend.find("renovationMsgs", "content", content).getJSONArray("msgPicList")) {
            paths.add(((JSONObject) pic).getString("msgPicUrl"));
        }
        return paths.toString();
    }

    /**
     * Gives the path recorded for the upload at this index, where indexes follow pick order within
     * the test.
     */
    private static String path(JSONArray uploads, int index) {
        return uploads.getJSONObject(index).getString("path");
    }
}
