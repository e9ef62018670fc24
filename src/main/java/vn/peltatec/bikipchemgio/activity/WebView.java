/*
 * Shows a single web page inside an activity, with a progress panel that stays visible until
 * loading ends. onCreate builds the view through initComponents, which sets encoding, font size
 * and background, then hands a fixed address to loadWebContent. That method installs the clients
 * and starts the load, and the client's onPageFinished hides the panel again. The close handler
 * ends the activity.
 */
package vn.peltatec.bikipchemgio.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import vn.peltatec.bikipchemgio.R;

public class WebView extends Activity {

    private WebSettings webSettings;
    private android.webkit.WebView webContent;
    private Context objContext;
    private LinearLayout llProgressBar;
    /**
     * Static, so one default font size is shared by every instance of this activity;
     * initComponents applies it to the page settings.
     */
    private static int fontSize = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initComponents();
    }

    private void initComponents() {
        setContentView(R.layout.web_view);

        objContext = getApplicationContext();

        //Get component from layout
        llProgressBar = findViewById(R.id.llProgressBar);
        webContent = findViewById(R.id.webContent);

        webSettings = webContent.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");

        //Set background color
        webContent.setBackgroundColor(Color.TRANSPARENT);

        //Show progress while load page
        llProgressBar.setVisibility(View.VISIBLE);

        webSettings.setDefaultFontSize(fontSize);

        //Load content
        webContent.setBackgroundColor(Color.WHITE);
        loadWebContent("https://publisher.example/privacy-policy/app.html", false);
    }


    private void loadWebContent(String sData) {
        loadWebContent(sData, true);
    }

    private void loadWebContent(String sData, boolean isHtml) {
        // Shown again on each load because onPageFinished hides it, so the show and hide calls
        // pair up per page.
        llProgressBar.setVisibility(View.VISIBLE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webContent.setWebChromeClient(new WebChromeClient());
        // A fresh client is installed on every load; the only behaviour it adds is hiding the
        // progress panel when a page finishes.
        webContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                llProgressBar.setVisibility(View.GONE);
            }
        });

        webContent.loadUrl(sData);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    public void onClickClose(View v) {
        finish();
    }
}
