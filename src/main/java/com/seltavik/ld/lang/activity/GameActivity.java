/*
 * Hosts the game screen inside the shared navigation base and logs page start and stop events to
 * analytics. Back always leads to a home screen chosen by the stored screen width. onResume opens
 * the rating dialog once a stored score-card counter reaches three.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Game page.
 *
 */

public class GameActivity extends ActionBarWithNavigationActivity {

	private HashMap<String, String> labels4;
	private String fromPage;
	private Map<String, String> analyticsParams;
	private int contributeCounter3;
	private SharedPreferences.Editor prefsEditor3;
	SharedPreferences prefs3;

	public GameActivity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.initialize();
		// Same guard as other screens: if AppHelper.screenWidthUnused is 0 after initialize, the
		// splash starts and this activity finishes before its layout is set.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		fromPage = getIntent().getStringExtra("fromPage");
		if (fromPage == null){
			fromPage = "";
		}

		// Zeroed here and then overwritten from preferences in onResume.
		contributeCounter3 = 0;
		prefs3 = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

		setContentView(R.layout.activity_game);
		searchEnabled = false;
		menuHidden = true;
		super.setupNavigation();

		labels4 = loadLanguageStrings();

		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);

		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(labels4.get("lblGameIcon"), true,toolbar);
	}

	@Override
	protected void onStart() {
		try{
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(GameActivity.this).logSelectContent("Game Page", fromPage);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();

	}

    /**
     * After default back handling, a stored screenWidth below 600 opens HomePhoneActivity,
     * otherwise SingleTabActivity; a missing value defaults to 0 and picks the phone home.
     * CLEAR_TOP with SINGLE_TOP reuses an existing home instance and clears the activities above
     * it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

		Intent intent;
		if (prefs3.getInt("screenWidth",0) < 600) {
			intent = new Intent(this, HomePhoneActivity.class);
		} else {
			intent = new Intent(this, SingleTabActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		this.finish();
    }

	@Override
	protected void onStop() {
		try{
			FirebaseEventTracker.getInstance(this).logEventWithParams("Game Page", analyticsParams);
			FirebaseEventTracker.getInstance(GameActivity.this).startSession(GameActivity.this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {

		// A fresh editor and counter are read on every resume, so changes made on other screens
		// are seen.
		prefsEditor3 = prefs3.edit();
		contributeCounter3 = prefs3.getInt("counter_for_score_card", 0);

		Long userCurrentDate = AppHelper.getTodayMillis();
		Long userPreviousDate = prefs3.getLong("day_to_stop_time", 0);

		if(!prefs3.getBoolean("dontShowAgain", false)){
			if(userCurrentDate >= userPreviousDate) {
				// Once the counter reaches 3, and dontShowAgain is unset and today is on or after
				// day_to_stop_time, the counter is reset to 0 and the rating dialog opens with
				// type 2; for example, a stored 3 shows the dialog and becomes 0.
				if(contributeCounter3 >= 3) {
					prefsEditor3.putBoolean("show_appriater", true);
					prefsEditor3.putInt("counter_for_score_card",0);
					prefsEditor3.apply();
					AppHelper.showRateDialog(this,2);
				}
			}
		}

		super.onResume();
	}

}
