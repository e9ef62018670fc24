/*
 * Shows the home list of categories read from the SQLite database and opens ResultActivity for the
 * tapped one, with an AdMob interstitial tried on every third tap. onCreate builds the shared
 * DataBaseHelper in VariableUtils, logs a Firebase select-content event, runs the consent check,
 * adds a banner and fills arrCategory. onResume refills the list each time the screen returns. A
 * tap either navigates at once or shows an interstitial, and in that case navigation waits for
 * onInterstitialClosed, which reads the saved position.
 */
package vn.peltatec.bikipchemgio.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import vn.peltatec.bikipchemgio.R;
import vn.peltatec.bikipchemgio.adapter.CategoryAdapter;
import vn.peltatec.bikipchemgio.database.DataBaseHelper;
import vn.peltatec.bikipchemgio.models.CategoryObj;
import vn.peltatec.bikipchemgio.utils.SimpleTextDecoder;
import vn.peltatec.bikipchemgio.utils.VariableUtils;
import vn.cytatro.infree.adsprocessor.ADMOB_IDs;
import vn.cytatro.infree.adsprocessor.Admob_Interstitial;
import vn.cytatro.infree.adsprocessor.Admob_Interstitial_OnClosed;
import vn.cytatro.infree.config.ExtVariables;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Admob_Interstitial_OnClosed {
    /**
     * Backing list shared with CategoryAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<CategoryObj> arrCategory = new ArrayList<>();
    private ListView lvBiKip;
    private CategoryAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Fixed literal values sent as the item id and name in the Firebase event below.
     */
    private String id = "ID";
    private String name = "NAME";
    /**
     * Position of the last tapped row, kept so onInterstitialClosed can open it after the ad; -1
     * until the first tap.
     */
    private int iSelectedPosition = -1;
    boolean doubleBackToExitPressedOnce = false; //khai bien thoat ung dung
    private SharedPreferences prefs; //khai bao bien pref de luu du lieu
    private static final String KEY_CLICK_COUNT = "clickCount";
    /**
     * Tap counter that decides when an interstitial is tried; it is mirrored to prefs on every
     * tap.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //title
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.main_title);

        // Later code in this class and in ResultActivity reaches the database through this shared
        // static helper, so it must be set before initData runs.
        VariableUtils.dbHelper = new DataBaseHelper(this);
        // Obtain the firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle); //ghi du lieu len firebase

        prefs = this.getPreferences(MODE_APPEND);
        // The stored count is removed before it is read back, so clickCount starts at 0 on each
        // creation and the first tap lands on the ad branch.
        prefs.edit().remove(KEY_CLICK_COUNT).apply(); //bien pres se luu clickcount
        clickCount = prefs.getInt(KEY_CLICK_COUNT, 0);

        lvBiKip = findViewById(R.id.list);
        //goi adapter
        adapter = new CategoryAdapter(this, arrCategory);

        //gan adapter cho listview
        lvBiKip.setAdapter(adapter);
        // The activity itself handles row taps in onItemClick.
        lvBiKip.setOnItemClickListener(this);

        ////////////////////////
        ///xin quyen cho GDPR
        ///////////////////////
        // Running consent form
        ADMOB_IDs.admobConsentChecking.check(this);
        // Show toggle Ad Setting button if PrivacyOptionsRequirementStatus is required
        // Show option Ad Setting button for consent form
        ImageView ivAdSettings = findViewById(R.id.ivConsentSetting);
        // The settings icon stays hidden unless the consent library reports that privacy options
        // are required; tapping it calls onClickSetting.
        if(ivAdSettings != null){
            ivAdSettings.setVisibility(View.GONE);
            if(ADMOB_IDs.admobConsentChecking.isPrivacyOptionsRequired()){
                ivAdSettings.setVisibility(View.VISIBLE);
            }
        }

        //xin quang cao
        initAdmobAds();
        initData();
    }

    /**
     * Registers this activity as the interstitial close listener, then adds a banner built in code
     * only when consent allows ad requests.
     */
    private void initAdmobAds(){
        Admob_Interstitial.setOnClosedListener(this);

        //init banner ad
        if(ADMOB_IDs.admobConsentChecking.canRequestAds()) {
            LinearLayout llAdViewHolder = findViewById(R.id.llAdViewHolder);
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(ADMOB_IDs.getAdmobBannerId());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            llAdViewHolder.addView(mAdView);
        }
    }

    /**
     * Rebuilds arrCategory from enabled categories, newest first, decoding title and description
     * text, then refreshes the adapter.
     */
    private void initData(){
        SimpleTextDecoder objDecoder = new SimpleTextDecoder();
        arrCategory.clear();
        // The like count must be known first because it decides whether category 0 appears at all.
        VariableUtils.numLiked = sumLikeColumn();
        SQLiteDatabase database = VariableUtils.dbHelper.openDatabase();
        Cursor cursor = database.rawQuery("SELECT id, title, desc, total, total_new FROM category WHERE is_disable = 0 ORDER BY created_at DESC", null);

        while (cursor.moveToNext()){
            CategoryObj obj = new CategoryObj();

            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            int total = cursor.getInt(cursor.getColumnIndex("total"));
            int total_new = cursor.getInt(cursor.getColumnIndex("total_new"));

            obj.setId(id);
            obj.setTitle(objDecoder.decodeText(title));
            obj.setDescription(objDecoder.decodeText(desc));
            obj.setTotal(total);
            obj.setTotalNew(total_new);

            // Category 0 is shown only when at least one post is liked; its total is replaced by
            // that count and it is put first, whatever its date.
            if(id == 0){
                if(VariableUtils.numLiked > 0){
                    obj.setTotal(VariableUtils.numLiked);
                    obj.setLiked(VariableUtils.numLiked);
                    arrCategory.add(0, obj);
                }
            }else if(id == 14 || id == 66){ //cat hidden
                // Categories 14 and 66 appear only when isEnabledHiddenCats is set and sCountry
                // equals VN, ignoring case; their total is not checked.
                if(ExtVariables.isEnabledHiddenCats && ExtVariables.sCountry.equalsIgnoreCase("VN")){
                    arrCategory.add(obj);
                }
            }else{
                // Any other category is listed only if its total is above zero.
                if(total > 0){
                    arrCategory.add(obj);
                }
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds up the liked column over rows where liked = 1, which gives the number of liked posts.
     */
    private int sumLikeColumn(){
        SQLiteDatabase database = VariableUtils.dbHelper.openDatabase();
        Cursor cursor = database.rawQuery("SELECT SUM(liked) AS totalLiked FROM post WHERE liked = 1", null);
        cursor.moveToFirst();
        int totalLiked = cursor.getInt(cursor.getColumnIndex("totalLiked"));
        cursor.close();
        return totalLiked;
    }

    /**
     * Re-queries the database whenever the screen comes back, so liked counts and cleared new-post
     * counts are current.
     */
    protected void onResume() {
        super.onResume();
        initData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        iSelectedPosition = position;
        // Example: with clickCount 0, 3, 6 the interstitial is tried; with 1, 2, 4 the request is
        // cached and the category opens at once.
        if(clickCount % 3 == 0){ //chia het cho 3 => quang cao
            if(Admob_Interstitial.hasLoaded()){
                // No navigation here; onInterstitialClosed opens the category after the ad.
                Admob_Interstitial.checkToShowAdmobInterstitial(this);
            }else{
                // The decrement cancels the increment below, so the count stays on a multiple of 3
                // and the next tap tries the ad again, e.g. 0 becomes -1 then 0.
                clickCount--;
                nextResultIntent(position);
            }
        }else{
            Admob_Interstitial.checkToCacheAdmobRequest(this);
            nextResultIntent(position);
        }
        clickCount++;
        prefs.edit().putInt(KEY_CLICK_COUNT, clickCount).apply();
    }

    /**
     * Clears the new-post count both in memory and in the category table, then opens
     * ResultActivity.
     */
    private void nextResultIntent(int position){

        CategoryObj obj_cat = arrCategory.get(position);
        if(obj_cat.getTotalNew() > 0){
            obj_cat.setTotalNew(0);
            ContentValues cv = new ContentValues();
            cv.put("total_new", 0);
            SQLiteDatabase database = VariableUtils.dbHelper.openDatabase();
            database.update("category", cv, "id = ?", new String[]{obj_cat.getId() + ""});
        }

        Intent intent = new Intent(MainActivity.this, ResultActivity.class);
        // ResultActivity reads TITLE and CAT_ID; the position is sent as a string.
        intent.putExtra("TITLE", obj_cat.getTitle());
        intent.putExtra("GET_POSITION", position+"");
        intent.putExtra("CAT_ID", obj_cat.getId());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else{
            // A second press within the 3000 ms window finishes the activity and then closes the
            // shared database helper.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                if (VariableUtils.dbHelper != null) {
                    VariableUtils.dbHelper.closeDataBase();
                }
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.str_press_back, Toast.LENGTH_SHORT).show();
            // Resets the flag after three seconds, so two presses spaced further apart only show
            // the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onInterstitialClosed() {
        // Opens the category tapped before the interstitial was shown.
        nextResultIntent(iSelectedPosition);
    }

    public void onClickInfor(View view) {
        Intent intent = new Intent();
        // Opens the WebView activity of this package with an explicit intent.
        intent.setClass(this, WebView.class);
        startActivity(intent);
    }

    public void onClickSetting(View view) {
        ADMOB_IDs.admobConsentChecking.showPrivacyOptionsForm(this);
    }
}
