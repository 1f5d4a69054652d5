/*
 * Shows a list of categories read from LanguageDatabase and opens a table screen for the chosen
 * one, or the upgrade screen for a locked category when the user is not premium. Each open reached
 * other than from the action bar counts toward showing a rate dialog. A short fade-in plays on the
 * tapped row before the table screen starts. Back always goes to a home screen chosen by the
 * stored screen width.
 */
package com.seltavik.ld.lang.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.adapter.LanguageSelectionAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PotpurriActivity extends ActionBarWithNavigationActivity {

	SharedPreferences prefs;
	private ListView categoryList;
	/**
	 * Holds the latest created instance so other code can reach it statically.
	 */
	public static Activity activityInstance;
	/**
	 * True while the tap animation runs, from its start until its end starts the table screen.
	 */
	private boolean animating;
	private HashMap<String, String> labels;
	private HashMap<String, String> emptyLabels = new HashMap<String, String>();

	private LanguageSelectionAdapter categoryAdapter;
	private SharedPreferences.Editor editor;
	private int appiraterCounter;
	private ArrayList<Category> categories;
	
	public PotpurriActivity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		AppHelper.initialize();
		// When AppHelper has no screen width yet, control passes to startSplashIfNotInitialized
		// and the activity finishes before any layout is set.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		showLanguageMenu = false;
		prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		editor = prefs.edit();
		setContentView(R.layout.activity_potpurri);

		menuHidden = true;
		super.setupNavigation();
		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);

		labels = loadLanguageStrings();

		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(labels.get("lblPotpourriTitle"), true, toolbar);

		categoryList = (ListView) findViewById(R.id.lv_categories);

		searchEnabled = false;
		boolean potpurriPageFromActionBar = getIntent().getBooleanExtra("show_potpurri_language_page_from_actionbar", false);
		if (!potpurriPageFromActionBar) {

			// The counter key, including its trailing space, must be spelled the same in all four
			// places here.
			appiraterCounter = prefs.getInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
			editor = prefs.edit();
			editor.putInt("SP_POTPURRI_APPIRATER_COUNTER ", appiraterCounter + 1);
			editor.apply();

			// apply updates the in-memory values at once, so this read sees the incremented count.
			appiraterCounter = prefs.getInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
			Long current_time = AppHelper.getTodayMillis();
			Long day = prefs.getLong("day_to_stop_time", 0);

			boolean dontShowAgain = prefs.getBoolean("dontShowAgain", false);
			// The dialog shows once three or more counted opens have happened, today is on or
			// after day_to_stop_time, and the user did not opt out; e.g. from 0 the third counted
			// open shows it and the counter goes back to 0.
			if (!dontShowAgain && current_time >= day && appiraterCounter >= 3) {
				editor.putInt("SP_POTPURRI_APPIRATER_COUNTER ", 0);
				editor.putBoolean("show_appriater", true);
				editor.apply();
				AppHelper.showRateDialog(this, 2);
			}
		} else {

			// An open from the action bar is not counted; it only clears its flag.
			editor.putBoolean("show_potpurri_language_page_from_actionbar", false).apply();
		}

		categories = LanguageDatabase.getInstance(this).getCategoryItems(this);

		categoryAdapter = new LanguageSelectionAdapter(categories, this, false, false);
		categoryList.setAdapter(categoryAdapter);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryAdapter.setSelectedIndex(position);
				// Locked categories go to NewUpgradeDialog for non-premium users, with
				// secondaryFontEnabled set on the shared base class flag.
				if (!prefs.getBoolean("isPremium", false) && categories.get(position).isLocked()) {
					ActionBarHomeActivity.secondaryFontEnabled = true;
					Intent i = new Intent(PotpurriActivity.this, NewUpgradeDialog.class);
					startActivity(i);
				} else {
					final Intent tableIntent = new Intent(PotpurriActivity.this, PotpurriTableActivity.class);
					tableIntent.putExtra("boolean_to_show_potpurri_language_page", true);
					tableIntent.putExtra("categoryName", categories.get(position).getName());
					tableIntent.putExtra("categoryNameEnglish", categories.get(position).getNameEnglish());
					tableIntent.putExtra("categoryId", categories.get(position).getId());
					// SINGLE_TOP reuses an existing table activity at the top of the stack instead
					// of stacking a new one.
					tableIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// Image and name fade from 0.3 to full opacity together over 300 ms,
					// accelerating; the table screen starts only when the fade ends.
					ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.iv_image), "alpha", 0.3f, 1f);
					List<Animator> animations = new ArrayList<Animator>();
					animations.add(imageAnimator);
					ObjectAnimator nameAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha", 0.3f, 1f);
					animations.add(nameAnimator);
					AnimatorSet animatorSet = new AnimatorSet();
					ObjectAnimator[] objAnimArr = animations.toArray(new ObjectAnimator[animations.size()]);
					animatorSet.playTogether(objAnimArr);
					animatorSet.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {

							animating = true;
						}

						@Override
						public void onAnimationEnd(Animator animator) {

							startActivity(tableIntent);
							animating = false;

						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					animatorSet.setDuration(300);
					animatorSet.setInterpolator(new AccelerateInterpolator(2.0f));
					animatorSet.start();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Potpurri selection page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Potpurri selection page");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen; a stored width below 600, including a missing one read as 0,
		// picks HomePhoneActivity, otherwise SingleTabActivity, and CLEAR_TOP with SINGLE_TOP
		// brings back an existing copy instead of adding one.
		super.onBackPressed();
		int screenWidth = prefs.getInt("screenWidth", 0);
		Intent intent;
		if (screenWidth < 600) {
			intent = new Intent(PotpurriActivity.this, HomePhoneActivity.class);
		} else {
			intent = new Intent(PotpurriActivity.this, SingleTabActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

}
