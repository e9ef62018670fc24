/*
 * Runs the startup sequence before MainActivity: it sets global screen and version values, creates
 * the shared database helper, and starts a background thread once permissions are settled. That
 * thread launches startup tasks on a fixed 100 ms schedule: network lookups, ad setup, copying the
 * database, decoding category images and fetching today's posts. It then posts message 99 to the
 * main-thread handler, which compares the server version with the installed one. Either an update
 * dialog is shown or nextIntent opens MainActivity, and nextIntent acts only once.
 */
package vn.peltatec.bikipchemgio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;

import vn.peltatec.bikipchemgio.R;
import vn.peltatec.bikipchemgio.database.DataBaseHelper;
import vn.peltatec.bikipchemgio.database.DataDecoder;
import vn.peltatec.bikipchemgio.utils.VariableUtils;
import vn.cytatro.infree.adsprocessor.Admob_Interstitial;
import vn.cytatro.infree.config.ExtMethods;
import vn.cytatro.infree.config.ExtVariables;
import vn.cytatro.infree.network.ExtHttpGetAppInfo;
import vn.cytatro.infree.network.ExtHttpGetTodayNewPosts;
import vn.cytatro.infree.network.ExtHttpIPAddress;
import vn.cytatro.infree.network.ExtHttpLoginByDeviceID;

public class SplashActivity extends Activity implements Runnable {
    /**
     * The list is empty, so the permission check has nothing to test and startup continues
     * straight to the runner thread.
     */
    private static String[] STR_ALL_PERMISSIONS = {};
    private Context objContext;
    private TextView tvVersionApp;
    private String sVersionInClient;
    private boolean isJumpedToNextIntent = false;
    private Thread runner = null;
    private final static int RCODE_PERMISSION_ALL = 1;

