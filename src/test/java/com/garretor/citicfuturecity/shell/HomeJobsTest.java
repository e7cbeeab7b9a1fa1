/*
 * Drives the home screen's life, service and group tabs through an AppWalk, against a backend that
 * each test resets and may then edit to shape what the tabs load. Helpers find a tab's fragment
 * view, tap views with real touch events, and pull a PtrFrameLayout by calling its handler
 * directly. signIn logs in and returns to home with the started-activity queue cleared.
 * assertOpens takes one started intent and checks its component class and, optionally, one string
 * extra. Each tap is paired with one such check, so the queue stays in step.
 */
package com.garretor.citicfuturecity.shell;

import static com.garretor.citicfuturecity.shell.ShellSteps.assertSoon;
import static com.garretor.citicfuturecity.shell.ShellSteps.forgetStarted;
import static com.garretor.citicfuturecity.shell.ShellSteps.next;
import static com.garretor.citicfuturecity.shell.ShellSteps.rows;
import static com.garretor.citicfuturecity.shell.ShellSteps.tapRow;
import static com.garretor.citicfuturecity.shell.ShellSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.ActivityApplyListActivity;
import com.garretor.citicfuturecity.activitys.BassketballActivity;
import com.garretor.citicfuturecity.activitys.CommtyActivity;
import com.garretor.citicfuturecity.activitys.GoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.GoodsSerchAllActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyDetailsActivity;
import com.garretor.citicfuturecity.activitys.HomeCiticHuiFragment;
import com.garretor.citicfuturecity.activitys.HomeLifeFragment;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.HomeServiceFragment;
import com.garretor.citicfuturecity.activitys.HuiLifeActivity;
import com.garretor.citicfuturecity.activitys.HuoDongBoBaoActivity;
import com.garretor.citicfuturecity.activitys.JARWuYeActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.LouPanDongTaiActivity;
import com.garretor.citicfuturecity.activitys.MerchantDetailsActivity;
import com.garretor.citicfuturecity.activitys.RenZhengActivity;
import com.garretor.citicfuturecity.activitys.RepairComplaintActivity;
import com.garretor.citicfuturecity.activitys.ShequBusActivity2;
import com.garretor.citicfuturecity.activitys.ShoppingCartActivity;
import com.garretor.citicfuturecity.activitys.SystemMsgActivity;
import com.garretor.citicfuturecity.activitys.WuYeBiaoZhunActivity;
import com.garretor.citicfuturecity.activitys.XianShiActivity;
import com.garretor.citicfuturecity.activitys.ZhongXingActivity;
import com.garretor.citicfuturecity.activitys.ZhuangxiuActivity;
import com.garretor.citicfuturecity.views.ChildViewPager;
import com.google.zxing.MipcaActivityCapture;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The home screen's three tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private AppWalk walk;
    private HomeMainActivity home;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh walk and home over reset data, so records edited in one test
        // don't reach the next.
        Backend.start().reset();
        walk = new AppWalk();
        home = Steps.home(walk);
    }

    /** The view of one of home's tabs. */
    private View tab(Class<? extends Fragment> type) {
        // The life tab's fragment is present from the start. The service and group tests click
        // their tab first, through openTab, before looking for the fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private View openTab(int tabId, Class<? extends Fragment> type) {
        Steps.click(walk, home, tabId);
        return tab(type);
    }

    /**
     * A null extra skips the extra check. No started activity gives a null intent, and the
     * component check then fails.
     */
    private void assertOpens(Class<?> screen, String extra, String value) {
        Intent started = next();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, started.getStringExtra(extra));
        }
    }

    private void tap(View view) {
        // A down and an up 50 ms apart at the same point, dispatched as real touches, for views
        // that act on touch events instead of click listeners, such as the banner pager.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        walk.settle(Duration.ofMillis(300));
    }

    /**
     * The user pulls the list down: the frame's own handler is asked whether the content is at its
     * top and then told the refresh began. (The drag's scroll animation re-posts itself at the same
     * instant, which never ends on the test's paused looper, so it is left out.)
     */
    private void pull(PtrFrameLayout frame) throws Exception {
        // Reads the frame's private mPtrHandler field, which holds the handler the tab set, so the
        // test runs the app's own refresh code.
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        PtrHandler handler = (PtrHandler) field.get(frame);
        // The check must pass first, as a real pull only refreshes when the content is at its top.
        assertTrue(handler.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView()));
        handler.onRefreshBegin(frame);
        // Three seconds lets the reload replies arrive and the lists refill.
        walk.settle(Duration.ofSeconds(3));
    }

    private void signIn() {
        Steps.login(walk, home);
        // Steps.backTo leaves the login screens for home, and forgetStarted drops the intents they
        // queued, so the next assertOpens sees only the test's own taps.
        Steps.backTo(walk, home);
        forgetStarted();
    }

    // The life tab fills from the server: tiles, flash-sale, group-buy and self-run strips, hot list, banner.
    @Test
    public void lifeTabShowsTheShop() throws Exception {
        View life = tab(HomeLifeFragment.class);
        AdapterView<?> hotGrid = life.findViewById(R.id.hot_grid);
        // A filled hot grid is the sign that the tab's replies are in; the tiles and strips are
        // then read without waiting.
        Steps.until(walk, () -> hotGrid.getCount() > 0, Duration.ofSeconds(5));
        assertEquals(Arrays.asList("生鲜水果", "美食餐饮", "超市百货", "母婴亲子", "生活服务", "限时抢购", "团购精拍", "中信自营"),
                rows(life.findViewById(R.id.my_gridview)));
        assertEquals(Arrays.asList("1", "智利车厘子 1kg", "59.00元", "2", "泰国金枕榴莲", "89.00元"), texts(life.findViewById(R.id.ll_xianshi)));
        // Group-buy prices come in cents.
        assertTrue(texts(life.findViewById(R.id.ll_tuangou)).containsAll(Arrays.asList("五常有机大米 10kg", "89.00元")));
        // The self-run strip: the goods of the self-run merchant.
        assertTrue(texts(life.findViewById(R.id.ll_ziying)).containsAll(Arrays.asList("中信精选东北大米 5kg", "每日坚果礼盒", "婴儿纸尿裤 L码", "益智积木 200粒")));
        // The hot list: best sellers first, a page of 4.
        List<String> hot = rows(hotGrid);
        assertEquals(4, hot.size());
        assertTrue(hot.get(0), hot.get(0).contains("招牌牛肉面"));
        // Five banner pages in all; bannerTapOpensItsLink shows that the last one opens nothing.
        assertEquals(5, ((ChildViewPager) life.findViewById(R.id.viewPager_menu)).getAdapter().getCount());
    }

    // Each tile, strip item, hot item and shortcut opens its screen.
    @Test
    public void lifeTabTilesAndItemsOpenTheirScreens() throws Exception {
        View life = tab(HomeLifeFragment.class);
        AdapterView<?> tiles = life.findViewById(R.id.my_gridview);
        // Each tile tap is checked right away, so every assertOpens takes exactly the intent that
        // tap started.
        tapRow(walk, tiles, "生鲜水果");
        assertOpens(HuiLifeActivity.class, "goodsTypeId", "1");
        tapRow(walk, tiles, "限时抢购");
        assertOpens(XianShiActivity.class, null, null);
        tapRow(walk, tiles, "团购精拍");
        assertOpens(GroupBuyActivity.class, null, null);
        tapRow(walk, tiles, "中信自营");
        assertOpens(ZhongXingActivity.class, null, null);

        ((ViewGroup) life.findViewById(R.id.ll_xianshi)).getChildAt(0).performClick();
        assertOpens(GoodsDetailsActivity.class, "goodsId", "20003");
        ((ViewGroup) life.findViewById(R.id.ll_tuangou)).getChildAt(0).performClick();
        assertOpens(GroupBuyDetailsActivity.class, "goodsId", "30001");
        ((ViewGroup) life.findViewById(R.id.ll_ziying)).getChildAt(0).performClick();
        assertOpens(GoodsDetailsActivity.class, "goodsId", "20007");
        tapRow(walk, life.findViewById(R.id.hot_grid), "招牌牛肉面");
        assertOpens(GoodsDetailsActivity.class, "goodsId", "20005");

        // The three shortcut buttons lead to the same screens as the matching tiles.
        Steps.click(walk, home, R.id.xianshiBtn);
        assertOpens(XianShiActivity.class, null, null);
        Steps.click(walk, home, R.id.tuangouBtn);
        assertOpens(GroupBuyActivity.class, null, null);
        Steps.click(walk, home, R.id.ziyinBtn);
        assertOpens(ZhongXingActivity.class, null, null);
    }

    // "Load more" and reaching the bottom each bring the next page of hot goods, until all are shown.
    @Test
    public void loadMoreBringsTheNextHotGoods() throws Exception {
        View life = tab(HomeLifeFragment.class);
        AdapterView<?> hot = life.findViewById(R.id.hot_grid);
        // Exactly 4 before any load more, so only the first page is counted.
        Steps.until(walk, () -> hot.getCount() == 4, Duration.ofSeconds(5));
        // One load more adds the second page: 8 rows, and the fifth row is that page's first.
        Steps.click(walk, home, R.id.load_more_btn_mian);
        assertEquals(8, rows(hot).size());
        assertTrue(rows(hot).get(4), rows(hot).get(4).contains("芒果班戟"));

        // Scrolling to the bottom loads once; back up and down again loads the next page.
        ScrollView scroll = life.findViewById(R.id.goods_details_sv);
        // Scrolling brings pages 3 and 4. With 14 goods in all, page 3 gives min(12,14)=12 and
        // page 4 gives min(16,14)=14.
        for (int page = 3; page <= 4; page++) {
            scroll.scrollTo(0, 0);
            walk.settle(Duration.ofMillis(300));
            // Scrolling past the end is clamped by ScrollView to its bottom, so this lands exactly
            // at the bottom.
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
            walk.settle(Duration.ofSeconds(1));
            assertEquals(Math.min(page * 4, 14), rows(hot).size());
        }
        // Up to three more clicks while the button shows. All 14 are already in, so the button is
        // expected to be gone.
        for (int i = 0; i < 3 && life.findViewById(R.id.load_more_btn_mian).getVisibility() == View.VISIBLE; i++) {
            Steps.click(walk, home, R.id.load_more_btn_mian);
        }
        assertEquals(View.GONE, life.findViewById(R.id.load_more_btn_mian).getVisibility());
        assertEquals(14, rows(hot).size());
    }

    // Pulling the life tab reloads it from the server, without doubling the hot list.
    @Test
    public void pullToRefreshReloadsTheLifeTab() throws Exception {
        View life = tab(HomeLifeFragment.class);
        // find returns the backend's live record, so renaming it changes what the next category
        // request answers.
        JSONObject fruit = Backend.start().find("categories", "gdsCagyId", "1");
        fruit.put("gdsCagyName", "时令鲜果");
        PtrFrameLayout pull = life.findViewById(R.id.load_more_list_view_ptr_frame);
        pull(pull);
        assertSoon(walk, "时令鲜果", () -> rows(life.findViewById(R.id.my_gridview)).get(0));
        // Still 4 rows after the reload: the first page replaces the hot list instead of being
        // appended to it.
        assertEquals(4, rows(life.findViewById(R.id.hot_grid)).size());
    }

    // A banner tap opens its link by type; a tap on the trailing copy page opens nothing.
    @Test
    public void bannerTapOpensItsLink() throws Exception {
        ChildViewPager banner = tab(HomeLifeFragment.class).findViewById(R.id.viewPager_menu);
        // Jumping without smooth scroll puts the page in place before the tap. Pages 1 to 3 each
        // carry a different kind of link.
        banner.setCurrentItem(1, false);
        tap(banner);
        assertOpens(GoodsDetailsActivity.class, "goodsId", "20003");
        banner.setCurrentItem(2, false);
        tap(banner);
        assertOpens(MerchantDetailsActivity.class, "merchantId", "1001");
        banner.setCurrentItem(3, false);
        tap(banner);
        assertOpens(GroupBuyDetailsActivity.class, "goodsId", "30001");

        // Page 4 is the trailing copy, so no intent is queued.
        banner.setCurrentItem(4, false);
        tap(banner);
        assertNull(next());
    }

    // The title bar: cart, messages and search open their screens; the cart badge shows the signed-in user's cart.
    @Test
    public void titleBarOpensCartMessagesSearchAndCountsTheCart() throws Exception {
        // Signed out, the cart badge stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tv_shopping_cart_count).getVisibility());
        Steps.click(walk, home, R.id.right_btn_one);
        assertOpens(ShoppingCartActivity.class, null, null);
        Steps.click(walk, home, R.id.right_btn);
        assertOpens(SystemMsgActivity.class, null, null);
        Steps.click(walk, home, R.id.etSearch);
        assertOpens(GoodsSerchAllActivity.class, null, null);

        signIn();
        View badge = home.findViewById(R.id.tv_shopping_cart_count);
        // The badge appears once the signed-in user's cart reply arrives; "1" is that user's cart
        // in the reset data.
        assertTrue(Steps.until(walk, () -> badge.getVisibility() == View.VISIBLE, Duration.ofSeconds(5)));
        assertEquals("1", ShellSteps.text(home, R.id.tv_shopping_cart_count));
    }

    // A verified resident's service tiles open their screens.
    @Test
    public void serviceTilesOpenTheirScreens() throws Exception {
        signIn();
        View service = openTab(R.id.id_tab_friend_ll, HomeServiceFragment.class);
        AdapterView<?> tiles = service.findViewById(R.id.my_gridview);
        // A signed-in resident gets 12 tiles; the 10 listed below each open their own screen.
        assertSoon(walk, 12, () -> tiles.getCount());
        assertEquals(4, ((ChildViewPager) service.findViewById(R.id.viewPager_menu)).getAdapter().getCount());
        Object[][] cases = {
            {"社区公告", CommtyActivity.class}, {"活动报名", ActivityApplyListActivity.class},
            {"在线缴费", JARWuYeActivity.class}, {"报修投诉", RepairComplaintActivity.class},
            {"社区巴士", ShequBusActivity2.class}, {"篮球场", BassketballActivity.class},
            {"收费标准", WuYeBiaoZhunActivity.class}, {"手机开门", MipcaActivityCapture.class},
            {"我要装修", ZhuangxiuActivity.class}, {"家政服务", HuiLifeActivity.class},
        };
        for (Object[] c : cases) {
            tapRow(walk, tiles, (String) c[0]);
            assertOpens((Class<?>) c[1], null, null);
        }
    }

    // The gate: signed out, a resident's tile asks for login (renovation and category tiles don't); unverified, for verification.
    @Test
    public void serviceTilesAskForLoginThenVerification() throws Exception {
        View service = openTab(R.id.id_tab_friend_ll, HomeServiceFragment.class);
        AdapterView<?> tiles = service.findViewById(R.id.my_gridview);
        // Signed out, a resident's tile opens login, while the renovation tile and the car-wash
        // category tile open directly, the latter with goodsTypeId 112.
        tapRow(walk, tiles, "在线缴费");
        assertOpens(LoginActivity.class, null, null);
        tapRow(walk, tiles, "我要装修");
        assertOpens(ZhuangxiuActivity.class, null, null);
        tapRow(walk, tiles, "我要洗车");
        assertOpens(HuiLifeActivity.class, "goodsTypeId", "112");

        // Setting customerType to "0" on user 10001 before signing in changes the same tile's
        // answer from login to verification.
        Backend.start().find("users", "userId", "10001").put("customerType", "0");
        signIn();
        tapRow(walk, tiles, "在线缴费");
        assertOpens(RenZhengActivity.class, null, null);
    }

    /** Whether the sign-up tile shows its new-activity dot. */
    private int signUpDot(AdapterView<?> tiles) {
        // Each tile is built fresh from the adapter, so the dot reflects the adapter's current
        // data even before the grid redraws.
        for (int i = 0; i < tiles.getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if (texts(tile).contains("活动报名")) {
                // Returns a visibility constant, which the test compares with VISIBLE or GONE.
                return tile.findViewById(R.id.v_new_hint).getVisibility();
            }
        }
        throw new AssertionError("no sign-up tile");
    }

    // The dot shows while the newest activity is later than the stored read time; reading the list clears it.
    @Test
    public void newActivityDotClearsOnceTheListIsRead() throws Exception {
        signIn();
        View service = openTab(R.id.id_tab_friend_ll, HomeServiceFragment.class);
        AdapterView<?> tiles = service.findViewById(R.id.my_gridview);
        assertSoon(walk, View.VISIBLE, () -> signUpDot(tiles));
        tapRow(walk, tiles, "活动报名");
        // The list screen gets 2 s through follow to load and record the read time before the test
        // goes back.
        walk.follow(home, Duration.ofSeconds(2));
        Steps.backTo(walk, home);
        assertSoon(walk, View.GONE, () -> signUpDot(tiles));

        // A newer activity brings the dot back.
        Backend.start().list("activities").getJSONObject(0).put("activityCreateTime", Backend.time("now+1h"));
        // Returning to home again reloads the tiles, which now see an activity one hour later than
        // the stored read time.
        Steps.backTo(walk, home);
        assertSoon(walk, View.VISIBLE, () -> signUpDot(tiles));
    }

    // The group tab lists the companies; each opens its site, and its app when it has one.
    @Test
    public void groupTabListsCompaniesAndOpensTheirSites() throws Exception {
        View group = openTab(R.id.id_tab_contacts_ll, HomeCiticHuiFragment.class);
        AdapterView<?> list = group.findViewById(R.id.citic_hui_lsit);
        // Four companies once the list loads; the pager shows 4 pages.
        assertSoon(walk, 4, () -> rows(list).size());
        assertEquals(4, ((ChildViewPager) group.findViewById(R.id.viewPager_menu)).getAdapter().getCount());

        // Row 1 is built fresh by the adapter. Its app and site buttons each queue an intent that
        // next takes in order.
        View bank = list.getAdapter().getView(1, null, list);
        assertTrue(texts(bank).contains("集团银行：个人金融、信用卡与社区金融服务"));
        bank.findViewById(R.id.garretor_down_btn).performClick();
        assertEquals("http://127.0.0.1:18081/company/bank-app.html", next().getDataString());
        bank.findViewById(R.id.garretor_access_btn).performClick();
        Intent site = next();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:18081/company/bank.html", site.getDataString());
        // No app: no app button.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.garretor_down_btn).getVisibility());

        // The tab's two shortcut buttons open their screens.
        Steps.click(walk, home, R.id.ll_huodongbobao);
        assertOpens(HuoDongBoBaoActivity.class, null, null);
        Steps.click(walk, home, R.id.ll_loupandongtai);
        assertOpens(LouPanDongTaiActivity.class, null, null);
    }

    // Pulling the group tab reloads the companies.
    @Test
    public void pullToRefreshReloadsTheCompanies() throws Exception {
        View group = openTab(R.id.id_tab_contacts_ll, HomeCiticHuiFragment.class);
        assertSoon(walk, 4, () -> rows(group.findViewById(R.id.citic_hui_lsit)).size());
        // A fifth company added to the live list only shows after the pull reloads it.
        Backend.start().list("groupCompanies").add(new JSONObject().fluentPut("ico", "garretor_xt").fluentPut("appUrl", "")
                .fluentPut("website", "http://127.0.0.1:18081/company/trust.html").fluentPut("content", "集团信托：财富管理"));
        PtrFrameLayout pull = group.findViewById(R.id.load_more_list_view_ptr_frame);
        pull(pull);
        assertSoon(walk, 5, () -> rows(group.findViewById(R.id.citic_hui_lsit)).size());
        List<String> rows = rows(group.findViewById(R.id.citic_hui_lsit));
        // The new company lands at index 4, after the four from the reset data.
        assertTrue(rows.get(4), rows.get(4).contains("集团信托：财富管理"));
    }
}
