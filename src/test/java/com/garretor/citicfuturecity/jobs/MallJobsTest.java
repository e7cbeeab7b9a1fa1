/*
 * Robolectric tests of the mall, reached from home: category lists with sub-category filters,
 * flash sale, self-run and group-buy lists, and goods and merchant search with history. They also
 * cover goods and merchant details, reviews, and joining a group buy. Each test resets the
 * backend, takes a new AppWalk and opens home. A screen that is checked further is reached with a
 * tap and follow; a screen that is only started is checked through the intent nextStarted returns.
 * Rows are compared as their visible texts joined by " | " through MallSteps.row and rows, and
 * countdowns are matched with regexes because their seconds move while the test runs.
 */
package com.garretor.citicfuturecity.jobs;

import static com.garretor.citicfuturecity.jobs.MallSteps.nextStarted;
import static com.garretor.citicfuturecity.jobs.MallSteps.row;
import static com.garretor.citicfuturecity.jobs.MallSteps.rows;
import static com.garretor.citicfuturecity.jobs.MallSteps.screen;
import static com.garretor.citicfuturecity.jobs.MallSteps.scrollToEnd;
import static com.garretor.citicfuturecity.jobs.MallSteps.tapRow;
import static com.garretor.citicfuturecity.jobs.MallSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.AllPingjiaActivity;
import com.garretor.citicfuturecity.activitys.GoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.GoodsSerchActivity;
import com.garretor.citicfuturecity.activitys.GoodsSerchAllActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyDetailsActivity;
import com.garretor.citicfuturecity.activitys.HuiLifeActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.MerchantDetailsActivity;
import com.garretor.citicfuturecity.activitys.SecondGoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.ShoppingCartActivity;
import com.garretor.citicfuturecity.activitys.XianShiActivity;
import com.garretor.citicfuturecity.activitys.ZhongXingActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The mall's jobs, each from home as a user taps through, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    private AppWalk walk;
    /**
     * Opened once per test in start and used by every test as the starting screen.
     */
    private Activity home;

    @Before
    public void start() throws Exception {
        // Reset before home opens, so home loads the seeded data and not an earlier test's
        // changes.
        Backend.start().reset();
        walk = new AppWalk();
        home = Steps.home(walk);
    }

    private Activity follow(Activity from) {
        return walk.follow(from, Duration.ofSeconds(1));
    }

    /** From home, a life category's tile, then a goods row of it. */
    private Activity categoryGoods(int tile, int row) {
        // Tile is a position in home's category grid; 0 is the category used by the tests below.
        tapRow(walk, home.findViewById(R.id.my_gridview), tile);
        Activity list = follow(home);
        // row + 1 because position 0 of this list is not a goods row; the checks below count goods
        // rows from 1, so callers pass 0 for the first goods.
        tapRow(walk, list.findViewById(R.id.load_more_list_view), row + 1);
        return follow(list);
    }

    @Test
    public void lifeCategoryGoodsFilteredBySubCategory() {
        tapRow(walk, home.findViewById(R.id.my_gridview), 0);
        Activity hui = follow(home);
        assertEquals(HuiLifeActivity.class, hui.getClass());
        GridView types = hui.findViewById(R.id.gv_type);
        // texts joins the type grid's visible labels in order.
        assertEquals("全部 | 水果 | 蔬菜 | 肉禽蛋品", texts(types));
        ListView list = hui.findViewById(R.id.load_more_list_view);
        assertEquals(4, rows(list).size());
        // The countdown's seconds and the last digit of its minutes change as the test runs, so
        // they are matched with \d.
        assertTrue(row(list, 3), row(list, 3).matches("智利车厘子 1kg \\| 59.00元 \\| 99.00元 \\| 离结束: \\| 0天01:5\\d:\\d\\d \\| 鲜果时光水果店"));
        // Row 4's sale has not started yet, so it shows the time until the start instead of the
        // time until the end.
        assertTrue(row(list, 4), row(list, 4).matches("泰国金枕榴莲 \\| .* \\| 离开抢: \\| 0天01:5\\d:\\d\\d \\| 鲜果时光水果店"));

        // Each type tap refilters the same list view in place; child 2 is the third type.
        types.getChildAt(2).performClick();
        walk.settle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("时令蔬菜套餐 | 19.80元 | 25.00元 | 鲜果时光水果店"), rows(list));

        types.getChildAt(3).performClick();
        walk.settle(Duration.ofSeconds(1));
        // A type with no goods shows a toast and leaves the list empty instead of keeping the old
        // rows.
        assertEquals("该分类下无商品，请重新选择", Steps.toast());
        assertEquals(0, rows(list).size());

        // Child 1's three goods start with goods 20001, which the row tap below opens.
        types.getChildAt(1).performClick();
        walk.settle(Duration.ofSeconds(1));
        assertEquals(3, rows(list).size());
        tapRow(walk, list, 1);
        Activity details = follow(hui);
        assertEquals(GoodsDetailsActivity.class, details.getClass());
        assertEquals("20001", details.getIntent().getStringExtra("goodsId"));

        // These two taps only start screens; nextStarted reads each intent without following it.
        hui.findViewById(R.id.etSearch).performClick();
        assertEquals(GoodsSerchAllActivity.class.getName(), nextStarted().getComponent().getClassName());
        hui.findViewById(R.id.right_btn_one).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void flashSaleSelfRunAndGroupBuyLists() {
        Steps.login(walk, home);
        Steps.click(walk, home, R.id.xianshiBtn);
        Activity flash = follow(home);
        assertEquals(XianShiActivity.class, flash.getClass());
        ListView list = flash.findViewById(R.id.load_more_list_view);
        assertEquals(2, rows(list).size());
        assertTrue(row(list, 1), row(list, 1).matches("智利车厘子 1kg \\| 59.00元 \\| 99.00元 \\| 离结束: \\| 0天01:5\\d:\\d\\d \\| 鲜果时光水果店"));
        assertTrue(row(list, 2), row(list, 2).matches("泰国金枕榴莲 \\| 89.00元 \\| 139.00元 \\| 离开抢: \\| 0天01:5\\d:\\d\\d \\| 鲜果时光水果店"));
        // The cart badge must equal the user's cart entries in the backend, whatever count the
        // seed holds.
        assertEquals(String.valueOf(MallSteps.backend().filter("cart", "userId", "10001").size()), texts(flash.findViewById(R.id.tv_shopping_cart_count)));
        tapRow(walk, list, 1);
        assertEquals("20003", follow(flash).getIntent().getStringExtra("goodsId"));

        // home stays under the opened screens, so its buttons can still be clicked to open the
        // next list.
        Steps.click(walk, home, R.id.ziyinBtn);
        Activity selfRun = follow(home);
        assertEquals(ZhongXingActivity.class, selfRun.getClass());
        assertEquals(Arrays.asList(
                "中信精选东北大米 5kg | 49.90元 | 59.90元 | 中信自营商城",
                "每日坚果礼盒 | 128.00元 | 168.00元 | 中信自营商城",
                "婴儿纸尿裤 L码 | 99.00元 | 129.00元 | 中信自营商城",
                "益智积木 200粒 | 79.00元 | 99.00元 | 中信自营商城"), rows(selfRun.findViewById(R.id.load_more_list_view)));

        Steps.click(walk, home, R.id.tuangouBtn);
        Activity group = follow(home);
        assertEquals(GroupBuyActivity.class, group.getClass());
        ListView groups = group.findViewById(R.id.load_more_list_view);
        assertEquals(2, rows(groups).size());
        // Each group row shows two tiers, price and minimum count, then the count joined; the end
        // countdown sits at 2 days and 23:5x.
        assertTrue(row(groups, 1), row(groups, 1).matches(
                "五常有机大米 10kg \\| 团购价：89.00元 \\| 起团量：10 \\| 团购价：79.00元 \\| 起团量：50 \\| 已团量：\\d+ \\| 离结束: \\| 2天23:5\\d:\\d\\d"));
        assertTrue(row(groups, 2), row(groups, 2).contains("阳澄湖大闸蟹礼券 | 团购价：198.00元 | 起团量：5 | 团购价：168.00元 | 起团量：20 | 已团量：0 | 离开抢:"));
        tapRow(walk, groups, 1);
        Activity details = follow(group);
        assertEquals(GroupBuyDetailsActivity.class, details.getClass());
        assertEquals("30001", details.getIntent().getStringExtra("goodsId"));
        group.findViewById(R.id.right_btn_one).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchGoodsAndMerchantsWithHistory() {
        Steps.click(walk, home, R.id.etSearch);
        Activity goods = follow(home);
        assertEquals(GoodsSerchAllActivity.class, goods.getClass());
        ListView list = goods.findViewById(R.id.load_more_list_view);
        assertEquals(10, rows(list).size());
        // Scrolling the list to its end loads the second page: 10 rows, then 16.
        scrollToEnd(walk, list);
        assertEquals(16, rows(list).size());
        Steps.type(goods, R.id.etSearch, "大米");
        Steps.click(walk, goods, R.id.btnSearch);
        assertEquals(2, rows(list).size());
        assertEquals("中信精选东北大米 5kg | 49.90元 | 59.90元 | 中信自营商城", row(list, 1));
        assertTrue(row(list, 2), row(list, 2).startsWith("五常有机大米 10kg | 团购价：89.00元 | 起团量：10 | 团购价：79.00元 | 起团量：50"));
        AutoCompleteTextView box = goods.findViewById(R.id.etSearch);
        box.performClick();
        // The search just run is first in the box's history suggestions.
        assertEquals("大米", box.getAdapter().getItem(0));
        tapRow(walk, list, 2);
        Intent open = nextStarted();
        assertEquals(GroupBuyDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("30001", open.getStringExtra("goodsId"));

        ((Spinner) goods.findViewById(R.id.spinner3)).setSelection(1, false);
        Activity merchants = follow(goods);
        assertEquals(GoodsSerchActivity.class, merchants.getClass());
        assertTrue(goods.isFinishing());
        Steps.type(merchants, R.id.etSearch, "鲜果");
        Steps.click(walk, merchants, R.id.btnSearch);
        ListView shops = merchants.findViewById(R.id.load_more_list_view);
        assertEquals(1, rows(shops).size());
        assertTrue(row(shops, 1), row(shops, 1).matches("鲜果时光水果店 \\| 到店/上门 \\| 2评价 \\| 红富士苹果 5斤装 .* \\| 时令蔬菜套餐 .* \\| 更多3件商品"));
        // The footer under the first shop's row expands that shop's goods list to all 5 of its
        // goods.
        shops.getChildAt(1).findViewById(R.id.hui_footview_ll).performClick();
        walk.settle(Duration.ofSeconds(1));
        assertEquals(5, ((ListView) shops.getChildAt(1).findViewById(R.id.list_item)).getAdapter().getCount());
        AutoCompleteTextView shopBox = merchants.findViewById(R.id.etSearch);
        shopBox.performClick();
        assertEquals("鲜果", shopBox.getAdapter().getItem(0));
        tapRow(walk, shops, 1);
        open = nextStarted();
        assertEquals(MerchantDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("merchantId"));
    }

    @Test
    public void goodsDetailsWithTheMerchantsOtherGoods() {
        Activity details = categoryGoods(0, 0);
        assertEquals(GoodsDetailsActivity.class, details.getClass());
        String shown = screen(details);
        assertTrue(shown, shown.contains("红富士苹果 5斤装 | 山东烟台红富士，脆甜多汁。 | 29.90元 | 39.90元 | 送货上门"));
        assertEquals("4.5", texts(details.findViewById(R.id.goods_commentaug_tv)));
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.goods_comment_ratingbar)).getRating(), 0f);
        assertEquals("2", texts(details.findViewById(R.id.goods_commentnum_tv)));
        assertTrue(shown, shown.contains("鲜果时光水果店 | 进入店铺 | 天府大道中信广场1栋101 | 02888880001(点击可直接拨打)"));
        ViewPager pictures = details.findViewById(R.id.viewPager_menu);
        // The picture pager's count is read now and again after scrolling, and must be the same
        // both times.
        assertEquals(2 + 2, pictures.getAdapter().getCount());
        ListView others = details.findViewById(R.id.recommend_goods_lsit);
        assertEquals(2, rows(others).size());
        // Scrolling the detail's ScrollView to its end loads more of the merchant's other goods: 2
        // rows, then 4.
        scrollToEnd(walk, (ScrollView) details.findViewById(R.id.goods_details_sv));
        assertEquals(4, rows(others).size());
        assertTrue(row(others, 4), row(others, 4).startsWith("阳澄湖大闸蟹礼券 | 团购价：198.00元"));
        assertEquals(2 + 2, pictures.getAdapter().getCount());

        details.findViewById(R.id.goods_merchant_mobile_tv).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02888880001", call.getDataString());
        details.findViewById(R.id.right_btn).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The link ends with a timeStamp that differs from run to run, so only the part before its
        // value is compared.
        assertTrue(text, text.startsWith("山东烟台红富士，脆甜多汁。\n" + Backend.BASE_URL + "goods/fengxiang.xhtml?goodsId=20001&merchantNo=1001&goodsType=1&cellsId=1&timeStamp="));
        details.findViewById(R.id.merchant_detail_info).performClick();
        assertEquals("1001", nextStarted().getStringExtra("merchantId"));
        details.findViewById(R.id.goods_detail_pingjia).performClick();
        Intent reviews = nextStarted();
        assertEquals(AllPingjiaActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("20001", reviews.getStringExtra("goodsNo"));

        Steps.click(walk, details, R.id.goods_detail_info);
        Activity description = follow(details);
        assertEquals(SecondGoodsDetailsActivity.class, description.getClass());
        JSONObject apple = MallSteps.goods("20001");
        String page = screen(description);
        // The validity dates are taken from the backend's goods record, so the check holds
        // whatever dates it seeds.
        assertTrue(page, page.contains("山东烟台红富士，脆甜多汁。 | 价格： | 29.90元 | 有效期：" + apple.getString("validDate") + "到" + apple.getString("invalidDate")
                + " | 温馨提示：图片仅供参考，以实物为准。 | 加入购物车 | 立即购买"));
    }

    @Test
    public void merchantDetails() {
        JSONObject review = new JSONObject();
        review.put("goodsId", "20002");
        review.put("merchantUserId", "1001");
        review.put("commentUserName", "周女士");
        review.put("commentType", "2");
        review.put("commentTime", Backend.time("now-20d"));
        review.put("commentContent", "菜叶有点蔫。");
        // Added before any screen loads, so the merchant's review total becomes 3 while its review
        // list below shows 2.
        MallSteps.backend().list("comments").add(review);
        Activity details = categoryGoods(0, 0);
        Steps.click(walk, details, R.id.merchant_detail_info);
        Activity shop = follow(details);
        assertEquals(MerchantDetailsActivity.class, shop.getClass());
        String shown = screen(shop);
        assertTrue(shown, shown.contains("鲜果时光水果店 | 3.7分 | 营业时间：08:00-22:00 | 电话： | 02888880001(点击可直接拨打) | 地址： | 天府大道中信广场1栋101 | 商户评价 | 所有评价(3)"));
        // The bar and the text score are checked apart: 3.5 on the bar, 3.7 in the text.
        assertEquals(3.5f, ((RatingBar) shop.findViewById(R.id.room_ratingbar)).getRating(), 0f);
        ListView reviews = shop.findViewById(R.id.merchant_comment_lv);
        assertEquals(2, reviews.getAdapter().getCount());
        assertTrue(row(reviews, 0), row(reviews, 0).matches("李女士 \\| .* \\| 苹果很甜，送货也快。"));
        ListView goods = shop.findViewById(R.id.goods_lv);
        assertEquals(3, rows(goods).size());
        // Scrolling the shop's root ScrollView to its end loads more of its goods: 3, then 5.
        scrollToEnd(walk, (ScrollView) shop.findViewById(R.id.bsc_root));
        assertEquals(5, rows(goods).size());

        shop.findViewById(R.id.merchant_call_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要拨打电话吗?"));
        // A call needs confirming: nothing starts until the dialog's positive button is tapped.
        assertEquals(null, nextStarted());
        confirm.findViewById(R.id.dialog_positive_btn).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02888880001", call.getDataString());
        shop.findViewById(R.id.right_btn).performClick();
        String text = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("鲜果时光水果店\n" + Backend.BASE_URL + "merchantManager/details.xhtml?merchantNo=1001&timeStamp="));

        Steps.click(walk, shop, R.id.merchant_goal);
        Activity all = follow(shop);
        assertEquals(AllPingjiaActivity.class, all.getClass());
        assertEquals("鲜果时光水果店", texts(all.findViewById(R.id.title_txt)));
        assertEquals(3, rows(all.findViewById(R.id.pingjia_listview)).size());
    }

    @Test
    public void allReviewsOfAGoodsPagedWithTheAverage() {
        // Eight extra reviews of goods 20001, dated 10 to 17 days back, each with a unique
        // commentNo.
        for (int i = 0; i < 8; i++) {
            JSONObject review = new JSONObject();
            review.put("commentNo", "t" + i);
            review.put("goodsId", "20001");
            review.put("merchantUserId", "1001");
            review.put("commentUserName", "用户" + i);
            review.put("commentType", "3");
            review.put("commentTime", Backend.time("now-" + (10 + i) + "d"));
            review.put("commentContent", "第" + i + "条评价");
            MallSteps.backend().list("comments").add(review);
        }
        Activity details = categoryGoods(0, 0);
        Steps.click(walk, details, R.id.goods_detail_pingjia);
        Activity all = follow(details);
        assertEquals(AllPingjiaActivity.class, all.getClass());
        assertEquals("红富士苹果 5斤装", texts(all.findViewById(R.id.title_txt)));
        ListView list = all.findViewById(R.id.pingjia_listview);
        // The first page shows 8 rows; after scrolling there are 10 and the user count follows the
        // rows loaded, 8 then 10.
        assertEquals(8, rows(list).size());
        assertEquals("3.3", texts(all.findViewById(R.id.myscore)));
        assertEquals("8", texts(all.findViewById(R.id.myuser)));
        scrollToEnd(walk, list);
        assertEquals(10, rows(list).size());
        assertEquals("10", texts(all.findViewById(R.id.myuser)));
        // Row 10 is the last row after the second page, which holds the oldest added review.
        assertTrue(row(list, 10), row(list, 10).matches("用户7 \\| .* \\| 第7条评价"));
    }

    @Test
    public void groupBuyDetailsAndJoin() {
        Steps.click(walk, home, R.id.tuangouBtn);
        Activity list = follow(home);
        tapRow(walk, list.findViewById(R.id.load_more_list_view), 1);
        Activity details = follow(list);
        assertEquals(GroupBuyDetailsActivity.class, details.getClass());
        JSONObject rice = MallSteps.goods("30001");
        String shown = screen(details);
        // substring(0, 10) keeps only the date part of the group start and end times, which is
        // what the screen shows.
        assertTrue(shown, shown.contains("五常有机大米 10kg | 黑龙江五常产地直供，团购价更优惠。 | 团购价： | 89.00 | 元 | 市场价 : 129.00元 | 团购时间 : "
                + rice.getString("groupValidDate").substring(0, 10) + "~" + rice.getString("groupInvalidDate").substring(0, 10)));
        // (?s) lets .* cross line breaks in the screen text; the joined count is matched with \d+
        // because the seed decides it.
        assertTrue(shown, shown.matches("(?s).*已团量: \\d+ / 起团量: 10 \\| 离结束: \\| 2天23:5\\d:\\d\\d \\|.*"));
        ListView tiers = details.findViewById(R.id.groupbuyVosLv);
        assertEquals("起团量： | 10 | 团购价： | 89.00元", row(tiers, 0));
        assertEquals("起团量： | 50 | 团购价： | 79.00元", row(tiers, 1));

        Steps.click(walk, details, R.id.goods_buy_btn);
        // Buying without logging in leads to the login screen rather than an order.
        assertEquals(LoginActivity.class, follow(details).getClass());
    }
}
