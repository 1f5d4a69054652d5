/*
 * Shows the staples screen and counts visits in two preference counters. One counter decides when
 * the back button shows an interstitial ad, and the other decides when the rating dialog appears.
 * On back, the user goes to HomePhoneActivity when the stored screen width is below 600, or to
 * SingleTabActivity otherwise. When online with ads not removed, after two or more counted visits
 * a loaded interstitial is shown first. Closing that ad triggers the listener, which loads a new
 * ad and opens HomePhoneActivity or HomeTabActivity.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the staples (quick list) screen; leaving it may show an interstitial ad.
 */
public class StaplesActivity extends ActionBarWithNavigationActivity {

	/**
	 * Requested only when the network is available at creation; otherwise it stays null and back
	 * navigation skips the ad.
	 */
	private InterstitialAd interstitialAd;
	private Intent nextIntent;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private int appRaterCounter;
	private Map<String, String> analyticsParams;
	private HashMap<String, String> labels;
	/**
	 * Visit count since the last interstitial; it is read, raised by one and committed on every
	 * create.
	 */
	private int interstitialCounter=0;

	public StaplesActivity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppHelper.initialize();
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		// load an interstitial only when online
		if (AppHelper.isNetworkAvailable(this)) {
			interstitialAd = getInterstitialAd();
		
		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		labels = loadLanguageStrings();
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		 // Example: a stored value of 1 becomes 2 here, so the next back press may show an ad.
		 interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("for_staples_interstitial_counter", ++interstitialCounter);
		prefsEditor.commit();
		interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
		
		// count visits to this screen for the app rater
		appRaterCounter = prefs.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
		prefsEditor = prefs.edit();
		prefsEditor.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", ++appRaterCounter);
		prefsEditor.apply();
		appRaterCounter = prefs.getInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
		
		// show the rating dialog once enough visits have passed
		Long CurrDate = AppHelper.getTodayMillis();
		Long SP_Date = prefs.getLong("day_to_stop_time",0L);
	
		// The rating dialog needs all three: not opted out, today at or past day_to_stop_time, and
		// at least three counted visits. Example: a stored 2 becomes 3 on this visit, so the
		// counter is reset to 0 and the dialog is shown.
		if ((!prefs.getBoolean("dontShowAgain", false))
				&& (CurrDate>=SP_Date)
				&& (appRaterCounter >= 3)) {

			prefsEditor.putInt(" SP_QUICKLIST_APPIRATER_COUNTER", 0);
			prefsEditor.putBoolean("show_appriater", true);
			prefsEditor.apply();
			AppHelper.showRateDialog(this,2);		
		}
		
		// return to the home screen once the interstitial closes
		if (AppHelper.isNetworkAvailable(this) && interstitialAd != null) {
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// A new ad is requested as soon as the shown one closes.
					interstitialAd = getInterstitialAd();
					// Widths below 600 lead to the phone home screen; any other width leads to
					// HomeTabActivity.
					if (prefs.getInt("screenWidth", 0) < 600) {
						nextIntent = new Intent( StaplesActivity.this, HomePhoneActivity.class);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					} else {
						nextIntent = new Intent( StaplesActivity.this, HomeTabActivity.class);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}

					startActivity(nextIntent);
					finish();

				}

				@Override
				public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error);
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
		
		// The layout is set after the ad and rating work above, which does not need any views.
		setContentView(R.layout.activity_staples);
		searchEnabled = false;
		menuHidden = true;
		super.setupNavigation();
		setupBannerAds(this, R.id.adViewLayout,  R.id.adView, R.id.adViewRevMobBanner);
			
		final DrawerLayout dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
		
		setupToolbar(labels.get("lblQuickListIcon"), true, toolbar);
	
		
		
	}

	@Override
	protected void onResume() {
		// Navigation is set up again on every resume with search and menu kept off.
		searchEnabled = false;
		menuHidden = true;
		super.setupNavigation();
		super.onResume();
	}

	//on back pressed supplies nextintent according to screen size
	@Override
	public void onBackPressed() {
		// A stored width of 0, the default, counts as below 600 and picks the phone home screen.
		if (prefs.getInt("screenWidth", 0) < 600) {
			nextIntent = new Intent(this, HomePhoneActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			nextIntent = new Intent(this, SingleTabActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		if (AppHelper.isNetworkAvailable(this)) {

			// Once ads are removed through the in-app purchase, back goes straight home.
			if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
				if (interstitialCounter >= 2) {

					try {
						if (interstitialAd != null) {
							if (interstitialAd.isLoaded()) {

								
								// After showing the ad the counter is reset to 0; navigation home
								// is left to onAdClosed, and the finish call at the end of this
								// branch still runs.
								interstitialAd.show();
								prefsEditor.putInt("for_staples_interstitial_counter", 0);
								prefsEditor.commit();

							} else {
								// When the ad is not loaded yet, a new one is requested and the
								// counter is raised again, so the next back press tries once more.
								interstitialAd = getInterstitialAd();
								interstitialCounter = prefs.getInt("for_staples_interstitial_counter", 0);
								prefsEditor.putInt("for_staples_interstitial_counter", ++interstitialCounter);
								prefsEditor.commit();

								startActivity(nextIntent);
								finish();
							}

						}

						else {
							
							startActivity(nextIntent);
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else {

					// Under the threshold no ad is shown; the finish call below closes this
					// screen.
					startActivity(nextIntent);
				}

				finish();
			
			}

			else {
				
				startActivity(nextIntent);
				finish();
			} 
		} 

		else {
			startActivity(nextIntent);
			finish();		
		}

	}

	
	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logSelectContent("Staples page", "Staples");

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		super.onStart();
	}

	
	@Override
	protected void onStop() {

		try {

			// Logs the page event and starts a tracker session; failures are printed so that
			// onStop still completes.
			FirebaseEventTracker.getInstance(this).logEventWithParams( "Staples page", analyticsParams);
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		super.onStop();

	}

	
	
}
