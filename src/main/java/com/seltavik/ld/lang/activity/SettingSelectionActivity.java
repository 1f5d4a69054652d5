/*
 * Lets the user switch on or off a list of languages, categories or word-of-the-day (WOD)
 * categories, picked by the "settingSelection" intent extra, and saves the choice. onCreate loads
 * the list, counts its active items and hands the list to an adapter. A select-all box and
 * per-item toggles change the same in-memory list. The save button and back key write that list to
 * the database. Shared preferences carry the WOD category and a change flag between this screen,
 * the notification scheduler and finish(), which returns the chosen category label to the caller.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.adapter.WodCategorySettingAdapter;
import com.seltavik.ld.lang.adapter.CategorySelectionAdapter;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.notificationWod.WodScheduler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as a BooleanCallback, so other objects can push a new select-all state through
 * onToggle.
 */
public class SettingSelectionActivity extends ActionBarHomeActivity implements BooleanCallback {

	private Button			saveButton, cancelButton;
	private CheckBox		selectAllCheckBox;
	private ArrayList<LanguageItem> languageItems;
	private ArrayList<CategoryItem> wodItems;
	private CategorySelectionAdapter languageAdapter;
	private WodCategorySettingAdapter wodCategoryAdapter;
	private ListView		listView;
	private TextView		titleView;
	/**
	 * Set by the save handler to true only when at least one item in the current list is active.
	 */
	private boolean			settingChanged	= false;
	/**
	 * True only in mode 2. It decides whether the handlers work on wodItems and wodCategoryAdapter
	 * or on languageItems and languageAdapter.
	 */
	private boolean			wodMode			= false;
	private String extraName;
	private SharedPreferences	prefs;
	private SharedPreferences.Editor	prefsEditor;
	private HashMap<String, String> labels;
	private WodScheduler wodNotificationScheduler;
	/**
	 * Number of active items counted once in onCreate and passed to the adapter. Later changes are
	 * tracked in the adapter's own selectedCount field.
	 */
	private int selectedCount = 0;
	private String selectedCategory;
	private boolean personalized;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// A zero width means the shared app state is not ready yet. The splash screen is started
		// and this activity closes before any of its fields are set.
		if(AppHelper.screenWidthUnused==0){
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		// The save handler reopens this same preference file by name, so both writers edit one
		// store.
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_setting_selection);
		labels = loadLanguageStrings();
		setupBannerAds(this, R.id.adViewLayout,R.id.adView,R.id.adViewRevMobBanner);
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		saveButton.setTransformationMethod(null);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		listView = (ListView) findViewById(R.id.lv_list);
		titleView = (TextView) findViewById(R.id.tv_title);
		extraName = getIntent().getStringExtra(extraName);
		saveButton.setText(labels.get("lblSettingsSave"));
		final Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

