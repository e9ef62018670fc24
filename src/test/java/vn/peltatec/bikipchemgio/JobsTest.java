/*
 * Robolectric tests that drive the app against the local server started in setUp. They cover the
 * splash startup and the database unpacking, the category list and its images, opening a category
 * after the interstitial, copying and liking posts, back navigation, the info page, ad settings
 * and banners, the update notice, and each network task run on its own. Every test begins from
 * AppRun.fresh and a new server, so ExtVariables and the device id are reset. Tests that skip the
 * splash call AppRun.database to unpack the database themselves.
 */
package vn.peltatec.bikipchemgio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import vn.cytatro.infree.adsprocessor.Admob_Interstitial;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;
import vn.cytatro.infree.network.ExtHttpCheckTodayNewPosts;
import vn.cytatro.infree.network.ExtHttpGetAppInfo;
import vn.cytatro.infree.network.ExtHttpIPAddress;
import vn.cytatro.infree.network.ExtHttpLoginByDeviceID;
import vn.peltatec.bikipchemgio.activity.MainActivity;
import vn.peltatec.bikipchemgio.activity.ResultActivity;
import vn.peltatec.bikipchemgio.activity.SplashActivity;
import vn.peltatec.bikipchemgio.activity.WebView;
import vn.peltatec.bikipchemgio.utils.VariableUtils;

