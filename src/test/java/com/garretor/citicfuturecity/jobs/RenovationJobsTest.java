/*
 * Walks the renovation hub reached from home and the screens it leads to, checking both what they
 * show and what the Backend records afterwards. A test first seeds or changes Backend data, then
 * opens the hub with hub(true) to start logged in or hub(false) to start logged out. It taps tiles
 * by the inherited constants and follows the started activity with next. Replies arrive
 * asynchronously, so assertions on loaded content are wrapped in eventually. Paging is driven by
 * scrolling to the end, and results between screens are passed back with answer.
 */
package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.DecorationCommentActivity;
import com.garretor.citicfuturecity.activitys.DecorationProgressDetailActivity;
import com.garretor.citicfuturecity.activitys.DesignDetailsActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.RenZhengActivity;
import com.garretor.citicfuturecity.activitys.RenovationBaoXiuTouShuActivity;
import com.garretor.citicfuturecity.activitys.RenovationDesignActivity;
import com.garretor.citicfuturecity.activitys.RenovationDesignCommentActivity;
import com.garretor.citicfuturecity.activitys.RenovationDetailsActivity;
import com.garretor.citicfuturecity.activitys.RenovationFanLiActivity;
import com.garretor.citicfuturecity.activitys.RenovationJinZhanActivity;
import com.garretor.citicfuturecity.activitys.RenovationProcessActivity;
import com.garretor.citicfuturecity.activitys.RenovationStandardActivity;
import com.garretor.citicfuturecity.activitys.RenovationStardardDetailsActivity;
import com.garretor.citicfuturecity.entity.Comment;
import com.garretor.citicfuturecity.entity.DecorationProgress;
import com.garretor.citicfuturecity.entity.RenovationStardard;
import com.garretor.citicfuturecity.fragment.HardDecorationFragment;
import com.garretor.citicfuturecity.fragment.SoftDecorationFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import start.Steps;

