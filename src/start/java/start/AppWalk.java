/*
 * Drives the app on Robolectric's main looper. The constructor starts Backend and points
 * CallServices at it. launch and open bring activities up through their full start, settle
 * advances the looper clock while leaving real time for other threads, and follow keeps opening
 * each activity the app asks to start. show prints and saves each screen. The activities opened
 * are kept in screens, and the static left lets the next walk pause them.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretor.citicfuturecity.service.CallServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Runs the app as a person would: the backend stand-in up, the manifest's launcher activity started,
 * then each activity the app starts is brought up in turn. Each screen reached is printed (activity
 * and visible texts) and saved as a PNG under target/screens/.
 */
public class AppWalk {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    /** The screens the last walk in this JVM brought up; an earlier test's are still resumed (and subscribed to its events). */
    private static List<Activity> left = new ArrayList<>();
    private int shot;

    /** A new walk starts with the app left: the screens an earlier walk brought up are paused. */
    public AppWalk() throws IOException {
        for (Activity screen : left) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        // The list is shared, so the activities this walk opens later are the ones the next walk
        // pauses.
        left = screens;
        Backend.start();
        // From here on, every app request built from these URLs goes to Backend.
        CallServices.baseUrl = Backend.BASE_URL;
        CallServices.baseUrlShare = Backend.BASE_URL;
    }

    /** Starts the launcher activity as the home screen's icon does; returns it. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Brings up the activity an intent names and lets it settle. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume until it is visible, as a
            // real launch would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(activity);
            settle(Duration.ofSeconds(1));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass (the looper's clock) while replies from the backend arrive. */
    public void settle(Duration time) {
        for (long waited = 0; waited < time.toMillis(); waited += 100) {
            // Each step runs 100 ms of looper time and then waits 25 ms of real time, so replies
            // from other threads can reach the looper; 1 second is 10 steps, or about 250 ms of
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Follows the activities the app starts, for up to the given time each; returns the last one. */
    public Activity follow(Activity from, Duration wait) {
        Activity current = from;
        while (true) {
            Intent next = null;
            // Checks every 500 ms of looper time; each new activity gets the full wait again, so
            // the chain as a whole has no overall limit.
            for (long waited = 0; next == null && waited < wait.toMillis(); waited += 500) {
                settle(Duration.ofMillis(500));
                next = shadowOf(app).getNextStartedActivity();
            }
            // If no start request arrives in time, or one arrives without a component, the walk
            // ends at the current activity.
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = open(next);
        }
    }

    public List<Activity> screens() {
        return screens;
    }

    /** Prints the screen (its activity and the texts shown) and saves its picture. */
    public void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // A window that has not been laid out yet has no size, so it is printed but not pictured.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Files are numbered in order of capture; for example, the third screen shown, if it
            // is a CellsSelectActivity, becomes 03-CellsSelectActivity.png.
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file);
        }
    }

    /** The non-empty texts of a view and its visible children, in order. */
    public static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        collectTexts(view, into);
        return into;
    }

    private static void collectTexts(View view, List<String> into) {
        // Invisible and gone views are skipped along with their whole subtree; children are
        // visited in order, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }
}
