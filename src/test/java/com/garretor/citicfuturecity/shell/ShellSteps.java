/*
 * Static helpers shared by the shell's job tests, beyond what start.Steps gives them: reading
 * Robolectric's queue of activities the application asked for, waiting for a value to settle,
 * reading and tapping adapter rows, and running one CallServices request through to its reply.
 * Everything works on the single RuntimeEnvironment application, so next() and forgetStarted() act
 * on one queue shared by every caller.
 */
package com.garretor.citicfuturecity.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import start.AppWalk;
import start.Steps;

/** What the shell's job tests do besides start.Steps: the next screen asked for, a row tapped, a screen returned to. */
final class ShellSteps {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ShellSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app asked for (and takes it off the queue), or null. */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void forgetStarted() {
        // Empties the queue, so the next call to next() sees only starts made after this point.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Asserts what the app shows once its replies are in (waiting for them up to 5 seconds). */
    static <T> void assertSoon(AppWalk walk, T expected, Supplier<T> actual) {
        // The wait polls for up to five seconds; the assertion that follows reports the expected
        // and actual values if they still differ.
        Steps.until(walk, () -> Objects.equals(expected, actual.get()), Duration.ofSeconds(5));
        org.junit.Assert.assertEquals(expected, actual.get());
    }

    /** Taps the first row (or tile) of a list or grid that shows the text, and lets the app answer. */
    static void tapRow(AppWalk walk, AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a new row each time from the adapter, so
            // rows that are off-screen or not yet laid out are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // performItemClick calls the list's item listener as a tap would, passing the
                // adapter's id for that position.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // One second lets the app answer the tap before the caller checks the result.
                walk.settle(Duration.ofSeconds(1));
                return;
            }
        }
        // The failure lists every row's text, which shows what the list actually held.
        throw new AssertionError("no row shows " + text + " in " + rows(list));
    }

    /** The texts of each row of a list or grid, as its adapter draws them. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = String.join(" ", texts(list.getAdapter().getView(i, null, list)));
            // Rows with no text are left out, so indexes in the result may not match adapter
            // positions; letter headers that hold text, such as "B", still count as rows.
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The non-empty texts of a view and its visible children. */
    static List<String> texts(View view) {
        return AppWalk.texts(view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs one call of the app's CallServices with its own handler and returns the reply it gets. */
    static JSONObject call(Consumer<Handler> call) throws InterruptedException {
        AtomicReference<Message> got = new AtomicReference<>();
        // The handler runs on the main looper, which the loop below steps by hand.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied, because the original is recycled once handleMessage
                // returns.
                got.set(Message.obtain(msg));
            }
        };
        call.accept(handler);
        // Waits at most 500 × 10 ms = 5 s, idling the main looper on each pass so the reply can
        // reach the handler.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reply's JSON arrives as the "data" string in the message's bundle.
        return JSON.parseObject(got.get().getData().getString("data"));
    }
}
