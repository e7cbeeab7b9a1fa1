package start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.ViewPagerDemoActivity;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: where the launcher leads on a fresh install and with a stored community. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallLandsOnGuide() throws Exception {
        AppWalk walk = new AppWalk();
        Activity screen = walk.follow(walk.launch(), Duration.ofSeconds(8));
        assertEquals(ViewPagerDemoActivity.class, screen.getClass());
    }

    @Test
    public void storedCommunityLandsOnHome() throws Exception {
        AppWalk walk = new AppWalk();
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cellsId", "1");
        Activity screen = walk.follow(walk.launch(), Duration.ofSeconds(8));
        assertEquals(HomeMainActivity.class, screen.getClass());
    }
}
