/*
 * Screen that lists the words of one category, either a built-in category or, when opened from the
 * staple flow, a user category, and manages the ads around that list. onCreate reads the intent
 * extras, loads words from LanguageDatabase and builds the list once storage permission is
 * settled, either directly or through onRequestPermissionsResult; setupWordList wires
 * WordsFavouriteAdapter and TurboPlayController. A preference counter, raised on each creation,
 * decides when a back press shows an interstitial. Rewarded-video callbacks store the watch time
 * and view count that setupWordList reads to set the recently-rewarded and show-ads flags passed
 * to the adapter.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.adapter.WordsFavouriteAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayController;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements RewardedVideoAdListener so that the rewarded-video callbacks below drive the
 * videoLoaded, showVideoWhenLoaded and adFailureCount state.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
/**
 * Activity class for the Words UI screen
 */
public class WordsActivity extends ActionBarWithNavigationActivity implements RewardedVideoAdListener {

    private HashMap<String, String> labels;
    private Toolbar toolbar;

    private RecyclerView wordList;

    private RelativeLayout listLayout;
    private TextView audioText;
    private TextView wordText;
    private WordsFavouriteAdapter adapter;
    private ArrayList<Word> words;
    private int languageId;
    private int categoryId;
    private String categoryName;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int contributeCounter;
    private ProgressDialog progressDialog;
    private Map<String, String> analyticsParams;
    private TurboPlayController listHelper;
    private RewardedVideoAd rewardedVideoAd;

private Button rewardButton;
private TextView rewardText;
private RelativeLayout rewardLayout;
/**
 * Overwritten in onCreate with an extra that defaults to 0; in the staple flow only the value 1
 * loads words, and any other value leaves words null.
 */
private int isExistingCategory = 1;
    private AppBarLayout appBarLayout;
    private int storagePermissionResult;
    private boolean fromStaple = false;
    private boolean contentLoaded = false;
/**
 * True from onRewardedVideoAdLoaded until the next opened, started, closed, left-application or
 * failed-to-load callback. While it is false, onResume fetches the ad instance again and
 * loadRewardedVideoAd is allowed to send a request.
 */
private boolean videoLoaded = false;
    /**
     * Set when the user asked for a video that was not ready, so onRewardedVideoAdLoaded shows it
     * at once; it also decides whether the give-up toast appears after repeated load failures.
     */
    private boolean showVideoWhenLoaded;


    /**
     * Mirror of the for_word_list_interstitial_counter preference. Starting from 0, it reaches 3
     * on the third creation after an interstitial was last shown, which is when onBackPressed
     * tries to show one.
     */
    private int interstitialCounter = 0;
    private boolean recentlyRewarded = false;
    /**
     * Consecutive rewarded-ad load failures; reset when a video starts, and the sixth failure
     * stops the automatic retries.
     */
    private int adFailureCount = 0;
    /**
     * Turned off in setupWordList only when the stored view count equals 5.
     */
    private boolean showAds = true;
    private boolean purchased = false;
    private InterstitialAd interstitialAd;
    private String buttonText;
    private TextView phoneticText;

    public WordsActivity() {
        super(true);
    }

