/*
 * Shared UI steps for the cart, order and refund tests drive screens through an AppWalk by tapping
 * views, list rows and dialog buttons, then bring up whatever activity the tap started. Every step
 * that depends on a server reply waits through until. until advances the app in 100 ms slices
 * until a condition holds or 20 seconds of real time pass. Most taps then settle for another
 * second and take the next started intent from the application shadow's queue. Each tap should be
 * followed by exactly one next or started, so that queued intents stay in step with the test's
 * taps.
 */
package com.garretor.citicfuturecity.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.AppWalk;
import start.Steps;

/**
 * The taps the cart, order and refund tests share: open what a tap starts, rows, dialogs, going
 * back. Replies from the stand-in arrive on other threads, so where a step needs one the tests
 * wait for what it brings (until), not for a fixed time.
 */
final class Taps {
    /** The longest real time a step waits for a reply. */
    private static final long PATIENCE_MS = 20000;

    /**
     * Only static steps; there are no instances.
     */
    private Taps() {
    }

    /** Lets the app run (its looper's clock and the replies) until done holds, or patience runs out. */
    static boolean until(AppWalk walk, BooleanSupplier done) {
        // The deadline is real time because replies come on other threads, and the looper's clock
        // that settle moves says nothing about them.
        long end = System.currentTimeMillis() + PATIENCE_MS;
        while (!done.getAsBoolean()) {
            // Returns false instead of throwing, so callers read the state afterwards and their
            // own assertion or error reports what was actually shown.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The condition is checked before the first round, so a condition that already holds
            // costs no settling.
            walk.settle(Duration.ofMillis(100));
        }
        return true;
    }

    /** Steps.home, with the community's address stored as choosing the community stores it. */
    static HomeMainActivity home(AppWalk walk) {
        // Written before Steps.home, so the address is already in preferences when the home screen
        // starts.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "addr", "成都市高新区锦城大道1号");
        return Steps.home(walk);
    }

    /** Steps.home, then Steps.login. */
    static HomeMainActivity loggedIn(AppWalk walk) {
        HomeMainActivity home = home(walk);
        Steps.login(walk, home);
        // The login reply is handled asynchronously, and a stored userId is the sign that it
        // arrived. If none appears within patience, home is still returned.
        until(walk, () -> PreferencesUtils.getString(home, "userId") != null);
        return home;
    }

    /** From home: the 中信自营 tile, then the goods' row; its details are in. */
    static Activity goods(AppWalk walk, Activity home, String name) {
        // Each tapRow waits for its row's text, so the tile grid and then the goods list may still
        // be loading when they are tapped.
        Activity list = tapRow(walk, (AbsListView) home.findViewById(R.id.my_gridview), "中信自营");
        return shown(walk, tapRow(walk, (AbsListView) list.findViewById(R.id.load_more_list_view), name));
    }

    /** A goods or group-buy details screen once its goods are in. */
    static Activity shown(AppWalk walk, Activity details) {
        // An empty goods name means the details reply is not in yet.
        until(walk, () -> text(details, R.id.goods_name_tv).length() > 0);
        // The extra second lets work posted along with the reply run before the caller reads the
        // screen.
        walk.settle(Duration.ofSeconds(1));
        return details;
    }

    /** Taps a view and brings up the activity the tap starts (null when none). */
    static Activity tap(AppWalk walk, Activity activity, int id) {
        Steps.click(walk, activity, id);
        return next(walk);
    }

    /** Taps a view (e.g. a row's button) and brings up the activity the tap starts (null when none). */
    static Activity tap(AppWalk walk, View view) {
        // press skips disabled views, so tapping a disabled button starts nothing and next returns
        // null.
        press(view);
        walk.settle(Duration.ofSeconds(1));
        return next(walk);
    }

    /** Taps a view whose answer (a reply) starts an activity, and brings that up. */
    static Activity tapThenOpen(AppWalk walk, Activity activity, int id) {
        // The activity is started from a reply's handler, not by the click itself, so started
        // waits until an intent is queued.
        Steps.click(walk, activity, id);
        return started(walk);
    }

    /** A finger's tap: a disabled view takes none. */
    static void press(View view) {
        // performClick alone would fire a disabled view's listener; this check makes the tap
        // behave like a real touch.
        if (view.isEnabled()) {
            view.performClick();
        }
    }

