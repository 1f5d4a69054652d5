/*
 * Runs the two-pane tablet home screen, with a left holder and a right holder. After the same init
 * guard as the phone screen, it sets the title from pkgName, using an asset font for base ids 45
 * and 37. It then puts a LanguageFragment in the left pane. Two title buttons swap their tab
 * backgrounds and run LoadTabTask behind a progress dialog. Mode 0 shows a parent CategoryFragment
 * on the left and a word list on the right; mode 1 restores the LanguageFragment. Fragment
 * callbacks set the title and replace the right pane. Every fragment receives a copy of a shared
 * args bundle that keeps keys from earlier calls.
 */
package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.callback.LanguageSelectListener;
import com.seltavik.ld.lang.callback.OnItemSelectedListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.LanguageFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LogHelper;

import java.util.HashMap;

public class HomeTabActivity extends HomeActivity implements OnItemSelectedListener, LanguageSelectListener {
    private ProgressDialog progressDialog;

    private FloatingActionButton gameFab;

    private Fragment leftFragment;
    private Fragment languageFragment;
    private Fragment categoryFragment;

    // declared for two fragment in HomeTabActivity
    private FragmentTransaction leftTransaction;
    private FragmentTransaction rightTransaction;
    /**
     * Static and shared across instances; starts GONE, and its empty click listener absorbs taps
     * while it is shown.
     */
    public static View transparentView = null;

    private LinearLayout titleLayout;
    private Button languageButton;
    private Button categoryButton;
    private TextView titleView;
    /**
     * Holds the latest task, which the dialog's cancel listener cancels.
     */
    private LoadTabTask loadTask;
    /**
     * Replaced by a copy on each fragment call, so keys accumulate over the screen's life.
     */
    private Bundle args;
    private HashMap<String, String> translations = null;

    public HomeTabActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // Without AppHelper setup, the splash runs instead and this instance finishes before any
        // layout exists.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        menuHidden = true;
        super.setupNavigation();
        translations = loadLanguageStrings();
        transparentView = findViewById(R.id.transparent_view_tab);
        transparentView.setVisibility(View.GONE);
        transparentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        gameFab = (FloatingActionButton) findViewById(R.id.fab);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        languageButton = (Button) findViewById(R.id.btn_language);
        languageButton.setText(translations.get("lblLanguages"));
        categoryButton = (Button) findViewById(R.id.btn_category);
        titleView = (TextView) findViewById(R.id.tv_title);
        categoryButton.setText(translations.get("lblCategories"));
        args = new Bundle();

