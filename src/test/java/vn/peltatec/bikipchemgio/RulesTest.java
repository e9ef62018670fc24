/*
 * Robolectric tests that drive the app's decoder, list screen, ad pacing, daily post job, app-info
 * parser and version dialog, and check the rows, started intents, log lines, saved properties and
 * database rows they leave. setUp calls AppRun.fresh, takes a data object from AppRun.data and
 * passes it to AppRun.serve. A test that edits that object calls serve again before the app code
 * reads it, so the order of edits and calls matters. Several tests reach private or static members
 * through ReflectionHelpers, so renaming those members breaks the tests only when they run.
 */
package vn.peltatec.bikipchemgio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

import vn.cytatro.infree.adsprocessor.Admob_Interstitial;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;
import vn.cytatro.infree.network.ExtHttpGetAppInfo;
import vn.cytatro.infree.network.ExtHttpGetTodayNewPosts;
import vn.peltatec.bikipchemgio.activity.MainActivity;
import vn.peltatec.bikipchemgio.activity.SplashActivity;
import vn.peltatec.bikipchemgio.database.DataDecoder;
import vn.peltatec.bikipchemgio.utils.VariableUtils;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Used as the Context for the network jobs and for the stored properties read back in the
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in setUp before each test; tests change it in place and then serve it again.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        AppRun.fresh();
        data = AppRun.data();
        AppRun.serve(data);
    }

    @Test
    public void decoderGivesBackThePackedBytes() {
        // Seeding Random with the size gives the same payload on every run, for a short body and a
        // long one.
        for (int size : new int[]{100, 12000}) {
            byte[] payload = new byte[size];
            new Random(size).nextBytes(payload);
            // The header is 4+2+1+4+3+4 = 18 bytes, and its last int holds the payload length, so
            // size 100 gives a 118-byte buffer. The loop below writes the payload back to front,
            // and the assertion requires the decoder to return it in its first order.
            ByteBuffer pack = ByteBuffer.allocate(18 + size).putInt(2).putShort((short) 7).put((byte) 1).putInt(3).put(new byte[3]).putInt(size);
            for (int i = size - 1; i >= 0; i--) {
                pack.put(payload[i]);
            }
            assertArrayEquals(payload, new DataDecoder().decodeData_ChemGio(new ByteArrayInputStream(pack.array())));
        }
    }

    private List<String> mainRows(boolean unlikeAll) throws Exception {
        AppRun.serve(data);
        // The splash run ends at the intent it would start next. Building MainActivity from that
        // intent keeps any extras that splash passed on.
        Intent next = AppRun.untilNextActivity(AppRun.startSplash());
        if (unlikeAll) {
            // Runs after splash has filled the database and before MainActivity reads it, so the
            // list sees no liked posts.
            VariableUtils.dbHelper.openDatabase().execSQL("UPDATE post SET liked = 0");
        }
        return AppRun.rows(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void listLeavesOutHiddenDisabledEmptyAndUnlikedRows() throws Exception {
        // With no category updates and hidden categories off, four rows must remain. The first is
        // the liked-posts row ending in 2, and no row may contain "Mục".
        data.put("updatecat", new JSONArray());
        data.getJSONObject("app_info").put("enable_hid", "0");
        List<String> rows = mainRows(false);
        assertEquals(4, rows.size());
        assertEquals("Đã thích | Những câu bạn đã thích | 2", rows.get(0));
        assertFalse(rows.toString().contains("Mục"));

        // Second case: hidden categories are on and the local caller maps to US. After every post
        // is unliked the liked row drops out, leaving three rows that begin with "Triết lý ăn
        // uống".
        AppRun.fresh();
        data.getJSONObject("app_info").put("enable_hid", "1");
        data.getJSONObject("countries").put("127.0.0.1", "US");
        rows = mainRows(true);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Triết lý ăn uống"));
    }

    @Test
    public void interstitialOnTapsZeroThreeSixAndOpensAtOnceWithoutOne() {
        AppRun.database();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no cached ad, a tap opens the next screen at once, with TITLE "Thả thính", and
        // hasLoaded stays false.
        ReflectionHelpers.setStaticField(Admob_Interstitial.class, "mInterstitialAd", null);
        main.onItemClick(null, null, 1, 0);
        assertEquals("Thả thính", shadowOf(main).getNextStartedActivity().getStringExtra("TITLE"));
        assertFalse(Admob_Interstitial.hasLoaded());

        Admob_Interstitial.checkToCacheAdmobRequest(main);
        StringBuilder shown = new StringBuilder();
        for (int tap = 0; tap < 7; tap++) {
            // Clearing the log before each tap makes each digit count only that tap's
            // "InterstitialAd" lines. "1001001" means the ad shows on taps 0, 3 and 6, while every
            // tap still starts an activity.
            ShadowLog.clear();
            main.onItemClick(null, null, 1, 0);
            shown.append(ShadowLog.getLogsForTag("InterstitialAd").size());
            assertTrue(shadowOf(main).getNextStartedActivity() != null);
        }
        assertEquals("1001001", shown.toString());
    }

    @Test
    public void todaysPostsOncePerDayAndOnlyWhenTheServerAgrees() throws Exception {
        AppRun.database();
        JSONObject post = data.getJSONArray("newposts").getJSONObject(0);
        String content = post.getString("content");
        // The server sends post lists with ` in place of each ". A backquote in the content must
        // therefore leave the day unmarked and data_today_ok empty.
        post.put("content", "Dấu ` làm hỏng gói tin");
        AppRun.serve(data);
        new ExtHttpGetTodayNewPosts().execute(app);
        // A condition that is never true cannot end this wait early, so the job gets the whole
        // 1000 ms.
        AppRun.until(() -> false, 1000);
        assertEquals("", ExtMethods.getStringProperty(app, "data_today_ok"));
        post.put("content", content);
        AppRun.serve(data);
        new ExtHttpGetTodayNewPosts().execute(app);
        // Waits up to 5000 ms for the day mark. Then it checks each effect: post 10 added unliked
        // to category 1, whose totals and created_at follow the new post; post 2 and category 3
        // get new text; post 7 and category 6 are disabled.
        AppRun.until(() -> !ExtMethods.getStringProperty(app, "data_today_ok").isEmpty(), 5000);
        assertEquals(ExtMethods.getTodayString(), ExtMethods.getStringProperty(app, "data_today_ok"));
        assertEquals(1, AppRun.count("SELECT COUNT(*) FROM post WHERE id = 10 AND cat_id = 1 AND liked = 0 AND is_disable = 0"));
        assertEquals(1, AppRun.count("SELECT COUNT(*) FROM category WHERE id = 1 AND total = 4 AND total_new = 1 AND created_at = '"
                + data.getJSONArray("newposts").getJSONObject(0).getString("created_at") + "'"));
        assertEquals(1, AppRun.count("SELECT COUNT(*) FROM post WHERE id = 2 AND content LIKE '%cái gối%'"));
        // This query reads the is_disable value itself, so 1 means the post is disabled.
        assertEquals(1, AppRun.count("SELECT is_disable FROM post WHERE id = 7"));
        assertEquals(1, AppRun.count("SELECT COUNT(*) FROM category WHERE id = 3 AND desc = 'Chân lý bên mâm cơm mỗi ngày'"));
        assertEquals(1, AppRun.count("SELECT is_disable FROM category WHERE id = 6"));

        // Today is already marked, so a second run after AppRun.database() must not bring post 10
        // back.
        AppRun.database();
        new ExtHttpGetTodayNewPosts().execute(app);
        AppRun.until(() -> false, 1000);
        assertEquals(0, AppRun.count("SELECT COUNT(*) FROM post WHERE id = 10"));

        // With the mark cleared but ANDROID_ID removed, the job must neither mark the day nor add
        // post 10.
        ExtMethods.saveStringProperty(app, "data_today_ok", "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        new ExtHttpGetTodayNewPosts().execute(app);
        AppRun.until(() -> false, 1000);
        assertEquals("", ExtMethods.getStringProperty(app, "data_today_ok"));
        assertEquals(0, AppRun.count("SELECT COUNT(*) FROM post WHERE id = 10"));
    }

    private void parseAppInfo(String json) {
        // Calls the private parser directly with a literal answer, skipping the network request.
        ReflectionHelpers.callInstanceMethod(new ExtHttpGetAppInfo(), "parseAppInfo",
                ClassParameter.from(Context.class, app), ClassParameter.from(String.class, json));
    }

    @Test
    public void appInfoFlagsAndRefusedAnswers() {
        // A lowercase "ok" is still accepted: both flags turn on and the version is taken.
        parseAppInfo("{'result':'ok','must_update':'1','enable_hid':'1','version':'3.0'}");
        assertTrue(ExtVariables.isMustUpdate && ExtVariables.isEnabledHiddenCats);
        assertEquals("3.0", ExtVariables.sVersionOnServer);

        AppRun.fresh();
        parseAppInfo("{'result':'OK','must_update':'0','enable_hid':'0'}");
        assertFalse(ExtVariables.isMustUpdate || ExtVariables.isEnabledHiddenCats);
        // An ERROR answer must change nothing. The flags stay false, and the version stays "3.0"
        // rather than becoming 9.9.
        parseAppInfo("{'result':'ERROR','must_update':'1','enable_hid':'1','version':'9.9'}");
        assertFalse(ExtVariables.isMustUpdate || ExtVariables.isEnabledHiddenCats);
        assertEquals("3.0", ExtVariables.sVersionOnServer);
    }

    @Test
    public void versionNoticeSkipUpdateAndExit() throws Exception {
        // Each call presses one labelled button on the version notice. "Bỏ qua" goes on to
        // MainActivity.
        SplashActivity splash = AppRun.pressOnNotice(data, "0", "", AlertDialog.BUTTON_NEGATIVE, "Bỏ qua");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // "Cập nhật" starts an intent for the given link and finishes splash.
        splash = AppRun.pressOnNotice(data, "1", "https://example.org/update", AlertDialog.BUTTON_POSITIVE, "Cập nhật");
        assertEquals("https://example.org/update", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        // "Thoát" starts nothing and only finishes splash.
        splash = AppRun.pressOnNotice(data, "1", "", AlertDialog.BUTTON_NEGATIVE, "Thoát");
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