    /** Brings up the activity the app started last, if any. */
    static Activity next(AppWalk walk) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // opened at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as an implicit view intent, is consumed but not
        // opened, and null is returned.
        return intent == null || intent.getComponent() == null ? null : walk.open(intent);
    }

    /** Waits for the app to start an activity, and brings it up. */
    static Activity started(AppWalk walk) {
        // peek leaves the intent queued for next to take. If nothing starts within patience, next
        // returns null.
        until(walk, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(walk);
    }

    /** The toast shown last, once it reads the expected text (or patience runs out). */
    static String toast(AppWalk walk, String expected) {
        // The toast is read again after the wait, so on timeout the caller gets the last toast
        // actually shown to assert against.
        until(walk, () -> expected.equals(Steps.toast()));
        return Steps.toast();
    }

    /** The row a list or grid shows at adapter position (header rows included); a row off the screen as the adapter makes it. */
    static View row(AbsListView list, int position) {
        // Position is counted from the first visible row. For position 7 with the first visible at
        // 5, shown is 2 and child 2 is returned.
        int shown = position - list.getFirstVisiblePosition();
        if (shown >= 0 && shown < list.getChildCount()) {
            return list.getChildAt(shown);
        }
        // An off-screen row is a fresh view from the adapter, not attached to the list and built
        // with no recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a list row and brings up the activity it starts (null when none). */
    static Activity tapRow(AppWalk walk, AbsListView list, int position) {
        click(list, row(list, position), position);
        walk.settle(Duration.ofSeconds(1));
        return next(walk);
    }

    /** Taps the first row of a list or grid whose texts hold the text, once it shows, and brings up the activity it starts. */
    static Activity tapRow(AppWalk walk, AbsListView list, String text) {
        // The wait's result is not kept, so the position is searched again. It is still -1 only
        // when patience ran out.
        until(walk, () -> position(list, text) >= 0);
        int i = position(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        // The row is built fresh by the adapter instead of being taken from the list's children,
        // so rows off screen can be tapped too.
        click(list, list.getAdapter().getView(i, null, list), i);
        walk.settle(Duration.ofSeconds(1));
        return next(walk);
    }

    /**
     * Builds every row's view and matches the text as a substring of the joined texts, so the
     * first row whose text contains it wins, even inside a longer text.
     */
    private static int position(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on a row: the row's own listener when it has one, otherwise the list's. */
    private static void click(AbsListView list, View row, int position) {
        // When the adapter set an OnClickListener on the row, performItemClick would only reach
        // the list's listener and not the row's. Otherwise the list's item listener gets the
        // position and the adapter's item id.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /** The rows a list shows, without its header and footer rows. */
    static int rows(ListView list) {
        // The adapter of a ListView with headers or footers counts those too. For 1 header, 1
        // footer and a count of 12, rows is 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until a list shows rows (its reply is in); returns how many. */
    static int filled(AppWalk walk, ListView list) {
        // Returns 0 if no row arrived within patience.
        until(walk, () -> rows(list) > 0);
        return rows(list);
    }

    /** Scrolls a list to its end (a load-more list then asks for its next page). */
    static void scrollToEnd(AppWalk walk, ListView list) {
        // Measuring and laying the list out 100000 px tall lets every row fit, so the last rows
        // come into view during the next settle.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 100000);
        list.requestLayout();
        walk.settle(Duration.ofMillis(500));
    }

    /** Taps the row showing the text in a list inside one of the outer list's rows (rows grouped by day). */
    static Activity tapInnerRow(AppWalk walk, AbsListView outer, String text) {
        // Outer rows are built fresh from the adapter, and every AbsListView inside one is
        // searched. The first inner row containing the text is tapped through that inner list's
        // own adapter.
        for (int i = 0; i < outer.getAdapter().getCount(); i++) {
            List<AbsListView> inner = new ArrayList<>();
            lists(outer.getAdapter().getView(i, null, outer), inner);
            for (AbsListView list : inner) {
                for (int j = 0; j < list.getAdapter().getCount(); j++) {
                    View row = list.getAdapter().getView(j, null, list);
                    if (texts(row).contains(text)) {
                        click(list, row, j);
                        walk.settle(Duration.ofSeconds(1));
                        return next(walk);
                    }
                }
            }
        }
        // Reached only when no inner row of any outer row shows the text.
        throw new AssertionError("no inner row shows " + text);
    }

    /**
     * Depth-first search that stops at each AbsListView it finds, so a list nested inside a found
     * list is not collected.
     */
    private static void lists(View view, List<AbsListView> into) {
        if (view instanceof AbsListView) {
            into.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The payment step's pay button; the payment service's answer comes back to it. */
    static void pay(AppWalk walk, Activity payment) {
        // The pay button leads to a started payment service activity. Its result code and intent
        // are then handed back to the payment screen.
        Steps.click(walk, payment, R.id.bc_pay_btn);
        Activity service = started(walk);
        result(walk, payment, service);
    }

    /** Answers the dialog shown last (the app's CustomDialog or an AlertDialog) with yes or no. */
    static void answer(AppWalk walk, boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An AlertDialog's buttons are found by the standard button constants. Any other dialog
        // must hold the app's dialog_positive_btn and dialog_negative_btn views.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            dialog.findViewById(yes ? R.id.dialog_positive_btn : R.id.dialog_negative_btn).performClick();
        }
        walk.settle(Duration.ofSeconds(1));
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        // Reading from the window's decor view includes the title, message and button texts
        // together.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The result a finished child set reaches the screen that started it for a result. */
    static void result(AppWalk walk, Activity parent, Activity child) {
        // receiveResult matches the child's starting intent to the parent's request, then delivers
        // the child's result code and data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        walk.settle(Duration.ofSeconds(1));
    }

    /**
     * The id must name a TextView; the cast fails otherwise.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the view reads the expected text (a reply's doing), and returns what it reads. */
    static String text(AppWalk walk, Activity activity, int id, String expected) {
        // On timeout this returns what the view reads, so the caller's assertion shows the actual
        // text.
        until(walk, () -> expected.equals(text(activity, id)));
        return text(activity, id);
    }

    /** The texts a screen shows, joined with " | ". */
    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a row or other view shows, joined with " | ". */
    static String texts(View view) {
        // Joining with " | " keeps separate views apart, so a contains check on the result can
        // still match across two adjacent texts.
        return String.join(" | ", AppWalk.texts(view));
    }

}
