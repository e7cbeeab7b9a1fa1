/*
 * Robolectric tests that walk from the home screen through event sign-up, activity broadcasts,
 * building news and house-viewing booking. They check what each screen shows, the toasts, the
 * intents the app starts, and the records the backend holds afterwards. Each test starts and
 * resets the backend and takes a new AppWalk, so no data carries over between tests. In the
 * private helpers, tap and tapRow click and then call next, which follows the started screen and
 * asserts its class. returnTo and back hand a child's result to its parent by hand, loadMore
 * scrolls to trigger paging, and the wheel helpers read the booking time picker's popup.
 */
package com.garretor.citicfuturecity.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.ActivityApplyActivity;
import com.garretor.citicfuturecity.activitys.ActivityApplyDetailActivity;
import com.garretor.citicfuturecity.activitys.ActivityApplyListActivity;
import com.garretor.citicfuturecity.activitys.ActivityApplyResultActivity;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.HuoDongBoBaoActivity;
import com.garretor.citicfuturecity.activitys.HuoDongBoBaoDetailActivity;
import com.garretor.citicfuturecity.activitys.LouPanDongTaiActivity;
import com.garretor.citicfuturecity.activitys.LouPanDongTaiDetailActivity;
import com.garretor.citicfuturecity.activitys.LouPanDongTaiListActivity;
import com.garretor.citicfuturecity.activitys.YuYueKanFangActivity;
import com.garretor.citicfuturecity.entity.GoodsTeye;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** Events and news: activity sign-up, broadcasts, building news, house-viewing booking. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    /**
     * A new walk per test; every follow and settle below goes through it.
     */
    private AppWalk walk;
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Reset runs after start so each test sees the backend's seeded data rather than what an
        // earlier test wrote.
        backend.reset();
        walk = new AppWalk();
    }

    // Activity sign-up

    @Test
    public void signUpShowsInDetailAndList() {
        Activity list = applyList();
        // Row 0 is an activity the user has not signed up for, so its button text is the sign-up
        // text.
        assertEquals("我要报名", rowText(list, R.id.lv_apply, 0, R.id.tv_click));
        Activity detail = tapRow(list, R.id.lv_apply, 0, ActivityApplyDetailActivity.class);
        assertEquals("组织者:锦城花园物业服务中心", text(detail, R.id.tv_property));
        assertEquals("我要报名", text(detail, R.id.btn_apply));

        Activity form = tap(detail, R.id.btn_apply, ActivityApplyActivity.class);
        assertEquals("林晓", text(form, R.id.et_contactPerson));
        Steps.type(form, R.id.et_applyPersonNum, "4");
        Steps.click(walk, form, R.id.btn_apply);
        assertEquals("报名成功！", Steps.toast());
        // Only records with activityId 1 are returned; getJSONObject(0) needs the sign-up to have
        // stored one.
        JSONObject apply = backend.filter("activityApplies", "activityId", 1).getJSONObject(0);
        assertEquals("10001", apply.getString("userId"));
        assertEquals("4", apply.getString("applyPersonNum"));

        // The form must have finished after the success toast; its result then reaches the detail,
        // which switches its button to the cancel text.
        returnTo(form, detail);
        assertEquals("取消报名", text(detail, R.id.btn_apply));
        // The back tap carries the detail's result to the list, which then draws row 0 as signed
        // up.
        back(detail, list);
        assertEquals("已报名", rowText(list, R.id.lv_apply, 0, R.id.tv_click));
    }

    @Test
    public void cancelSignUp() {
        Activity list = applyList();
        // Row 2 starts in the seeded data as already signed up, which the cancel below depends on.
        assertEquals("已报名", rowText(list, R.id.lv_apply, 2, R.id.tv_click));
        Activity detail = tapRow(list, R.id.lv_apply, 2, ActivityApplyDetailActivity.class);
        assertEquals("取消报名", text(detail, R.id.btn_apply));
        Steps.click(walk, detail, R.id.btn_apply);
        assertEquals("取消报名成功！", Steps.toast());
        assertEquals("我要报名", text(detail, R.id.btn_apply));
        // Cancelling must remove the user's apply for activity 3 from the backend.
        assertTrue(backend.filter("activityApplies", "activityId", 3).isEmpty());
    }

    @Test
    public void endedActivityShowsApprovedHouses() {
        Activity list = applyList();
        assertEquals("查看结果", rowText(list, R.id.lv_apply, 1, R.id.tv_click));
        // Row 1 is the ended activity with results, so its tap opens the result screen instead of
        // the detail.
        Activity result = tapRow(list, R.id.lv_apply, 1, ActivityApplyResultActivity.class);
        assertTrue(text(result, R.id.tv_result).startsWith("通过审核人数5人"));
        assertEquals("2-302", rowText(result, R.id.lv_apply, 1, R.id.tv_roomNum));
        assertEquals("3人", rowText(result, R.id.lv_apply, 1, R.id.tv_personNum));
    }

    @Test
    public void signUpRowStatesAndPaging() {
        Activity list = applyList();
        // Expected button text for rows 0 to 5, one per state the list draws; rows 3 and 4 share
        // the ended-sign-up text.
        String[] states = {"我要报名", "查看结果", "已报名", "报名结束", "报名结束", "已结束"};
        for (int i = 0; i < states.length; i++) {
            assertEquals("row " + i, states[i], rowText(list, R.id.lv_apply, i, R.id.tv_click));
        }
        // adapterCount leaves out headers and footers: 10 rows on the first page, 12 after the
        // second page loads.
        assertEquals(10, adapterCount(list, R.id.lv_apply));
        loadMore(list, R.id.lv_apply);
        assertEquals(12, adapterCount(list, R.id.lv_apply));

        // Ended without the user: the detail's button does nothing.
        Activity detail = tapRow(list, R.id.lv_apply, 3, ActivityApplyDetailActivity.class);
        assertEquals("报名结束", text(detail, R.id.btn_apply));
        Steps.click(walk, detail, R.id.btn_apply);
        // The app started no screen from the tap, so the application's list of started activities
        // is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(backend.filter("activityApplies", "activityId", 4).isEmpty());
    }

    @Test
    public void signUpFormRefusesAnEmptyCountAndMoreThanTenPeople() {
        Activity detail = tapRow(applyList(), R.id.lv_apply, 0, ActivityApplyDetailActivity.class);
        Activity form = tap(detail, R.id.btn_apply, ActivityApplyActivity.class);
        // The empty count is checked before the upper limit; 11 is the first value over ten.
        Steps.type(form, R.id.et_applyPersonNum, "");
        Steps.click(walk, form, R.id.btn_apply);
        assertEquals("请输入报名人数！", Steps.toast());
        Steps.type(form, R.id.et_applyPersonNum, "11");
        Steps.click(walk, form, R.id.btn_apply);
        assertEquals("亲，人数不能多于10人哦！", Steps.toast());
        // After both refusals the form is still open and the backend holds no apply for activity
        // 1.
        assertFalse(form.isFinishing());
        assertTrue(backend.filter("activityApplies", "activityId", 1).isEmpty());
    }

    // Activity broadcasts

    @Test
    public void broadcastsPageAndShare() {
        HomeMainActivity home = Steps.home(walk);
        // Switches to the tab that holds the broadcasts tile before tapping it.
        Steps.click(walk, home, R.id.id_tab_contacts_ll);
        Activity list = tap(home, R.id.ll_huodongbobao, HuoDongBoBaoActivity.class);
        assertEquals(10, adapterCount(list, R.id.lv_content));
        loadMore(list, R.id.lv_content);
        assertEquals(12, adapterCount(list, R.id.lv_content));
        // Position 11 is the last row of the second page: 10 rows and then 2.
        assertEquals("植树节活动回顾", rowText(list, R.id.lv_content, 11, R.id.tv_title));
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog may or may not have been shown, but none may still be showing once the
        // page has arrived.
        assertTrue(loading == null || !loading.isShowing());

        Activity detail = tapRow(list, R.id.lv_content, 0, HuoDongBoBaoDetailActivity.class);
        assertEquals("社区游园会圆满结束", text(detail, R.id.tv_title));
        assertEquals("运营部", text(detail, R.id.tv_name));
        // The share text is the content followed by a link built from Backend.BASE_URL and the
        // item's contentId.
        Intent share = shared(detail);
        assertEquals("社区游园会圆满结束", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("三百余位业主参加了游园会\n" + Backend.BASE_URL + "api/activity_details?contentId=1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Building news

    @Test
    public void buildingNewsHubOpensEachKindAndDialsUs() {
        Activity hub = newsHub(Steps.home(walk));
        // The three hub buttons open the same list class, and each list is checked by its own
        // content.
        Activity progress = tap(hub, R.id.btn_gcjz, LouPanDongTaiListActivity.class);
        assertEquals(1, adapterCount(progress, R.id.lv_content));
        assertEquals("工程进展", rowText(progress, R.id.lv_content, 0, R.id.tv_type));
        Activity around = tap(hub, R.id.btn_zbpt, LouPanDongTaiListActivity.class);
        assertEquals("地铁站点开通", rowText(around, R.id.lv_content, 0, R.id.tv_title));
        Activity info = tap(hub, R.id.btn_lpxx, LouPanDongTaiListActivity.class);
        assertEquals(10, adapterCount(info, R.id.lv_content));
        loadMore(info, R.id.lv_content);
        // The building-info list has 11 items, 10 on the first page and 1 on the second, so row 10
        // is the one that arrives on the second page.
        assertEquals(11, adapterCount(info, R.id.lv_content));
        assertEquals("楼盘信息", rowText(info, R.id.lv_content, 10, R.id.tv_type));

        Steps.click(walk, hub, R.id.btn_lxwm);
        // A dial intent is not followed as a screen; it is read straight from the application's
        // list of started activities.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02800000000", dial.getDataString());
    }

    @Test
    public void buildingNewsItemSharesDialsAndBooks() {
        Activity list = tap(newsHub(Steps.home(walk)), R.id.btn_gcjz, LouPanDongTaiListActivity.class);
        Activity detail = tapRow(list, R.id.lv_content, 0, LouPanDongTaiDetailActivity.class);
        assertEquals("二期主体封顶", text(detail, R.id.tv_title));
        assertEquals("工程进展", text(detail, R.id.tv_tag));
        assertEquals("二期5栋、6栋主体结构已封顶。\n" + Backend.BASE_URL + "api/buildings_details?contentId=3",
                shared(detail).getStringExtra(Intent.EXTRA_TEXT));

        Steps.click(walk, detail, R.id.tv_lianxiwomen);
        assertEquals("tel:02800000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // tap asserts the booking screen's class, which is all this step checks.
        tap(detail, R.id.tv_yuyuekanfang, YuYueKanFangActivity.class);
    }

    // Book a house viewing

    @Test
    public void bookViewingWithProfileAndWheels() {
        HomeMainActivity home = Steps.home(walk);
        // Logging in first, so the form fills its name and phone fields from the profile.
        Steps.login(walk, home);
        Activity form = bookingForm(home);
        assertEquals("林晓", text(form, R.id.et_name));
        assertEquals(Steps.PHONE, text(form, R.id.et_phone));

        // Tapping the time field opens the popup that holds the date and hour wheels.
        PopupWindow wheels = timeWheels(form);
        // Date index 2 is two days from today, whose hours run from 10:00, so hour index 5 is 10 +
        // 5 = 15:00.
        pick(wheels, R.id.wv_date, 2);
        pick(wheels, R.id.wv_time, 5);
        String day = day(2);
        assertEquals(day + " 15:00", text(form, R.id.tv_time));
        ((Spinner) form.findViewById(R.id.sp_sex)).setSelection(1);
        Steps.click(walk, form, R.id.ll_buttom);

        // A valid submit closes the form, and the backend then holds exactly one viewing.
        assertTrue(form.isFinishing());
        JSONArray viewings = backend.list("viewings");
        assertEquals(1, viewings.size());
        JSONObject booking = viewings.getJSONObject(0);
        assertEquals("林晓", booking.getString("name"));
        assertEquals(Steps.PHONE, booking.getString("mobile"));
        assertEquals(day + " 15:00", booking.getString("time"));
        assertEquals("2", booking.getString("sex"));
        assertEquals("10001", booking.getString("userId"));
    }

    @Test
    public void viewingHoursForTodayAndOtherDays() {
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Activity form = bookingForm(Steps.home(walk));
        PopupWindow wheels = timeWheels(form);
        // The hour is read before and after opening the wheels, so a run that crosses an hour
        // boundary still passes: the first time shown must match one of the two.
        int hourAfter = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String today = day(0);
        // Today: from the next hour (from 10:00 before ten or at eleven at night) to 23:00.
        String first = text(form, R.id.tv_time);
        assertTrue(first, first.equals(today + " " + firstHour(hourBefore)) || first.equals(today + " " + firstHour(hourAfter)));
        assertEquals("23:00", lastItem(wheels, R.id.wv_time));

        // Another day: 10:00 to 23:00; its last hour, then back to today: today's last hour.
        pick(wheels, R.id.wv_date, 1);
        // Another day offers 14 hours, 10:00 through 23:00.
        assertEquals(14, itemCount(wheels, R.id.wv_time));
        assertEquals("10:00", itemText(wheels, R.id.wv_time, 0));
        // Index 13 is the last of the 14 items, 23:00.
        pick(wheels, R.id.wv_time, 13);
        assertEquals(day(1) + " 23:00", text(form, R.id.tv_time));
        // Going back to today keeps 23:00, since it is also today's last hour, and the popup's own
        // label shows the same value as the form.
        pick(wheels, R.id.wv_date, 0);
        assertEquals(today + " 23:00", text(form, R.id.tv_time));
        assertEquals(today + " 23:00", ((TextView) wheels.getContentView().findViewById(R.id.tv_pop_time)).getText().toString());
    }

    @Test
    public void bookingFormRefusesEmptyNameOrPhone() {
        Activity form = bookingForm(Steps.home(walk));
        // With both fields empty the combined message shows; the name-only and phone-only messages
        // below come from filling one field at a time.
        Steps.click(walk, form, R.id.ll_buttom);
        assertEquals("姓名和电话不能为空！", Steps.toast());
        Steps.type(form, R.id.et_name, "王先生");
        Steps.click(walk, form, R.id.ll_buttom);
        assertEquals("电话不能为空！", Steps.toast());
        // A name of two spaces is refused as empty, so the name is checked after trimming.
        Steps.type(form, R.id.et_name, "  ");
        Steps.type(form, R.id.et_phone, "13900000000");
        Steps.click(walk, form, R.id.ll_buttom);
        assertEquals("姓名不能为空！", Steps.toast());
        assertFalse(form.isFinishing());
        assertTrue(backend.list("viewings").isEmpty());
    }

    // Steps through the screens

    /** Home, log in, the service tab's 活动报名 tile: the sign-up list. */
    private Activity applyList() {
        HomeMainActivity home = Steps.home(walk);
        // Logging in comes before opening the list, so row states reflect this user's sign-ups.
        Steps.login(walk, home);
        Steps.click(walk, home, R.id.id_tab_friend_ll);
        // The tile grid is found by its content, searching the whole window for a grid whose
        // adapter holds the sign-up category.
        GridView tiles = tiles(home.getWindow().getDecorView(), "huodongbaoming");
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if ("huodongbaoming".equals(((GoodsTeye) tiles.getAdapter().getItem(i)).gdsCagyEname)) {
                // getChildAt(i) uses the adapter index as a child index, which holds only while
                // the grid shows all its tiles from the first one.
                tiles.performItemClick(tiles.getChildAt(i), i, i);
            }
        }
        return next(home, ActivityApplyListActivity.class);
    }

    /** The group tab's 楼盘动态 tile: the building-news hub. */
    private Activity newsHub(HomeMainActivity home) {
        Steps.click(walk, home, R.id.id_tab_contacts_ll);
        // Opening the hub needs the group tab selected first.
        return tap(home, R.id.ll_loupandongtai, LouPanDongTaiActivity.class);
    }

    /** Building news, 楼盘信息, the first item, 预约看房. */
    private Activity bookingForm(HomeMainActivity home) {
        Activity list = tap(newsHub(home), R.id.btn_lpxx, LouPanDongTaiListActivity.class);
        Activity detail = tapRow(list, R.id.lv_content, 0, LouPanDongTaiDetailActivity.class);
        return tap(detail, R.id.tv_yuyuekanfang, YuYueKanFangActivity.class);
    }

    private Activity tap(Activity from, int id, Class<? extends Activity> expected) {
        Steps.click(walk, from, id);
        return next(from, expected);
    }

    private Activity tapRow(Activity from, int listId, int position, Class<? extends Activity> expected) {
        ListView list = from.findViewById(listId);
        // getChildAt takes an index among visible children, so the position is shifted by the
        // first visible position; a row off screen gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return next(from, expected);
    }

    private Activity next(Activity from, Class<? extends Activity> expected) {
        // Waits up to two seconds for each screen along the way.
        Activity next = walk.follow(from, Duration.ofSeconds(2));
        // assertSame on classes: the next screen must be exactly the expected class, not a
        // subclass.
        assertSame(expected, next.getClass());
        return next;
    }

    /** The title bar's back button, then what the child returns reaches the screen that opened it. */
    private void back(Activity child, Activity parent) {
        Steps.click(walk, child, R.id.left_btn);
        returnTo(child, parent);
    }

    private void returnTo(Activity child, Activity parent) {
        // The child must already be finishing, meaning the tap closed it.
        assertTrue(child.isFinishing());
        // Only a child that set a result intent is delivered, with request code 0; one that
        // finished with no intent reaches the parent with nothing.
        if (shadowOf(child).getResultIntent() != null) {
            shadowOf(parent).callOnActivityResult(0, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        // Gives the parent time to redraw after its result arrives.
        walk.settle(Duration.ofMillis(300));
    }

    /** Scrolls the list to its end, where the next page loads. */
    private void loadMore(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // At most 20 half-screen scrolls, stopping once the last position, the footer, is visible;
        // the cap stops a list that never grows from looping without end.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            walk.settle(Duration.ofMillis(100));
        }
        // One more second for the next page's response to arrive and be drawn.
        walk.settle(Duration.ofSeconds(1));
    }

    private Intent shared(Activity detail) {
        Steps.click(walk, detail, R.id.right_btn);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The app wraps the share intent in a chooser; the inner intent, with subject and text, is
        // its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private PopupWindow timeWheels(Activity form) {
        Steps.click(walk, form, R.id.tv_time);
        // The latest popup must be the one the tap opened, and it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Taps an item of a wheel. */
    private void pick(PopupWindow wheels, int wheelId, int index) {
        // index is the item's child index in the wheel's inner group, so that item must already be
        // a child.
        items(wheels, wheelId).getChildAt(index).performClick();
        walk.settle(Duration.ofMillis(200));
    }

    private static ViewGroup items(PopupWindow wheels, int wheelId) {
        // Each wheel's first child is taken as the group holding one TextView per item; items and
        // the helpers below all rely on that layout.
        return (ViewGroup) ((ViewGroup) wheels.getContentView().findViewById(wheelId)).getChildAt(0);
    }

    private static int itemCount(PopupWindow wheels, int wheelId) {
        return items(wheels, wheelId).getChildCount();
    }

    private static String itemText(PopupWindow wheels, int wheelId, int index) {
        return ((TextView) items(wheels, wheelId).getChildAt(index)).getText().toString();
    }

    private static String lastItem(PopupWindow wheels, int wheelId) {
        return itemText(wheels, wheelId, itemCount(wheels, wheelId) - 1);
    }

    private static String firstHour(int hour) {
        // Today's first bookable hour as the form shows it: before 10 or after 22 gives 10:00,
        // otherwise the next hour; e.g. 9 gives 10:00, 14 gives 15:00, 23 gives 10:00.
        return hour < 10 || hour > 22 ? "10:00" : String.format("%02d:00", hour + 1);
    }

    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        // yyyy-MM-dd is the date part the time field shows before the hour.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A text of a list row as the list's adapter draws it. */
    private static String rowText(Activity activity, int listId, int position, int textId) {
        ListView list = activity.findViewById(listId);
        // The row is built from the adapter, so off-screen positions work; the position counts
        // headers, as ListView adapter positions do.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static int adapterCount(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // e.g. 12 positions with 1 header and 1 footer give 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static GridView tiles(View view, String name) {
        // Returns the first GridView, depth first, whose adapter holds a GoodsTeye with this
        // gdsCagyEname, or null if the tree has none, in which case applyList throws.
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (item instanceof GoodsTeye && name.equals(((GoodsTeye) item).gdsCagyEname)) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = tiles(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
