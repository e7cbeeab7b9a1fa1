/*
 * Robolectric tests that check the mall screens by walking the app with AppWalk. Before each test
 * the backend data is reset, and a test changes its seeded goods through MallSteps.goods and
 * backend() and then reads what the screens show. A screen is reached in one of two ways: clicking
 * from home and following the activity it starts, or sending an intent built by details. MallSteps
 * turns rows and screens into joined text, and nextStarted removes queued intents so a test can
 * see where a button leads without opening it. The countdowns read real time, so these tests sleep
 * and compare parsed seconds within a tolerance instead of matching exact text.
 */
package com.garretor.citicfuturecity.jobs;

import static com.garretor.citicfuturecity.jobs.MallSteps.comeBack;
import static com.garretor.citicfuturecity.jobs.MallSteps.goods;
import static com.garretor.citicfuturecity.jobs.MallSteps.leave;
import static com.garretor.citicfuturecity.jobs.MallSteps.nextStarted;
import static com.garretor.citicfuturecity.jobs.MallSteps.row;
import static com.garretor.citicfuturecity.jobs.MallSteps.rows;
import static com.garretor.citicfuturecity.jobs.MallSteps.scrollToEnd;
import static com.garretor.citicfuturecity.jobs.MallSteps.tapRow;
import static com.garretor.citicfuturecity.jobs.MallSteps.texts;
import static com.garretor.citicfuturecity.jobs.MallSteps.wallClockPasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.GoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyDetailsActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.OrderGoodsActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartAddActivity;
import com.garretor.citicfuturecity.entity.Goods;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The rules the mall's jobs rest on: countdown states and clock, the buy, cart and join gates, paging, search. */
@RunWith(RobolectricTestRunner.class)
public class MallRulesTest {
    /**
     * Matches the first days-and-clock group in joined row text; the day count may have any number
     * of digits, the hours, minutes and seconds exactly two each.
     */
    private static final Pattern COUNTDOWN = Pattern.compile("(\\d+)天(\\d\\d):(\\d\\d):(\\d\\d)");
    private AppWalk walk;
    private Activity home;

    @Before
    public void start() throws Exception {
        // Resetting before every test keeps the goods edits one test makes from reaching the next.
        Backend.start().reset();
        walk = new AppWalk();
        // Every test starts from the home screen, and most clicks below are made from it.
        home = Steps.home(walk);
    }

    private Activity follow(Activity from) {
        return walk.follow(from, Duration.ofSeconds(1));
    }

    /** A screen's callers open it with the goods' id and name. */
    private Activity details(Class<? extends Activity> screen, String goodsId) {
        Intent intent = new Intent(home, screen);
        intent.putExtra("goodsId", goodsId);
        // The name is read from the backend's record for the same id, so the two extras agree with
        // each other.
        intent.putExtra("goodsName", goods(goodsId).getString("productName"));
        Activity details = walk.open(intent);
        // Settles two seconds so that what the screen loads on opening has arrived before the test
        // reads it.
        walk.settle(Duration.ofSeconds(2));
        return details;
    }

    /** The seconds a countdown text ("D天HH:MM:SS") shows. */
    private static long secondsLeft(String shown) {
        Matcher m = COUNTDOWN.matcher(shown);
        // When no countdown is present the test fails with the shown text as its message, so no
        // number is returned.
        assertTrue(shown, m.find());
        // Example: 1天02:59:30 gives ((1*24+2)*60+59)*60+30 = 97170 seconds.
        return ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
    }

