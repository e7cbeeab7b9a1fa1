/*
 * Drives the home screen's side menu and the other shell screens it leads to (About, the web page,
 * the full-screen image, exit, push) under Robolectric, against a local Backend, and checks which
 * screens the app asks for, which dialogs and toasts it shows, and what it keeps in preferences.
 * Each test starts from a reset backend and a new AppWalk. The queue of started activities read by
 * next() belongs to the one application and lives across clicks, so a test clears it with
 * forgetStarted() before the click whose intent it means to check. assertOpens then takes exactly
 * one intent off that queue for each click.
 */
package com.garretor.citicfuturecity.shell;

import static com.garretor.citicfuturecity.shell.ShellSteps.app;
import static com.garretor.citicfuturecity.shell.ShellSteps.forgetStarted;
import static com.garretor.citicfuturecity.shell.ShellSteps.next;
import static com.garretor.citicfuturecity.shell.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.AboutActivity;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.HtmlActivity;
import com.garretor.citicfuturecity.activitys.ImageDetailActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.MsgFanKuiActivity;
import com.garretor.citicfuturecity.activitys.MyOrderActivity;
import com.garretor.citicfuturecity.activitys.RegistActivity;
import com.garretor.citicfuturecity.activitys.UserInfoActivity;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The side menu, updates, About, the web page, the full-screen image, exit, push. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * A new walk per test, made after the backend reset so it starts against fresh data.
     */
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        // Resets the backend's data, so db edits such as the version bump in one test do not carry
        // into the next.
        Backend.start().reset();
        walk = new AppWalk();
    }

    /**
     * Signs in through the menu and comes back to home, for tests that only need a signed-in
     * start.
     */
    private HomeMainActivity signedIn() {
        HomeMainActivity home = Steps.home(walk);
        Steps.login(walk, home);
        Steps.backTo(walk, home);
        // Signing in queues the login screen and others; without this, the caller's first next()
        // would return one of those instead of what its own click asked for.
        forgetStarted();
        return home;
    }

    /**
     * Takes the oldest queued start and compares class names, since the intent holds a
     * ComponentName rather than a Class.
     */
    private static void assertOpens(Class<?> screen) {
        Intent started = next();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE, so callers can tell a hidden row that keeps its space
     * from one that is removed.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // The menu's header, signed out and then signed in.
    @Test
    public void menuHeaderShowsTheUser() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        assertEquals(View.VISIBLE, shown(home, R.id.menu_login_btn));
        assertEquals(View.GONE, shown(home, R.id.menu_user_name_tv));
        assertEquals(View.GONE, shown(home, R.id.menu_user_label_tv));
        // Signed out, the logout row is INVISIBLE rather than GONE, so it still takes up its space
        // in the menu.
        assertEquals(View.INVISIBLE, shown(home, R.id.menu_logout_layout));
        assertEquals("锦城花园", text(home, R.id.menu_current_cell_tv));

        Steps.login(walk, home);
        Steps.backTo(walk, home);
        assertEquals(View.GONE, shown(home, R.id.menu_login_btn));
        // The name and the owner label both come from the login reply; before sign-in both were
        // GONE.
        assertEquals("小林", text(home, R.id.menu_user_name_tv));
        assertEquals("认证业主", text(home, R.id.menu_user_label_tv));
        assertEquals(View.VISIBLE, shown(home, R.id.menu_v_img));
        assertEquals(View.VISIBLE, shown(home, R.id.menu_logout_layout));
    }

    // Orders, feedback and the user's picture need a signed-in user; signed in, they and the user centre open.
    @Test
    public void menuRowsAskSignedOutUsersToLogIn() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        // Opening home queues intents of its own, and they are dropped here so each click in the
        // loop is matched with its own start.
        forgetStarted();
        // Each click queues one start and assertOpens consumes it, so the three rows are checked
        // one after another against the same queue.
        for (int row : new int[] {R.id.menu_myorder_layout, R.id.menu_feedback_layout, R.id.menu_img_user_icon}) {
            Steps.click(walk, home, row);
            assertOpens(LoginActivity.class);
        }

        Steps.login(walk, home);
        Steps.backTo(walk, home);
        // Clears again, because signing in queued more starts.
        forgetStarted();
        Steps.click(walk, home, R.id.menu_myorder_layout);
        assertOpens(MyOrderActivity.class);
        Steps.click(walk, home, R.id.menu_feedback_layout);
        assertOpens(MsgFanKuiActivity.class);
        // The user centre row is checked only when signed in, and it opens the same screen as the
        // picture.
        Steps.click(walk, home, R.id.user_center);
        assertOpens(UserInfoActivity.class);
        Steps.click(walk, home, R.id.menu_img_user_icon);
        assertOpens(UserInfoActivity.class);
    }

    // Calling the service line asks first; the number is the one the server gave.
    @Test
    public void callServiceAsksThenDials() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        forgetStarted();
        Steps.click(walk, home, R.id.menu_service_layout);
        // getLatestDialog is the most recently shown dialog, here the confirmation the service row
        // just raised.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要拨打客服电话吗?", ((android.widget.TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        // Cancelling closes the dialog, and next() being null proves that no call was started.
        ask.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(ask.isShowing());
        assertNull(next());

        Steps.click(walk, home, R.id.menu_service_layout);
        // A second click raises a fresh dialog, and this time it is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        Intent call = next();
        // ACTION_CALL places the call directly, rather than opening the dialer with the number
        // filled in.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    // Clearing the cache asks first, then empties the picture folder.
    @Test
    public void clearCacheAsksThenEmptiesThePictureFolder() throws Exception {
        // Storage is marked mounted before home opens, since both the test file and the clearing
        // go through external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pic = new File(Environment.getExternalStorageDirectory(), "MyPic/avatar.jpg");
        pic.getParentFile().mkdirs();
        // createNewFile returns true only when the file did not exist, so the folder is known to
        // hold something that the clearing must remove.
        assertTrue(pic.createNewFile());
        HomeMainActivity home = Steps.home(walk);
        Steps.click(walk, home, R.id.menu_clear_data_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals("清除成功", Steps.toast());
        assertFalse(pic.exists());
    }

    // Logging out returns the menu to its signed-out state and keeps the community.
    @Test
    public void logOutKeepsTheCommunity() throws Exception {
        HomeMainActivity home = signedIn();
        // Set after sign-in, so the test can show that logging out leaves it in place.
        PreferencesUtils.putString(app(), "propertyId", "P001");
        Steps.click(walk, home, R.id.menu_logout_layout);
        assertEquals(View.VISIBLE, shown(home, R.id.menu_login_btn));
        assertEquals(View.INVISIBLE, shown(home, R.id.menu_logout_layout));
        // The user id is gone, while the community (id "1", still named 锦城花园), the property office
        // and the stored phone under "phonesd" all remain.
        assertNull(PreferencesUtils.getString(app(), "userId"));
        assertEquals("1", PreferencesUtils.getString(app(), "cellsId"));
        assertEquals("锦城花园", text(home, R.id.menu_current_cell_tv));
        assertEquals("P001", PreferencesUtils.getString(app(), "propertyId"));
        assertEquals(Steps.PHONE, PreferencesUtils.getString(app(), "phonesd"));
    }

    // About shows the server's text and the version, and checks for updates.
    @Test
    public void aboutShowsTheAppAndChecksForUpdates() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        Steps.click(walk, home, R.id.menu_about_layout);
        // follow gives the activity home went on to, allowing two seconds for it.
        Activity about = walk.follow(home, Duration.ofSeconds(2));
        assertEquals(AboutActivity.class, about.getClass());
        // Compared with the backend's own "about" content, so the test holds no second copy of the
        // text.
        assertEquals(Backend.start().db.getJSONObject("about").getString("content"), text(about, R.id.about_desc_tv));
        assertEquals("中信云生活1.0", text(about, R.id.about_version_tv));

        // The backend's version is not yet raised, so the check answers with a toast and no
        // dialog.
        Steps.click(walk, about, R.id.update_ll);
        assertEquals("当前已是最新版本", Steps.toast());

        // Raising versionNo to "2" makes the next check offer an update; the title is built from
        // versionName ("1.1") and the body is versionDesc.
        Backend.start().db.getJSONObject("version").fluentPut("versionNo", "2").fluentPut("versionName", "1.1").fluentPut("versionDesc", "新增社区巴士");
        Steps.click(walk, about, R.id.update_ll);
        Dialog offer = ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", ((android.widget.TextView) offer.findViewById(R.id.update_title)).getText().toString());
        assertEquals("新增社区巴士", ((android.widget.TextView) offer.findViewById(R.id.update_content)).getText().toString());
        // "Update now" sends the download address out as a VIEW intent, rather than downloading
        // inside the app.
        offer.findViewById(R.id.update_now).performClick();
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18081/download/app.apk", download.getDataString());

        // Feedback from About also needs a signed-in user, and this test is signed out.
        Steps.click(walk, about, R.id.feedback_ll);
        assertOpens(LoginActivity.class);
    }

    // Home checks for updates by itself a few seconds after it opens, and offers a newer version.
    @Test
    public void homeOffersANewerVersion() throws Exception {
        // The version is raised before home opens, because home runs its check without any click.
        Backend.start().db.getJSONObject("version").fluentPut("versionNo", "2").fluentPut("versionName", "1.1");
        Steps.home(walk);
        // Nothing is clicked, so the dialog can only come from home's own check, which has run by
        // the time Steps.home returns.
        Dialog offer = ShadowAlertDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本 1.1", ((android.widget.TextView) offer.findViewById(R.id.update_title)).getText().toString());
        // "Later" only closes the offer; no download is asked for.
        offer.findViewById(R.id.update_later).performClick();
        assertFalse(offer.isShowing());
    }

    // The in-app web page: the user agreement from the register screen.
    @Test
    public void agreementOpensInTheWebPage() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        // Reaches the agreement the way a user does: the menu's login button, then register, then
        // the agreement link.
        Steps.click(walk, home, R.id.menu_login_btn);
        Activity login = walk.follow(home, Duration.ofSeconds(2));
        Steps.click(walk, login, R.id.register_btn);
        Activity regist = walk.follow(login, Duration.ofSeconds(2));
        assertEquals(RegistActivity.class, regist.getClass());
        Steps.click(walk, regist, R.id.educe);
        Activity page = walk.follow(regist, Duration.ofSeconds(2));
        assertEquals(HtmlActivity.class, page.getClass());
        assertEquals("中信云生活用户协议", text(page, R.id.title_txt));
        // The shadow records the last URL the WebView was told to load, which here is the
        // backend's base address plus the agreement page.
        assertEquals(Backend.BASE_URL + "service_agrement.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The title bar's left button finishes the page.
        Steps.click(walk, page, R.id.left_btn);
        assertTrue(page.isFinishing());
    }

    // The full-screen image (as a refund step's picture opens it) closes on any touch.
    @Test
    public void fullScreenImageClosesOnTouch() throws Exception {
        // Opened directly with a relative picture path in "pic", the same way a refund step's
        // picture opens it.
        Activity image = walk.open(new Intent(app(), ImageDetailActivity.class).putExtra("pic", "refund/1.png"));
        assertFalse(image.isFinishing());
        // A single ACTION_DOWN at (100, 100), with down and event times of 0, is enough to close
        // it; no UP event is needed.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(image.isFinishing());
        // Closing also sets slide_out_bottom as the exit transition.
        assertEquals(R.anim.slide_out_bottom, shadowOf(image).getPendingTransitionExitAnimationResourceId());
    }

    // Back once on home warns; back again within two seconds leaves the app.
    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        // Only key-down events are sent; both presses come with no time passing between them, so
        // the second falls well inside the two-second window.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", Steps.toast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    // A push message handed to the push service shows as a notification that opens the app.
    @Test
    public void pushMessageShowsANotification() throws Exception {
        Steps.home(walk);
        // The message is handed to the push agent as though it had arrived, and the test goes on
        // only if deliver reports true.
        assertTrue(PushAgent.getInstance(app()).deliver("本周六9:00-12:00暂停供水"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one message.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("本周六9:00-12:00暂停供水", shadowOf(shown).getContentText().toString());
        assertEquals(app().getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        // Only the presence of the tap intent is checked, not the screen it opens.
        assertTrue(shown.contentIntent != null);
    }
}
