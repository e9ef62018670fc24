package vn.peltatec.bikipchemgio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.peltatec.bikipchemgio.activity.SplashActivity;

/**
 * Starts the app from its launcher activity on a device with an id, and runs the main looper while the splash screen's startup thread works, until the splash starts
 * the next screen or the time is up.
 */
public class AppRun {
    public static SplashActivity startSplash() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    public static Intent untilNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
