/*
 * Hosts one of two image matching fragments in the shared scramble layout, picked by the
 * "selCategory" intent extra. It follows the same lifecycle as the image quiz screen. onCreate
 * falls back to AppHelper's splash path when the screen width is zero, then builds the title from
 * the localized labels. The labels are also read by the back-press dialog, and Firebase tracking
 * runs in onStart and onStop.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.MatchImageGameFragment;
import com.seltavik.ld.lang.fragment.MatchImageGameFragment2;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class ImageMatchGame extends ActionBarHomeActivity {
	/**
	 * Label name to localized text. It is filled once in onCreate and read again later by
	 * onBackPressed.
	 */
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
		
		// The zero check runs before setContentView, so an unready app never inflates the layout
		// or adds a fragment.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_scramble);

		labels = loadLanguageStrings();
		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
		// For example, selCategory 1 gives MatchImageGameFragment with the lblIMageMatch label
		// followed by a space and the challenge label. Without the extra, the value is 0 and
		// MatchImageGameFragment2 gets the bare label.
		if(getIntent().getIntExtra("selCategory", 0) == 1){
			currentFragment = new MatchImageGameFragment();
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, currentFragment);
			title = labels.get("lblIMageMatch")+ " " 
					+ labels.get("lblGameCategoryChallenge");
			fragmentTransaction.commit();
		}else{
			currentFragment = new MatchImageGameFragment2();
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The add is skipped when state is restored, because the fragment manager already
			// holds the fragment from before.
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, currentFragment);
			title = labels.get("lblIMageMatch");
			fragmentTransaction.commit();
		}

		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(title, true, toolbar);

	}

	@Override
	protected void onStart() {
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
		// The screen is logged and startSession is called before super.onStop. Any exception is
		// only printed, so the stop still completes.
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

		// The default back behavior is replaced: only the Yes button calls finish, and No just
		// closes the dialog.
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
