/*
 * Tests the refund flow on a single order item: applying with a reason, text and two photos,
 * reading the progress steps and one step's detail, and the form's refusals. Photos go through the
 * real picker path. The form starts the gallery and crop screens for results, the test answers
 * both, and the app uploads the cropped bitmap, which the test detects because the uploads count
 * grows. With native graphics, later screens can be checked for the same solid colours that were
 * sent. Refunds are read back from the backend by orderNo.
 */
package com.garretor.citicfuturecity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.ImageDetailActivity;
import com.garretor.citicfuturecity.activitys.RefundApplyActivity;
import com.garretor.citicfuturecity.activitys.RefundDetailActivity;
import com.garretor.citicfuturecity.activitys.RefundStepActivity;
import com.garretor.citicfuturecity.fragment.NormalOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** Applying for a refund, its progress steps and a step's detail; the refund form's checks. Photos are drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefundJobsTest {
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        Backend.start().reset();
        walk = new AppWalk();
        // The photo steps run with external storage reported as mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static JSONObject refund(String orderUnique) throws Exception {
        // Returns null when no refund has that orderNo, which the form-check test uses to show
        // nothing was sent.
        return Backend.start().find("refunds", "orderNo", orderUnique);
    }

    /** From home, logged in: 我的订单, then the order item showing the goods; its details are in. */
    private Activity orderItem(String goods) {
        Activity orders = Taps.tap(walk, Taps.loggedIn(walk), R.id.menu_myorder_layout);
        ListView list = null;
        // Finds the shopping tab's list by its fragment; list stays null if no such fragment is
        // registered.
        for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (f instanceof NormalOrderFragment) {
                list = f.getView().findViewById(R.id.load_more_list_view);
            }
        }
        Activity item = Taps.tapRow(walk, list, goods);
        // The status view holds only its label until the order loads, so a longer text means the
        // details are in.
        Taps.until(walk, () -> Taps.text(item, R.id.orderGoodsStatus).length() > "订单状态：".length());
        return item;
    }

    private static int uploads() {
        try {
            // The IOException is rethrown unchecked so that this can run inside the waiting lambda
            // in photo.
            return Backend.start().list("uploads").size();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the activity the screen started for a result last (gallery, crop) with data. */
    private void answer(Activity screen, Intent data) {
        // Answers the next screen started for a result with RESULT_OK, then lets one second pass
        // so the app can act on it.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
        walk.settle(java.time.Duration.ofSeconds(1));
    }

    /** A photo for a slot: the picker's 从相册选择, a picture from the gallery, then the crop's bitmap (all one colour); it is uploaded. */
    private void photo(Activity form, int slot, int colour) throws Exception {
        int before = uploads();
        // Tapping the slot opens a popup, and its 从相册选择 button starts the gallery.
        Steps.click(walk, form, slot);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnChoosePic).performClick();
        // The gallery is answered first and the crop second, with the bitmap under "data"; each
        // answer takes the next pending request, so this order matters.
        answer(form, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A 300×300 bitmap filled with one colour, so later screens can be checked for that
        // colour.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(colour);
        answer(form, new Intent().putExtra("data", cropped));
        // Done once the backend holds one more upload than before; the extra settle lets the form
        // show the photo.
        Taps.until(walk, () -> uploads() > before);
        walk.settle(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void applyForARefundWithReasonTextAndPhotos() throws Exception {
        Activity item = orderItem("招牌牛肉面");
        Activity form = Taps.tap(walk, item, R.id.go_pingjia);
        assertTrue(form instanceof RefundApplyActivity);
        assertEquals("到店消费", Taps.text(form, R.id.tv_wuliu));
        assertEquals("22.00元", Taps.text(form, R.id.tv_refund_money));

        ((Spinner) form.findViewById(R.id.sp_reason)).setSelection(3);
        Steps.type(form, R.id.et_content, "面是凉的");
        // The counter shows characters typed out of 500, and 面是凉的 has 4.
        assertEquals("4/500", Taps.text(form, R.id.tv_et_count));
        photo(form, R.id.img_upload1, Color.RED);
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_upload2).getVisibility());
        photo(form, R.id.img_upload2, Color.BLUE);
        assertEquals(2, Backend.start().list("uploads").size());

        Steps.click(walk, form, R.id.btn_tijiao);
        assertEquals("申请已提交", Taps.toast(walk, "申请已提交"));
        assertTrue(form.isFinishing());
        // The refund is keyed by the item's orderNo, DD700004-1.
        JSONObject refund = refund("DD700004-1");
        assertEquals("3", refund.getString("reason"));
        assertEquals("面是凉的", refund.getString("refundDesc"));
        // picUrl holds the upload paths in upload order, joined by commas.
        assertEquals(Backend.start().list("uploads").getJSONObject(0).getString("path") + ","
                + Backend.start().list("uploads").getJSONObject(1).getString("path"), refund.getString("picUrl"));

        Steps.backTo(walk, item);
        assertEquals("订单状态：退款中", Taps.text(walk, item, R.id.orderGoodsStatus, "订单状态：退款中"));
        assertEquals("退款进度", Taps.text(item, R.id.go_pingjia));

        // the step detail shows the two photos sent, and one full-screen when tapped
        android.view.ViewGroup list = Taps.tap(walk, item, R.id.go_pingjia).findViewById(R.id.ll_step);
        // Steps load asynchronously; row 0 is the application step.
        Taps.until(walk, () -> list.getChildCount() > 0);
        Activity applied = Taps.tap(walk, list.getChildAt(0).findViewById(R.id.ll_enter));
        // Waits for the blue photo, the second one sent, before checking both.
        Taps.until(walk, () -> Steps.shows(applied.findViewById(R.id.img_upload2), Color.BLUE));
        assertTrue(Steps.shows(applied.findViewById(R.id.img_upload1), Color.RED));
        assertTrue(Steps.shows(applied.findViewById(R.id.img_upload2), Color.BLUE));
        Activity image = Taps.tap(walk, applied, R.id.img_upload2);
        Taps.until(walk, () -> Steps.shows(image.findViewById(R.id.img), Color.BLUE));
        assertTrue(Steps.shows(image.findViewById(R.id.img), Color.BLUE));
    }

    @Test
    public void refundProgressStepsAndAStepsDetail() throws Exception {
        Activity item = orderItem("益智积木 200粒");
        assertEquals("订单状态：退款中", Taps.text(item, R.id.orderGoodsStatus));
        Activity steps = Taps.tap(walk, item, R.id.go_pingjia);
        assertTrue(steps instanceof RefundStepActivity);
        assertEquals("送货到家", Taps.text(steps, R.id.tv_wuliu));
        android.view.ViewGroup list = steps.findViewById(R.id.ll_step);
        Taps.until(walk, () -> list.getChildCount() > 0);
        // The seeded refund has two steps: the application, then the merchant's handling of it.
        assertEquals(2, list.getChildCount());
        assertEquals("商家处理退款申请", Taps.text(list.getChildAt(1), R.id.tv_step));

        Activity merchant = Taps.tap(walk, list.getChildAt(1).findViewById(R.id.ll_enter));
        assertTrue(merchant instanceof RefundDetailActivity);
        assertEquals("商户同意退款", Taps.text(walk, merchant, R.id.tv_merchant_result, "商户同意退款"));
        assertEquals(View.VISIBLE, merchant.findViewById(R.id.ll_step_merchant).getVisibility());
        assertEquals("同意退款，请将商品寄回后为您退款。", Taps.text(merchant, R.id.tv_merchant_desc));

        Activity applied = Taps.tap(walk, list.getChildAt(0).findViewById(R.id.ll_enter));
        assertEquals("收到商品与描述不符", Taps.text(walk, applied, R.id.tv_reason, "收到商品与描述不符"));
        assertEquals(View.VISIBLE, applied.findViewById(R.id.ll_step_apply).getVisibility());
        assertEquals(View.VISIBLE, applied.findViewById(R.id.img_upload2).getVisibility());
        // With two photos, the third slot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, applied.findViewById(R.id.img_upload3).getVisibility());
        Activity image = Taps.tap(walk, applied, R.id.img_upload2);
        assertTrue(image instanceof ImageDetailActivity);
        // The image screen receives the photo's stored path as "pic".
        assertEquals("refund/r0002-2.jpg", image.getIntent().getStringExtra("pic"));
    }

    @Test
    public void refundFormNeedsAReasonAndAText() throws Exception {
        Activity form = Taps.tap(walk, orderItem("招牌牛肉面"), R.id.go_pingjia);
        Steps.type(form, R.id.et_content, "面是凉的");
        Steps.click(walk, form, R.id.btn_tijiao);
        // The reason is checked first, so text alone is not enough.
        assertEquals("亲，请选择退款原因!", Steps.toast());

        ((Spinner) form.findViewById(R.id.sp_reason)).setSelection(1);
        // Text made only of spaces counts as empty.
        Steps.type(form, R.id.et_content, "  ");
        Steps.click(walk, form, R.id.btn_tijiao);
        assertEquals("亲，退款说明不能为空!", Steps.toast());
        // Neither failed attempt stores a refund or closes the form.
        assertNull(refund("DD700004-1"));
        assertTrue(!form.isFinishing());
    }
}
