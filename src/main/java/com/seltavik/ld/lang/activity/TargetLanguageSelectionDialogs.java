/*
 * Shows a two-column grid of languages for the user to pick from, taken from LanguageDatabase for
 * the stored base language. English is removed from the list. The stored target language and every
 * language PurchaseManager reports as unlocked are marked selected. The list is sorted with
 * selected entries first and then by name, and is passed to TargetLanguageAdapter together with
 * the "fromPage" source. Start and stop log the page through FirebaseEventTracker.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.RelativeLayout;

import com.seltavik.ld.lang.adapter.TargetLanguageAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TargetLanguageSelectionDialogs extends Activity {
	private String pageSource;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private PurchaseManager languageDb;
	private ArrayList<Language> languages;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // If the value is still 0 after initialize, the app hands off to the splash screen and
        // this activity closes; the return skips the rest of setup.
        if(AppHelper.screenWidthUnused==0){
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
		preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		editor = preferences.edit();

		// Purchases must be loaded here, because the selection loop below asks isLanguageUnlocked
		// for each name.
		languageDb = new PurchaseManager(HomeActivity.appContext);
		languageDb.loadPurchases(HomeActivity.appContext);
		pageSource = getIntent().getStringExtra("fromPage");
		// The adapter always receives a non-null source; a missing extra becomes "".
		if(pageSource==null){
			pageSource = "";
		}
		// Android only accepts window features before setContentView, so this call has to stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_native_language);

		((RelativeLayout)findViewById(R.id.rl_choose_base_language)).setBackgroundColor(getResources().getColor(R.color.white));
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.Base_list1);

		LanguageDatabase langdb = LanguageDatabase.getInstance(this);
		// The base language name comes from preferences and is null when none is stored.
		languages = langdb.getActiveLanguages(this, "pkg_iLP_ldprodlangpkg",
				preferences.getString("base_language_name", null));

		// Drops entries whose name equals "english" in any letter case.
		for (int i = 0; i < languages.size(); i++) {

			if (languages.get(i).getName().equalsIgnoreCase("english")) {
				languages.remove(i);
			}
		}
		for (int i = 0; i < languages.size(); i++) {

			// Matches the stored target id, which defaults to 0. Unlocked languages are then also
			// flagged, so several entries can be selected at once.
			if (languages.get(i).getId() == preferences.getInt(
					"target_language_id", 0))
				languages.get(i).setSelected(true);
			if (languageDb.isLanguageUnlocked(languages.get(i).getName()
					.toUpperCase()))
				languages.get(i).setSelected(true);

		}
		Collections.sort(languages, new LanguageComparator());
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		mRecyclerView.setAdapter(new TargetLanguageAdapter(languages, this, pageSource));

	}


	/**
	 * Raw Comparator that casts both arguments to Language, so only Language lists may be sorted
	 * with it.
	 */
	public static class LanguageComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			return compareLanguages((Language) arg0, (Language) arg1);
		}

		public int compareLanguages(Language left, Language right) {
			// Compares "true"/"false" strings with the arguments swapped so selected entries sort
			// first. For left selected and right not, "false".compareTo("true") is negative and
			// left comes first.
			int diff = String.valueOf(right.isSelected()).compareTo(
					String.valueOf(left.isSelected()));
			if (diff != 0)
				return diff;
			// Ties fall back to a case-sensitive name order, in which uppercase letters sort
			// before lowercase.
			return left.getName().compareTo(right.getName());
		}
	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Base Language Selection Page");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Base Language Selection Page");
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
		super.onBackPressed();
		// Back navigation also resets the shared static secondaryFontEnabled flag.
		if(ActionBarHomeActivity.secondaryFontEnabled){
			ActionBarHomeActivity.secondaryFontEnabled = false;
		}
	}

}
