/*
 * Hosts the picture-for-word guessing game, choosing its fragment from the "selCategory" intent
 * extra. A value of 1 gives TextImageGameFragment with a challenge title; any other value,
 * including a missing extra, gives TextImagesGameFragment. The toolbar, banner ads and label
 * loading come from ActionBarHomeActivity, and back asks before leaving.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.TextImageGameFragment;
import com.seltavik.ld.lang.fragment.TextImagesGameFragment;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class TextImagesGameActivity extends ActionBarHomeActivity {

	private Fragment currentFragment;
	private FragmentTransaction fragmentTransaction;
	private String title = "";
	private HashMap<String, String> labels;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = HomeActivity.appContext
				.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
        AppHelper.initialize();

        AppHelper.initialize();
        // A zero value after initialize sends the user to the splash screen and ends this activity
        // before any layout is set.
        if(AppHelper.screenWidthUnused==0){
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }

		setContentView(R.layout.activity_scramble);

		// Labels must be loaded before the title strings are built from them.
		labels = loadLanguageStrings();
		setupBannerAds(this, R.id.adViewLayout, R.id.adView,
				R.id.adViewRevMobBanner);

		final Intent closeIntent = getIntent();
		int selCategory = closeIntent.getIntExtra("selCategory", 0);
		if (selCategory == 1) {
			currentFragment = new TextImageGameFragment();
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// The fragment is added only on a fresh start; after recreation the fragment manager
			// restores the existing one. The new instance is then never attached, and the commit
			// is empty.
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment,
					currentFragment);
			// A label missing from the map is concatenated as "null".
			title = labels.get("lblGuessVisualForWord") + " "
					+ labels.get("lblGameCategoryChallenge");
			fragmentTransaction.commit();
		} else {
			currentFragment = new TextImagesGameFragment();
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment,
					currentFragment);
			title = labels.get("lblGuessVisualForWord");
			fragmentTransaction.commit();
		}

		// The toolbar lookup needs the layout set above; the title is chosen by the branch taken.
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(title, true, toolbar);

	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			// The same event name is logged for both the game and the challenge variant.
			FirebaseEventTracker.getInstance(this).logEvent("Image game game/challenge");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Image game game/challenge");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception ex) {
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
		// setCancelable(false) means only the two buttons close the dialog, and only "yes"
		// finishes the game.
		new AlertDialog.Builder(this)
				.setMessage(labels.get("msgExit"))
				.setPositiveButton(labels.get("lblYesAlert"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton(labels.get("lblNoAlert"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setCancelable(false).show();

	}

}
