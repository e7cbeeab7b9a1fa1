/*
 * Runs one Robolectric test as a plain program: main hands Run to JUnit, prints the trace of each
 * failure, and exits with 0 on success and 1 otherwise. The test drives the app through AppWalk
 * and acts only on the screens that actually appear.
 */
package start;

import android.app.Activity;
import android.widget.ListView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.CellsSelectActivity;
import com.garretor.citicfuturecity.activitys.ViewPagerDemoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric hosts the app on the JVM. A fresh install is launched and
 * followed: splash, the first-run guide (tapped through), the community choice (the first community
 * tapped), home; then the app is launched again and goes straight home with the stored community.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner is the host that gives the app its Android; this is the one run. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /**
         * NATIVE graphics lets views draw real pixels, so the pictures saved by show are not
         * blank.
         */
        @Test
        public void run() throws Exception {
            AppWalk walk = new AppWalk();
            // Allows up to 8 seconds for each activity in the start chain, beginning with the
            // launcher's.
            Activity screen = walk.follow(walk.launch(), Duration.ofSeconds(8));
            if (screen instanceof ViewPagerDemoActivity) {
                walk.show(screen);
                // The guide and community screens are handled only if they appear, so the same run
                // also works when the app skips them.
                screen.findViewById(R.id.btn_skip).performClick();
                screen = walk.follow(screen, Duration.ofSeconds(3));
            }
            if (screen instanceof CellsSelectActivity) {
                walk.show(screen);
                ListView list = (ListView) screen.findViewById(R.id.load_more_list_view);
                // Clicks the row at position 1 as a user tap would, passing that row's view and
                // id.
                list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
                screen = walk.follow(screen, Duration.ofSeconds(5));
            }
            walk.show(screen);
            System.out.println("-- launched again");
            // A second launch in the same JVM, so the stored community should take the app
            // straight home.
            screen = walk.follow(walk.launch(), Duration.ofSeconds(8));
            walk.show(screen);
        }
    }
}
