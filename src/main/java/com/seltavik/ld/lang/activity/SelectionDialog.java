/*
 * Shows a titled pick list and returns the tapped entry to the caller. The "selector" extra picks
 * the content: 0 lists language names and 1 lists super-category names, both read from the
 * language database. Tapping a row sets RESULT_OK with the row's text in the "value" extra and
 * closes the screen. Leaving by back gives the default canceled result.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity is used to display a list of languages or categories to choose from.
 */

public class SelectionDialog extends Activity {

	private TextView titleView;
	private HashMap<String, String> strings;
	private ListView listView;
	private ArrayList<String> itemList;
	private String[] items;
	private String selectedValue = "";

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Below API level 26 the screen is locked to portrait.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		AppHelper.initialize();
		// Without initialized app state, control goes to the splash screen and this activity
		// closes before inflating its layout.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(SelectionDialog.this);
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_selection);
		strings = ActionBarHomeActivity.loadLanguageStrings();
		titleView = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lv_list);

		int selector = getIntent().getIntExtra("selector", 0);

		// Any other selector value only sets the language title and loads no items.
		switch (selector) {
			case 0:
				titleView.setText(strings.get("lblSelectLanguage"));

				itemList = LanguageDatabase.getInstance(this).getLanguageNames();
				items = itemList.toArray(new String[itemList.size()]);
				break;

			case 1:
				titleView.setText(strings.get("lblSettingSelectionCategory"));

				itemList = LanguageDatabase.getInstance(this).getSuperCategoryNames();
				items = itemList.toArray(new String[itemList.size()]);
				break;

			default:
				titleView.setText(strings.get("lblSelectLanguage"));
				break;
		}

		// Each row uses the contribute-category item layout, with the text placed in its tv_name
		// view.
		listView.setAdapter(new ArrayAdapter<>(SelectionDialog.this, R.layout.list_item_contribute_category, R.id.tv_name, items));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes items directly because the adapter was built from that same
				// array.
				selectedValue = items[position];

				Intent intent = new Intent();
				intent.putExtra("value", selectedValue);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Selection page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Selection page");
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
}