    /**
     * Created while the activity is built on the main thread, so messages sent from the runner
     * thread are handled on the UI thread.
     */
    Handler objHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 comes from loadTodayNewPosts when there is no connection.
                    ExtMethods.showToast("Bạn hãy kết nối Internet để tải dữ liệu mới nhất.", objContext);
                    break;
                case 99:
                    // Message 99 is sent once the runner loop ends.
                    checkServerVersionAndPushMessage(SplashActivity.this);
                    break;
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.objContext = getApplicationContext();
        init();
        this.tvVersionApp = findViewById(R.id.tv_versionApp);
        tvVersionApp.setText("Version " + ExtVariables.sAppVersion);
        askPermissions();
    }

    private void init() {
        loadNotification();
        // The installed version is kept both globally and in sVersionInClient, which is later
        // compared with the server's version.
        ExtVariables.sAppVersion = this.sVersionInClient = ExtMethods.getAppVersion(this.objContext);
        ExtVariables.iScrWidth = ExtMethods.getScreenWidth(this);
        ExtVariables.iScrHeight = ExtMethods.getScreenHeight(this);
        VariableUtils.dbHelper = new DataBaseHelper(objContext);
    }

    /**
     * Runs on the runner thread and fires tasks at odd counter values 1 to 13, sleeping 100 ms
     * between steps; at count 16 it posts message 99 and stops, roughly 1.5 s plus task time.
     */
    public void run() {
        // The server version is cleared first, so if the app-info request has not filled it by the
        // end of the loop no update dialog is shown.
        ExtVariables.sVersionOnServer = "";
        int iCounter = 0;
        while (true) {
            iCounter++;
            switch (iCounter) {
                case 1:
                    new ExtHttpIPAddress().execute(this.objContext);
                    break;
                case 3:
                    new ExtHttpGetAppInfo().execute(this.objContext);
                    break;
                case 5:
                    // Ad setup and the interstitial cache request run here, on the background
                    // thread.
                    initAdNetworks();
                    Admob_Interstitial.checkToCacheAdmobRequest(this);
                    break;
                case 7:
                    // The database must be in place before MainActivity queries it; this runs
                    // synchronously on this thread.
                    decodeDatabase();
                    break;
                case 9:
                    decodeCategoryImages();
                    break;
                case 11:
                    new ExtHttpLoginByDeviceID().execute(this.objContext);
                    break;
                case 13:
                    loadTodayNewPosts();
                    break;
            }
            if (iCounter > 15) {
                objHandler.sendEmptyMessage(99);
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    private void nextIntent() {
        // Guard so that the dialog's skip button and the no-update path can't open MainActivity
        // twice.
        if (this.isJumpedToNextIntent) {
            return;
        }
        try {
            if (this.objHandler != null) {
                this.objHandler.removeCallbacks(this.runner);
            }
        } catch (Exception ignored) {
        }
        this.isJumpedToNextIntent = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }
    /**
     * Decodes every asset in cat_packed into VariableUtils.arrByte and stores a name in
     * arrImageName at the same index, e.g. a file "3_rose.png" gives "rose".
     */
    public void decodeCategoryImages() {
        VariableUtils.arrByte = new ArrayList<>();
        VariableUtils.arrImageName = new ArrayList<>();
        try {
            DataDecoder dataDecoder = new DataDecoder();
            String[] listName = objContext.getAssets().list("cat_packed");
            for(String name : listName){
                byte[] bytes = dataDecoder.decodeData_ChemGio(objContext.getAssets().open("cat_packed/" + name));
                VariableUtils.arrByte.add(bytes);

                // A file name without an underscore throws ArrayIndexOutOfBoundsException, which
                // the IOException catch does not handle.
                String[] newName = name.split("_");
                 newName = newName[1].split("\\.");
                VariableUtils.arrImageName.add(newName[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void decodeDatabase(){
        // Copies the bundled database only when the check says it is not already present.
        if(!VariableUtils.dbHelper.checkDataBase()) VariableUtils.dbHelper.copyData();
    }
    private void loadTodayNewPosts() {
        // Skips the fetch when the stored data_today_ok value already equals today's date string.
        if (ExtMethods.getTodayString().equals(ExtMethods.getStringProperty(this.objContext, "data_today_ok"))) {
            return;
        }
        if (ExtMethods.hasInternet(this.objContext)) {
            new ExtHttpGetTodayNewPosts().execute(this.objContext);
        } else {
            objHandler.sendEmptyMessage(1);
        }
    }
    private void loadNotification() {

    }
    private void checkServerVersionAndPushMessage(Activity act) {
        // Notice is needed only for a non-blank server version that differs from the installed
        // one, e.g. server 2.5 against client 2.4.
        boolean needNotice = ExtVariables.sVersionOnServer != null && ExtVariables.sVersionOnServer.trim().length() > 0 && !ExtVariables.sVersionOnServer.equals(this.sVersionInClient);
        if (needNotice) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Lời nhắn");
            builder.setMessage(ExtVariables.sAskToUpdate);
            // The dialog can't be dismissed by back or an outside tap, so one of the buttons must
            // be chosen.
            builder.setCancelable(false);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A non-blank update URL wins; otherwise the store page of sServerPackage is
                    // opened, and the splash then finishes without opening MainActivity.
                    if (ExtVariables.sUpdateUrl != null && ExtVariables.sUpdateUrl.trim().length() > 0) {
                        ExtMethods.openLink(act, ExtVariables.sUpdateUrl);
                    } else {
                        ExtMethods.openAppOnPlayStore(act, ExtVariables.sServerPackage);
                    }
                    act.finish();
                }
            });
            // A required update leaves only an exit button; otherwise the user can skip and
            // continue to MainActivity.
            if (ExtVariables.isMustUpdate) {
                builder.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        act.finish();
                    }
                });
            } else {
                builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nextIntent();
                    }
                });
            }
            builder.show();
        } else {
            nextIntent();
        }
    }


    /**
     * Flag guard so only one runner thread is started, even if permission callbacks reach this
     * more than once.
     */
    private void startRunner() {
        if (this.isStartedRunner) {
            return;
        }
        this.isStartedRunner = true;
        this.runner = new Thread(this);
        this.runner.start();
    }

    private boolean isStartedRunner = false;

    private boolean doesAppNeedPermissions() {
        // True from API 23 on, where permissions are granted at run time.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private int iAskingCounter = 0;

    /**
     * Each call counts as an attempt; after the sixth failed check the activity finishes instead
     * of asking again.
     */
    private void askPermissions() {
        if (doesAppNeedPermissions()) {
            try {
                this.iAskingCounter++;
                if (!isPermittedAllPermissions(this, STR_ALL_PERMISSIONS)) {
                    if (this.iAskingCounter >= 6) {
                        this.finish();
                    } else {
                        ActivityCompat.requestPermissions(this, STR_ALL_PERMISSIONS, RCODE_PERMISSION_ALL);
                    }
                } else {
                    startRunner();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            startRunner();
        }
    }

    /**
     * Returns false at the first permission not granted; a null context or array counts as all
     * granted.
     */
    private boolean isPermittedAllPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String str : permissions) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, str);
                if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RCODE_PERMISSION_ALL:
                // If result code != PERMISSION_GRANTED then ask permission again!
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRunner();
                } else {
                    askPermissions();
                }
                break;
        }
    }

    private void initAdNetworks() {
        Admob_Interstitial.initInterstitialAdmob(this);
    }
}
