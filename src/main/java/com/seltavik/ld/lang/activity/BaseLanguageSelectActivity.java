/*
 * Shows a list of active languages for the user to pick from, with the current base language moved
 * to the end of the list. onCreate first checks a shared app value and, if it is still 0, starts
 * the splash and closes this screen before doing any other work. Otherwise it reads the title
 * label from UserDatabase and loads the languages from LanguageDatabase. It then hands the
 * reordered list to LanguageDialogAdapter, which handles the clicks. The start and stop steps
 * report the screen to FirebaseEventTracker, and pressing back clears a shared font flag on
 * ActionBarHomeActivity.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.LanguageDialogAdapter;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseLanguageSelectActivity extends Activity {

	private ArrayList<String> labelKeys;
	private HashMap<String, String> labels;
	private TextView titleView;
	private ListView listView;
	private String fromPage;
	private ArrayList<Language> languages;
	private Language baseLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// A value of 0 is taken to mean the app state is not set up yet, so no view or database
		// work runs here.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		labels = new HashMap<String, String>();
		labelKeys = new ArrayList<String>();
		labelKeys.add("lblSwitchLanguageIcon");
		// The empty map made above is replaced by the result of this single-key lookup.
		labels = UserDatabase.getInstance(this).getStringValues(labelKeys);
		fromPage = getIntent().getStringExtra("fromPage");
		// A missing extra becomes an empty string, so the adapter always gets a non-null page tag.
		if (fromPage == null) {
			fromPage = "";
		}
		// This call has to come before setContentView, because requesting a window feature after
		// the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_base_language);
		titleView = (TextView) findViewById(R.id.tv_title1);
		listView = (ListView) findViewById(R.id.Base_list1);
		titleView.setText(labels.get("lblSwitchLanguageIcon"));

		languages = new ArrayList<Language>();
		LanguageDatabase.getInstance(this);
		ArrayList<Language> languages1 = LanguageDatabase
				.getActiveLanguages(this, "pkg_iLP_ldprodlangpkg",
						AppHelper.baseLanguageName);
		// the current language goes to the end of the list
		for (int i = 0; i < languages1.size(); i++) {
			// The entry whose id matches the base id is held back and appended after the loop. For
			// example, ids [1, 2, 3] with base 2 give [1, 3, 2].
			if (languages1.get(i).getId() == AppHelper.baseLanguageId) {
				baseLanguage = languages1.get(i);
			} else {
				languages.add(languages1.get(i));
			}
		}
		languages.add(baseLanguage);

		listView.setAdapter(new LanguageDialogAdapter(languages, this, fromPage));
	}

	@Override
	protected void onStart() {
		// Tracker failures are caught and printed, so analytics errors cannot stop the screen from
		// starting.
		try {

			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent(
					"Base Language Selection Page");

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {

			FirebaseEventTracker.getInstance(this).logScreen(
					"Base Language Selection Page");
			FirebaseEventTracker.getInstance(this).startSession(this);

		} catch (Exception e) {
			e.printStackTrace();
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
		// Leaving by back always resets the shared flag to false.
		if (ActionBarHomeActivity.secondaryFontEnabled) {
			ActionBarHomeActivity.secondaryFontEnabled = false;
		}
	}

}
