/*
 * Hosts either the category list or the word list in one fragment slot, chosen by the "source"
 * intent extra, under a toolbar titled to match. All intent extras are passed on as fragment
 * arguments, so whatever the caller put in the intent reaches the fragment. Analytics events are
 * logged on start and stop, with failures only printed.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.callback.OnItemSelectedListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.fragment.WordListFragment;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

/**
 * This activity is used to display words and categories based on the category selected
 */

public class SecondActivity extends ActionBarPopupActivity implements OnItemSelectedListener {

	private Fragment contentFragment;
	private HashMap<String, String> strings;
	private String title;
	private FragmentTransaction fragmentTransaction;

	public SecondActivity() {
		super(true);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		AppHelper.initialize();
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(SecondActivity.this);
			finish();
			return;
		}

		setContentView(R.layout.activity_second);
		strings = loadLanguageStrings();
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

		// The "source" extra must be present, since it is dereferenced directly. A
		// case-insensitive "category" selects the category list, and any other value selects the
		// word list.
		if (getIntent().getStringExtra("source").equalsIgnoreCase("category")) {
			title = strings.get("lblCategories");
			contentFragment = new CategoryFragment();
		} else {
			title = strings.get("lblWords");
			contentFragment = new WordListFragment();
		}

		setupToolbar(title, true, toolbar);

		contentFragment.setArguments(getIntent().getExtras());
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the earlier one, and adding again would stack a duplicate. In that case the
		// newly built fragment is never attached and the empty transaction still commits.
		if (savedInstance == null) fragmentTransaction.add(R.id.holder, contentFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Phone categry/word Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Phone categry/word Page");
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

	/**
	 * The selection callback is empty, so this activity does not react to category picks itself.
	 */
	@Override
	public void onCategorySelected(int index, String id) {
	}
}
