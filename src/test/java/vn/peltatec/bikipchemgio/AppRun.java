package vn.peltatec.bikipchemgio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import vn.cytatro.infree.config.ExtVariables;
import vn.peltatec.bikipchemgio.activity.MainActivity;
import vn.peltatec.bikipchemgio.activity.SplashActivity;
import vn.peltatec.bikipchemgio.database.DataBaseHelper;
import vn.peltatec.bikipchemgio.utils.VariableUtils;

/**
 * What the launcher and the tests share: a device as a new process of the app sees it, the server
 * stand-in, the startup from the launcher activity, and MainActivity's rows as a user reads them.
 */
public class AppRun {
    /** A new process: ExtVariables as the app starts, on a device that has an id. */
    public static void fresh() {
        ExtVariables.sUserID = ExtVariables.sCountry = ExtVariables.sUpdateUrl = "";
        ExtVariables.isEnabledHiddenCats = ExtVariables.isMustUpdate = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
    }

    /** The shipped server data file, its new posts moved to today. */
    public static JSONObject data() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
        JSONArray posts = data.getJSONArray("newposts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            post.put("created_at", LocalDate.now() + post.getString("created_at").substring(10));
        }
        return data;
    }

    public static void serve(JSONObject data) throws Exception {
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        AppServer.start(file);
    }

    /** The database as the splash screen unpacks it from the asset. */
    public static void database() {
        VariableUtils.dbHelper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        VariableUtils.dbHelper.copyData();
    }

    public static int count(String sql) {
        Cursor cursor = VariableUtils.dbHelper.openDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    public static SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Runs the splash against a server of another version, checks its notice and presses one of
     * its buttons.
     */
    public static SplashActivity pressOnNotice(JSONObject data, String mustUpdate, String updateUrl, int button, String label) throws Exception {
        fresh();
        JSONObject info = data.getJSONObject("app_info").put("version", "2.5").put("must_update", mustUpdate).put("update_url", updateUrl);
        serve(data);
        SplashActivity splash = startSplash();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        assertEquals(info.getString("update_ask"), shadowOf(dialog).getMessage().toString());
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Runs the main looper until done says so or the time is up. */
    public static void until(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    public static Intent untilNextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    public static MainActivity startMain() throws InterruptedException {
        return Robolectric.buildActivity(MainActivity.class, untilNextActivity(startSplash())).setup().get();
    }

    /** Each row: title | description | count, then the new count where one shows. */
    public static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView totalNew = row.findViewById(R.id.tv_totalNew);
            rows.add(text(row, R.id.title) + " | " + text(row, R.id.description) + " | " + text(row, R.id.tv_totalLike)
                    + (totalNew.getVisibility() == View.VISIBLE && totalNew.length() > 0 ? " " + totalNew.getText() : ""));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
