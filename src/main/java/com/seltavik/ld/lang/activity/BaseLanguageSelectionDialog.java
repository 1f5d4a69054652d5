/*
 * Shows the current base and target languages and lists every other language as a base choice,
 * loading the list off the UI thread. onCreate checks app initialization, opens shared
 * preferences, binds the views and starts LanguageLoaderTask. That task's onPreExecute shows the
 * progress bar. Its doInBackground fills languages, and its onPostExecute splits them by
 * AppHelper.baseLanguageId and AppHelper.targetLanguageId and attaches the base list to its
 * ListView. The fromPage extra and the labels map go on to BaseLanguageListAdapter. onStart and
 * onStop report the page to FirebaseEventTracker.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.BaseLanguageListAdapter;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences deprecation warnings, including those for the AsyncTask used by the loader below.
 */
@SuppressWarnings("deprecation")
public class BaseLanguageSelectionDialog extends Activity {
    private String fromPage;
    private Language selectedTarget;
    private Language selectedBase;
    private HashMap<String, String> labels;
    private ArrayList<Language> languages;
    private ListView targetListView;
    private ListView baseListView;
    private TextView selectedTargetText;
    private TextView selectedBaseText;
    private TextView targetLabel;
    private TextView baseLabel;
    private ProgressBar progressBar;
    private ArrayList<Language> targetList;
    private ArrayList<Language> baseList;
    private SharedPreferences prefs;
    /**
     * Created once in onCreate from prefs; being public, it can be reached from outside this
     * activity.
     */
    public SharedPreferences.Editor prefsEditor;
    private ActionBarHomeActivity helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // AppHelper.initialize() runs first so that AppHelper.screenWidthUnused is read after
        // that check. When it is 0, the access dialog is shown and the activity closes before any
        // layout or field setup. Later lifecycle code must not assume those fields exist in that
        // case.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // fromPage is passed on to the adapter; a missing extra becomes an empty string, so the
        // adapter receives "" rather than null.
        fromPage = this.getIntent().getStringExtra("fromPage");
        if (fromPage == null) {
            fromPage = "";
        }
        // requestWindowFeature has to come before setContentView, because Android rejects a window
        // feature request once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_base_language_selection);
        helper = new ActionBarHomeActivity();
        // Maps string keys such as lblBase and lblTarget to the display text used for the two
        // headers.
        labels = helper.loadLanguageStrings();
        baseLabel = (TextView) this.findViewById(R.id.tv_1);
        targetLabel = (TextView) this.findViewById(R.id.tv_2);
        selectedBaseText = (TextView) this.findViewById(R.id.tv_selected_base);
        selectedTargetText = (TextView) this.findViewById(R.id.tv_selected_target);
        baseListView = (ListView) this.findViewById(R.id.lv_base);
        targetListView = (ListView) this.findViewById(R.id.lv_target);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        helper.applyFontText(this, baseLabel, labels.get("lblBase"));
        helper.applyFontText(this, targetLabel, labels.get("lblTarget"));
        selectedBaseText.setBackgroundResource(R.color.listcolor1);
        selectedTargetText.setBackgroundResource(R.color.listcolor1);
        // Every view the task touches must already be bound here, since onPreExecute runs at once
        // on this thread and uses progressBar.
        new LanguageLoaderTask().execute();
    }

    @Override
    protected void onStart() {

        // Analytics runs before super.onStart. Any exception is printed and swallowed, so a
        // tracking failure cannot stop the page from starting.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Base Language Selection Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        try {
            // On stop the screen is logged and a tracker session is started, again before the
            // superclass call and with failures swallowed.
            FirebaseEventTracker.getInstance(this).logScreen("Base Language Selection Page");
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

    /**
     * Being an inner class, the task reads and writes the activity's fields directly.
     * doInBackground sets languages, and onPostExecute reads it on the UI thread only after the
     * background step has finished.
     */
    private class LanguageLoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            languages = LanguageDatabase.getInstance(BaseLanguageSelectionDialog.this).getAllLanguages(BaseLanguageSelectionDialog.this, "pkg_iLP_ldprodlangpkg", AppHelper.baseLanguageName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            targetList = new ArrayList<Language>();
            baseList = new ArrayList<Language>();
            // The current base and target are shown separately; every other language goes to both lists
            for (int i = 0; i < languages.size(); i++) {
                // An id that matches both the base and the target takes this base branch, because
                // it is tested first.
                if (languages.get(i).getId() == AppHelper.baseLanguageId) {
                    helper.applyFontText(BaseLanguageSelectionDialog.this, selectedBaseText, languages.get(i).getDisplayName());
                    selectedBase = languages.get(i);
                } else if (languages.get(i).getId() == AppHelper.targetLanguageId) {
                    helper.applyAltFontText(BaseLanguageSelectionDialog.this, selectedTargetText, languages.get(i).getTranslationName());
                    selectedTarget = languages.get(i);
                } else {
                    baseList.add(languages.get(i));
                    targetList.add(languages.get(i));
                }
            }
            // The current languages are appended last. Example: ids 1, 2, 3, 4 with base 1 and
            // target 3 give baseList 2, 4, 1 and targetList 2, 4, 3. If no entry matched, the
            // field keeps its earlier value, which is null on the first load.
            targetList.add(selectedTarget);
            baseList.add(selectedBase);
            // Along with the list, the adapter receives fromPage and the labels map.
            baseListView.setAdapter(new BaseLanguageListAdapter(baseList, BaseLanguageSelectionDialog.this, fromPage, labels));
            // The bar is hidden only after the list is bound, so it stays visible for the whole
            // load.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

}