    /**
     * Method called when the activity is first created.
     * An activity lifecycle method.
     * Initialize views, setup AdMob banner ads and load the words of the selected category.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // If AppHelper.screenWidthUnused is still 0 after initialize, the splash is started and
        // this activity finishes, returning before any layout or field is set up.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        System.out.println("on create called");
        setContentView(R.layout.activity_words);
        // Passes ad container ids from activity_words, so it comes after setContentView.
        setupBannerAds(WordsActivity.this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);

        // This preferences file is also read by onBackPressed, setupWordList, the reward callbacks
        // and onActivityResult; the shared prefsEditor is written in onCreate,
        // onRequestPermissionsResult, onRewarded and onActivityResult.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor  = prefs.edit();
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        labels = loadLanguageStrings();
        phoneticText=(TextView)findViewById(R.id.tv_render_phonetic_text);
        rewardButton=(Button) findViewById(R.id.rewardedButton);
        rewardButton.setText(buttonText);
        rewardText=(TextView)findViewById(R.id.rewardedTxt);
        rewardLayout=(RelativeLayout)findViewById(R.id.rewardedLayout);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
audioText = (TextView) findViewById(R.id.tv_audio_text);
wordText = (TextView) findViewById(R.id.tv_word_txt);
wordList = (RecyclerView) findViewById(R.id.lv_words);
// Extras default to 1 for language and category, 0 for isExistingCategory and false for
// fromStaple; categoryName has no default and serves both as the toolbar title and as the database
// lookup key.
languageId  = getIntent().getIntExtra("selLangId", 1);
categoryId = getIntent().getIntExtra("categoryId", 1);
categoryName = getIntent().getStringExtra("categoryName");
isExistingCategory = getIntent().getIntExtra("isExistingCategory", 0);
fromStaple = getIntent().getBooleanExtra("fromStaple", false);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        listLayout = (RelativeLayout) findViewById(R.id.rl_list);

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
setupToolbar(categoryName, true, toolbar);
//rendering and phonetic render in text view

        final String txt=labels.get("lblRendering") +"\r\n "+labels.get("lblPhonetic");

        // videoLoaded is still false on this first pass, so the rewarded ad instance is fetched
        // and this activity is registered as its listener.
        if(!videoLoaded){
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }
        // An interstitial is obtained only when a network is reported; otherwise interstitialAd
        // stays null, and both the listener set-up below and the ad branch in onBackPressed are
        // skipped.
        if(AppHelper.isNetworkAvailable(HomeActivity.appContext)){

            interstitialAd = getInterstitialAd();

        }
        // Each creation increments the stored counter, commits it synchronously and reads it back.
        // For example, a stored 2 becomes 3 here, so the next back press tries to show an
        // interstitial.
        interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
        prefsEditor.putInt("for_word_list_interstitial_counter", ++interstitialCounter);
        prefsEditor.commit();
        interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
         phoneticText.setText(txt);
audioText.setText(labels.get("lblAudio"));
wordText.setText(labels.get("lblWords"));

        // These flags are read by the inherited setupNavigation, so they are set before it is
        // called.
        searchEnabled = true;
        menuHidden = true;
        super.setupNavigation();



        // Screens opened from the staple flow keep the navigation drawer locked closed.
        if (fromStaple) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

if(AppHelper.isNetworkAvailable(HomeActivity.appContext)&&interstitialAd!=null){

// Closing the interstitial requests a fresh one and finishes the activity, because onBackPressed
// does not finish after showing the ad; a failed load only requests a replacement.
interstitialAd.setAdListener(new AdListener() {
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        interstitialAd = getInterstitialAd();
        finish();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        interstitialAd = getInterstitialAd();
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
});

}

        // In the staple flow the drawer toggle is disabled and words come from the user category
        // named by categoryName.
        if (fromStaple) {

            drawerToggleEnabled = false;

            if (isExistingCategory == 1) {
words = LanguageDatabase.getInstance(this).getWordsByUserCategory(categoryName, languageId, this);
            }
        } else {
            // Built-in categories are looked up by name within the selected language.
            words = LanguageDatabase.getInstance(this).getWordsByCategoryName(this, categoryName, languageId);



           }
            // These three hides sit after the if/else, so the reward views are hidden in both
            // flows.
            rewardLayout.setVisibility(View.GONE);
            rewardButton.setVisibility(View.GONE);
            rewardText.setVisibility(View.GONE);


        // Before API 23, storage permission is granted at install, so the list is built at once.
        // From API 23 on, it is built now only if READ_EXTERNAL_STORAGE is granted or a rationale
        // would be shown; otherwise it is built after the request with code 707 returns.
        if (Build.VERSION.SDK_INT < 23) {
            setupWordList();
        } else {

            storagePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermissionResult == PackageManager.PERMISSION_GRANTED) {
                setupWordList();
            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {


                    setupWordList();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 707);
                }

            }
        }
    }
    /**
     * Builds the list and the reward state; it is called from onCreate, the permission callbacks,
     * the storage dialog and onRewarded, and each call creates a new adapter and a new controller.
     */
    private void setupWordList(){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_image_loaded", false);
        editor.apply();
        //Remove Ads and Recently Rewarded
        long currentVideoWatchTime = System.currentTimeMillis();
        long rewardedVideoWatchTime = prefs.getLong("rewarded_video_watch_time", 0);
        System.out.println("Current time video: "+currentVideoWatchTime+":"+rewardedVideoWatchTime);
        // Rewards last 3600001 ms from the stored watch time. If watched at T, recentlyRewarded is
        // true until T + 3600000 and false from T + 3600001; with no stored time (0), it is false.
        if(currentVideoWatchTime >= rewardedVideoWatchTime + 3600001){
            recentlyRewarded = false;
        }else{
            recentlyRewarded = true;
        }
        int noOfAdsViewed = prefs.getInt("no_of_ads_view", 0);
        // Only a stored count equal to 5 turns ads off; any other count leaves showAds at its
        // initial true.
        if(noOfAdsViewed == 5){
            showAds = false;
        }

        HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false);
        boolean isTargetPurchased = prefs.getBoolean("isTargetPurchased", false);
        if (isTargetPurchased) {
            purchased = true;
        }

