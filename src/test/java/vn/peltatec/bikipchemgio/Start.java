package vn.peltatec.bikipchemgio;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.AppServer;
import vn.peltatec.bikipchemgio.activity.MainActivity;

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
            AppRun.fresh();
            MainActivity main = AppRun.startMain();
            System.out.println("MainActivity lists:");
            for (String row : AppRun.rows(main)) {
                System.out.println("  " + row);
            }
        }
    }
}
