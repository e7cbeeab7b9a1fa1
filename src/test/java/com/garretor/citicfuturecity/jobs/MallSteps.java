/*
 * Static helpers shared by the mall tests. They read lists and screens as text joined by " | ",
 * and tap and scroll lists as a user would. They also drive an activity's pause and stop, then its
 * restart, start and resume, through the Instrumentation, and they reach the backend's data. Each
 * step that changes what the app shows calls walk.settle afterwards, so the app's answer is in
 * place before the next read.
 */
package com.garretor.citicfuturecity.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import start.AppWalk;

/** What the mall tests do on lists and screens: tap a row, read a row or a screen, scroll, leave and come back. */
final class MallSteps {
    private MallSteps() {
    }

    /** Taps the row at an adapter position (headers count) as a finger does. */
    static void tapRow(AppWalk walk, AdapterView<?> list, int position) {
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one; a row scrolled out of view gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // An off-screen row is built fresh from the adapter, so the click still carries a
            // view.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        walk.settle(Duration.ofSeconds(1));
    }

    /** The texts a row at an adapter position shows, joined by " | ". */
    static String row(ListView list, int position) {
        // Same lookup as tapRow: the visible child if there is one, otherwise a fresh view from
        // the adapter that shows its data but is not on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        return texts(row);
    }

    /** The rows of a list (headers and footers left out), as their texts. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Adapter positions put headers first and footers last, so this range skips both; an empty
        // list gives an empty result.
        for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
            out.add(row(list, p));
        }
        return out;
    }

    /** The texts shown in a view and the views inside it, joined by " | ". */
    static String texts(View view) {
        return String.join(" | ", AppWalk.texts(view));
    }

    /** The texts an activity shows. */
    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }


    /** Scrolls a scroll view to its end as a finger does, and lets the app answer. */
    static void scrollToEnd(AppWalk walk, ScrollView scroll) {
        // Going to the top first makes the move to the bottom a real change, even when the view
        // was already at its end.
        scroll.scrollTo(0, 0);
        // The child's full height is past the scroll range; ScrollView clamps the position to its
        // end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        walk.settle(Duration.ofSeconds(1));
    }

    /** Scrolls a list to its last row, and lets the app answer (the load-more container asks for more there). */
    static void scrollToEnd(AppWalk walk, ListView list) {
        // The last row before the footers. With 10 rows, one header and one footer, getCount is 12
        // and the selection is 10.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        walk.settle(Duration.ofSeconds(1));
    }

    /** The next activity the app asked for, taken off the queue without opening it (dialer, share board). */
    static Intent nextStarted() {
        // Robolectric returns null here once no started activity is left in the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The user leaves a screen (the home key): it is paused and stopped. */
    static void leave(Activity activity) {
        // Pause and then stop, the order in which Android moves a screen the user leaves.
        instrumentation().callActivityOnPause(activity);
        instrumentation().callActivityOnStop(activity);
    }

    /** The user comes back to a screen left before, and it settles. */
    static void comeBack(AppWalk walk, Activity activity) {
        // Restart, start and resume, the order in which a stopped activity comes back to the
        // front.
        instrumentation().callActivityOnRestart(activity);
        instrumentation().callActivityOnStart(activity);
        instrumentation().callActivityOnResume(activity);
        walk.settle(Duration.ofSeconds(1));
    }

    private static Instrumentation instrumentation() {
        // Gets the ActivityThread's Instrumentation by reflection so lifecycle calls can be made
        // on an activity that already exists.
        return ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
    }

    /**
     * Lets wall-clock time pass: the app's countdowns read System.currentTimeMillis(), which the
     * looper's clock does not move.
     */
    static void wallClockPasses(Duration time) {
        try {
            // Sleeps the test thread. An interruption ends the wait early and sets the interrupt
            // flag again.
            Thread.sleep(time.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The backend stand-in, whose data a test may change (the seed comes back at the next reset). */
    static Backend backend() {
        try {
            // Setup calls the same Backend.start(); turning its IOException into an unchecked one
            // lets tests and lambdas use this without declaring it.
            return Backend.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A goods in the stand-in's data. */
    static JSONObject goods(String productNo) {
        // Tests put() into the returned record before opening a screen; this is how they set
        // dates, tags and stock.
        return backend().find("goods", "productNo", productNo);
    }
}