		setupToolbar(labels.get("lblSettingSelectionTitle"),true,toolbar);
		// Mode 0 loads language toggles, mode 1 category toggles and mode 2 WOD categories. A
		// missing extra falls back to 0.
		switch (getIntent().getIntExtra("settingSelection", 0)) {
		case 0:
			titleView.setText(labels.get("lblSelectLanguage"));
			
			languageItems = LanguageDatabase.getInstance(this).getLanguageToggles();
			
			for(int i=0;i<languageItems.size();i++){
				
				if(languageItems.get(i).isActive())
					selectedCount++;
				
			}
			
			// The box starts checked only when every item is active. For example, 5 of 5 active
			// gives checked and 4 of 5 gives unchecked. An empty list gives 0 == 0, so it is
			// checked.
			if(selectedCount==languageItems.size())
				selectAllCheckBox.setChecked(true);
			else
				selectAllCheckBox.setChecked(false);
			
			languageAdapter = new CategorySelectionAdapter(this, languageItems,selectedCount);
			listView.setAdapter(languageAdapter);
			break;

		case 1:
			titleView.setText(labels.get("lblSettingSelectionCategory"));
			// Replaces the toolbar title set above with the category-specific one.
			setupToolbar(labels.get("lblSettingsCategory"),true,toolbar);
			languageItems = LanguageDatabase.getInstance(this).getCategoryToggles();
			for(int i=0;i<languageItems.size();i++){
				
				if(languageItems.get(i).isActive())
					selectedCount++;
				
			}
			
			if(selectedCount==languageItems.size())
				selectAllCheckBox.setChecked(true);
			else
				selectAllCheckBox.setChecked(false);
			
			languageAdapter = new CategorySelectionAdapter(this, languageItems,selectedCount);
			listView.setAdapter(languageAdapter);
			break;

		case 2:
			titleView.setText(labels.get("lblWODTitleText"));
			setupToolbar(labels.get("lblWODCategoryTitle"),true,toolbar);
			saveButton.setVisibility(View.VISIBLE);
			wodItems = UserDatabase.getInstance(this).getUserCategoryStates(prefs);
				String category  = prefs.getString("wordOfTheDayCategoryName", "");
				// With a single stored category, only the item whose id matches the stored id
				// stays active, and that state is written back at once. selectedCount stays 0 here
				// and the select-all box is not touched.
				if (category != null && !category.equalsIgnoreCase("")) {
				for(int i = 0;i<wodItems.size();i++){//only the category the user picked stays active
					if(wodItems.get(i).getId()==prefs.getInt("wordOfTheDayCategoryId", 0)){
						wodItems.get(i).setWodActive(true);
					}else{
						wodItems.get(i).setWodActive(false);
					}
				}
				UserDatabase.getInstance(SettingSelectionActivity.this).updateWodActive(wodItems);

			}
			else {
				// With no stored category, the WOD selection is counted the same way as in modes 0
				// and 1.
				for(int i=0;i<wodItems.size();i++){
					
					if(wodItems.get(i).isWodActive())
						selectedCount++;
					
				}
				
				if(selectedCount==wodItems.size())
					selectAllCheckBox.setChecked(true);
				else
					selectAllCheckBox.setChecked(false);
			}
			wodMode = true;
			wodCategoryAdapter = new WodCategorySettingAdapter(this, wodItems, labels,selectedCount);
			listView.setAdapter(wodCategoryAdapter);
			break;

		default:
			titleView.setText(labels.get("lblSelectLanguage"));
			languageItems = LanguageDatabase.getInstance(this).getLanguageToggles();
		}

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingChanged = false;
				// Saving needs at least one active item. If none is active, nothing is written and
				// a warning is shown instead.
				if (!wodMode) {
					for (int i = 0; i < languageItems.size(); i++) {
						if (languageItems.get(i).isActive()) {
							settingChanged = true;
							break;
						}
					}
				} else {
					for (int i = 0; i < wodItems.size(); i++) {
						if (wodItems.get(i).isWodActive()) {
							settingChanged = true;
							break;
						}
					}
				}