        // A single-column GridLayoutManager behaves as a vertical list, and its orientation also
        // sets the divider direction.
        LinearLayoutManager llm = new GridLayoutManager(currentActivity, 1);
        wordList.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(wordList.getContext(), llm.getOrientation());
        wordList.addItemDecoration(dividerItemDecoration);
        // The adapter receives the recentlyRewarded and showAds values computed above, so those
        // values must be settled before this line.
        adapter = new WordsFavouriteAdapter(words, this, getIntent().getStringExtra("language"), fromStaple, categoryId, false, labels, recentlyRewarded, showAds);
        wordList.setAdapter(adapter);

            // Tapping the reward text runs the reward button's handler.
            rewardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
rewardButton.performClick();

                }
            });
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An online tap starts the rewarded-video flow through onReset; an offline tap
                    // only shows the localized error.
                    if (AppHelper.isNetworkAvailable(WordsActivity.this)) {

                        onReset();


                    } else {

                        AppHelper.showStyledToast(WordsActivity.this, labels.get("msgInternetErrorAlert"));

                    }

                }
            });

        // The controller works on the same words, list and adapter; onPause stops it and builds a
        // new one.
        listHelper = new TurboPlayController(this, words, wordList, adapter, false, appBarLayout);
        listHelper.setupViews();

    }
    /**
     * Follow-up dialog after the first denial. It cannot be dismissed without a choice: Cancel
     * builds the list without the permission, and OK asks again with code 707 so that
     * onRequestPermissionsResult handles the answer.
     */
    private void showStoragePermissionDialog(){
        new AlertDialog.Builder(this)
                .setTitle(labels.get("lblStoragePermissionTitle"))
                .setMessage(labels.get("lblStoragePermissionMessage"))
                .setCancelable(false)
                .setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setupWordList();
                    }
                })
                .setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(WordsActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 707);
                    }
                })
                .show();
    }

 @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a denial, the first time shows the dialog and records the flag, and any later denial
        // builds the list without asking again. For example, deny, then OK, then deny again ends
        // in setupWordList.
        if(requestCode == 707){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupWordList();
            } else {
                if(!prefs.getBoolean("deny_storage_permission_first_time", false)){
                    showStoragePermissionDialog();
                    prefsEditor.putBoolean("deny_storage_permission_first_time", true).apply();
                    return;
                }
                setupWordList();
            }
        }
 }

    /**
     * Method to override the back button click.
     *
     * @see android.app.Activity#onBackPressed()
     */

    @Override
    public void onBackPressed() {

        SharedPreferences.Editor editor = prefs.edit();

        // Back finishes at once when offline, when to_check_remove_ads_inapp is set, or when the
        // counter is below 3. Otherwise a loaded interstitial is shown and the stored counter is
        // reset to 0, and onAdClosed calls finish.
        if(AppHelper.isNetworkAvailable(HomeActivity.appContext)) {

            boolean isTargetPurchased = prefs.getBoolean("to_check_remove_ads_inapp", false);
                if (isTargetPurchased) {
                finish();
            } else {
                if (interstitialCounter >= 3) {
                    try {

                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {

                                interstitialAd.show();
                                editor.putInt("for_word_list_interstitial_counter", 0);
                                editor.commit();


                            } else {

                                // When the interstitial is not ready, a new one is requested and
                                // the stored counter is raised again before finishing, so it stays
                                // at 3 or more for the next screen.
                                interstitialAd = getInterstitialAd();
                                interstitialCounter = prefs.getInt("for_word_list_interstitial_counter", 0);
                                editor.putInt("for_word_list_interstitial_counter", ++interstitialCounter);
                                editor.commit();

                                finish();
                            }
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        // If an ad call throws, the trace is printed and finish is not reached, so
                        // the activity stays open.
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }



        } else {
            finish();
        }

    }

    /**
     * Sets up this activity's analytics tracking.
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Tracker set-up and logging are wrapped so that an exception does not prevent
        // super.onStart; the staple flow is logged with a suffix.
        try{
            FirebaseEventTracker.getInstance(this).initialize(this);
            String value = "Selected Category";
            if(fromStaple){
                value = value + " from Staple";
            }
            FirebaseEventTracker.getInstance(this).logSelectContent("Words Detail Page", value);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        super.onStart();
    }

    /**
     * Stops this activity's analytics tracking.
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        try{
            // The page event is logged before startSession, and both calls are guarded so
            // super.onStop always runs.
            FirebaseEventTracker.getInstance(this).logEventWithParams("Words Detail Page", analyticsParams);
            FirebaseEventTracker.getInstance(this).startSession(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the adapter and recreates the list controller when the activity is paused.
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Calls adapter.onPause, stops the current controller and replaces it with a new one over
        // the same list, so a set-up controller is in place when the screen resumes.
        if (adapter != null) {
            adapter.onPause();
            if (listHelper != null)
                listHelper.stop();
            listHelper = new TurboPlayController(this, words, wordList, adapter, false, appBarLayout);
            listHelper.setupViews();
        }
        super.onPause();
    }

    /**
     * Refreshes the adapter and the rewarded video ad when the activity resumes.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        System.out.println("onresume caled");
        if (adapter != null) {
            adapter.onResume();
            adapter.onResume();
        }
        // If no rewarded ad is marked loaded, the instance is fetched again and this activity is
        // re-registered as its listener before resume is forwarded.
        if (!videoLoaded) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }
        rewardedVideoAd.resume(this);

        super.onResume();
    }



    /**
     * Shows the loading dialog, then either shows a ready video or sets showVideoWhenLoaded and
     * requests one so that onRewardedVideoAdLoaded shows it. The dialog is dismissed by the
     * started, closed or final-failure callbacks.
     */
    public void onReset() {
        progressDialog.setMessage(labels.get("msgVideoLoading"));
        progressDialog.show();
        if(videoLoaded && rewardedVideoAd!=null) {

            showVideoWhenLoaded = false;

            if (rewardedVideoAd.isLoaded()) {
                try {
                    rewardedVideoAd.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }else{

                showVideoWhenLoaded = true;
                loadRewardedVideoAd();
            }

        } else {
            showVideoWhenLoaded = true;
            loadRewardedVideoAd();
            System.out.println("adMob: ad not loaded");
        }

    }
    public void loadRewardedVideoAd() {

        // Sends a request only while no ad is marked loaded and a network is available; otherwise
        // the call does nothing.
        if (!videoLoaded) {
            if (AppHelper.isNetworkAvailable(this)) {
                AdRequest.Builder builder = new AdRequest.Builder();
                // With is_ad_non_personalized set, the request carries the AdMob adapter extra
                // npa=1, which asks for non-personalized ads.
                if (prefs.getBoolean("is_ad_non_personalized", false)) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest adRequest = builder.build();
                rewardedVideoAd.loadAd(getString(R.string.adMobVideoId),
                        adRequest);
            }
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAd.isLoaded());
        // Marks the ad ready; a request left pending by onReset is shown now, and the pending flag
        // is cleared even if show throws.
        videoLoaded = true;

        if (showVideoWhenLoaded) {
            try {
                rewardedVideoAd.show();
            }  catch (Exception ex) {
                try{
                    ex.printStackTrace();
                }catch(Exception exc){
                    exc.printStackTrace();
                }

            }
            showVideoWhenLoaded = false;
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Clears videoLoaded so that onResume fetches the instance again and loadRewardedVideoAd
        // may send a new request.
        videoLoaded = false;
        System.out.println("adMob: onRewardedVideoAdOpened");
    }


    @Override
    public void onRewardedVideoStarted() {
// A started video ends the failure streak and removes the loading dialog.
videoLoaded = false;
        adFailureCount = 0 ;
        System.out.println("adMob: onRewardedVideoStarted");
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        videoLoaded = false;
        System.out.println("adMob: onRewardedVideoAdClosed");
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Method to handle the rewards
     *
     * @param rewardItem
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The watch time is stored before setupWordList so the rebuild sees recentlyRewarded as
        // true. The view count is raised afterwards, so that rebuild still uses the old count for
        // showAds.
        prefsEditor.putLong("rewarded_video_watch_time", System.currentTimeMillis()).apply();
setupWordList();
        prefsEditor.putInt("no_of_ads_view", prefs.getInt("no_of_ads_view", 0) + 1).apply();

        // The remaining videos are 5 minus the stored count. For example, a count of 3 puts 2 in
        // place of every '@' in lblwatchvideoleft; at a count of 5 or more, no toast is shown.
        int ve = (5 - prefs.getInt("no_of_ads_view", 0));
        if(ve>0) {
            AppHelper.showStyledToastWithDuration(WordsActivity.this, labels.get("lblwatchvideoleft").replaceAll("@", ve + ""), Toast.LENGTH_LONG);
         }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("adMob: onRewardedVideoAdLeftApplication");
        videoLoaded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        System.out.println("adMob: onRewardedVideoAdFailedToLoad");
        videoLoaded = false;
        adFailureCount++;

        // Failures 1 through 5 retry at once, and videoLoaded is already false so the retry can
        // request. The sixth failure dismisses the dialog; only if a user is waiting is the streak
        // reset and the try-later toast shown.
        if (adFailureCount <= 5) {
            loadRewardedVideoAd();
        } else {
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            if(showVideoWhenLoaded){
                adFailureCount = 0 ;
                AppHelper.showStyledToastWithDuration(this,labels.get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 805 with RESULT_OK, a contribution is counted when exist_contribute_counter is
        // set. The rate dialog opens when the user has not opted out, the current day has reached
        // day_to_stop_time and at least 2 contributions are counted, and then the counter restarts
        // at 0. For example, with no stored stop time (0), the second counted contribution opens
        // it.
        if(requestCode == 805 && resultCode == Activity.RESULT_OK){
            if (data !=null && data.getBooleanExtra("exist_contribute_counter", false)) {
                prefsEditor.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", prefs.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1);
                prefsEditor.apply();
            }
            contributeCounter = prefs.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
            Long currentTime = AppHelper.getTodayMillis();
            Long stopTime = prefs.getLong("day_to_stop_time", 0);
            boolean isNeverRatedAgainChecked = prefs.getBoolean("dontShowAgain", false);
            if (!isNeverRatedAgainChecked && currentTime >= stopTime && contributeCounter >= 2) {
                prefsEditor.putBoolean("show_appriater", true);
                prefsEditor.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);
                prefsEditor.apply();
                AppHelper.showRateDialog(this, 3);
            }
        }
    }
}