        // Only base ids 45 and 37 load a font from assets, named by string resources; any other id
        // keeps the default typeface over the whole title.
        if (prefs4.getBoolean("to_check_ttf_for_base", false)) {
            Typeface tf = Typeface.DEFAULT;
            if (AppHelper.baseLanguageId == 45) {
                tf = Typeface.createFromAsset(getAssets(),
                        getString(R.string.TTF_Punjabi));
            } else if (AppHelper.baseLanguageId == 37) {
                tf = Typeface.createFromAsset(getAssets(),
                        getString(R.string.TTF_Oriya));

            }
            SpannableStringBuilder SS = new SpannableStringBuilder(prefs4.getString("pkgName", ""));
            SS.setSpan(new CustomTypefaceSpan("", tf), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
        } else {
            getSupportActionBar().setTitle(prefs4.getString("pkgName", ""));
        }

        // Puts the first LanguageFragment into the left pane at startup.
        exitApp();

        // The cancel listener is attached after execute; this works because execute runs
        // onPreExecute synchronously, so progressDialog already exists.
        categoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryButton.setBackgroundResource(R.drawable.tab_selected);
                languageButton.setBackgroundResource(R.drawable.tab_unselected);
                AppHelper.disableViews(titleLayout);
                loadTask = new LoadTabTask(0);
                loadTask.execute();
                progressDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadTask.cancel(true);
                    }
                });
            }
        });

        // Same flow as the category button, but mode 1 only restores the left LanguageFragment.
        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                languageButton.setBackgroundResource(R.drawable.tab_selected);
                categoryButton.setBackgroundResource(R.drawable.tab_unselected);
                AppHelper.disableViews(titleLayout);
                loadTask = new LoadTabTask(1);
                loadTask.execute();
                progressDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadTask.cancel(true);
                    }
                });
            }
        });

        // Opens GameActivity as single top, without the fab rotation the phone screen uses.
        gameFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(HomeTabActivity.this, GameActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

    }

    /**
     * visibility is unboxed, so a null value throws.
     */
    public void setFabVisible(Boolean visibility) {
        if (visibility) {
            gameFab.show();
        } else {
            gameFab.hide();
        }
    }

    /**
     * doInBackground does no work, so all fragment changes happen in onPostExecute on the UI
     * thread, after the dialog appears.
     */
    private class LoadTabTask extends AsyncTask<Void, Void, Void> {
        int mode;

        public LoadTabTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadData();
            finishLoading(result);
        }

        @Override
        protected void onCancelled() {
            // Only the title bar is re-enabled here; cancelling the dialog already closed it.
            AppHelper.enableViews(titleLayout);
        }

        @Override
        protected void onPreExecute() {
            // Back cancels the dialog, which cancels the task through the listener set by the
            // button; touches outside it do not.
            progressDialog = ProgressDialog.show(HomeTabActivity.this, null, translations.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        /**
         * This runs on the UI thread and commits fragment transactions.
         */
        protected Void loadData(Void... arg0) {
            // Mode 0 shows the category list on the left as parent with id -1 and the word list
            // for category 1 on the right; other modes restore the left LanguageFragment.
            if (mode == 0) {
                showLanguageFragment(true, -1, "", "");
                showWordFragment(1, "");
            } else {
                exitApp();
            }
            return null;
        }

        /**
         * Runs only when the task was not cancelled.
         */
        protected void finishLoading(Void result) {
            progressDialog.dismiss();
            AppHelper.enableViews(titleLayout);
        }
    }

    @Override
    protected void onStart() {
        // Each tracker sits in its own try, so one failure does not block the other or
        // super.onStart.
        try {
            FirebaseEventTracker.getInstance(HomeTabActivity.this).initialize(this);
            FirebaseEventTracker.getInstance(HomeTabActivity.this).logEvent("Home tab page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogHelper.getInstance(this).track("Home tab page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(HomeTabActivity.this).logScreen("Home tab page");
            FirebaseEventTracker.getInstance(HomeTabActivity.this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onLanguageSelected(int languageId, String language, String selLangCode) {
        // Builds a title such as "English(EN)-French(FR)" from the callback's name and code.
        titleView.setText("English(EN)" + "-" + language + "(" + selLangCode
                + ")");
        // Non-parent, so the category list replaces the right pane.
        showLanguageFragment(false, languageId, language, selLangCode);
    }

    @Override
    public void onCategorySelected(int categoryId, String categoryName) {
        // The word list replaces the right pane, and the category name becomes the title.
        titleView.setText(categoryName);
        showWordFragment(categoryId, categoryName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void exitApp() {
        // Despite the method name, it only commits a new LanguageFragment into the left holder.
        leftFragment = new LanguageFragment();
        leftTransaction = getSupportFragmentManager().beginTransaction();
        leftTransaction.replace(R.id.holder_left, leftFragment);
        leftTransaction.commit();

    }

    private void showLanguageFragment(Boolean isParent, int selLangId,
                                      String language, String selLangCode) {
        // isParent picks the pane: true replaces the left holder, false the right.
        languageFragment = new CategoryFragment();
        // Each fragment gets its own copy of the args bundle; the copy still carries keys from
        // earlier calls such as categoryId.
        args = new Bundle(args);
        args.putBoolean("isParent", isParent);
        args.putInt("selLangId", selLangId);
        args.putString("language", language);
        args.putString("selLangCode", selLangCode);
        languageFragment.setArguments(args);
        if (isParent) {
            leftTransaction = getSupportFragmentManager().beginTransaction();
            leftTransaction.replace(R.id.holder_left, languageFragment);
            leftTransaction.commit();
        } else {
            rightTransaction = getSupportFragmentManager().beginTransaction();
            rightTransaction.replace(R.id.holder_right, languageFragment);
            rightTransaction.commit();
        }
    }

    private void showWordFragment(int categoryId, String categoryName) {
        // Always replaces the right pane, carrying any earlier language keys from args.
        categoryFragment = new WordListFragment();
        args = new Bundle(args);
        args.putInt("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        categoryFragment.setArguments(args);
        rightTransaction = getSupportFragmentManager().beginTransaction();
        rightTransaction.replace(R.id.holder_right, categoryFragment);
        rightTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