/** The renovation jobs from home's 我要装修 tile, against the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RenovationJobsTest extends RenovationWalk {
    // The hub opens logged out; its companies come from the server; a company and the process are web pages
    @Test
    public void hubListsCompaniesAndOpensCompanyAndProcessPages() {
        // Logged out is enough here, because the company and process pages are not gated.
        Activity hub = hub(false);
        GridView companies = hub.findViewById(R.id.company_gridview);
        // The company names arrive after the hub opens, hence eventually; their order is the order
        // the Backend holds them in.
        eventually(() -> assertEquals(List.of("中信装饰", "未来家居", "安居设计"), texts(companies, R.id.text1)));
        assertEquals(3, companies.getNumColumns());

        // Position 1 is the second company, so its page is titled 未来家居 and loads with cId=c2.
        tap(companies, 1);
        Activity company = next(RenovationDetailsActivity.class);
        assertEquals("未来家居", title(company));
        assertEquals(Backend.BASE_URL + "company/detail.html?cId=c2",
                shadowOf((WebView) company.findViewById(R.id.webView)).getLastLoadedUrl());

        tap(hub.findViewById(R.id.type_gridview), PROCESS);
        Activity process = next(RenovationProcessActivity.class);
        assertEquals(Backend.BASE_URL + "renovation/process.html?cellsId=1",
                shadowOf((WebView) process.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // The gates of progress, repairs and rebates: logged out → login; logged in unverified → verification
    @Test
    public void gatedTilesAskForLoginThenVerification() {
        // With customerType set to "0", the seeded user stays unverified after logging in, so the
        // second loop reaches RenZhengActivity instead of the screens.
        user().put("customerType", "0");
        Activity hub = hub(false);
        GridView tiles = hub.findViewById(R.id.type_gridview);
        // Logged out, each gated tile starts LoginActivity instead of its own screen. The started
        // intent is checked right after each tap, so every tile is checked separately.
        for (int tile : new int[] {PROGRESS, REPAIRS, REBATES}) {
            tap(tiles, tile);
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        // Completing this login also counts for the hub, so the next loop meets the verification
        // gate instead.
        tap(tiles, PROGRESS);
        logIn(next(LoginActivity.class));
        for (int tile : new int[] {PROGRESS, REPAIRS, REBATES}) {
            tap(tiles, tile);
            assertEquals(RenZhengActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    // Design cases paged → a case's details → its score and comments, paged → a comment posted after logging in there
    @Test
    public void designCaseCommentPostedAfterLoggingInFromTheCommentScreen() {
        // Eight copies of d04 (d05 to d12) make twelve designs, so the list pages as 10 rows, then
        // 12.
        for (int i = 5; i <= 12; i++) {
            JSONObject design = (JSONObject) backend.find("designs", "decorationId", "d04").clone();
            design.put("decorationId", String.format("d%02d", i));
            backend.list("designs").add(design);
        }
        // Seven extra comments on d01 raise its count to nine, shown as 查看评价(9). That needs a
        // second page, because the comment screen first shows 8.
        for (int i = 1; i <= 7; i++) {
            backend.list("renovationComments").add(new JSONObject().fluentPut("commentType", "1").fluentPut("targetId", "d01")
                    .fluentPut("userId", "seed-u" + (10 + i)).fluentPut("nickName", "邻居" + i).fluentPut("content", "不错")
                    .fluentPut("score", "4.0").fluentPut("commentTime", "2020-01-0" + i + " 10:00:00"));
        }
        Activity hub = hub(false);
        tap(hub.findViewById(R.id.type_gridview), DESIGN);
        Activity designs = next(RenovationDesignActivity.class);
        ListView list = designs.findViewById(R.id.load_more_list_view);
        eventually(() -> assertEquals(10, rows(list)));
        scrollToEnd(list);
        eventually(() -> assertEquals(12, rows(list)));

        // Position 1 opens d01, the design the comments were added to.
        tap(list, 1);
        Activity details = next(DesignDetailsActivity.class);
        eventually(() -> assertEquals("现代简约·三室两厅", text(details, R.id.designTitleTxt)));
        // Score and comment count come from the detail reply, which already includes the seven
        // added comments.
        assertEquals("4.1", text(details, R.id.myscore));
        assertEquals("查看评价(9)", text(details, R.id.commentBtn));

        Steps.click(walk, details, R.id.commentBtn);
        Activity comments = next(RenovationDesignCommentActivity.class);
        ListView commentList = comments.findViewById(R.id.pingjia_listview);
        eventually(() -> assertEquals(8, rows(commentList)));
        assertEquals("9", text(comments, R.id.myuser));
        // The comment list sits inside a ScrollView, so the next page is fetched by scrolling the
        // page to its bottom rather than the ListView.
        ScrollView page = comments.findViewById(R.id.MyScroll);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        eventually(() -> assertEquals(9, rows(commentList)));

        // commentBtn opens the input area. The first addCommentBtn click, while logged out, opens
        // LoginActivity; the second one, after logIn, posts the comment.
        Steps.click(walk, comments, R.id.commentBtn);
        Steps.type(comments, R.id.pingjia_content, "收纳设计很实用");
        ((RatingBar) comments.findViewById(R.id.ret_score)).setRating(3);
        Steps.click(walk, comments, R.id.addCommentBtn);
        logIn(next(LoginActivity.class));
        Steps.click(walk, comments, R.id.addCommentBtn);

        eventually(() -> assertEquals("发布评论成功", Steps.toast()));
        JSONObject posted = backend.find("renovationComments", "content", "收纳设计很实用");
        assertEquals("10001", posted.getString("userId"));
        assertEquals("d01", posted.getString("targetId"));
        // A three-star rating is stored as the string "3.0".
        assertEquals("3.0", posted.getString("score"));
        // The count rises from 9 to 10, and the average shown is refreshed to 4.0.
        eventually(() -> assertEquals("10", text(comments, R.id.myuser)));
        assertEquals("4.0", text(comments, R.id.myscore));
        // The new comment is at position 1 and the row count stays 8. The list is therefore
        // reloaded from its first page rather than having the new comment appended.
        assertEquals("收纳设计很实用", ((Comment) commentList.getItemAtPosition(1)).content);
        assertEquals(8, rows(commentList));
        // The input area is closed again after a successful post.
        assertFalse(comments.findViewById(R.id.commentBtn).isShown());
    }

    // Progress list → an entry → rated with a comment → back on the list, shown once; calling the manager
    @Test
    public void progressEntryRatedThenListReloadedInPlace() {
        Activity hub = hub(true);
        tap(hub.findViewById(R.id.type_gridview), PROGRESS);
        Activity progress = next(RenovationJinZhanActivity.class);
        ListView list = progress.findViewById(R.id.load_more_list_view);
        // Four progress entries load, the first being 木作与吊顶.
        eventually(() -> assertEquals(4, rows(list)));
        assertEquals("木作与吊顶", text(row(list, 0), R.id.textProject));

        tap(list, 0);
        Activity entry = next(DecorationProgressDetailActivity.class);
        assertEquals("项目经理：张工", text(entry, R.id.textProjectManager));
        // The entry is not rated yet, so its comment button is visible and leads to the rating
        // screen.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.buttonComment).getVisibility());
        Steps.click(walk, entry, R.id.buttonComment);
        Activity rate = next(DecorationCommentActivity.class);
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4);
        Steps.type(rate, R.id.editContent, "吊顶做得很平整");
        Steps.click(walk, rate, R.id.buttonSubmit);
        eventually(() -> assertTrue(rate.isFinishing()));
        assertEquals("发布评论成功", Steps.toast());
        // The entry shows the posted comment block only after the rating screen's result is handed
        // to it.
        answer(rate, entry);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.relativeComment).getVisibility());
        assertEquals("吊顶做得很平整", text(entry, R.id.textCommentContent));
        JSONObject rated = backend.find("decorationProgress", "projectName", "木作与吊顶");
        assertEquals("1", rated.getString("commend"));
        assertEquals("4.0", rated.getString("score"));

        // Backing out of the entry and handing its result to the list makes the list load page 1
        // again.
        Steps.click(walk, entry, R.id.left_btn);
        answer(entry, progress);
        // page 1 comes again, the rated entry first: in place of the rows shown, not after them
        eventually(() -> assertEquals("1", ((DecorationProgress) list.getItemAtPosition(rows(list) - 4)).commend));
        // Four rows, not eight: the reload replaced the rows on screen. That is why rows(list) -
        // 4, the first of the last four, is the rated entry.
        assertEquals(4, rows(list));

        // The first row's call icon starts ACTION_CALL with the project manager's number.
        list.getChildAt(0).findViewById(R.id.imageCall).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    // The progress screen shows the builder's web page instead of its list when the server says it is linked
    @Test
    public void linkedProgressShowsTheWebPage() {
        // Marking the user's renovation order as linked, with a web address, switches the progress
        // screen from its list to that page.
        JSONObject order = backend.db.getJSONObject("renovationTemplate").getJSONObject("order");
        order.put("isLinked", "1");
        order.put("webAddr", Backend.BASE_URL + "builder/progress.html");
        Activity hub = hub(true);
        tap(hub.findViewById(R.id.type_gridview), PROGRESS);
        Activity progress = next(RenovationJinZhanActivity.class);
        WebView web = progress.findViewById(R.id.webView);
        eventually(() -> assertEquals(View.VISIBLE, web.getVisibility()));
        assertEquals(View.GONE, progress.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());
        assertEquals(Backend.BASE_URL + "builder/progress.html", shadowOf(web).getLastLoadedUrl());
    }

    // A user with no renovation order: no progress, no contract nor rebates, and no button to file a repair
    @Test
    public void userWithoutRenovationOrderSeesEmptyMessagesAndNoFileButton() {
        // Clearing the renovation flag on every house template leaves the logged-in user with no
        // renovation order.
        for (Object house : backend.list("houseTemplates")) {
            ((JSONObject) house).put("renovation", false);
        }
        Activity hub = hub(true);
        GridView tiles = hub.findViewById(R.id.type_gridview);
        tap(tiles, PROGRESS);
        Activity progress = next(RenovationJinZhanActivity.class);
        // The message is the list's empty text, which appears once the empty reply arrives.
        eventually(() -> assertEquals("暂无装修进展", emptyText(progress.findViewById(R.id.load_more_list_view))));

        tap(tiles, REBATES);
        Activity rebates = next(RenovationFanLiActivity.class);
        eventually(() -> assertEquals("暂无装修返利", emptyText(rebates.findViewById(R.id.load_more_list_view))));
        // With no rebates, the contract header at the top is hidden too.
        assertEquals(View.GONE, rebates.findViewById(R.id.topLayout).getVisibility());

        tap(tiles, REPAIRS);
        Activity repairs = next(RenovationBaoXiuTouShuActivity.class);
        // action_btn is the file-a-repair button; it becomes hidden once the reply shows there is
        // no order.
        eventually(() -> assertEquals(View.GONE, repairs.findViewById(R.id.action_btn).getVisibility()));
    }

    // Standards in hard and soft tabs, paged, a tab reloaded from its first page → a standard's page and comments → one posted after logging in there
    @Test
    public void standardCommentPostedAfterLoggingInFromItsPage() {
        // Eight copies of st02 (ids st25 to st32) give the hard tab twelve standards, paged as 10,
        // then 12.
        for (int i = 5; i <= 12; i++) {
            JSONObject standard = (JSONObject) backend.find("standards", "standarId", "st02").clone();
            standard.put("standarId", String.format("st%02d", 20 + i));
            backend.list("standards").add(standard);
        }
        Activity hub = hub(false);
        tap(hub.findViewById(R.id.type_gridview), STANDARD);
        Activity standards = next(RenovationStandardActivity.class);
        ListView hard = tabList(standards, HardDecorationFragment.class);
        eventually(() -> assertEquals(10, rows(hard)));
        assertEquals("精装标准A套餐", ((RenovationStardard) hard.getItemAtPosition(1)).standarName);
        scrollToEnd(hard);
        eventually(() -> assertEquals(12, rows(hard)));
        hard.setSelection(0);
        ListView soft = tabList(standards, SoftDecorationFragment.class);

        // To the soft tab and back before its reply: each reply still reaches its own tab
        toSecondTabAndBack(standards);
        // After the quick switch, hard is back to its first page of 10 rows while soft holds its
        // 3. Each reply lands in the tab that asked for it.
        eventually(() -> assertEquals(List.of(10, 3), List.of(rows(hard), rows(soft))));

        // Every tab switch reloads that tab from its first page: soft shows 3, and hard 10 again,
        // never 12.
        tab(standards, 1);
        eventually(() -> assertEquals(3, rows(soft)));
        tab(standards, 0);
        eventually(() -> assertEquals(10, rows(hard)));
        tab(standards, 1);

        // Position 1 in the soft tab is standard st11, whose web page and comments load on the
        // details screen.
        tap(soft, 1);
        Activity details = next(RenovationStardardDetailsActivity.class);
        assertEquals(Backend.BASE_URL + "renovation/standard.html?standardId=st11",
                shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
        ListView comments = details.findViewById(R.id.pingjia_listview);
        eventually(() -> assertEquals(1, rows(comments)));
        // The standard starts with one comment, scored 4.5.
        assertEquals("4.5", text(details, R.id.myscore));

        Steps.click(walk, details, R.id.commentBtn);
        Steps.type(details, R.id.pingjia_content, "搭配很协调");
        ((RatingBar) details.findViewById(R.id.ret_score)).setRating(5);
        // As on the design screen, the first post attempt while logged out opens LoginActivity,
        // and the second one posts.
        Steps.click(walk, details, R.id.addCommentBtn);
        logIn(next(LoginActivity.class));
        Steps.click(walk, details, R.id.addCommentBtn);

        eventually(() -> assertEquals("发布评论成功", Steps.toast()));
        eventually(() -> assertEquals(2, rows(comments)));
        JSONObject posted = backend.find("renovationComments", "content", "搭配很协调");
        assertEquals("10001", posted.getString("userId"));
        // A standard comment carries commentType "0", where the seeded design comments carry "1".
        assertEquals("0", posted.getString("commentType"));
        assertEquals("st11", posted.getString("targetId"));
        // The new 5 and the existing 4.5 average to (4.5 + 5) / 2 = 4.75, shown as 4.8.
        assertEquals("4.8", text(details, R.id.myscore));
    }

    // The contract and its rebates, paged
    @Test
    public void rebatesShowTheContractAndPagedRebates() {
        // Ten extra rebates of 100, all arrived, add to the three already there to make thirteen.
        // The list pages as 10 rows, then 13.
        JSONArray rebates = backend.db.getJSONObject("renovationTemplate").getJSONArray("rebates");
        for (int i = 1; i <= 10; i++) {
            rebates.add(new JSONObject().fluentPut("rebateTime", "2020-01-" + (10 + i) + " 10:00:00").fluentPut("rebateMoney", "100")
                    .fluentPut("rebateArrival", "1"));
        }
        Activity hub = hub(true);
        tap(hub.findViewById(R.id.type_gridview), REBATES);
        Activity fanli = next(RenovationFanLiActivity.class);
        ListView list = fanli.findViewById(R.id.load_more_list_view);
        eventually(() -> assertEquals(10, rows(list)));
        JSONObject order = backend.find("renovationOrders", "userId", "10001");
        // The header fields come from the user's renovation order and the names tied to it.
        assertEquals(List.of("林晓", "中信装饰", "张工", order.getString("contractNo"), order.getString("houseNumber")),
                List.of(text(fanli, R.id.textYeZhu), text(fanli, R.id.textShop), text(fanli, R.id.textManager),
                        text(fanli, R.id.textCode), text(fanli, R.id.textRoomNum)));
        // Amounts are shown with ￥ and two decimals; for example, 1200 shows as ￥1200.00. The
        // state text follows each rebate's arrival flag.
        assertEquals("￥860.50", text(row(list, 0), R.id.textRebate));
        assertEquals("未到账", text(row(list, 0), R.id.textState));
        assertEquals("￥1200.00", text(row(list, 1), R.id.textRebate));
        assertEquals("已到账", text(row(list, 1), R.id.textState));
        scrollToEnd(list);
        eventually(() -> assertEquals(13, rows(list)));
        // Row 12 is one of the added rebates: 100 is shown as ￥100.00.
        assertEquals("￥100.00", text(row(list, 12), R.id.textRebate));
    }

    // A refresh that finds no rebates any more leaves none on screen and shows the empty message
    @Test
    public void refreshFindingNoRebatesEmptiesTheList() {
        Activity hub = hub(true);
        tap(hub.findViewById(R.id.type_gridview), REBATES);
        Activity fanli = next(RenovationFanLiActivity.class);
        ListView list = fanli.findViewById(R.id.load_more_list_view);
        // The test waits for rows to appear before emptying the Backend, so the pull replaces rows
        // that were really loaded.
        eventually(() -> assertTrue(list.getChildCount() > 0));
        backend.list("rebates").clear();

        // The pull fetches page 1 again. Its reply is empty, and the list must drop the old rows
        // rather than keep them.
        pull(fanli.findViewById(R.id.load_more_list_view_ptr_frame));
        eventually(() -> assertEquals("暂无装修返利", emptyText(list)));
        assertEquals(0, list.getChildCount());
    }
}
