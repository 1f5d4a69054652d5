/*
 * Offers an upgrade screen with two routes: buying a pro version through a separate upgrade
 * screen, or watching a rewarded video that unlocks the chosen target language. onCreate reads
 * preferences, prices and labels, sets up the ad objects and the buttons, and decides whether the
 * video option is shown. A video request flows through showRewardedAd, or through loadRewardedAd
 * plus the pendingShowAd flag when no ad is ready yet. The RewardedVideoAdListener callbacks then
 * either retry loading or, on reward, call applyLanguageAndRestart, which writes the switch to
 * SharedPreferences and restarts from SplashActivity. Backing out calls restorePreviousLanguage
 * instead, which rolls the stored language choices back.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import java.util.HashMap;

public class NewUpgradeSwitchLingoActivity extends ActionBarHomeActivity implements RewardedVideoAdListener {

	private ImageView closeButton;
	private ImageView beProImage;
	private ImageView watchVideoImage;
	private LinearLayout beProLayout;
	private Button beProButton;
	private TextView beProText;
	private LinearLayout watchVideoLayout;
	private TextView watchVideoText;
	private Button watchVideoButton;

	private HashMap<String, String> labels;
	private SharedPreferences prefs;

	private final String logTag = "InApp";
	private final int requestCode = 10001;

	private float currencyPrice;
	private String currencySymbol = "$";
	private float priceWithMarkup;
	private String priceLabel;
	private RewardedVideoAd rewardedVideoAd;
	private String fromPage;
	/**
	 * Read from the intent in onCreate; nothing shown here reads it afterwards.
	 */
	private int upgradeCallFor = 0;
	private long currentTime;

	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private ActionBarHomeActivity messageHelper;

	private String currencyType = "credits";
	private int videoPlayCount = 0;
	private boolean videoFlag = false;
	private boolean pendingShowAd = false;
	private boolean rewardGranted = false;
	private int failedLoadCount = 0;
	/**
	 * Delay in milliseconds passed to VideoRewardJobScheduler after a reward; onCreate sets it.
	 */
	private long reminderDuration = 0;

	private RewardedVideoAd videoAdLoader;
	
	/**
	 * Filled in applyLanguageAndRestart and substituted for the "@" placeholder in the
	 * converting-language toast.
	 */
	private String nativeLanguageName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// A width of 0 means AppHelper has not been set up, so control passes to
		// startSplashIfNotInitialized and the activity finishes before any layout or preference
		// work happens.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_switch_lingo_upgrade_watch_vedio);

		prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		editor = prefs.edit();

		labels = loadLanguageStrings();

		closeButton = (ImageView) findViewById(R.id.btnclose);
		beProImage = (ImageView) findViewById(R.id.img_bepro);
		watchVideoImage = (ImageView) findViewById(R.id.img_watch_vedio);
		watchVideoButton = (Button) findViewById(R.id.btn_watch_vedio);
		beProButton = (Button) findViewById(R.id.btn_bepro);
		beProText = (TextView) findViewById(R.id.tv_bepro);
		watchVideoText = (TextView) findViewById(R.id.tv_watch_vedio);
		beProLayout = (LinearLayout) findViewById(R.id.ll_bepro);
		watchVideoLayout = (LinearLayout) findViewById(R.id.ll_watch_vedio);
		// The labels are stripped of "@" and "!" respectively before being used as button
		// captions.
		watchVideoButton.setText(labels.get("lblWatchNow").replaceAll("@", ""));
		beProButton.setText(labels.get("lblBePro").replaceAll("!", ""));
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		messageHelper = new ActionBarHomeActivity();
		fromPage = getIntent().getStringExtra("fromPage");
		if (fromPage == null) {
			fromPage = "";
		}
		currencyPrice = prefs.getFloat("currencyPrice", 0);
		currencySymbol = prefs.getString("currencySymbol", "");

		// A missing or non-positive stored price falls back to 1 in dollars, so the label below
		// always has a positive base.
		if (currencyPrice <= 0) {
			currencyPrice = 1f;
			currencySymbol = "$";
		}
		// two days
		reminderDuration = 172800000;
		DecimalFormat df = new DecimalFormat("###.##");
		// Adds a 49% markup and formats with at most two decimals, e.g. a price of 1 gives 1.49
		// and the label "$ 1.49"; a price of 2.5 gives 3.725, shown as "3.72" or "3.73" depending
		// on DecimalFormat's half-even rounding.
		priceWithMarkup = (float) ((double) currencyPrice * 1.49);
		priceLabel = currencySymbol + " " + df.format(priceWithMarkup);

		watchVideoText.setText(labels.get("lblWatchVideo"));
		beProText.setText(labels.get("lblProceedToPurchase"));
		upgradeCallFor = getIntent().getIntExtra("upgradeCallFor", 0);
		currentTime = System.currentTimeMillis();
		// Both ad fields come from the same MobileAds call and get this activity as listener;
		// loading goes through videoAdLoader while load state and showing go through
		// rewardedVideoAd.
		videoAdLoader = MobileAds.getRewardedVideoAdInstance(this);
		videoAdLoader.setRewardedVideoAdListener(this);
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
		// at least one day since the last watched video
		if (currentTime >= (prefs.getLong("lat_day_video_seen", 0) + 86400000L)) {
			loadRewardedAd();
		} else {
			watchVideoLayout.setVisibility(View.GONE);
		}
		// This check runs after the one-day check and does not depend on it: a play count of
		// exactly 1 hides the video option, and any other count starts a load, which
		// loadRewardedAd skips when an ad is already loaded.
		if (prefs.getInt("no_of_times_video_ad_played", 0) == 1) {
			watchVideoLayout.setVisibility(View.GONE);
		} else {
			loadRewardedAd();
		}

		// Builds a per-language preference key from the lowercased target language name with
		// spaces turned into underscores, e.g. "Haitian Creole" gives
		// "...convert_target_language_haitian_creole".
		String targetLanguageKey = LanguageDatabase.getInstance(this).getLanguageNameById(prefs.getInt("target_language_id", 0)).toLowerCase();
		if (targetLanguageKey.contains(" ")) {
			targetLanguageKey = targetLanguageKey.replaceAll(" ", "_");
		}
		convertLanguageKey = "com.seltavik.ld.lang.convert_target_language_" + targetLanguageKey;

		// Only when the stored target language id is 15 does a price message appear; OK just
		// closes the dialog, Cancel also closes this screen.
		if (prefs.getInt("target_language_id", 0) == 15) {
			AlertDialog.Builder upgradeAlertBuilder = new AlertDialog.Builder(this);
			upgradeAlertBuilder.setMessage(labels.get("lblReducePriceMsg"));
			upgradeAlertBuilder.setPositiveButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			upgradeAlertBuilder.setNegativeButton(labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}

			});
			android.app.AlertDialog alertDialog = upgradeAlertBuilder.show();
			// The message view and buttons are only reachable after show() has built the dialog,
			// which is why styling follows the first show.
			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			boolean setTTFForBase = prefs.getBoolean("to_check_ttf_for_base", false);
			if (setTTFForBase) {

				Typeface fontTypeFaceUnicode = null;
				// Base language 45 and 37 get the typeface from the TTF_Punjabi and TTF_Oriya
				// string resources; any other id leaves the typeface null.
				if(AppHelper.baseLanguageId == 45) {
					fontTypeFaceUnicode = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
				} else if(AppHelper.baseLanguageId == 37) {
					fontTypeFaceUnicode = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));
				}
				messageText.setTypeface(fontTypeFaceUnicode);
				positive.setTypeface(fontTypeFaceUnicode);
				negative.setTypeface(fontTypeFaceUnicode);
			} else {
				messageText.setTypeface(null, Typeface.NORMAL);
				positive.setTypeface(null, Typeface.NORMAL);
				negative.setTypeface(null, Typeface.NORMAL);
			}
			alertDialog.show();
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}

		});

		watchVideoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a network only a toast appears; with one the button is disabled and the
				// progress dialog stays up until the ad starts, closes, fails for good or rewards.
				if (AppHelper.isNetworkAvailable(NewUpgradeSwitchLingoActivity.this)) {
					FirebaseEventTracker.getInstance(NewUpgradeSwitchLingoActivity.this).logEvent("SwitchLingo PlayVideo Clicked");
					if (progressDialog != null) {
						watchVideoButton.setEnabled(false);
						progressDialog.setMessage(labels.get("msgVideoLoading"));
						progressDialog.show();
					}
					showRewardedAd();
				} else {
					AppHelper.showStyledToast(NewUpgradeSwitchLingoActivity.this, labels.get("msgInternetErrorAlert"));
				}

			}

		});

		beProButton.setOnClickListener(new View.OnClickListener() {
																	
			@Override
			public void onClick(View view) {
				// This screen is finished before NewUpgradeDialog starts, so going back from the
				// purchase screen does not return here.
				NewUpgradeSwitchLingoActivity.this.finish();
				Intent intent = new Intent(NewUpgradeSwitchLingoActivity.this, NewUpgradeDialog.class);
				intent.putExtra("fromPage", "Settings");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards lifecycle pauses and resumes to the rewarded ad.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(this);
		}
	}


	/**
	 * Set in onCreate from the target language name.
	 */
	private String convertLanguageKey;

	@Override
	public void onResume() {
		super.onResume();
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(this);
		}

	}

	@Override
	protected void onStart() {
		// Analytics errors are caught and printed so they can't stop the lifecycle; super.onStart
		// runs after the logging.
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logSelectContent("SwitchLingo Premium Page", fromPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Logs leaving the page and starts a new analytics session, with the same catch-and-print
		// handling as onStart.
		try {
			FirebaseEventTracker.getInstance(this).logEventWithParams("SwitchLingo Premium Page", null);
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "Destroying helper.");
	}

	/**
	 * Runs when a reward is granted: counts the play, records its time, marks the language as
	 * unlocked by an ad, applies a pending base language change, switches the target language in
	 * LanguageDatabase, schedules a reminder job and restarts the app from SplashActivity.
	 */
	public void applyLanguageAndRestart() {
		editor = prefs.edit();
		// Adds one to the stored play count, e.g. 0 becomes 1, which later makes onCreate hide the
		// video option.
		videoPlayCount = prefs.getInt("no_of_times_video_ad_played", 0);
		videoPlayCount = videoPlayCount + 1;
		editor.putInt("no_of_times_video_ad_played", videoPlayCount);
		editor.putLong("lat_day_video_seen", currentTime);
		editor.putBoolean("to_check_language_unlock_from_ad", true);
		System.out.println("vedio watch target : " + prefs.getInt("target_language_id", 0));
		// The target language's name is looked up in the column of the current base language and
		// replaces "@" in the toast.
		nativeLanguageName = LanguageDatabase.getInstance(HomeActivity.appContext).getLanguageColumnValue(prefs.getString("base_language_name",""), prefs.getInt("target_language_id", 0));
		if (prefs.getBoolean("to_check_ttf_for_base", false)) {
			AppHelper.showStyledToast(this, labels.get("msgconvertingAppInNativeLanguage").replace("@", nativeLanguageName));
		} else {
			AppHelper.showStyledToastWithDuration(this, labels.get("msgconvertingAppInNativeLanguage").replace("@", nativeLanguageName), Toast.LENGTH_SHORT);
		}

		// The SELECT_ values are read from prefs before the editor writes their cleared values, so
		// each is copied into the base language keys first; this commit also saves the play count
		// and time already put.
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
		// Records which target language the video unlocked and when.
		editor.putInt("vedio_watch_target_language_id", prefs.getInt("target_language_id", 0));
		editor.putLong("last_date_vedio_watch_target_language_id", System.currentTimeMillis());
		
		
		LanguageDatabase.getInstance(this).changeTargetLanguage(prefs.getInt("target_language_id", 0), this);
		editor.putBoolean("from_switch_lingo_alert", true);
		editor.putBoolean("calling_for_target_language", true);
		editor.putBoolean("calling for base language", true);
		editor.putBoolean("job_schedule_change_target_lang", true);
		editor.commit();
		// Cleared here so a later restorePreviousLanguage does not roll the target language back.
		fontEnabled = false;
		new VideoRewardJobScheduler(reminderDuration, HomeActivity.appContext);
		try {
			Intent it = new Intent().setClass(this, SplashActivity.class);
			// NEW_TASK with CLEAR_TOP restarts from SplashActivity so the switched language gets
			// loaded; any exception is only printed.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		} catch (Exception ex) {
			System.out.print(ex);
		}	
	}

	// --------------------------Rewarded video
	// Start---------------------------------------

	private void loadRewardedAd() {

		// Nothing is requested while an ad is already loaded; when the user chose non-personalized
		// ads, the request carries the AdMob "npa" extra set to "1".
		if (!rewardedVideoAd.isLoaded()) {

			AdRequest.Builder builder = new AdRequest.Builder();
			if (prefs.getBoolean("is_ad_non_personalized", false)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");

				builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}

			AdRequest adRequest = builder.build();
			videoAdLoader.loadAd(getString(R.string.adMobVideoId), adRequest);
		}

	}

	/**
	 * With an ad ready it is shown at once; otherwise a load is started and pendingShowAd makes
	 * onRewardedVideoAdLoaded show it when it arrives.
	 */
	private void showRewardedAd() {
		if (rewardedVideoAd.isLoaded()) {
			if (progressDialog != null)
				progressDialog.dismiss();
			pendingShowAd = false;
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadRewardedAd();
			pendingShowAd = true;
			System.out.println("adMob: ad not loaded");
		}
	}

	/*******************************************
	 * RewardedVideoAd callbacks
	 ********************************************/

	@Override
	public void onRewardedVideoAdLoaded() {
		System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAd.isLoaded());
		// Only a load the user is waiting for is shown; background loads from onCreate or after a
		// close just stay ready.
		if (pendingShowAd) {
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			pendingShowAd = false;
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		System.out.println("adMob: onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		System.out.println("adMob: onRewardedVideoStarted");
		// A started video resets the retry counter used by onRewardedVideoAdFailedToLoad.
		failedLoadCount = 0;
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		System.out.println("adMob: onRewardedVideoAdClosed");
		if (progressDialog != null)
			progressDialog.dismiss();
		// Re-enables the button and preloads the next ad.
		watchVideoButton.setEnabled(true);
		loadRewardedAd();
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {

		// applyLanguageAndRestart runs before the progress dialog is dismissed and finishes this
		// activity while starting SplashActivity.
		rewardGranted = true;
		applyLanguageAndRestart();

		if (progressDialog != null)
			progressDialog.dismiss();

		System.out.println("adMob: onRewarded! currency: " + rewardItem.getType() + " amount: " + rewardItem.getAmount());
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		System.out.println("adMob: onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		System.out.println("adMob: onRewardedVideoAdFailedToLoad error: " + errorCode);
		watchVideoButton.setEnabled(true);
		// Retries up to five times: failures 1 to 5 each start a new load, and the sixth dismisses
		// the progress dialog; a toast appears only if the user asked for a video, and only then
		// is the counter reset.
		failedLoadCount++;
		if (failedLoadCount <= 5) {
			loadRewardedAd();
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (pendingShowAd) {
				failedLoadCount = 0;
				AppHelper.showStyledToastWithDuration(this, labels.get("lblMsgVedioNotLoadedTryAgainLater"), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
	}
	

	
	/**
	 * Back does not call super; it rolls back language choices and then finishes.
	 */
	@Override
    public void onBackPressed() {
        restorePreviousLanguage(prefs.edit());
        System.out.println("previous base : " + prefs.getString("base_language_name",""));
        finish();
    }
	
	/**
	 * Undoes a language change made before this screen: clears the shared secondaryFontEnabled
	 * flag, restores the previous target language when fontEnabled is set, and when a base
	 * language change is pending restores the previous base language and reloads it in
	 * LanguageDatabase.
	 */
	private void restorePreviousLanguage(SharedPreferences.Editor editor) {
		if (secondaryFontEnabled) {
			secondaryFontEnabled = false;
		}
		if (fontEnabled) {
			fontEnabled = false;
			editor.putString("target_language_name", prefs.getString("previous_selected_target_language", ""));
			editor.putInt("target_language_id", prefs.getInt("previous_selected_target_language_id", 0));
			editor.putBoolean("calling_for_target_language", true);
			// apply writes in the background, but later reads from this same prefs object already
			// see the new values.
			editor.apply();
		}
		if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
			editor.putBoolean("IS_CHANGE_BASE_LANG", false);
			editor.putString("base_language_name", prefs.getString("previous_selected_base_language", null));
			editor.putInt("base_language_id", prefs.getInt("previous_selected_base_language_id", 0));
			editor.putBoolean("calling for base language", true);
			editor.putString("base_language_translation_name", prefs.getString("previous_selected_base_language_name_translation", null));
			editor.apply();
			FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Base_Language", prefs.getString("previous_selected_base_language", null));
			LanguageDatabase.getInstance(HomeActivity.appContext).changeDefaultLanguage(prefs.getInt("previous_selected_base_language_id", 0), HomeActivity.appContext);
			LanguageDatabase.getInstance(HomeActivity.appContext).loadDefaultLanguage(HomeActivity.appContext, "");
			LanguageDatabase.getInstance(HomeActivity.appContext).getLanguageNameById(prefs.getInt("previous_selected_base_language_id", 0));
			System.out.println("previous target : " + prefs.getString("target_language_name",""));
		} 
    } 

	// --------------------------Rewarded video

	// End-----------------------------------------
}
