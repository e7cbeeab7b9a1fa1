package com.garretor.citicfuturecity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.BaoXiuTouSuDetailActivity;
import com.garretor.citicfuturecity.activitys.HomeServiceFragment;
import com.garretor.citicfuturecity.activitys.RenovationBaoXiuTouShuActivity;
import com.garretor.citicfuturecity.activitys.ZhuangxiuActivity;
import com.garretor.citicfuturecity.entity.BXTSBean;
import com.garretor.citicfuturecity.entity.GoodsTeye;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import in.srain.cube.views.ptr.PtrFrameLayout;
import start.AppWalk;
import start.Steps;

/**
 * What the renovation job tests do as a person would, from home's 我要装修 tile against the backend
 * stand-in: reach the hub, tap tiles and rows, pick photos (the system's answers given through
 * ShadowActivity), wait for replies.
 */
abstract class RenovationWalk {
    static final int DESIGN = 0, PROGRESS = 1, PROCESS = 2, STANDARD = 3, REPAIRS = 4, REBATES = 5;

    final Application app = RuntimeEnvironment.getApplication();
    Backend backend;
    AppWalk walk;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.reset();
        walk = new AppWalk();
    }

    /** Home, optionally the side menu's login, the service tab, the 我要装修 tile: the hub. */
    Activity hub(boolean login) {
        Activity home = Steps.home(walk);
        if (login) {
            Steps.login(walk, home);
        }
        Steps.click(walk, home, R.id.id_tab_friend_ll);
        GridView tiles = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeServiceFragment) {
                tiles = f.getView().findViewById(R.id.my_gridview);
            }
        }
        for (int i = 0; i < tiles.getCount(); i++) {
            if ("woyaozhuangxiu".equals(((GoodsTeye) tiles.getItemAtPosition(i)).gdsCagyEname)) {
                tap(tiles, i);
            }
        }
        return next(ZhuangxiuActivity.class);
    }

    /** The seeded user's record on the server. */
    JSONObject user() {
        return backend.find("users", "userId", "10001");
    }

    void logIn(Activity login) {
        Steps.type(login, R.id.login_name_et, Steps.PHONE);
        Steps.type(login, R.id.login_pwd_et, Steps.PWD);
        Steps.click(walk, login, R.id.login_btn);
        eventually(() -> assertTrue(login.isFinishing()));
    }

    /** Taps a row or tile of a list or grid. */
    void tap(AdapterView<?> list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        walk.settle(Duration.ofMillis(500));
    }

    /** Lets the app run (the looper's clock, and real time for replies) until the check passes, for up to 15 s. */
    void eventually(Runnable check) {
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                if (i == 100) {
                    throw e;
                }
            }
            walk.settle(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next intent the app started, waiting for it a little. */
    Intent started() {
        Intent[] next = new Intent[1];
        eventually(() -> assertTrue("a screen started", (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Brings up the activity the app started next, which must be of the given type. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) walk.open(intent);
    }

    /** Logged in, the hub's 报修投诉 tile: the repairs screen (the phone's storage mounted: the forms keep photos there). */
    Activity repairs() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity hub = hub(true);
        tap(hub.findViewById(R.id.type_gridview), REPAIRS);
        return next(RenovationBaoXiuTouShuActivity.class);
    }

    /** The records a repairs tab shows (its rows of days, each with a list of records), as their text. */
    static List<String> contents(ListView days) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            ListView records = days.getChildAt(i).findViewById(R.id.commonOrderListItem);
            for (int j = 0; records != null && j < records.getCount(); j++) {
                out.add(((BXTSBean) records.getItemAtPosition(j)).complRepairContent);
            }
        }
        return out;
    }

    /** Taps the record with the text on a repairs tab; returns its detail screen. */
    Activity openRecord(ListView days, String content) {
        eventually(() -> assertTrue(contents(days).contains(content)));
        for (int i = 0; i < days.getChildCount(); i++) {
            ListView records = days.getChildAt(i).findViewById(R.id.commonOrderListItem);
            for (int j = 0; records != null && j < records.getCount(); j++) {
                if (content.equals(((BXTSBean) records.getItemAtPosition(j)).complRepairContent)) {
                    tap(records, j);
                }
            }
        }
        return next(BaoXiuTouSuDetailActivity.class);
    }

    /** Opens a record, checks its status label and which of the satisfaction controls show, and goes back. */
    void checkRecord(ListView days, String content, String status, boolean canRate, boolean done) {
        Activity detail = openRecord(days, content);
        eventually(() -> assertEquals(status, text(detail, R.id.bxtsStatusTxt)));
        int rate = canRate ? View.VISIBLE : View.GONE;
        assertEquals(content, rate, detail.findViewById(R.id.okBtn).getVisibility());
        assertEquals(content, rate, detail.findViewById(R.id.unOkBtn).getVisibility());
        assertEquals(content, rate, detail.findViewById(R.id.resultLayout).getVisibility());
        assertEquals(content, done ? View.VISIBLE : View.GONE, detail.findViewById(R.id.resultImg).getVisibility());
        Steps.click(walk, detail, R.id.left_btn);
    }

    /** Picks a photo as a person does: the slot, 从相册选择, a picture in the gallery, the crop; the system answers each. */
    void pickPhoto(Activity screen, int slot) throws Exception {
        Steps.click(walk, screen, slot);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnChoosePic).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "gallery-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = started();
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.GREEN);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", cropped));
        walk.settle(Duration.ofMillis(500));
    }

    /** The paths the server gave the last n uploads, oldest first. */
    List<String> uploaded(int n) {
        List<String> paths = new ArrayList<>();
        for (Object upload : backend.list("uploads")) {
            paths.add(((JSONObject) upload).getString("path"));
        }
        return paths.subList(Math.max(0, paths.size() - n), paths.size());
    }

    /** Whether each of the views is visible. */
    static List<Boolean> shown(Activity activity, int[] ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) {
            out.add(activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /** Pulls a list down to refresh it, with the header's animations off (their scroller never ends under a paused clock). */
    void pull(PtrFrameLayout frame) {
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        frame.autoRefresh(true, 0);
        walk.settle(Duration.ofMillis(500));
    }

    /** The list of the host's tab page of the given type. */
    static ListView tabList(Activity host, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.load_more_list_view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a tab of the host's top indicator. */
    void tab(Activity host, int index) {
        ((ViewGroup) host.findViewById(R.id.top_indicator)).getChildAt(index).performClick();
        walk.settle(Duration.ofMillis(500));
    }

    /** Taps the host's second tab, then its first, before either reply arrives. */
    static void toSecondTabAndBack(Activity host) {
        ViewGroup tabs = host.findViewById(R.id.top_indicator);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
    }

    /** Answers the caller with the result a finished screen set, as the system does. */
    void answer(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        walk.settle(Duration.ofSeconds(1));
    }

    /** The text a list shows when empty, once it is shown. */
    static String emptyText(ListView list) {
        View empty = list.getEmptyView();
        assertTrue(empty.isShown());
        return ((TextView) empty).getText().toString();
    }

    /** Row i of a list as the list shows it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of data a list holds, its header and footer rows left out. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** Scrolls a list to its last row, as a finger would, and lets more load. */
    void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        walk.settle(Duration.ofSeconds(1));
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_txt)).getText().toString();
    }

    /** The text of the view with the id in each row a list or grid shows. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }
}
