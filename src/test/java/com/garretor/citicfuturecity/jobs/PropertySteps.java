/*
 * Provides the steps that the property tests share by extending this class. It gives each test a
 * fresh backend and a new AppWalk, moves to service tiles, fragments and tabs, and reads texts and
 * the nested day-group lists. It also answers what the system would answer: gallery and crop
 * results, payment results, a pull to refresh and camera preview frames. Static helpers use only
 * the walk passed to them; instance helpers use the backend and walk fields that fresh() sets, so
 * they work only inside a test after @Before has run. Some helpers read private fields by
 * reflection (mPtrHandler, camera, decoding), so renaming those fields makes them fail at runtime.
 */
package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.HomeServiceFragment;
import com.garretor.citicfuturecity.entity.GoodsTeye;
import com.garretor.citicfuturecity.views.WuyeLeft;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MipcaActivityCapture;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import billing.PayStandInActivity;
import start.AppWalk;
import start.Steps;

/** What the property tests do as the seeded user: reach a service, tap through its screens, answer the system's pickers. */
public abstract class PropertySteps {
    /**
     * The user's phone, shared with Steps so filings can be matched to the logged-in user.
     */
    static final String PHONE = Steps.PHONE;

    /**
     * Set anew by fresh() for each test; helpers read its lists ("orders", "uploads" and the rest)
     * to check what the app sent.
     */
    Backend backend;
    /**
     * Tracks the screens the app has opened; follow() waits for the next screen after a tap, and
     * settle() runs pending work for a given time.
     */
    AppWalk walk;

    @Before
    public void fresh() throws Exception {
        // Resetting after start puts the seeded records back, so one test's orders, uploads or
        // edited users never reach the next.
        backend = Backend.start();
        backend.reset();
        // A new walk means no screen list carries over from an earlier test.
        walk = new AppWalk();
    }

    /** Home with the seeded user logged in (it is verified: customerType "1"). */
    static Activity loggedInHome(AppWalk walk) {
        // Login happens on the home screen it returns, so the tiles tapped next see a logged-in
        // user.
        Activity home = Steps.home(walk);
        Steps.login(walk, home);
        return home;
    }