/** One test for each job of shared/JOBS.md, numbered as there. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.fresh();
        // A new server for each test, serving the shipped data with its new posts dated today, so
        // results do not depend on the day the tests run.
        AppRun.serve(AppRun.data());
    }

    /**
     * Opens ResultActivity directly for one category. Only CAT_ID chooses the posts, and
     * AppRun.database must have run first so the database exists.
     */
    static ResultActivity result(int catId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("TITLE", "title " + catId).putExtra("CAT_ID", catId);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    @Test
    public void job01_startShowsVersionThenOpensMain() throws Exception {
        long started = System.currentTimeMillis();
        SplashActivity splash = AppRun.startSplash();
        assertEquals("Version 2.4", AppRun.text(splash.getWindow().getDecorView(), R.id.tv_versionApp));
        Intent next = AppRun.untilNextActivity(splash);
        // Timing from before startSplash makes this a lower bound: the splash must wait at least
        // 1.5 seconds before it starts MainActivity.
        assertTrue(System.currentTimeMillis() - started >= 1500);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server reports version 2.4, the same as the app, so no update notice may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void job02_firstRunUnpacksTheDatabaseOnce() throws Exception {
        AppRun.untilNextActivity(AppRun.startSplash());
        assertTrue(new File(app.getCacheDir(), "bikipchemgio.sqlite").exists());
        assertEquals("9", ExtMethods.loadTextFromSD(app, "version"));
        VariableUtils.dbHelper.openDatabase().execSQL("DELETE FROM post");
        // A second splash run must keep the existing file: if it copied the database again, the 9
        // shipped posts seen in job09 would return.
        AppRun.untilNextActivity(AppRun.startSplash());
        assertEquals(0, AppRun.count("SELECT COUNT(*) FROM post"));
    }

    @Test
    public void job03_categoryRowsShowTheirImages() throws Exception {
        MainActivity main = AppRun.startMain();
        assertTrue(VariableUtils.arrImageName.containsAll(Arrays.asList("00", "01", "02", "03", "14")));
        ListView list = main.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        ImageView image = row.findViewById(R.id.list_image);
        assertEquals(96, image.getDrawable().getIntrinsicWidth());
        // A recycled row given a category with no image shows that category's text and no picture.
        VariableUtils.arrImageName.set(VariableUtils.arrImageName.indexOf("14"), "");
        // Passing row as convertView reuses the view that still holds row 1's picture, so the null
        // drawable below proves the old image is cleared and not kept.
        list.getAdapter().getView(4, row, list);
        assertEquals("Mục ẩn", AppRun.text(row, R.id.title));
        assertNull(image.getDrawable());
    }

    @Test
    public void job04_categoryListNewestFirstWithCounts() throws Exception {
        // The whole splash runs first, so today's new posts from the server are already stored. A
        // (+n) suffix is added only where AppRun.rows finds a visible new count.
        assertEquals(Arrays.asList(
                "Đã thích | Những câu bạn đã thích | 2",
                "Triết lý ăn uống | Chân lý bên mâm cơm mỗi ngày | 3 (+1)",
                "Chém gió mỗi ngày | Vài câu cho cuộc trò chuyện thêm vui | 4 (+1)",
                "Thả thính | Câu làm quen nhẹ nhàng | 2 (+1)",
                "Mục ẩn | Chỉ hiện khi máy chủ cho phép | 1"), AppRun.rows(AppRun.startMain()));
    }

    @Test
    public void job05_tapOpensTheCategoryAfterTheInterstitial() throws Exception {
        AppRun.database();
        // Loads an interstitial before the tap, so the single InterstitialAd log entry after the
        // click shows that exactly one ad was shown.
        Admob_Interstitial.checkToCacheAdmobRequest(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(1);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Thả thính", intent.getStringExtra("TITLE"));
        // The tapped category is id 2, and opening it resets its new-post count in the database to
        // 0.
        assertEquals(0, AppRun.count("SELECT total_new FROM category WHERE id = 2"));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("Thả thính", AppRun.text(result.getWindow().getDecorView(), R.id.tv_title));
        ListView posts = result.findViewById(R.id.lv_content);
        assertEquals(2, posts.getAdapter().getCount());
        assertEquals("Trời hôm nay đẹp, nhưng chưa đẹp bằng nụ cười của cậu.", AppRun.text(posts.getAdapter().getView(0, null, posts), R.id.tv_content));
    }

    @Test
    public void job06_copyPutsThePostOnTheClipboard() {
        AppRun.database();
        ListView posts = result(1).findViewById(R.id.lv_content);
        View row = posts.getAdapter().getView(0, null, posts);
        row.findViewById(R.id.imv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Việc hôm nay chớ để ngày mai, để ngày kia cho thong thả.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Nội dung đã được copy.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job07_likeAndUnlike() {
        AppRun.database();
        int liked = VariableUtils.numLiked;
        ListView posts = result(1).findViewById(R.id.lv_content);
        View row = posts.getAdapter().getView(0, null, posts);
        row.findViewById(R.id.imv_like).performClick();
        // The row is bound again through getView before the icon check, so the check sees what the
        // adapter draws for the new liked value.
        posts.getAdapter().getView(0, row, posts);
        assertEquals(R.drawable.btn_like_selected, shadowOf(((ImageView) row.findViewById(R.id.imv_like)).getDrawable()).getCreatedFromResId());
        assertEquals(liked + 1, VariableUtils.numLiked);
        assertEquals(1, AppRun.count("SELECT liked FROM post WHERE id = 3"));
        // Category 0 lists liked posts: the two shipped ones plus post 3, the first post of
        // category 1.
        assertEquals(3, ((ListView) result(0).findViewById(R.id.lv_content)).getAdapter().getCount());

        // A second click on the same row undoes the like, restoring the icon, the count and the
        // stored flag.
        row.findViewById(R.id.imv_like).performClick();
        posts.getAdapter().getView(0, row, posts);
        assertEquals(R.drawable.btn_like, shadowOf(((ImageView) row.findViewById(R.id.imv_like)).getDrawable()).getCreatedFromResId());
        assertEquals(liked, VariableUtils.numLiked);
        assertEquals(0, AppRun.count("SELECT liked FROM post WHERE id = 3"));
    }

    @Test
    public void job08_backClosesTheResultScreen() {
        AppRun.database();
        ResultActivity result = result(1);
        result.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void job09_backTwiceWithinThreeSecondsExits() {
        AppRun.database();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken before exiting, so isOpen can show that finishing the activity closes the shared
        // database.
        SQLiteDatabase db = VariableUtils.dbHelper.openDatabase();
        main.onBackPressed();
        assertEquals(main.getString(R.string.str_press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Moving the clock forward the full three seconds lets the first press expire. The next
        // press then only counts as a first press again, and a third press inside the window
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(db.isOpen());
        // Counting reopens the database and finds all 9 shipped posts, so exiting closes the
        // database but keeps its data.
        assertEquals(9, AppRun.count("SELECT COUNT(*) FROM post"));
    }

    @Test
    public void job10_infoPageLoadsThePolicyAndCloses() {
        AppRun.database();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.getSupportActionBar().getCustomView()).getChildAt(1).performClick();
        // The click on the custom view's second child started the WebView screen, and its intent
        // is used here to build that screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(WebView.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webContent);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://publisher.example/privacy-policy/app.html", url);
        View progress = page.findViewById(R.id.llProgressBar);
        // The bar shows while the page loads. The test finishes the load itself through the
        // WebView client, and the bar must then be gone.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        ((ViewGroup) progress.getParent()).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void job11_adSettingsOpenThePrivacyOptionsForm() {
        AppRun.database();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View settings = main.findViewById(R.id.ivConsentSetting);
        assertEquals(View.VISIBLE, settings.getVisibility());
        ShadowLog.clear();
        settings.performClick();
        // Reads the first UserMessagingPlatform log entry after the click, which must name the
        // privacy options form.
        assertEquals("privacy options form shown", ShadowLog.getLogsForTag("UserMessagingPlatform").get(0).msg);
    }

    @Test
    public void job12_bannersInBothListScreens() {
        AppRun.database();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((LinearLayout) main.findViewById(R.id.llAdViewHolder)).getChildAt(0) instanceof AdView);
        assertTrue(((LinearLayout) result(1).findViewById(R.id.llAdViewHolder)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void job13_updateNoticeOpensTheStorePage() throws Exception {
        // The server announces 2.5 with an empty update_url, so the positive button opens the
        // store page built from the app's package and closes the splash.
        SplashActivity splash = AppRun.pressOnNotice(AppRun.data(), "0", "", AlertDialog.BUTTON_POSITIVE, "Cập nhật");
        assertEquals("https://play.google.com/store/apps/details?id=vn.peltatec.bikipchemgio",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void job14_countryFromTheIpService() throws Exception {
        // Each network task runs alone, and the test runs the main looper until the field that
        // task fills is set or five seconds pass.
        new ExtHttpIPAddress().execute(app);
        AppRun.until(() -> !ExtVariables.sCountry.isEmpty(), 5000);
        assertEquals("VN", ExtVariables.sCountry);
    }

    @Test
    public void job15_appInfo() throws Exception {
        ExtVariables.sAdminIDs = "";
        new ExtHttpGetAppInfo().execute(app);
        AppRun.until(() -> !ExtVariables.sAdminIDs.isEmpty(), 5000);
        assertEquals("1000", ExtVariables.sAdminIDs);
        assertEquals("127.0.0.1", ExtVariables.sIPAddress);
        assertEquals("2.4", ExtVariables.sVersionOnServer);
        assertEquals("vn.peltatec.bikipchemgio", ExtVariables.sServerPackage);
        assertTrue(ExtVariables.isEnabledHiddenCats);
    }

    @Test
    public void job16_loginGivesThisDeviceItsUserId() throws Exception {
        new ExtHttpLoginByDeviceID().execute(app);
        AppRun.until(() -> !ExtVariables.sUserID.isEmpty(), 5000);
        // Only the form is checked, a string of digits, because the server assigns the id.
        assertTrue(ExtVariables.sUserID.matches("\\d+"));
    }

    @Test
    public void job17_todaysPostsDuringTheSplash() throws Exception {
        AppRun.untilNextActivity(AppRun.startSplash());
        // A finished download of today's posts is recorded as today's date under data_today_ok,
        // and post 10 is stored in category 1.
        assertEquals(ExtMethods.getTodayString(), ExtMethods.getStringProperty(app, "data_today_ok"));
        assertEquals(1, AppRun.count("SELECT COUNT(*) FROM post WHERE id = 10 AND cat_id = 1"));

        AppRun.fresh();
        // Clearing the marker and removing the network send the splash down the offline path,
        // where it must ask for a connection in a toast.
        ExtMethods.saveStringProperty(app, "data_today_ok", "");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppRun.untilNextActivity(AppRun.startSplash());
        assertEquals("Bạn hãy kết nối Internet để tải dữ liệu mới nhất.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job18_todaysCountOnly() throws Exception {
        AppRun.database();
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The server's traffic is read from System.out. The stream is restored in finally even if
        // polling fails.
        System.setOut(new PrintStream(server, true));
        try {
            new ExtHttpCheckTodayNewPosts().execute(app);
            AppRun.until(() -> server.toString().contains("today_total_newposts"), 5000);
        } finally {
            System.setOut(out);
        }
        // only_check=1 in the request and a count-only answer of 2 show that this task asks for
        // the count and not the posts; category 1's total stays 3.
        assertTrue(server.toString().contains("only_check=1"));
        assertTrue(server.toString().contains("{\"result\":\"OK\",\"today_total_newposts\":2}"));
        assertEquals(3, AppRun.count("SELECT total FROM category WHERE id = 1"));
    }

    @Test
    public void job19_analyticsEvent() {
        AppRun.database();
        ShadowLog.clear();
        // Building MainActivity alone must log a select_content analytics event as its first
        // FirebaseAnalytics entry.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event select_content"));
    }
}