    /**
     * Asserts that a countdown shows the time from now to a stand-in date: not less (the server's
     * time has whole seconds), and not more than the few seconds since the screen last ticked.
     */
    private static void assertCountsTo(String date, String shown) throws Exception {
        // Seconds from now to the date, cut toward zero by integer division; the pattern parses
        // the date in the JVM's default time zone.
        long expected = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() - System.currentTimeMillis()) / 1000;
        // late is how far the shown value sits above the expected one. The range -2..10 allows a
        // rounding second either way, plus the seconds the screen may lag. Example: expected 7170
        // and shown 7175 gives late 5, which passes.
        long late = secondsLeft(shown) - expected;
        assertTrue(shown + " for " + expected + "s", -2 <= late && late <= 10);
    }

    private static String countdown(View view, int id) {
        return texts(view.findViewById(id));
    }

    private static void assertToastOn(View button, String toast) {
        // Clearing earlier toasts first means the toast compared is the one this click raised.
        ShadowToast.reset();
        button.performClick();
        assertEquals(toast, Steps.toast());
        // A gate that shows a toast must also start nothing, so the queue of started activities
        // has to be empty.
        assertNull(nextStarted());
    }

    @Test
    public void countdownShowsTimeToStartTimeToEndOrNothing() throws Exception {
        // Moves the start of 20004 to 27 hours ahead, which its row should show as 1 day and
        // 02:5x.
        goods("20004").put("validDate", Backend.time("now+27h"));
        // A clone of 20003 with a new number and name, and a window that ended an hour ago. It is
        // added to the goods so the list has a third, ended row.
        JSONObject ended = (JSONObject) goods("20003").clone();
        ended.put("productNo", "20099");
        ended.put("productName", "已结束的抢购");
        ended.put("validDate", Backend.time("now-2d"));
        ended.put("invalidDate", Backend.time("now-1h"));
        MallSteps.backend().list("goods").add(ended);

        Steps.click(walk, home, R.id.xianshiBtn);
        ListView list = follow(home).findViewById(R.id.load_more_list_view);
        // The prefix check pins the label and the hour, and assertCountsTo then checks the exact
        // seconds.
        assertTrue(row(list, 1), row(list, 1).contains("| 离结束: | 0天01:5"));
        assertCountsTo(goods("20003").getString("invalidDate"), row(list, 1));
        assertTrue(row(list, 2), row(list, 2).contains("| 离开抢: | 1天02:5"));
        assertCountsTo(goods("20004").getString("validDate"), row(list, 2));
        // The ended goods shows no countdown label or time, only its name, the two prices and the
        // shop.
        assertEquals("已结束的抢购 | 59.00元 | 99.00元 | 鲜果时光水果店", row(list, 3));
    }

    @Test
    public void countdownsCountOnAfterTheScreenWasAway() {
        goods("20007").put("productTag", "2");
        // An end three hours ahead keeps this countdown well above zero for the whole test.
        goods("20007").put("invalidDate", Backend.time("now+3h"));
        Steps.click(walk, home, R.id.tuangouBtn);
        Activity groupBuys = follow(home);
        ListView groupBuyList = groupBuys.findViewById(R.id.load_more_list_view);
        tapRow(walk, groupBuyList, 1);
        Activity groupBuy = follow(groupBuys);
        Steps.click(walk, home, R.id.ziyinBtn);
        Activity selfRun = follow(home);
        Steps.click(walk, home, R.id.xianshiBtn);
        Activity flash = follow(home);
        tapRow(walk, home.findViewById(R.id.my_gridview), 0);
        Activity category = follow(home);
        Activity cherries = details(GoodsDetailsActivity.class, "20003");
        // Each supplier looks its view up again each time it is called, so the same spot is read
        // before leaving and after coming back. The getChildAt indexes count visible children.
        List<Supplier<String>> countdowns = Arrays.asList(
                () -> countdown(groupBuyList.getChildAt(1), R.id.groupbuy_daojishi),
                () -> countdown(groupBuy.getWindow().getDecorView(), R.id.goods_sales_volume_tv),
                () -> countdown(((ListView) selfRun.findViewById(R.id.load_more_list_view)).getChildAt(1), R.id.hui_daojishi),
                () -> countdown(((ListView) flash.findViewById(R.id.load_more_list_view)).getChildAt(1), R.id.hui_daojishi),
                () -> countdown(((ListView) category.findViewById(R.id.load_more_list_view)).getChildAt(3), R.id.hui_daojishi),
                () -> countdown(cherries.getWindow().getDecorView(), R.id.goods_sales_volume_tv));
        List<Activity> screens = Arrays.asList(groupBuys, groupBuy, selfRun, flash, category, cherries);
        long[] before = new long[screens.size()];
        // Each countdown is read before its screen is left, so every screen is stopped for the
        // whole sleep.
        for (int i = 0; i < screens.size(); i++) {
            before[i] = secondsLeft(countdowns.get(i).get());
            leave(screens.get(i));
        }
        // Four seconds of real time pass; the check below asks for at least three of them to show,
        // which leaves one for a tick that has not run yet.
        wallClockPasses(Duration.ofSeconds(4));
        for (int i = 0; i < screens.size(); i++) {
            comeBack(walk, screens.get(i));
            String after = countdowns.get(i).get();
            // Example: a countdown that read 10800 before must read 10797 or less after coming
            // back. One that froze while stopped fails, and the message names the screen's class.
            assertTrue(screens.get(i).getClass().getSimpleName() + ": " + before[i] + "s, then " + after, secondsLeft(after) <= before[i] - 3);
        }
    }

    @Test
    public void merchantGoodsCountdownCountsOnWhileOpen() {
        Activity apple = details(GoodsDetailsActivity.class, "20001");
        Steps.click(walk, apple, R.id.merchant_detail_info);
        ListView goodsList = follow(apple).findViewById(R.id.goods_lv);
        // Row 3 of the shop's goods list must be the cherries, the goods whose countdown is
        // running.
        assertTrue(row(goodsList, 3), row(goodsList, 3).startsWith("智利车厘子 1kg"));
        long before = secondsLeft(countdown(goodsList.getChildAt(3), R.id.hui_daojishi));
        // Unlike the test above, this screen stays open the whole time; only real time passes, and
        // then a second of settling lets its ticks run.
        wallClockPasses(Duration.ofSeconds(4));
        walk.settle(Duration.ofSeconds(1));
        String after = countdown(goodsList.getChildAt(3), R.id.hui_daojishi);
        assertTrue(before + "s, then " + after, secondsLeft(after) <= before - 3);
    }

    @Test
    public void goodsCartAndBuyWaitForTheStartStockAndLogin() {
        // 20004 has not started yet, as its tip label shows, so its buttons give a toast instead
        // of opening anything.
        Activity durian = details(GoodsDetailsActivity.class, "20004");
        assertEquals("离开抢:", texts(durian.findViewById(R.id.goods_daojishi_tip_tv)));
        assertToastOn(durian.findViewById(R.id.goods_shopping_cart_btn), "限时抢购还未开始");
        assertToastOn(durian.findViewById(R.id.goods_buy_btn), "限时抢购还未开始");
        Steps.click(walk, durian, R.id.goods_detail_info);
        // The detail-info screen has its own buy button, which shows a different message for the
        // same not-started goods.
        assertToastOn(follow(durian).findViewById(R.id.goods_buy_btn), "商品还未开始销售");

        // 20006 has no stock, so both of its buttons show the sold-out toast.
        Activity soldOut = details(GoodsDetailsActivity.class, "20006");
        assertToastOn(soldOut.findViewById(R.id.goods_shopping_cart_btn), "你来晚了一点点,该商品已卖完啦!");
        assertToastOn(soldOut.findViewById(R.id.goods_buy_btn), "你来晚了一点点,该商品已卖完啦!");

        Activity cherries = details(GoodsDetailsActivity.class, "20003");
        assertEquals("离结束:", texts(cherries.findViewById(R.id.goods_daojishi_tip_tv)));
        // While logged out, both buttons of goods that are on sale lead to the login screen.
        cherries.findViewById(R.id.goods_shopping_cart_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        cherries.findViewById(R.id.goods_buy_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After login, the same open screen starts the cart-add and order screens instead, passing
        // the goods and the shop name.
        Steps.login(walk, home);
        cherries.findViewById(R.id.goods_shopping_cart_btn).performClick();
        // nextStarted also removes the intent from the queue, so each click is checked against its
        // own intent.
        Intent add = nextStarted();
        assertEquals(ShoppingCartAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("20003", add.<Goods>getParcelableExtra("goods").productNo);
        assertEquals("鲜果时光水果店", add.getStringExtra("merchantName"));
        cherries.findViewById(R.id.goods_buy_btn).performClick();
        Intent buy = nextStarted();
        assertEquals(OrderGoodsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("GoodsDetailsActivity", buy.getStringExtra("buyType"));
    }

    @Test
    public void groupBuyJoinWaitsForTheStartAndStock() {
        Activity crabs = details(GroupBuyDetailsActivity.class, "30002");
        assertEquals("离开抢:", texts(crabs.findViewById(R.id.goods_daojishi_tip_tv)));
        assertToastOn(crabs.findViewById(R.id.goods_buy_btn), "团购还未开始");

        // Stock is set to zero before the screen opens, then set back to 200 so the same goods
        // passes the stock gate once the user is logged in.
        goods("30001").put("storeNum", 0);
        Activity soldOut = details(GroupBuyDetailsActivity.class, "30001");
        assertToastOn(soldOut.findViewById(R.id.goods_buy_btn), "你来晚了一点点,该商品已卖完啦!");

        goods("30001").put("storeNum", 200);
        Steps.login(walk, home);
        Activity rice = details(GroupBuyDetailsActivity.class, "30001");
        rice.findViewById(R.id.goods_buy_btn).performClick();
        Intent join = nextStarted();
        assertEquals(OrderGoodsActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("GroupBuyDetailsActivity", join.getStringExtra("buyType"));
        assertEquals("30001", join.<Goods>getParcelableExtra("goods").productNo);
    }

    @Test
    public void selfRunListPagesOnWithoutSkippingGoods() {
        List<String> expected = new ArrayList<>();
        // Thirteen clones of 20007, numbered 21001 to 21013, make the list longer than one page.
        for (int i = 1; i <= 13; i++) {
            JSONObject more = (JSONObject) goods("20007").clone();
            more.put("productNo", String.valueOf(21000 + i));
            more.put("productName", "自营好物" + i);
            MallSteps.backend().list("goods").add(more);
        }
        // Expected names are gathered in backend order, keeping merchant 1002 and isGroup 0. The
        // 13 clones plus 4 seeded goods give 17.
        for (Object o : MallSteps.backend().list("goods")) {
            JSONObject g = (JSONObject) o;
            if ("1002".equals(g.getString("merchantNo")) && "0".equals(g.getString("isGroup"))) {
                expected.add(g.getString("productName"));
            }
        }
        assertEquals(17, expected.size());

        Steps.click(walk, home, R.id.ziyinBtn);
        ListView list = follow(home).findViewById(R.id.load_more_list_view);
        // The first load shows ten rows. Two scrolls to the end then bring in the other seven with
        // none skipped or repeated, and the footer text closes the list.
        assertEquals(expected.subList(0, 10), names(list));
        scrollToEnd(walk, list);
        scrollToEnd(walk, list);
        assertEquals(expected, names(list));
        assertTrue(texts(list), texts(list).endsWith("| 没有更多了"));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // Keeps the text before the first " | ", which is the goods name; a row without that
            // separator would throw here.
            names.add(row.substring(0, row.indexOf(" | ")));
        }
        return names;
    }

    @Test
    public void searchSaysWhenNothingIsFoundAndKeepsTheLastThreeWords() {
        Steps.click(walk, home, R.id.etSearch);
        Activity search = follow(home);
        ListView list = search.findViewById(R.id.load_more_list_view);
        // Because the toast is reset before each word, the toast and empty list asserted below
        // come from the last search alone.
        for (String word : new String[] {"苹果", "大米", "苹果", "榴莲", "不存在的东西"}) {
            ShadowToast.reset();
            Steps.type(search, R.id.etSearch, word);
            Steps.click(walk, search, R.id.btnSearch);
        }
        assertEquals("没有搜索到相关数据！", Steps.toast());
        assertEquals(0, rows(list).size());
        AutoCompleteTextView box = search.findViewById(R.id.etSearch);
        // Clicking the box is expected to fill its adapter with the kept words: three of them,
        // newest first, in the order asserted below.
        box.performClick();
        assertEquals(3, box.getAdapter().getCount());
        assertEquals("不存在的东西 榴莲 大米", box.getAdapter().getItem(0) + " " + box.getAdapter().getItem(1) + " " + box.getAdapter().getItem(2));
    }

    @Test
    public void reviewsOfAGoodsWithNoneSayNoMore() {
        // 20002 has no reviews, so the review screen should show a toast and an empty list.
        Activity vegetables = details(GoodsDetailsActivity.class, "20002");
        Steps.click(walk, vegetables, R.id.goods_detail_pingjia);
        Activity reviews = follow(vegetables);
        assertEquals("无更多数据", Steps.toast());
        assertEquals(0, rows(reviews.findViewById(R.id.pingjia_listview)).size());
    }
}
