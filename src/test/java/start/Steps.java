package start;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the job tests do as a person would: reach home, log in, type, tap, read the toast. */
public final class Steps {
    /** The seeded user (stubs/backend/backend/seed/account.json). */
    public static final String PHONE = "13800000000";
    public static final String PWD = "123456";

    private Steps() {
    }

    /** Launches the app with the guide seen and the seeded community stored: it lands home. */
    public static HomeMainActivity home(AppWalk walk) {
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cellsId", "1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cellsNo", "C001");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "cellsName", "锦城花园");
        return (HomeMainActivity) walk.follow(walk.launch(), Duration.ofSeconds(8));
    }

    /** From home: the side menu's login button, the seeded user's phone and password; returns where login leads. */
    public static Activity login(AppWalk walk, Activity home) {
        click(walk, home, R.id.menu_login_btn);
        Activity login = walk.follow(home, Duration.ofSeconds(2));
        type(login, R.id.login_name_et, PHONE);
        type(login, R.id.login_pwd_et, PWD);
        click(walk, login, R.id.login_btn);
        return walk.follow(login, Duration.ofSeconds(3));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view and lets the app answer. */
    public static void click(AppWalk walk, Activity activity, int id) {
        activity.findViewById(id).performClick();
        walk.settle(Duration.ofSeconds(1));
    }

    /** The user comes back to a screen another one covered: it pauses and resumes as Android would (and reloads). */
    public static void backTo(AppWalk walk, Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        walk.settle(Duration.ofSeconds(1));
    }

    /** Lets the app run until the condition holds (replies arriving), for at most the given time; returns the condition. */
    public static boolean until(AppWalk walk, BooleanSupplier condition, Duration most) {
        for (long waited = 0; !condition.getAsBoolean() && waited < most.toMillis(); waited += 200) {
            walk.settle(Duration.ofMillis(200));
        }
        return condition.getAsBoolean();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether an image view's picture is, at its middle, the given colour (a JPEG's near enough); needs native graphics. */
    public static boolean shows(ImageView view, int colour) {
        Drawable picture = view.getDrawable();
        if (picture == null || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect bounds = picture.copyBounds();
        picture.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        picture.draw(new Canvas(bitmap));
        picture.setBounds(bounds);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }
}