    /** Taps the home service tab's tile named by gdsCagyEname; returns where it leads. */
    static Activity tile(AppWalk walk, Activity home, String ename) {
        // Switches home to the services tab first, so HomeServiceFragment and its grid exist
        // before they are searched.
        Steps.click(walk, home, R.id.id_tab_friend_ll);
        GridView grid = (GridView) fragmentView(home, HomeServiceFragment.class).findViewById(R.id.my_gridview);
        // Tiles are matched by each GoodsTeye's gdsCagyEname, not by position, so reordered tiles
        // still work.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (ename.equals(((GoodsTeye) grid.getAdapter().getItem(i)).gdsCagyEname)) {
                // A row view built for the position is passed to performItemClick, as the grid
                // would pass it on a real tap.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return walk.follow(home, Duration.ofSeconds(2));
            }
        }
        // A missing tile fails the test at once, instead of returning a null screen to the caller.
        throw new AssertionError("no service tile " + ename);
    }

    /**
     * Returns the first support fragment that is an instance of the type, so subclasses match too.
     * The host must be a FragmentActivity or the cast fails.
     */
    static Fragment fragment(Activity host, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no fragment " + type.getSimpleName());
    }

    /**
     * Returns the fragment's root view, which is null until the fragment has created its view.
     */
    static View fragmentView(Activity host, Class<? extends Fragment> type) {
        return fragment(host, type).getView();
    }

    /** Opens a screen's room list (its drop-down tab) and taps the room at index. */
    void pickHouse(WuyeLeft rooms, int index) {
        // The house list's context is taken as its screen, so the drop-down tab is found on the
        // same activity.
        Activity screen = (Activity) rooms.getContext();
        ((ViewGroup) screen.findViewById(R.id.expandtab_view1)).getChildAt(0).performClick();
        // The house ListView is the house list's first child.
        ListView list = (ListView) rooms.getChildAt(0);
        // The row view the adapter builds is clicked directly, so the choice goes through a click
        // listener on the row, not through the list's item click.
        list.getAdapter().getView(index, null, list).performClick();
        // Two seconds let the screen reload the chosen house's data.
        walk.settle(Duration.ofSeconds(2));
    }

    /** Fills a form's text to its limit, then types one character more at the end; returns the text box. */
    static EditText typeOnePastTheLimit(Activity form, int limit) {
        EditText content = form.findViewById(R.id.et_content);
        // String.repeat fills the box with exactly limit characters.
        content.setText("字".repeat(limit));
        // The cursor is put at the end so the check that follows can be made on both length and
        // selection.
        content.setSelection(limit);
        // Appending through the Editable fires the box's text watchers, so its limit applies to
        // the one extra character.
        content.getText().append("x");
        return content;
    }

    /** Taps a TopIndicator tab. */
    static void tab(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.top_indicator)).getChildAt(index).performClick();
    }

    /**
     * Reads a view's text by id; the view must be a TextView or one of its subclasses.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects from the whole window, so dialogs in other windows are not included.
     */
    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under a view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Prunes any subtree that is not visible, so hidden or gone views add no text. Each TextView,
     * including buttons and edit boxes, is followed by "|", giving "a|b|".
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The day a seed time ("now-3d") falls on, as the lists group them. */
    static String day(String spec) {
        // Takes the first ten characters of the backend's time string for a seed spec, the part
        // compared with the day headers.
        return Backend.time(spec).substring(0, 10);
    }

    /**
     * A ListView with header or footer views wraps its adapter in HeaderViewListAdapter.
     * Unwrapping gives counts and positions of the data rows only.
     */
    static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The day groups of a repair/complaint/order tab. */
    static ListAdapter outer(View tab) {
        // Every day-grouped tab uses the same load_more_list_view id, so one helper serves
        // repairs, complaints and orders.
        return wrapped((ListView) tab.findViewById(R.id.load_more_list_view));
    }

    /**
     * Binds the group's row afresh and reads its day header.
     */
    static String dayOf(ListAdapter days, int group) {
        return ((TextView) days.getView(group, null, null).findViewById(R.id.order_time_tv)).getText().toString();
    }

    /** The rows of one day group (the group's row bound afresh). */
    static ListView inner(ListAdapter days, int group) {
        // Because the group row is bound afresh, the inner ListView returned is not attached to
        // the window and is read only through its adapter.
        return (ListView) days.getView(group, null, null).findViewById(R.id.commonOrderListItem);
    }

    /**
     * The row position is in the ListView's own adapter, so in a list with headers it counts
     * header rows too.
     */
    static String innerTitle(ListView rows, int row, int id) {
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(id)).getText().toString();
    }

    /** Taps a row of a day group; returns where it leads. */
    Activity tapInner(ListView rows, int row, Duration wait) {
        // The top screen before the tap is remembered, because follow() needs the screen that the
        // next one is started from.
        Activity from = walk.screens().get(walk.screens().size() - 1);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return walk.follow(from, wait);
    }

    /** Taps row `row` of day group `group` of an outer list; returns where it leads. */
    Activity tapInner(ListView list, int group, int row, Duration wait) {
        // The outer list is unwrapped first, so group indexes ignore its headers and footers.
        return tapInner(inner(wrapped(list), group), row, wait);
    }

    /** Brings a screen back to the front, as closing the one above it does. */
    void resume(Activity screen) {
        // Pause then resume runs the screen's onResume again, as returning to it would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        walk.settle(Duration.ofSeconds(2));
    }

    /**
     * A pull on a list: its pull-to-refresh handler starts a refresh as the layout does when let go
     * past the header (the layout's own scrolling animation never ends on the test's looper).
     */
    void pull(PtrFrameLayout frame) {
        try {
            // mPtrHandler is a private field of PtrFrameLayout, so it is read by reflection; a
            // rename in the library turns into an AssertionError here.
            Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            f.setAccessible(true);
            ((PtrHandler) f.get(frame)).onRefreshBegin(frame);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Three seconds let the refresh's request finish and the list rebind.
        walk.settle(Duration.ofSeconds(3));
    }

    /** Taps the load-more footer of a list. */
    void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the last position of the full adapter, so the list must have a footer
        // view.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        // The footer is searched for its label, and the test fails with a clear message if the
        // list has no load-more footer.
        TextView more = findText(footer, "点击加载更多");
        assertNotNull("no load-more footer", more);
        more.performClick();
        walk.settle(Duration.ofSeconds(2));
    }

    /**
     * Searches depth first and returns the first TextView whose whole text matches, or null when
     * none does.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps pay on the fee screen; returns the payment request it makes. */
    Intent tapPay(Activity shop) {
        Steps.click(walk, shop, R.id.pay_btn);
        // peekNextStartedActivity does not take the intent off the queue. Polling up to 100 × 200
        // ms gives the order request 20 seconds of settled time to come back.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            walk.settle(Duration.ofMillis(200));
        }
        // getNextStartedActivity now takes the payment intent off the queue, so later checks of
        // started activities don't see it.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no payment started", pay);
        return pay;
    }

    /** Runs the payment stand-in on a request and hands its answer back to the paying screen. */
    void answerPayment(Activity payer, Intent request) {
        // setup() runs the payment activity through create, start and resume, which sets its
        // result code and intent.
        PayStandInActivity stand = Robolectric.buildActivity(PayStandInActivity.class, request).setup().get();
        // The result is delivered to the payer as the answer to this request, reaching its
        // onActivityResult.
        shadowOf(payer).receiveResult(request, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        // One second lets the payer show its answer and update the order.
        walk.settle(Duration.ofSeconds(1));
    }

    JSONObject lastOrder() {
        // Takes the newest order; fastjson's JSONArray throws when the list is empty.
        JSONArray orders = backend.list("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    /** Picks a photo for a slot through the picker: the gallery, then the crop, as the system answers them. */
    void addPhoto(Activity form, int slot, int color) {
        // External storage is reported as mounted before the slot is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Steps.click(walk, form, slot);
        // Tapping a slot opens a popup whose choose-picture button starts the gallery.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btnChoosePic).performClick();
        // Taking the gallery intent off the queue lets the crop intent be the next one read.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked URI ends in the colour's int, so each colour gives its own URI; for example
        // Color.BLUE, 0xFF0000FF, gives "-16776961".
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + color)));
        // Answering the gallery makes the form start a crop on the picked image.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 300×300 bitmap of one colour is the crop's answer, so any pixel, such as the centre
        // (150,150), shows that colour.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Two seconds let the form show the photo and upload it, adding one entry to "uploads".
        walk.settle(Duration.ofSeconds(2));
    }

    /** The camera the scan screen opened. */
    static Camera camera(Activity scan) throws ReflectiveOperationException {
        // camera is a private field of MipcaActivityCapture and is null until the screen opens the
        // camera.
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(scan);
    }

    /** An NV21 preview frame of the camera's preview size: white, with a QR code of text in the middle (null: none). */
    static byte[] qrFrame(Activity scan, String text) throws Exception {
        // The frame must match the preview size the screen set, or its decoder would read the
        // bytes at the wrong width.
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // NV21 holds a full w×h luma plane followed by interleaved chroma at a quarter resolution,
        // half as many bytes again. A 640×480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 0xff makes every pixel white.
        java.util.Arrays.fill(frame, (byte) 0xff);
        // Chroma 128 means no colour, so only the luma plane decides what the decoder sees.
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        if (text != null) {
            // The code takes three quarters of the shorter side; for 640×480 that is 360, placed
            // at left 140 and top 60.
            int side = Math.min(w, h) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the dark modules are written, as luma 0 (black), leaving the quiet zone
                    // and light modules white.
                    if (code.get(x, y)) {
                        frame[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        // With a null text the frame stays blank white, which is how a frame with no code is made.
        return frame;
    }

    /** Hands a preview frame to the scan screen, waits for its decoding (on its own thread) and the door's answer. */
    void feedFrame(Activity scan, byte[] frame) throws Exception {
        // decoding is a private field of the scan screen that stays true while a frame is being
        // decoded.
        Field decoding = MipcaActivityCapture.class.getDeclaredField("decoding");
        decoding.setAccessible(true);
        // Invoking the shadow camera's preview callback hands the frame to the screen as a real
        // preview would.
        shadowOf(camera(scan)).invokePreviewCallback(frame);
        // The deadline is wall-clock time because decoding runs on another thread that settling
        // the looper does not advance. The loop runs at least once, so a quick decode still gets
        // one settle.
        long deadline = System.currentTimeMillis() + 30000;
        do {
            walk.settle(Duration.ofMillis(100));
        } while (decoding.getBoolean(scan) && System.currentTimeMillis() < deadline);
        // A further second lets the door request return and its toast show.
        walk.settle(Duration.ofSeconds(1));
    }
}