				if (settingChanged) {
					AppHelper.showMessageAlert(labels.get("msgSettingRestored"), SettingSelectionActivity.this);
					final SharedPreferences.Editor editor = SettingSelectionActivity.this.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
							0).edit();
					// The mode is read again from the intent, so the same store path is used as
					// when the list was loaded.
					switch (getIntent().getIntExtra("settingSelection", 0)) {
					case 0:
						LanguageDatabase.getInstance(SettingSelectionActivity.this).updateLanguageActive(languageItems);
						editor.putInt("languageSelection", 1);
						break;
					case 1:
						LanguageDatabase.getInstance(SettingSelectionActivity.this).updateCategoryActive(languageItems);
						editor.putInt("categorySelection", 1);
						break;
					case 2:

						UserDatabase.getInstance(SettingSelectionActivity.this).updateWodActive(wodItems);
						// Clearing the change flag stops onBackPressed from triggering another
						// save.
						editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", false).apply();
					break;
					}
					// Writes the languageSelection or categorySelection marker for modes 0 and 1.
					editor.commit();
				} else {
					AppHelper.showMessageAlert(labels.get("msgOnNoSettingSelection"), SettingSelectionActivity.this);
				}
			}
		});

		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch also sets the adapter's selectedCount, because the adapter keeps its
				// own count and does not recount the list.
				if (!wodMode) {
					if (selectAllCheckBox.isChecked()) {
						for (int i = 0; i < languageItems.size(); i++) {
							languageItems.get(i).setActive(true);
						}
						languageAdapter.selectedCount = languageItems.size();
						languageAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < languageItems.size(); i++) {
							languageItems.get(i).setActive(false);
						}
						languageAdapter.selectedCount = 0;
						languageAdapter.notifyDataSetChanged();
					}

				} else {
					if (selectAllCheckBox.isChecked()) {
						for (int i = 0; i < wodItems.size(); i++) {
							wodItems.get(i).setWodActive(true);
						}
						prefsEditor.putInt("COUNT_OF_SELECTED_LIST", wodItems.size()).apply();
						wodCategoryAdapter.selectedCount = wodItems.size();
						wodCategoryAdapter.notifyDataSetChanged();
						
						// Choosing all categories clears the single stored category: the name
						// becomes empty and the id 0. onCreate and finish then treat WOD as
						// all-category mode.
						prefsEditor.putBoolean("sp_show_wod_notification", true);
						prefsEditor.putString("sp_word_of_the_day_local_group_cat_name", labels.get("lblNotificationButtonAll"));
						prefsEditor.putString("wordOfTheDayCategoryName","");
						prefsEditor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true);
						prefsEditor.putInt("wordOfTheDayCategoryId", 0);
						prefsEditor.putBoolean("categoryclicked", true);
						prefsEditor.commit();
						
						// reschedule the word-of-the-day notification for the new selection
						if (prefs.getBoolean("enableNotification", true)) {
							wodNotificationScheduler = new WodScheduler(SettingSelectionActivity.this);
							wodNotificationScheduler.schedule();
						}
					} else {
						for (int i = 0; i < wodItems.size(); i++) {
							wodItems.get(i).setWodActive(false);
						}
						prefsEditor.putInt("COUNT_OF_SELECTED_LIST", 0).apply();
						wodCategoryAdapter.selectedCount = 0;
						// Setting the change flag makes the next back press run a save.
						prefsEditor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", true).apply();
						wodCategoryAdapter.notifyDataSetChanged();
					}
				}
				
			}
		});

	}
	
	@Override
	protected void onStart() {
		try{
			// Any tracker exception is printed and ignored, so super.onStart always runs.
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent(extraName);
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		try{
			// As in onStart, a tracker failure cannot keep super.onStop from running.
			FirebaseEventTracker.getInstance(this).logScreen(extraName);		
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
		// When either flag is set, the back key saves instead of closing. In the second case the
		// flag is then cleared, so a later back press can close the screen.
		if (prefs.getBoolean("wod_non_category_selected", false))
			saveButton.performClick();
		else if (prefs.getBoolean("WOD_CATEGORY_SETTING_CHNAGE", false)) {
			saveButton.performClick();
			prefsEditor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE", false).apply();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public Void onToggle(boolean state) {
		// Lets item toggles update the select-all box without running its click handler.
		// setChecked does not fire an OnClickListener.
		selectAllCheckBox.setChecked(state);
		return null;
	}


	@Override
	public Void onReset() {
		// Returns null only because the Void return type requires a value.
		return null;
	}
	
	/**
	 * Also runs when onCreate bails out on a zero screen width, before prefs and labels are
	 * loaded, and then sets no result. Otherwise the result extra reports the WOD category: the
	 * stored category's super-category, or an "all" versus "personalized" label when none is stored.
	 */
	@Override
	public void finish() {
		if (prefs == null) {
			super.finish();
			return;
		}
		if (prefs.getString("wordOfTheDayCategoryName", null) != null && !prefs.getString("wordOfTheDayCategoryName", null).equalsIgnoreCase("")) {
			selectedCategory=LanguageDatabase.getInstance(this).getSuperCategoryName(prefs.getString("wordOfTheDayCategoryName", ""));
		}else{
			// The flag holds whether all user categories are active. True selects the "all" label
			// and false the "personalized" one.
			personalized = UserDatabase.getInstance(this).allCategoriesActive();
			if(personalized){
				selectedCategory = labels.get("lblNotificationButtonAll");
			}else{
				selectedCategory = labels.get("lblPersonalized");
			}			
		}

		Intent returnIntent = new Intent();		
		returnIntent.putExtra("sp_selected_category", selectedCategory);
		setResult(RESULT_OK,returnIntent);        
		super.finish();
	}
}
