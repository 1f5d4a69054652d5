/*
 * Shows a screen that offers two ways to unlock the currently selected target language: watching a
 * rewarded video ad or buying a one-time in-app product. onCreate fills the screen from the shared
 * preferences file and the localized labels, starts loading an ad and starts billing setup. The
 * watch button goes through showVideoAd and the ad listener callbacks, ending in applyVideoReward.
 * The buy button queries the inventory, and its listener either offers a restore or launches the
 * purchase flow. Success paths write preference flags, switch the target language through
 * LanguageDatabase and restart at SplashActivity, while error, cancel and back paths call
 * restorePreviousLanguage.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.VideoRewardJobScheduler;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleLanguageBePro extends ActionBarHomeActivity implements RewardedVideoAdListener {

    /**
     * Tag for the Log.d calls around billing setup, the inventory query and disposal of the
     * billing helper.
     */
    private final String logTag = "InApp";
    /**
     * Request code handed to launchPurchaseFlow; the purchase result later arrives in
     * onActivityResult, which passes it to billingHelper first.
     */
    private final int requestCode = 10001;
    private int upgradeCallFor = 0;
    private String currencySymbol = "$", rewardKey = "credits";
    /**
     * Localized strings keyed by label name, loaded once in onCreate; every visible text, dialog
     * and toast on this screen reads from this map.
     */
    private HashMap<String, String> labels;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private LinearLayout llWatchVideo, llBePro;
    /**
     * basePrice is the stored "currencyPrice" value (or 1 as a fallback) and convertedPrice is the
     * displayed price derived from it in onCreate.
     */
    private float basePrice, convertedPrice;
    private ProgressDialog progressDialog;
    private ImageView btnClose, imgWatchVideo, imgBePro;
    private TextView tvWatchVideo, tvBePro, tvPrice;
    private Button btnWatchVideo, btnBePro;
    /**
     * Both instances are obtained from MobileAds in onCreate and both report to this activity's
     * listener methods.
     */
    private RewardedVideoAd videoAd, videoAdLoader;
    private int adPlayCount = 0;
    private String priceText, fromPage;
    private String productId;

    private boolean inAppPending = false;
    /**
     * Set when the user taps watch before an ad is loaded, so onRewardedVideoAdLoaded shows the ad
     * as soon as it arrives; cleared once the ad is shown.
     */
    private boolean showAdWhenLoaded = false;
    private boolean rewarded = false;
    /**
     * Counts load failures since the last started video; onRewardedVideoAdFailedToLoad retries
     * while this is at most five.
     */
    private int adLoadFailures = 0;

    /**
     * currentTime is captured once in onCreate and saved as the "video seen" time on reward, so
     * the one-day gate is measured from when this screen was opened, not from when the reward
     * came.
     */
    private long jobDelay = 0, currentTime;

    private IabHelper billingHelper;

    private String targetLanguageText = null;
    /**
     * Set by onBackPressed so a billing error that arrives after the user has left shows no toast.
     */
    private boolean backPressed = false;

    private ActionBarHomeActivity homeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();

        // When screenWidthUnused is 0, the splash helper is called and this activity finishes
        // before any field below is set, so prefs, labels and the views stay null for the rest of
        // its short life.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);

            finish();
        } else {
            setContentView(R.layout.activity_single_language_purchase);

            // This one preferences file carries all state read and written here; the editor
            // created now is shared by the billing listeners and handleBillingError.
            prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
            editor = prefs.edit();

            labels = loadLanguageStrings();

            btnClose = (ImageView) findViewById(R.id.btnclose);
            imgBePro = (ImageView) findViewById(R.id.img_bepro);
            imgWatchVideo = (ImageView) findViewById(R.id.img_watch_vedio);
            btnWatchVideo = (Button) findViewById(R.id.btn_watch_vedio);
            btnBePro = (Button) findViewById(R.id.btn_bepro);

            tvBePro = (TextView) findViewById(R.id.tv_bepro);
            tvPrice = (TextView) findViewById(R.id.tv_price);
            tvWatchVideo = (TextView) findViewById(R.id.tv_watch_vedio);

            llBePro = (LinearLayout) findViewById(R.id.ll_bepro);
            llWatchVideo = (LinearLayout) findViewById(R.id.ll_watch_vedio);

            btnWatchVideo.setText(labels.get("lblWatchNow").replaceAll("@", ""));
            btnBePro.setText(labels.get("lblBePro").replaceAll("!", ""));

            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);

            homeHelper = new ActionBarHomeActivity();

            // A missing "fromPage" extra becomes an empty string, so the analytics call in onStart
            // gets a non-null value.
            fromPage = getIntent().getStringExtra("fromPage");
            if (fromPage == null)
                fromPage = "";

            basePrice = prefs.getFloat("currencyPrice", 0f);

            currencySymbol = prefs.getString("currencySymbol", "");

            // A missing or non-positive stored price falls back to 1 with a dollar sign, and any
            // stored symbol is dropped in that case, so the price label never shows zero.
            if (basePrice <= 0) {
                basePrice = 1;
                currencySymbol = "$";
            }

            // The shown price is 1.49 times the base price, with at most two decimals and trailing
            // zeros dropped: a base of 1 gives "$ 1.49", and a base of 10 gives 14.9, shown as
            // "14.9" after the symbol.
            DecimalFormat priceFormat = new DecimalFormat("###.##");
            convertedPrice = (float) (basePrice * 1.49);

            priceText = currencySymbol + " " + priceFormat.format(convertedPrice);
            tvPrice.setText(priceText);

            tvWatchVideo.setText(labels.get("lblWatchVideo"));
            tvBePro.setText(labels.get("lblSingleTargetInappMsg"));

            // Read from the launching intent; defaults to 0 when the extra is absent.
            upgradeCallFor = getIntent().getIntExtra("upgradeCallFor", 0);

            currentTime = System.currentTimeMillis();

            // Load Video Rewarded Ads
            videoAdLoader = MobileAds.getRewardedVideoAdInstance(this);
            videoAdLoader.setRewardedVideoAdListener(this);
            videoAd = MobileAds.getRewardedVideoAdInstance(this);
            videoAd.setRewardedVideoAdListener(this);

            // one day in milliseconds since the last video was seen
            if (currentTime >= prefs.getLong("lat_day_video_seen", 0L) + 86400000L) {
                loadVideoAd();
            } else
                llWatchVideo.setVisibility(View.GONE);

            // This check runs independently of the day gate: a play count of exactly 1 hides the
            // row, while any other count requests an ad, even if the day gate above already
            // requested one.
            if (prefs.getInt("no_of_times_video_ad_played", 0) == 1)
                llWatchVideo.setVisibility(View.GONE);
            else
                loadVideoAd();

            // Cureent targetted language product id which will be matched with
            // all product ids generated
            String productName = LanguageDatabase.getInstance(SingleLanguageBePro.this)
                    .getLanguageNameById(prefs.getInt("target_language_id", 0))
                    .toLowerCase();
            if (productName.contains(" "))
                productName = productName.replaceAll(" ", "_");

            productId = "com.seltavik.ld.lang.convert_target_language_" + productName;

            // Only for target language id 15 is a price message shown first; OK keeps the screen
            // open and Cancel closes it.
            if (prefs.getInt("target_language_id", 0) == 15) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(labels.get("lblReducePriceMsg"));

                builder.setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                // The message view and the buttons are looked up after builder.show(), because an
                // AlertDialog's buttons and message view exist only once the dialog has been
                // created.
                AlertDialog alert = builder.show();

                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);

                Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

                // With the base-font flag set, ids 45 and 37 each load a named font asset; any
                // other id leaves tf null, and setTypeface(null) puts the default typeface back on
                // the views.
                boolean isBaseTTF = prefs.getBoolean("to_check_ttf_for_base", false);
                Typeface tf = null;

                if (isBaseTTF) {

                    if (AppHelper.baseLanguageId == 45)
                        tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
                    else if (AppHelper.baseLanguageId == 37)
                        tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));

                    messageText.setTypeface(tf);
                    btnPositive.setTypeface(tf);
                    btnNegative.setTypeface(tf);
                } else {
                    messageText.setTypeface(null, Typeface.NORMAL);
                    btnPositive.setTypeface(null, Typeface.NORMAL);
                    btnNegative.setTypeface(null, Typeface.NORMAL);
                }
                alert.show();
            }

            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            // The helper's setup is asynchronous; on failure handleBillingError reverts the target
            // language in the preferences and shows a toast, and on success only a log line is
            // written.
            billingHelper = new IabHelper(SingleLanguageBePro.this, base64EncodedPublicKey);

            // enable debug logging (for a production application, you should
            // set this to false).
            billingHelper.enableDebugLogging(false);

            Log.d(logTag, "Starting setup.");
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(logTag, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        handleBillingError();

                        return;
                    } else {
                        Log.d(logTag, "Setup successful.");
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Without a network connection only a toast appears; with one, the button is disabled
            // and a progress dialog stays up until an ad callback dismisses it (started, closed,
            // rewarded, or retries exhausted).
            btnWatchVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppHelper.isNetworkAvailable((Context) SingleLanguageBePro.this)) {
                        FirebaseEventTracker.getInstance(SingleLanguageBePro.this).logEvent("SwitchLingo PlayVideo Clicked");

                        if (progressDialog != null) {
                            btnWatchVideo.setEnabled(false);
                            progressDialog.setMessage("video on its way");
                            progressDialog.show();
                        }

                        showVideoAd();
                    } else
                        AppHelper.showStyledToast(SingleLanguageBePro.this, labels.get("msgInternetErrorAlert"));
                }
            });

            // Any exception thrown while starting the inventory query is caught and shown as the
            // msgInAppProblem toast; the query result itself is handled by inventoryListener,
            // which chooses between restore and purchase.
            btnBePro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);

                        if (AppHelper.isNetworkAvailable((Context) SingleLanguageBePro.this)) {
                            FirebaseEventTracker.getInstance(SingleLanguageBePro.this).logEvent("Switch Lingo UnLock all clicked");

                            System.out.println("pkg Id = " + productId);
                            Log.d(logTag, "Quering Inventory");

                            // The query asks only about this screen's single product id.
                            List<String> hiddes = new ArrayList<String>();

                            hiddes.add(productId);

                            billingHelper.queryInventoryAsync(true, hiddes, inventoryListener);
                        } else {
                            AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), SingleLanguageBePro.this);
                        }
                    } catch (Exception e) {
                        AppHelper.showStyledToastWithDuration(SingleLanguageBePro.this, labels.get("msgInAppProblem"), Toast.LENGTH_LONG);
                    }
                }
            });

            // The whole row forwards its taps to the button, so tapping the row and tapping the
            // button take the same path.
            llBePro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    btnBePro.performClick();
                }
            });

            llWatchVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    btnWatchVideo.performClick();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Only videoAd gets the pause and resume calls; videoAdLoader receives none here.
        if (videoAd != null)
            videoAd.pause(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (videoAd != null)
            videoAd.resume(this);
    }

    /**
     * Function called in video ad reward
     *
     */
    public void applyVideoReward() {

        // A fresh editor replaces the shared one before the reward keys are written.
        editor = prefs.edit();

        // The stored play count is incremented, so the next time this screen opens, a count of 1
        // hides the watch row.
        adPlayCount = prefs.getInt("no_of_times_video_ad_played", 0);
        adPlayCount++;

        editor.putInt("no_of_times_video_ad_played", adPlayCount);
        editor.putLong("lat_day_video_seen", currentTime);
        editor.putBoolean("to_check_language_unlock_from_ad", true);

        // Looks up the target language's name in the column of the current base language; the
        // result replaces every "@" in the toast message.
        targetLanguageText = LanguageDatabase.getInstance(HomeActivity.appContext).
                getLanguageColumnValue(prefs.getString("base_language_name", ""), prefs.getInt("target_language_id", 0));

        if (prefs.getBoolean("to_check_ttf_for_base", false))
            AppHelper.showStyledToast(SingleLanguageBePro.this, labels.get("msgconvertingAppInNativeLanguage").replace("@", targetLanguageText));
        else
            AppHelper.showStyledToastWithDuration(SingleLanguageBePro.this, labels.get("msgconvertingAppInNativeLanguage").replace("@", targetLanguageText), Toast.LENGTH_SHORT);

        // A pending base-language change is promoted: the SELECT_ values become the real
        // base-language keys, the SELECT_ keys are cleared, and everything queued so far is
        // committed at once. The prefs reads here see only values committed earlier, not the puts
        // made above.
        if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
            editor.putBoolean("IS_CHANGE_BASE_LANG", false);
            editor.putString("base_language_name", prefs.getString("SELECT_BASE_LANG_NAME", null));
            editor.putInt("base_language_id", prefs.getInt("SELECT_BASE_LANG_ID", 0));
            editor.putBoolean("calling for base language", true);
            editor.putString("base_language_translation_name", prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));

            editor.putInt("SELECT_BASE_LANG_ID", 0);
            editor.putString("SELECT_BASE_LANG_NAME", null);
            editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
            editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true);

            editor.commit();
        }

        // Records which language id the video unlocked and when; target_language_id is read from
        // prefs, which this method has not changed.
        editor.putInt("vedio_watch_target_language_id", prefs.getInt("target_language_id", 0));
        editor.putLong("last_date_vedio_watch_target_language_id", System.currentTimeMillis());

        // To change target language
        LanguageDatabase.getInstance(SingleLanguageBePro.this).changeTargetLanguage(prefs.getInt("target_language_id", 0), SingleLanguageBePro.this);
        editor.putBoolean("from_switch_lingo_alert", true);
        editor.putBoolean("calling_for_target_language", true);
        editor.putBoolean("calling for base language", true);
        editor.putBoolean("job_schedule_change_target_lang", true);

        editor.commit();

        // The static font flags are cleared before the restart, so the relaunched screens start
        // without the unicode fonts.
        ActionBarHomeActivity.fontEnabled = false;

        if (ActionBarHomeActivity.secondaryFontEnabled)
            ActionBarHomeActivity.secondaryFontEnabled = false;

        // two days in milliseconds
        jobDelay = 172800000L;

        // The scheduler is only constructed here, with the two-day delay and the app context; the
        // object is not kept.
        new VideoRewardJobScheduler(jobDelay, HomeActivity.appContext);

        // reload app
        try {
            // CLEAR_TOP together with NEW_TASK relaunches the app from the splash screen and this
            // screen finishes; if starting fails, the exception is printed and the activity stays
            // open.
            Intent intent = new Intent().setClass(SingleLanguageBePro.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    /*VIDEO FUNCTIONS START*/

    private void loadVideoAd() {
        // A request is made only while videoAd reports no loaded ad; the non-personalized flag
        // adds the AdMob "npa"="1" network extra to the request.
        if (!videoAd.isLoaded()) {
            AdRequest.Builder adRequest = new AdRequest.Builder();

            if (prefs.getBoolean("is_ad_non_personalized", false)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            AdRequest request = adRequest.build();

            videoAdLoader.loadAd(getString(R.string.adMobVideoId),
                    request);
        }
    }

    /**
     * A loaded ad is shown at once; otherwise a load is requested and showAdWhenLoaded makes the
     * load callback show it. Exceptions from show() are only printed.
     */
    private void showVideoAd() {
        if (videoAd.isLoaded()) {
            if (progressDialog != null)
                progressDialog.dismiss();

            showAdWhenLoaded = false;

            try {
                videoAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadVideoAd();
            showAdWhenLoaded = true;
            System.out.println("adMob: ad not loaded");
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Both ad instances share this listener, so this callback can come from either of them.
        System.out.println("adMob: onRewardedVideoAdLoaded - " + videoAd.isLoaded());

        if (showAdWhenLoaded) {
            try {
                videoAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            showAdWhenLoaded = false;
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        System.out.println("adMob: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        System.out.println("adMob: onRewardedVideoStarted");

        // A started video resets the failure counter, so a later load problem again gets its full
        // five retries.
        adLoadFailures = 0;

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        System.out.println("adMob: onRewardedVideoAdClosed");

        if (progressDialog != null)
            progressDialog.dismiss();

        // Re-enables the watch button that the click handler disabled, then preloads the next ad.
        btnWatchVideo.setEnabled(true);

        loadVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewarded = true;

        // applyVideoReward saves the reward, switches the language and finishes this activity; the
        // dialog dismissal below runs on a finishing activity.
        applyVideoReward();

        if (progressDialog != null)
            progressDialog.dismiss();

        System.out.println("adMob: onRewarded! currency: " + reward.getType() + " amount: " + reward.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("adMob: onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        System.out.println("adMob: onRewardedVideoAdFailedToLoad error: " + errorCode);

        // Each failure re-enables the watch button. Failures one to five retry the load, and the
        // sixth stops retrying and dismisses the progress dialog.
        btnWatchVideo.setEnabled(true);

        adLoadFailures++;

        if (adLoadFailures <= 5)
            loadVideoAd();
        else {
            if (progressDialog != null)
                progressDialog.dismiss();

            // The toast appears only when the user is waiting for an ad; the counter is then
            // reset, so the next tap gets five fresh retries.
            if (showAdWhenLoaded) {
                adLoadFailures = 0;
                AppHelper.showStyledToastWithDuration(this, labels.get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * No action is taken on completion; the reward path is driven by onRewarded.
     */
    @Override
    public void onRewardedVideoCompleted() {

    }

    /*VIDEO FUNCTIONS END HERE*/

    /*
     * Listeners that manage In-App Billing purchase
     */

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(logTag, "Querying inventory finished.");

            if (result.isFailure()) {
                handleBillingError();
                return;
            }

            Log.d(logTag, "Querying inventory was successful.");

            // An owned product leads to a non-cancelable restore dialog, so the user must choose
            // OK or Cancel; a product that is not owned starts the purchase flow with requestCode.
            if (inventory.hasPurchase(productId)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SingleLanguageBePro.this);
                builder.setMessage(labels.get("msgInAppRestoreAlert"));
                builder.setCancelable(false);

                builder.setPositiveButton(labels.get("lblOkAlert"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK applies the same unlock as a new purchase: the language is
                                // switched and the first batch of flags is committed
                                // synchronously, then the purchase flags are written with apply
                                // before the restart.
                                LanguageDatabase.getInstance(SingleLanguageBePro.this)
                                        .changeTargetLanguage(prefs.getInt("target_language_id", 0),
                                                SingleLanguageBePro.this);
                                editor.putBoolean("isTargetPurchased", true);
                                editor.putBoolean("calling_for_target_language", true);
                                editor.putBoolean("calling for base language", true);
                                editor.commit();

                                try {
                                    editor.putBoolean("inapp_purchase", true);
                                    editor.putBoolean("single_target_lang_purchased", true);
                                    editor.apply();

                                    // setting unicode font disabled
                                    fontEnabled = false;

                                    if (secondaryFontEnabled)
                                        secondaryFontEnabled = false;

                                    // reload app
                                    Intent intent = new Intent().setClass(SingleLanguageBePro.this, SplashActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    System.out.print(e);
                                }
                            }
                        });

                builder.setNegativeButton(labels.get("lblCancelAlert"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();

                                // Cancel reverts to the previously selected target language with
                                // the shared editor and closes the screen.
                                restorePreviousLanguage(editor);

                                finish();
                            }
                        });

                AlertDialog alert = builder.show();

                // The restore dialog gets the same centering and base-font styling as the price
                // dialog in onCreate.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);

                Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

                boolean isBaseTTF = prefs.getBoolean("to_check_ttf_for_base", false);
                Typeface tf = null;

                if (isBaseTTF) {

                    if (AppHelper.baseLanguageId == 45)
                        tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
                    else if (AppHelper.baseLanguageId == 37) {
                        tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
                    }

                    messageText.setTypeface(tf);
                    btnPositive.setTypeface(tf);
                    btnNegative.setTypeface(tf);
                } else {
                    messageText.setTypeface(null, Typeface.NORMAL);
                    btnPositive.setTypeface(null, Typeface.NORMAL);
                    btnNegative.setTypeface(null, Typeface.NORMAL);
                }

                alert.show();
            } else {
                Log.d(logTag, "Launching purchase flow.");
                billingHelper.launchPurchaseFlow(SingleLanguageBePro.this,
                        productId, requestCode,
                        purchaseListener);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            // A failed purchase is handled like a failed setup or a failed query: the previous
            // language is restored and a toast is shown unless the user has pressed back.
            if (result.isFailure()) {
                handleBillingError();
            } else {
                // Only a purchase whose SKU equals this screen's product id unlocks anything; a
                // success for any other SKU leaves all state unchanged.
                if (purchase.getSku().equals(productId)) {
                    LanguageDatabase.getInstance(SingleLanguageBePro.this)
                            .changeTargetLanguage(prefs.getInt("target_language_id", 0),
                                    SingleLanguageBePro.this);
                    editor.putBoolean("isTargetPurchased", true);
                    editor.putBoolean("calling_for_target_language", true);
                    editor.putBoolean("calling for base language", true);
                    editor.commit();

                    try {
                        editor.putBoolean("inapp_purchase", true);
                        editor.putBoolean("single_target_lang_purchased", true);
                        editor.apply();

                        if (secondaryFontEnabled)
                            secondaryFontEnabled = false;

                        // setting unicode font disabled
                        fontEnabled = false;

                        // reload app
                        Intent intent = new Intent().setClass(SingleLanguageBePro.this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        System.out.print(e);
                    }
                }
            }
        }
    };


    /**
     * Restores the previous target language through the shared editor on every billing failure;
     * the toast is skipped once backPressed is set, because the screen is already closing.
     */
    void handleBillingError() {
        // To change target language
        restorePreviousLanguage(editor);

        if (!backPressed) {

            Toast toast = Toast.makeText(SingleLanguageBePro.this, labels.get("msgInAppProblem"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Destroying helper.");
        // The helper is disposed only if setup ever created it, and the field is then cleared.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        // Analytics calls run before super.onStart and any exception they throw is printed, so
        // tracking cannot stop the screen from starting; fromPage is null here if onCreate exited
        // early.
        try {
            FirebaseEventTracker.getInstance(this).initialize(SingleLanguageBePro.this);
            FirebaseEventTracker.getInstance(this).logSelectContent("SwitchLingo Premium Page", fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Logs the page event and starts an analytics session as the screen stops; failures are
        // printed only.
        try {
            FirebaseEventTracker.getInstance(this).logEventWithParams("SwitchLingo Premium Page", null);
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // A separate editor is used here, independent of the shared one.
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // backPressed is set before the restore, so a billing error arriving later shows no toast.
        backPressed = true;

        // To restore previous target language
        restorePreviousLanguage(prefsEditor);

        // finish() is called directly instead of super.onBackPressed().
        finish();
    }

    /**
     * Copies the saved previous target language name and id back into the current keys, with ""
     * and 0 as defaults when they are missing. It marks calling_for_target_language and writes the
     * changes asynchronously with apply, using whichever editor the caller passes.
     */
    private void restorePreviousLanguage(SharedPreferences.Editor prefsEditor) {

        // Setting unicode font disabled
        if (secondaryFontEnabled)
            secondaryFontEnabled = false;

        prefsEditor.putString("target_language_name",
                prefs.getString("previous_selected_target_language", ""));
        prefsEditor.putInt("target_language_id",
                prefs.getInt("previous_selected_target_language_id", 0));
        prefsEditor.putBoolean("calling_for_target_language", true);
        prefsEditor.apply();
    }

}
