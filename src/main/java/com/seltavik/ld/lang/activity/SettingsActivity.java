/*
 * Settings menu screen. After a readiness check it builds a three-row list from the loaded UI
 * labels and opens SettingSelectionActivity with the tapped row's position. The order of entries
 * is what ties each label to its meaning on the next screen.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.HashMap;

/**
 * The drawer's settings entry: lists the three choices that SettingSelectionActivity offers
 * (its "settingSelection" extra: 0 languages, 1 categories, 2 word-of-the-day categories).
 */
public class SettingsActivity extends ActionBarHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// A zero value sends the user through the splash path and closes this screen; the return
		// keeps the layout from being built on a finished activity.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_settings);
		HashMap<String, String> labels = loadLanguageStrings();
		setupToolbar(labels.get("lblSettings"), true, (Toolbar) findViewById(R.id.custom_toolbar));
		String[] entries = { labels.get("lblSelectLanguage"), labels.get("lblSettingsCategory"),
				labels.get("lblWODCategoryTitle") };
		ListView listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_spinner, entries));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SettingsActivity.this, SettingSelectionActivity.class);
				// The list position is passed unchanged, so reordering entries changes which
				// setting each row opens.
				intent.putExtra("settingSelection", position);
				startActivity(intent);
			}
		});
	}
}
