package vn.peltatec.bikipchemgio;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.AppServer;
import vn.peltatec.bikipchemgio.activity.MainActivity;
import vn.peltatec.bikipchemgio.activity.SplashActivity;

/**
 * The app's start, not a test: runs the server stand-in with the given data file, then the app
 * from its launcher activity under Robolectric until MainActivity shows, and prints its list.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        AppServer.start(new File(args[0]));
        Result result = JUnitCore.runClasses(App.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void run() throws Exception {
            SplashActivity splash = AppRun.startSplash();
            System.out.println(((TextView) splash.findViewById(R.id.tv_versionApp)).getText());
            Intent next = AppRun.untilNextActivity(splash, 10000);
            if (next == null) {
                throw new AssertionError("the splash screen opened no next screen");
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ListView list = main.findViewById(R.id.list);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                TextView totalNew = row.findViewById(R.id.tv_totalNew);
                System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.description)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.tv_totalLike)).getText()
                        + (totalNew.getVisibility() == View.VISIBLE ? " " + totalNew.getText() : ""));
            }
        }
    }
}
