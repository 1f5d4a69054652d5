/*
 * Shows a help page from local storage in a WebView, titled by the helpPageName extra. The page
 * file is the helpFileName extra appended to the extractionPath kept in shared preferences.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

/**
 *
 * this class is responsible for presenting help information of the app.
 */

@SuppressLint("NewApi")
public class HelpActivity extends ActionBarHomeActivity {
    private SharedPreferences prefs;
    private WebView webView;
    private WebSettings webSettings;
    private String pagePath = "";
    private String extractionPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(getIntent().getStringExtra("helpPageName"), true, toolbar);

        webView = (WebView) findViewById(R.id.webview_help);
        // Fully transparent, letting the layout behind the WebView show through.
        webView.setBackgroundColor(0x00000000);
        webSettings = webView.getSettings();
        // Caching is turned off, so each load reads the file again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // With no stored extractionPath, the file name alone forms the path.
        extractionPath = prefs.getString("extractionPath", "");
        pagePath = extractionPath + getIntent().getStringExtra("helpFileName");
        webView.loadUrl("file://" + pagePath);
    }

    @Override
    protected void onStart() {
        // Tracker exceptions are caught and printed so super.onStart always runs.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Help Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Help Page");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
