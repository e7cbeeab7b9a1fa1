/*
 * Covers renovation repairs and complaints: the two-tab record list, the submit form with its five
 * photo slots, and a record's detail with the reply thread and the satisfied and not-satisfied
 * actions. Native graphics let Steps.shows check the pixels of displayed images, so a green photo
 * picked with pickPhoto can be followed through upload to the screens that show it. Tests open the
 * list with repairs() and check both the screen and the renovationRepairs and renovationMsgs
 * records; uploaded(n) gives the URLs the upload produced.
 */
package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.BaoXiuTouShuSubmitActivity;
import com.garretor.citicfuturecity.fragment.BaoXiuFragment;
import com.garretor.citicfuturecity.fragment.TouShuFragment;
import com.garretor.citicfuturecity.views.PopSubmitMsgDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import start.Steps;

/** Renovation repairs and complaints, from home's 我要装修 tile against the backend stand-in, and the rules it rests on. Photos are drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenovationRepairsTest extends RenovationWalk {
    // Renovation repairs: the list, the form (empty text refused) with a photo, the new record on the list
    @Test
    public void repairFiledWithTextAndPhoto() throws Exception {
        Activity repairs = repairs();
        ListView days = tabList(repairs, BaoXiuFragment.class);
        eventually(() -> assertEquals(List.of("厨房吊柜门铰链松动。", "卫生间地漏返味，请安排检查。", "次卧插座无电。"), contents(days)));
        // action_btn appears only after the list reply arrives. Its label names the current tab's
        // action.
        eventually(() -> assertEquals(View.VISIBLE, repairs.findViewById(R.id.action_btn).getVisibility()));
        assertEquals("我要报修", text(repairs, R.id.action_btn));

        Steps.click(walk, repairs, R.id.action_btn);
        Activity form = next(BaoXiuTouShuSubmitActivity.class);
        assertEquals("装修报修", title(form));
        // add_reciever_btn is the form's submit. With empty text it toasts and leaves the form
        // open.
        Steps.click(walk, form, R.id.add_reciever_btn);
        assertEquals("亲 ,提交内容不能为空！", Steps.toast());
        assertFalse(form.isFinishing());

        Steps.type(form, R.id.et_content, "阳台推拉门关不严");
        pickPhoto(form, R.id.pic1);
        // pic_num counts the uploaded photos against the five-slot limit.
        eventually(() -> assertEquals("1/5", text(form, R.id.pic_num)));
        Steps.click(walk, form, R.id.add_reciever_btn);
        eventually(() -> assertTrue(form.isFinishing()));
        assertEquals("已通知报修成功", Steps.toast());
        JSONObject filed = backend.find("renovationRepairs", "complRepairContent", "阳台推拉门关不严");
        // A repair is type "1", while a complaint is filed as "0". A new record starts at status
        // "0".
        assertEquals("1", filed.getString("complRepairType"));
        assertEquals("0", filed.getString("complRepairStatus"));
        // pics holds the uploaded URL, not the local picked file.
        assertEquals(List.of(uploaded(1).get(0)), filed.getJSONArray("pics"));

        // Switching tabs away and back reloads the repair list, which then shows the new record
        // first.
        tab(repairs, 1);
        tab(repairs, 0);
        eventually(() -> assertEquals("阳台推拉门关不严", contents(days).get(0)));
        Activity detail = openRecord(days, "阳台推拉门关不严");
        // The detail's first image shows green pixels, so the photo was loaded back from its
        // uploaded URL.
        eventually(() -> assertTrue(Steps.shows((ImageView) ((ViewGroup) detail.findViewById(R.id.linearImages)).getChildAt(0), Color.GREEN)));
    }

    // A handled repair's thread, a reply's photo enlarged; a reply with a photo, then satisfied
    @Test
    public void handledRepairRepliedWithPhotoThenMarkedSatisfied() throws Exception {
        Activity repairs = repairs();
        Activity detail = openRecord(tabList(repairs, BaoXiuFragment.class), "卫生间地漏返味，请安排检查。");
        eventually(() -> assertEquals("已处理", text(detail, R.id.bxtsStatusTxt)));
        ListView thread = detail.findViewById(R.id.pingjia_listview);
        eventually(() -> assertEquals(2, rows(thread)));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linearImages)).getChildCount());
        // Clicking a reply's picture opens a dialog whose pager holds that reply's single photo.
        thread.getChildAt(2).findViewById(R.id.pic1).performClick();
        ViewPager enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.viewPager_menu);
        assertEquals(1, enlarged.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        Steps.type(detail, R.id.contentEt, "已确认，不再返味");
        pickPhoto(detail, R.id.addImgBtn);
        // The test waits for the upload before sending, so the reply carries the photo URL.
        eventually(() -> assertEquals(1, uploaded(1).size()));
        Steps.click(walk, detail, R.id.commentBtn);
        eventually(() -> assertEquals(3, rows(thread)));
        assertEquals("提交成功！", Steps.toast());
        eventually(() -> assertTrue(Steps.shows(replyPicture(thread, "已确认，不再返味"), Color.GREEN)));
        JSONObject reply = backend.find("renovationMsgs", "content", "已确认，不再返味");
        assertEquals("10001", reply.getString("commentUserId"));
        assertEquals(uploaded(1).get(0), reply.getJSONArray("msgPicList").getJSONObject(0).getString("msgPicUrl"));

        // okBtn marks the record satisfied: status "3" and satisfied "1" on the record. The label
        // turns to 已完成, the result image shows and okBtn hides.
        Steps.click(walk, detail, R.id.okBtn);
        eventually(() -> assertEquals("已完成", text(detail, R.id.bxtsStatusTxt)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.resultImg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.okBtn).getVisibility());
        JSONObject record = backend.find("renovationRepairs", "complRepairContent", "卫生间地漏返味，请安排检查。");
        assertEquals("3", record.getString("complRepairStatus"));
        assertEquals("1", record.getString("satisfied"));
    }

    // Satisfied as soon as the thread is shown: the reloaded thread is shown once
    @Test
    public void handledRepairMarkedSatisfiedShowsItsThreadOnce() {
        Activity repairs = repairs();
        Activity detail = openRecord(tabList(repairs, BaoXiuFragment.class), "卫生间地漏返味，请安排检查。");
        ListView thread = detail.findViewById(R.id.pingjia_listview);
        eventually(() -> assertEquals(2, rows(thread)));
        Steps.click(walk, detail, R.id.okBtn);
        eventually(() -> assertEquals("已完成", text(detail, R.id.bxtsStatusTxt)));
        // The extra two-second settle would expose a second reload appending the thread again; the
        // thread must stay at two rows.
        walk.settle(Duration.ofSeconds(2));
        assertEquals(2, rows(thread));
    }

    // Not satisfied, with a reason: the record goes back to handling and the reason joins its thread
    @Test
    public void notSatisfiedWithReasonSendsTheRepairBackToHandling() {
        Activity repairs = repairs();
        Activity detail = openRecord(tabList(repairs, BaoXiuFragment.class), "卫生间地漏返味，请安排检查。");
        eventually(() -> assertEquals(View.VISIBLE, detail.findViewById(R.id.unOkBtn).getVisibility()));
        Steps.click(walk, detail, R.id.unOkBtn);
        // unOkBtn opens a PopSubmitMsgDialog popup, and its contentEdit field is filled directly
        // before submitting.
        PopSubmitMsgDialog reason = (PopSubmitMsgDialog) shadowOf(app).getLatestPopupWindow();
        reason.contentEdit.setText("下雨天还是有异味");
        reason.getContentView().findViewById(R.id.btnSubmit).performClick();

        eventually(() -> assertEquals("处理中", text(detail, R.id.bxtsStatusTxt)));
        eventually(() -> assertEquals(3, rows(detail.findViewById(R.id.pingjia_listview))));
        JSONObject record = backend.find("renovationRepairs", "complRepairContent", "卫生间地漏返味，请安排检查。");
        // Status goes back to "1" with satisfied "2". The reason is stored as a message tied to
        // the same complRepairId.
        assertEquals("1", record.getString("complRepairStatus"));
        assertEquals("2", record.getString("satisfied"));
        assertEquals(record.getString("complRepairId"), backend.find("renovationMsgs", "content", "下雨天还是有异味").getString("complRepairId"));
        assertEquals(View.GONE, detail.findViewById(R.id.okBtn).getVisibility());
    }

    // A record's status decides its label and the satisfaction buttons, on both tabs
    @Test
    public void recordStatusDecidesLabelAndButtons() {
        Activity repairs = repairs();
        ListView days = tabList(repairs, BaoXiuFragment.class);
        eventually(() -> assertEquals(3, contents(days).size()));
        // To the complaints tab and back before its reply: each reply still reaches its own tab
        toSecondTabAndBack(repairs);
        ListView complaints = tabList(repairs, TouShuFragment.class);
        // Both lists are checked together, so neither tab's reply is lost to the other.
        eventually(() -> assertEquals(List.of(3, List.of("施工噪音超出规定时间。")), List.of(contents(days).size(), contents(complaints))));
        checkRecord(days, "厨房吊柜门铰链松动。", "未处理", false, false);
        checkRecord(days, "卫生间地漏返味，请安排检查。", "已处理", true, false);
        checkRecord(days, "次卧插座无电。", "已完成", false, true);

        tab(repairs, 1);
        // The action button's label follows the current tab.
        assertEquals("我要投诉", text(repairs, R.id.action_btn));
        eventually(() -> assertEquals(List.of("施工噪音超出规定时间。"), contents(complaints)));
        checkRecord(complaints, "施工噪音超出规定时间。", "处理中", false, false);
    }

    // The form's photo slots: one more opens after each upload, up to five; deleting one closes the gap
    @Test
    public void photoSlotsOpenOneAtATimeUpToFiveAndCloseUpOnDelete() throws Exception {
        Activity repairs = repairs();
        eventually(() -> assertEquals(View.VISIBLE, repairs.findViewById(R.id.action_btn).getVisibility()));
        tab(repairs, 1);
        Steps.click(walk, repairs, R.id.action_btn);
        Activity form = next(BaoXiuTouShuSubmitActivity.class);
        assertEquals("装修投诉", title(form));
        // Slots and delete buttons are compared as five booleans from firstOfFive. For example,
        // after the second upload the deletes are [true, true, false, false, false] and the slots
        // [true, true, true, false, false].
        int[] slots = {R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4, R.id.pic5};
        int[] deletes = {R.id.img_delete1, R.id.img_delete2, R.id.img_delete3, R.id.img_delete4, R.id.img_delete5};
        assertEquals(firstOfFive(1), shown(form, slots));
        for (int k = 0; k < 5; k++) {
            pickPhoto(form, slots[k]);
            String count = (k + 1) + "/5";
            eventually(() -> assertEquals(count, text(form, R.id.pic_num)));
            assertEquals(firstOfFive(k + 1), shown(form, deletes));
            // One free slot is shown beyond the filled ones, capped at five: after the fifth
            // upload, min(6, 5) keeps all five slots and no sixth.
            assertEquals(firstOfFive(Math.min(k + 2, 5)), shown(form, slots));
        }
        List<String> photos = uploaded(5);

        // Deleting the first photo closes the gap: the count drops to 4/5, four delete buttons
        // show, and all five slots show (four filled plus one free).
        Steps.click(walk, form, R.id.img_delete1);
        assertEquals("4/5", text(form, R.id.pic_num));
        assertEquals(firstOfFive(5), shown(form, slots));
        assertEquals(firstOfFive(4), shown(form, deletes));
        Steps.type(form, R.id.et_content, "夜间施工");
        Steps.click(walk, form, R.id.add_reciever_btn);
        eventually(() -> assertTrue(form.isFinishing()));
        JSONObject filed = backend.find("renovationRepairs", "complRepairContent", "夜间施工");
        assertEquals("0", filed.getString("complRepairType"));
        // pics holds photos 2 to 5 in their order, subList(1, 5), so the deleted first one is
        // dropped and the rest keep their order.
        assertEquals(photos.subList(1, 5), filed.getJSONArray("pics"));
    }

    /** The first picture of the thread's reply with this text. */
    private static ImageView replyPicture(ListView thread, String content) {
        // Scans only the rows currently laid out. Rows without comment_content_tv are skipped by
        // the null check.
        for (int i = 0; i < thread.getChildCount(); i++) {
            TextView text = thread.getChildAt(i).findViewById(R.id.comment_content_tv);
            if (text != null && content.contentEquals(text.getText())) {
                return thread.getChildAt(i).findViewById(R.id.pic1);
            }
        }
        throw new AssertionError("no reply " + content);
    }

    /** Five slots, the first n of them shown. */
    private static List<Boolean> firstOfFive(int n) {
        // For example, n = 2 gives [true, true, false, false, false], and any n of 5 or more gives
        // all true.
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            out.add(i < n);
        }
        return out;
    }
}
