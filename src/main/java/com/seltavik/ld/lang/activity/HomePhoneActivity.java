/*
 * Runs the phone home screen. On first use, and until a language is chosen, it shows a dialog
 * where the user picks a native language; the dialog lists the active languages minus English and
 * the current target, sorted by name. The pick is saved to prefs4 and pushed into LanguageDatabase
 * and LanguageDb. A short fade then syncs the user category table and restarts SplashActivity.
 * Each create also clears the home alert flag and may call checkImageVersion, depending on
 * network, sign-in and a 30-day timer. It then fills the pager. Fragment callbacks open
 * SecondActivity with a "source" extra of "category" or "word".
 */
package com.seltavik.ld.lang.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.adapter.LanguageFragmentPagerAdapter;
import com.seltavik.ld.lang.adapter.SimpleLanguageAdapter;
import com.seltavik.ld.lang.callback.LanguageSelectListener;
import com.seltavik.ld.lang.callback.OnItemSelectedListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.LogHelper;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The static fields isVisible, languageListView and transparentView are shared through the class
 * rather than an instance, so each new instance overwrites them.
 */
@SuppressLint("NewApi")
public class HomePhoneActivity extends HomeActivity implements ActionBar.TabListener, OnItemSelectedListener, LanguageSelectListener {

    /**
     * True from onStart until onStop of whichever instance ran last.
     */
    public static boolean isVisible = false;
    /**
     * Only assigned when the native language dialog is built; otherwise it keeps its earlier value
     * or null.
     */
    public static ListView languageListView = null;
    private ViewPager viewPager = null;
    private String[] categoryNames = null;
    /**
     * Starts GONE; its empty click listener makes it clickable, so while visible it absorbs taps
     * on the views beneath it.
     */
    public static View transparentView = null;
    private LayoutInflater inflater = null;
    private ProgressBar progressBar = null;
    /**
     * Reassigned after the dialog is built and again on each list click; the animation listener
     * writes through whichever editor is current when it fires.
     */
    private SharedPreferences.Editor prefsEditor4 = null;
    /**
     * Backs the dialog adapter; click positions index straight into it, so it must not be
     * reordered after the adapter is set.
     */
    public ArrayList<Language> languages = null;
    public ArrayList<Language> otherLanguages = null;
    private HashMap<String, String> translations = null;
    private FloatingActionButton gameFab;
    private Toolbar toolbar2;
    /**
     * Written only by the fade listener: true at start, false at end.
     */
    private boolean isAnimating;
    private Animation fadeInAnimation;
    /**
     * Last stamp read from sp_date_last_lauch_audio_version, kept for the log line and the 30-day
     * comparison.
     */
    private long lastLaunchDate;

    private boolean hasNavigated = false;

    public HomePhoneActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // A zero screen width means AppHelper has not been set up; the splash is started instead
        // and the return stops any layout from being built for this finished instance.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }

