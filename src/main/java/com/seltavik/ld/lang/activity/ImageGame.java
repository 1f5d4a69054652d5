/*
 * Shows one of two image quiz fragments under a toolbar and banner ads, picked by the integer
 * intent extra "selCategory". onCreate first checks AppHelper's screen width and leaves through
 * the splash path when it is zero. Otherwise it loads the localized label map, which supplies both
 * the toolbar title and the exit dialog text. Analytics go through FirebaseEventTracker on start
 * and stop.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.ImageQuizFragment;
import com.seltavik.ld.lang.fragment.ImageQuizFragment2;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class ImageGame extends ActionBarHomeActivity {
	private HashMap<String, String> labels;
	private FragmentTransaction fragmentTransaction;
	private Fragment currentFragment;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE)
				.edit();
		AppHelper.initialize();
		AppHelper.initialize();
		
		// A zero width means AppHelper is not ready, so the activity hands off to
		// startSplashIfNotInitialized and finishes before any layout or fragment exists.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_scramble);

		labels = loadLanguageStrings();
		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
		// Value 1 picks the challenge variant. Any other value, including a missing extra (which
		// defaults to 0), uses ImageQuizFragment2 with the plain lblVisualRoundQuiz title.
		if(getIntent().getIntExtra("selCategory", 0) == 1){
			currentFragment = new ImageQuizFragment();
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// After recreation the fragment manager restores the fragment it already holds, so
			// adding is skipped to avoid a second copy. The transaction is still committed and the
			// title is still rebuilt.
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, currentFragment);
			title = labels.get("lblVisualRoundQuiz")
					+ " " + labels.get("lblGameCategoryChallenge");
			fragmentTransaction.commit();
		}else{
			currentFragment = new ImageQuizFragment2();
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, currentFragment);
			title = labels.get("lblVisualRoundQuiz");
			fragmentTransaction.commit();
		}

		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(title, true, toolbar);

	}

	@Override
	protected void onStart() {
		// Tracker errors are printed and swallowed, so super.onStart still runs.
		try{
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Image game game/challenge");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		try{
			FirebaseEventTracker.getInstance(this).logScreen("Image game game/challenge");
			FirebaseEventTracker.getInstance(this).startSession(this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The dialog is not cancelable, so only Yes, which finishes the activity, or No, which
		// stays, can close it.
		new AlertDialog.Builder(this)
				.setMessage(labels.get("msgExit"))
				.setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setCancelable(false).show();

	}

}
