/*
 * Lists the posts of one category, or all liked posts when the category id is 0, under a custom
 * action bar showing the title passed from MainActivity. onCreate reads CAT_ID and TITLE from the
 * intent, queries the shared database through VariableUtils.dbHelper, hands the list to
 * ResultAdapter, then adds a banner ad. It depends on MainActivity or SplashActivity having
 * created that helper first.
 */
package vn.peltatec.bikipchemgio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import vn.peltatec.bikipchemgio.R;
import vn.peltatec.bikipchemgio.adapter.ResultAdapter;
import vn.peltatec.bikipchemgio.models.PostObj;
import vn.peltatec.bikipchemgio.utils.SimpleTextDecoder;
import vn.peltatec.bikipchemgio.utils.VariableUtils;
import vn.cytatro.infree.adsprocessor.ADMOB_IDs;

public class ResultActivity extends AppCompatActivity implements OnCustomClickListener {
    private ListView lvContent;
    private ImageView btnBack;
    private TextView tvTitle;
    private ResultAdapter resultAdapter;
    private String title;
    private int cat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        //title
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);

        lvContent = findViewById(R.id.lv_content);
        Intent intent = getIntent();
        // When CAT_ID is absent the value is -1, so readData takes the category branch and queries
        // posts with cat_id -1.
        cat_id = intent.getIntExtra("CAT_ID", -1);
        title = intent.getStringExtra("TITLE");

        // Data is read before the adapter is built; the adapter receives the application context
        // and this activity as its click callback.
        List<PostObj> arrPost = readData();
        resultAdapter = new ResultAdapter(getApplicationContext(), arrPost, this);
        lvContent.setAdapter(resultAdapter);
        lvContent.setClickable(false);

        tvTitle.setText(title);

        initAdmobAds();
        // Wires the custom back arrow, which finishes the activity.
        onClickToBack();
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * The banner is built in code and added to the holder only when consent allows ad requests.
     */
    private void initAdmobAds(){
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

    private void onClickToBack(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the post list, newest first, decoding content and author text with SimpleTextDecoder.
     */
    private List<PostObj> readData(){
        List<PostObj> arrContent = new ArrayList<>();
        SimpleTextDecoder objDecoder = new SimpleTextDecoder();
        // Category 0 means the liked collection: posts from any category with liked = 1, and
        // is_disable is not filtered here.
        if (cat_id == 0){
            SQLiteDatabase database = VariableUtils.dbHelper.openDatabase();
            Cursor cursor = database.rawQuery("SELECT id, author, content FROM post WHERE liked=1 ORDER BY created_at DESC ", null);

            while (cursor.moveToNext()){
                PostObj obj = new PostObj();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String author = cursor.getString(cursor.getColumnIndex("author"));

                obj.setId(id);
                obj.setContent(objDecoder.decodeText(content));
                obj.setAuthor(objDecoder.decodeText(author));
                // The query only returns liked rows, so liked is set to 1 directly instead of
                // being read.
                obj.setLiked(1);

                arrContent.add(obj);
            }
            cursor.close();
        }else{
            SQLiteDatabase database = VariableUtils.dbHelper.openDatabase();
            // The category id is bound as a string argument, and disabled posts are left out.
            Cursor cursor = database.rawQuery("SELECT id, author, content, liked FROM post " +
                            "WHERE cat_id=? and is_disable=0 ORDER BY created_at DESC",
                    new String[]{cat_id+""});

            while (cursor.moveToNext()){
                PostObj obj = new PostObj();
                //id, author, content, liked
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String author = cursor.getString(cursor.getColumnIndex("author"));
                int liked = cursor.getInt(cursor.getColumnIndex("liked"));

                obj.setId(id);
                obj.setContent(objDecoder.decodeText(content));
                obj.setAuthor(objDecoder.decodeText(author));
                obj.setLiked(liked);

                arrContent.add(obj);
            }
            cursor.close();
        }

        return arrContent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void OnCustomClick(View view, int position) {

    }
}