        // prefs4 is inherited; it must be opened here because every branch below reads it.
        prefs4 = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);

        setContentView(R.layout.activity_home);
        // Loaded before the toolbar, whose title comes from the lblCategories entry.
        translations = loadLanguageStrings();

        System.out.println(" lang previous base : " + prefs4.getString("base_language_name", "")
                + prefs4.getString("target_language_name", ""));

        toolbar2 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(translations.get("lblCategories"), true, toolbar2);

        gameFab = (FloatingActionButton) findViewById(R.id.fab);
        setupBannerAds(this, R.id.adViewLayout, R.id.adView,
                R.id.adViewRevMobBanner);

        transparentView = findViewById(R.id.transparent_view_phone);
        transparentView.setVisibility(View.GONE);
        transparentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Both flags must be set before setupNavigation reads them; onResume repeats the same
        // three steps.
        searchEnabled = true;
        menuHidden = true;
        super.setupNavigation();

        // Captured once so every date comparison and stamp in this call uses the same instant.
        final long currentDate = System.currentTimeMillis();

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // The alert flag defaults to true and is cleared further down on every create. After the
        // first launch, the dialog reappears only while to_check_language_selected is still false.
        if (prefs4.getBoolean("switch_lingo_alert_at_homePage", true) || !prefs4.getBoolean("to_check_language_selected", false)) {
            inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            View alertLayout = inflater.inflate(
                    R.layout.alert_choose_native_language, null, false);

            TextView Heading = (TextView) alertLayout
                    .findViewById(R.id.tv_title1);
            Heading.setText("Select Your Native Language");
            LanguageDatabase db1 = LanguageDatabase
                    .getInstance(HomePhoneActivity.this);
            languages = db1
                    .getActiveLanguages(HomePhoneActivity.this,
                            "pkg_iLP_ldprodlangpkg",
                            AppHelper.baseLanguageName);

            // Drops entries named English, compared ignoring case.
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getName().equalsIgnoreCase("english")) {
                    languages.remove(i);
                }
            }
            // Drops the saved target language, so the chosen base can't equal it.
            for (int i = 0; i < languages.size(); i++) {
                System.out.println("target lang : "
                        + languages.get(i).getName());
                if (languages.get(i).getName()
                        .equalsIgnoreCase(
                                prefs4.getString(
                                        "target_language_name", ""))) {
                    System.out.println("target lang : "
                            + languages.get(i).getName());
                    languages.remove(i);

                }

            }

            // Sorts by name with case-sensitive String.compareTo, so names starting with an
            // uppercase letter come before lowercase ones.
            Collections.sort(languages,
                    new LanguageNameComparator());
            System.out.println("base language name : "
                    + AppHelper.baseLanguageName);
            languageListView = (ListView) alertLayout
                    .findViewById(R.id.Base_list1);
            // Taken from the activity layout, not from the dialog view.
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            languageListView.setAdapter(new SimpleLanguageAdapter(
                    languages, this, false));

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(alertLayout);
            // Made non-cancelable after showing, so neither back nor an outside tap closes it;
            // nothing in this class dismisses it.
            alert.show().setCancelable(false);

            languageListView
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                final View view, final int position, long id) {
                            // Without a network the list stays enabled and only a toast is shown,
                            // so the user can retry.
                            if (AppHelper.isNetworkAvailable(HomePhoneActivity.this)) {
                                // Disabling the list blocks a second tap from starting another
                                // save and another fade.
                                languageListView.setClickable(false);
                                languageListView.setEnabled(false);
                                languages.get(position).setSelected(true);

                                prefsEditor4 = prefs4.edit();
                                prefsEditor4
                                        .putString(
                                                "base_language_name",
                                                languages
                                                        .get(position)
                                                        .getName());

                                prefsEditor4
                                        .putInt("base_language_id",
                                                languages
                                                        .get(position)
                                                        .getId());
                                prefsEditor4.putBoolean("calling for base language", true);
                                prefsEditor4.putString(
                                        "base_language_translation_name",
                                        languages.get(position).getTranslationName());
                                prefsEditor4
                                        .putInt("default_language_id",
                                                languages
                                                        .get(position)
                                                        .getId());
                                // commit writes synchronously before the database calls below read
                                // base_language_id back through prefs4; a missing id falls back to
                                // 0.
                                prefsEditor4.commit();
                                FirebaseEventTracker
                                        .getInstance(
                                                HomePhoneActivity.this)
                                        .logSelectContent("Current_Base_Language", languages.get(position).getName());
                                // Order matters here. First the default language is switched using
                                // the activity context. Then it is loaded. Then it is switched
                                // again using the application context.
                                LanguageDatabase
                                        .getInstance(HomePhoneActivity.this)
                                        .changeDefaultLanguage(prefs4.getInt("base_language_id", 0),
                                                HomePhoneActivity.this);
                                LanguageDatabase
                                        .getInstance(HomePhoneActivity.this)
                                        .loadDefaultLanguage(HomePhoneActivity.this, "");
                                LanguageDatabase
                                        .getInstance(getApplicationContext())
                                        .changeDefaultLanguage(prefs4.getInt(
                                                "base_language_id", 0), getApplicationContext());
                                // The key-type name for the new base id is added, and the store is
                                // closed straight after.
                                LanguageDb media = new LanguageDb(HomePhoneActivity.this);
                                media.initialize(HomePhoneActivity.this);
                                media.addLanguage(LanguageDatabase.getInstance(HomePhoneActivity.this).getKeyTypeName(prefs4.getInt("base_language_id", 0)));
                                media.close(HomePhoneActivity.this);

                                // Both name labels on the tapped row fade from alpha 0.3 to 1
                                // together.
                                ObjectAnimator nativeAn = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_local_name), "alpha", 0.3f, 1f);
                                List<ObjectAnimator> animations = new ArrayList<>();
                                animations.add(nativeAn);
                                ObjectAnimator engAn = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha", 0.3f, 1f);
                                animations.add(engAn);
                                ObjectAnimator[] objectAnimators = animations.toArray(new ObjectAnimator[animations.size()]);
                                AnimatorSet set = new AnimatorSet();
                                set.playTogether(objectAnimators);
                                set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        isAnimating = true;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The flag lets only the first finished animation
                                        // sync categories and open the splash screen, even if
                                        // several animations end; it stays set for the life of
                                        // this screen.
                                        if (!hasNavigated) {
                                            hasNavigated = true;
                                            // Runs on the UI thread before SplashActivity is
                                            // started, so the category table is already updated
                                            // when the splash runs.
                                            syncCategories();
                                            // Setting this flag stops the dialog at the next
                                            // create, because the alert flag is cleared on every
                                            // create.
                                            prefsEditor4.putBoolean("to_check_language_selected", true).apply();
                                            final Intent mainIntent = new Intent().setClass(
                                                    HomePhoneActivity.this, SplashActivity.class);
                                            // This activity is not finished here; the splash is
                                            // layered on top with NEW_TASK and SINGLE_TOP.
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            HomePhoneActivity.this.startActivity(mainIntent);
                                        }
                                        isAnimating = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                set.setDuration(300);
                                set.setInterpolator(new AccelerateInterpolator(2));
                                set.start();

                            } else {
                                Toast
                                        .makeText(
                                                HomePhoneActivity.this, getString(R.string.check_internet_connectivity),
                                                Toast.LENGTH_LONG).show();
                            }

                        }

                    });

        }
        // Reopens the same prefs file and clears the alert flag whether or not the dialog was
        // shown; commit makes the write synchronous.
        prefs4 = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        prefsEditor4 = prefs4.edit();
        prefsEditor4.putBoolean("switch_lingo_alert_at_homePage",
                false);
        prefsEditor4.commit();

        // Initialize ViewPager
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Initialize fixed navigation items
        try {
            if (translations != null && translations.size() > 0) {
                // The array has one element, the categories label; it stays null when translations
                // are missing or empty.
                categoryNames = new String[]{translations.get("lblCategories")};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Update checks happen only while online. Which check runs depends on whether
        // SplashActivity already holds language names.
        if (AppHelper.isNetworkAvailable(this)) {
            if (SplashActivity.languageNames == null || SplashActivity.languageNames.size() <= 0) {
                // With a signed-in Firebase user and neither first_time_installed nor
                // IMAGE_UPDATE_LATER set, the check runs only until image_package_downloaded
                // becomes true.
                if (FirebaseAuth.getInstance().getCurrentUser() != null && !prefs4.getBoolean("first_time_installed", false)
                        && !prefs4.getBoolean("IMAGE_UPDATE_LATER", false)) {
                    System.out.println("image not downloaded");
                    if (!prefs4.getBoolean("image_package_downloaded", false)) {
                        checkImageVersion();
                    }
                } else {
                    // A pending audio-package change is consumed here. It stamps today and skips
                    // the check, which restarts the 30-day wait.
                    if (prefs4.getBoolean("toChangeAudioPackage", false)) {
                        prefsEditor4.putBoolean("toChangeAudioPackage", false).apply();
                        prefsEditor4.putLong("sp_date_last_lauch_audio_version", currentDate);
                        prefsEditor4.apply();
                    } else {
                        // A stored stamp of 0 means no timer has started, so this path never
                        // checks until some branch writes a stamp.
                        long lastUpdate = prefs4.getLong("sp_date_last_lauch_audio_version", 0);
                        if (lastUpdate != 0) {
                            System.out.println("image downloaded");
                            // The check below adds 2592000 * 1000L = 2,592,000,000 ms. The long
                            // suffix keeps that product from overflowing int, whose maximum is
                            // 2,147,483,647. For example, with a stamp at time T, the check fires
                            // on the first online create at T + 2,592,000,000 or later. The stamp
                            // then moves to now and the old value is kept under
                            // audio_update_last_days_launch.
                            lastLaunchDate = (prefs4.getLong("sp_date_last_lauch_audio_version", 0));
                            // Formats with the device default time zone; used only for logging.
                            System.out.println("Launch Date :- " + lastLaunchDate + " : " + new SimpleDateFormat("yyyy-MM-dd").format(lastLaunchDate));
                            // 30 days in milliseconds
                            if (currentDate >= lastLaunchDate + (2592000 * 1000L)) {
                                checkImageVersion();
                                prefsEditor4.putLong("sp_date_last_lauch_audio_version", currentDate);
                                prefsEditor4.putLong("audio_update_last_days_launch", lastLaunchDate);
                                prefsEditor4.apply();
                            }
                        }
                    }
                }
            } else {
                // A one-shot suppress flag: when set, it is cleared and this create skips the
                // check; the next create then checks.
                if (prefs4.getBoolean("UPDATE_LANG_AUDIO_DIAGOL_NOT_SHOW", false)) {
                    prefsEditor4.putBoolean("UPDATE_LANG_AUDIO_DIAGOL_NOT_SHOW", false).apply();
                } else {
                    checkImageVersion();
                }
            }

        }

        // Initialize ViewPager Adapter
        LanguageFragmentPagerAdapter adapter = new LanguageFragmentPagerAdapter(this,
                getSupportFragmentManager());
        // Set Adapter to view
        viewPager.setAdapter(adapter);
        // Set onPageListener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Spins the fab to 360 degrees, opens GameActivity as single top, and 600 ms later spins
        // the fab back to 0.
        gameFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
                Intent i = new Intent(HomePhoneActivity.this, GameActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        uploadPendingData();
                    }
                }, 600);
            }
        });
    }

    /**
     * visibility is unboxed, so it must not be null.
     */
    public void setFabVisible(Boolean visibility) {
        if (visibility) {
            gameFab.show();
        } else {
            gameFab.hide();
        }
    }

    /**
     * Flags are restored and navigation rebuilt before the base onResume runs, matching onCreate.
     */
    @Override
    protected void onResume() {
        searchEnabled = true;
        menuHidden = true;
        super.setupNavigation();
        super.onResume();
    }

    /**
     * Each tracker sits in its own try, so a failure in one does not skip the other or the
     * isVisible update.
     */
    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(HomePhoneActivity.this).initialize(this);
            FirebaseEventTracker.getInstance(HomePhoneActivity.this).logEvent("Home Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LogHelper.getInstance(this).track("Home page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        isVisible = true;
        super.onStart();
    }

    /**
     * Mirrors onStart: logs the screen, starts a tracker session and clears isVisible before the
     * base onStop.
     */
    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(HomePhoneActivity.this).logScreen("Home Page");
            FirebaseEventTracker.getInstance(HomePhoneActivity.this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isVisible = false;
        super.onStop();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the tapped tab's index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onCategorySelected(int languageId, String language) {
        // The first argument is forwarded as the category id, despite its parameter name.
        openWords(languageId, language);
    }

    @Override
    public void onLanguageSelected(int languageId, String language, String selLangCode) {
        // Always opens categories as non-parent.
        openCategories(false, languageId, language, selLangCode);
    }

    /**
     * Forwards to the base onSetupComplete; the Void result is always null.
     */
    @Override
    public Void onReset() {
        super.onSetupComplete();
        return null;
    }

    @Override
    public Void onToggle(boolean newState) {
        return null;
    }

    /**
     * SecondActivity gets "source" = "category" plus the four keys below in its extras.
     */
    private void openCategories(Boolean isParent, int selLangId, String language, String selLangCode) {
        Bundle extras = new Bundle();

        extras.putBoolean("isParent", isParent);
        extras.putInt("selLangId", selLangId);
        extras.putString("language", language);
        extras.putString("selLangCode", selLangCode);
        Intent intent = new Intent(this, SecondActivity.class);
        intent.putExtra("source", "category");
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * SecondActivity gets "source" = "word" with the category id and name.
     */
    private void openWords(int categoryId, String categoryName) {
        Bundle extras = new Bundle();
        Intent intent = new Intent(this, SecondActivity.class);
        intent.putExtra("source", "word");

        extras.putInt("categoryId", categoryId);
        extras.putString("categoryName", categoryName);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only animates: the fab rotates to 360 degrees over 500 ms with overshoot tension 10.
     */
    public void exitApp() {
        ViewCompat.animate(gameFab).rotation(360f).withLayer().setDuration(500L).setInterpolator(new OvershootInterpolator(10)).start();
    }

    /**
     * Only animates: the fab rotates back to 0 with the same timing, so the next click spins it
     * again.
     */
    public void uploadPendingData() {
        ViewCompat.animate(gameFab).rotation(0f).withLayer().setDuration(500L).setInterpolator(new OvershootInterpolator(10)).start();
    }

    /**
     * A raw Comparator: anything that is not a Language throws ClassCastException, and a null name
     * throws NullPointerException.
     */
    public static class LanguageNameComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareLanguages((Language) arg0,
                    (Language) arg1);

        }

        /**
         * Plain lexicographic order, so "Zulu" sorts before "arabic".
         */
        public int compareLanguages(Language object1,
                                    Language object2) {

            return object1.getName().compareTo(
                    object2.getName());
        }

    }

    /**
     * Copies the base language super categories (the word-of-the-day groups) into the user table
     * when it is empty; otherwise it walks both lists by index.
     */
    private void syncCategories() {
        // With an empty user table, every super category of the saved base language name is copied
        // in one insert.
        if (UserDatabase.isUserCategoryEmpty("user_category")) {
            System.out.println(" base lang  : " + prefs4.getString("base_language_name", ""));
            ArrayList<LanguageItem> languageItems = LanguageDatabase.getInstance(appContext)
                    .getSuperCategories(prefs4.getString("base_language_name", ""));
            UserDatabase.getInstance(appContext).insertUserCategories(languageItems);
            System.out.println("list size category " + languageItems.size());
        } else {
            ArrayList<CategoryItem> arrcategoryItems = UserDatabase.getInstance(appContext).getUserCategories();
            ArrayList<LanguageItem> languageItems = LanguageDatabase.getInstance(appContext)
                    .getSuperCategories(prefs4.getString("base_language_name", ""));

            // Items are matched only by index, so both lists must have the same order; language
            // items past the end of a shorter user table are inserted. An id mismatch inserts
            // the language category with status 1, and a matching row with status 0 is updated in
            // the language database.
            for (int i = 0; i < languageItems.size(); i++) {
                // For example, with user ids [3, 5] and language ids [3, 7, 9]: at i=0 the ids
                // match and are checked for status 0. At i=1, 5 differs from 7, so 7 is inserted.
                // At i=2 the index is past the user list, so 9 is inserted. The size check guards
                // the index before getId is read.
                if (i < arrcategoryItems.size() && languageItems.get(i).getId() == arrcategoryItems.get(i).getId()) {
                    if (arrcategoryItems.get(i).getStatus() == 0) {
                        LanguageDatabase.getInstance(appContext).deactivateCategory(arrcategoryItems.get(i).getId());
                    }
                } else {
                    UserDatabase.getInstance(appContext).insertUserCategoryRow(languageItems.get(i).getId(), languageItems.get(i).getEnglishName(),
                            languageItems.get(i).getName(), languageItems.get(i).getIsActive(), 1);
                }
            }
        }
    }
}
