/*
 * Lets the user choose which languages the potpourri view shows, and writes that choice to a
 * LanguageDb. onCreate sends the user to the splash when app setup is missing. When the page is
 * not opened from the action bar and the database already holds languages, it forwards to
 * PotpurriActivity. Otherwise it builds the list from LanguageDatabase, removes entries named
 * English, sorts it and hands it to an AddStapleAdapter, with a select-all box that flips every
 * item's selected flag. Save writes each item's flag to the database, then opens PotpurriActivity,
 * asks first when more than five are chosen, or shows a toast when none are.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.adapter.AddStapleAdapter;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 
 * A class to show languages
 * 
 */
public class PotpurriLanguageSelection extends Activity implements
		BooleanCallback {

	/**
	 * The list the adapter shows; the select-all and Save listeners read and change each item's
	 * selected flag in place, so the adapter and listeners share the same objects.
	 */
	private ArrayList<LanguageItem> languages;
	private AddStapleAdapter languageAdapter;
	private Button saveButton, cancelButton;
	private CheckBox selectAllCheckBox;
	private ListView listView;
	private LanguageDb languageDb;
	private String currentLanguage;
	private SharedPreferences prefs;
	private TextView titleView;
	private static ArrayList<String> selectedLanguages;
	private HashMap<String, String> labels;
	private ActionBarHomeActivity actionBarHome;

	private int selectedCount = 0;
	private int checkedCount = 0;

	/**
	 * Passed to getLanguageToggleItems; 0 means no watched-video language is locked.
	 */
	private int lockedLanguageId = 0;

	/**
	 * on create method
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.initialize();
		// A zero screen width is taken to mean app state is not set up, so the splash is launched
		// and this screen closes before any view is touched.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			this.finish();
			return;
		}
		setContentView(R.layout.potpurri_language_selection);
		labels = ActionBarHomeActivity.loadLanguageStrings();
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		saveButton.setTransformationMethod(null);// keeps the text's original case
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		listView = (ListView) findViewById(R.id.lv_list);
		titleView = (TextView) findViewById(R.id.tv_title);
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE);
		selectedLanguages = new ArrayList<String>();
		actionBarHome = new ActionBarHomeActivity();
		languageDb = new LanguageDb(this);
		languageDb.initialize(this);
		
		// Stays on this page when opened from the action bar or when the database has no
		// languages; otherwise PotpurriActivity is started with SINGLE_TOP, so an instance already
		// on top is reused rather than stacked.
		if(getIntent().getBooleanExtra("show_potpurri_language_page_from_actionbar", false)||languageDb==null||languageDb.getLanguageCount()<=0){
			Activity potpurriInstance = PotpurriActivity.activityInstance;
		}else{
			Intent intent=new Intent(PotpurriLanguageSelection.this, PotpurriActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);		
			finish();
		}
		saveButton.setText(labels.get("lblEditWordSubmit"));
		titleView.setText(labels.get("lblSelectLanguage"));
		boolean flag;
		// The select-all box is offered only when either in-app flag is set, and the same flag
		// goes into getLanguageToggleItems.
		if (prefs.getBoolean("to_check_inapp_for_global_package", false)
				|| prefs.getBoolean("inapp_for_full_target_package", false)) {
			flag = true;
		} else {
			flag = false;
		}
		String targetLang = prefs.getString("target_language_name", "");
		System.out.println("target lang: "+ targetLang);
		// A watched-video language id is kept only when it is nonzero and a target change is
		// scheduled or the trial-over flag is false; e.g. id 7 with trial-over false gives 7, but
		// id 7 with trial over and no scheduled change gives 0.
		if((prefs.getBoolean("job_schedule_change_target_lang", false)||!(prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false))) && prefs.getInt("vedio_watch_target_language_id", 0)!=0 )
			lockedLanguageId = prefs.getInt("vedio_watch_target_language_id", 0);
		else
			lockedLanguageId = 0;
		System.out.println("lock vw lang in pot"+ lockedLanguageId);
		PurchaseManager purchaseManager = new PurchaseManager(this);
		purchaseManager.loadPurchases(this);
		languages = LanguageDatabase.getInstance(this).getLanguageToggleItems(languageDb,
				flag, targetLang, lockedLanguageId, purchaseManager, AppHelper.baseLanguageName);

		// English is dropped before sorting and counting, so the select-all comparison below uses
		// the trimmed list.
		for (int j = 0; j < languages.size(); j++) {
			if (languages.get(j).getName().equalsIgnoreCase("english")) {
				languages.remove(j);
			}

		}
		Collections.sort(languages, new LanguageNameComparator());
		for (LanguageItem languageTag : languages) {
			System.out.println("list of lang name :" + languageTag.getName()
					+ languageTag.getId());
		}
		// This count seeds both the select-all state and the adapter's own count.
		for (int k = 0; k < languages.size(); k++) {
			if (languages.get(k).isSelected()) {
				selectedCount++;
			}
		}		
		if (flag) {
			selectAllCheckBox.setVisibility(android.view.View.VISIBLE);
		} else {
			selectAllCheckBox.setVisibility(android.view.View.GONE);
		}
		// The box starts ticked when every item is selected; an empty list also ticks it, since 0
		// equals 0.
		if (selectedCount == languages.size()) {
			selectAllCheckBox.setChecked(true);
		} else {
			selectAllCheckBox.setChecked(false);
		}
		languageAdapter = new AddStapleAdapter(this, languages, selectedCount, languageDb);
		listView.setAdapter(languageAdapter);

		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectAllCheckBox.isChecked()) {
					for (int i = 0; i < languages.size(); i++) {
						languages.get(i).setSelected(true);
					}
					// The adapter keeps its own selectedCount, so it is set to match the flags
					// before redrawing.
					languageAdapter.selectedCount = languages.size();
					languageAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < languages.size(); i++) {
						languages.get(i).setSelected(false);
					}					
					languageAdapter.selectedCount = 0;
					languageAdapter.notifyDataSetChanged();
				}
			}
		});

		// Cancel leaves without writing anything, so the table keeps its columns.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset on each press so the count reflects only the current flags.
				checkedCount = 0;
				// Every item is written, in upper case: selected names are added and unselected
				// ones removed, so the database matches the list. This happens before the limit
				// check, which is why the dialog's cancel has to undo it.
				for (int j = 0; j < languages.size(); j++) {
					if (languages.get(j).isSelected()) {
						currentLanguage = languages.get(j).getName().toUpperCase();
						languageDb.addLanguage(currentLanguage);
						selectedLanguages.add(currentLanguage);
						checkedCount++;
					} else {
						currentLanguage = languages.get(j).getName().toUpperCase();
						languageDb.removeLanguage(currentLanguage);
					}
				}
				if (checkedCount != 0) {
					// More than five asks first: 6 chosen shows the dialog, while 5 goes straight
					// to PotpurriActivity.
					if (checkedCount > 5) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PotpurriLanguageSelection.this);
						builder.setMessage(
								labels.get("lblPotpurriLanguageMsg"));
						builder.setPositiveButton(
								labels.get("lblContinueAlert"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Continue keeps the written choice, closes the database
										// and opens PotpurriActivity with the action-bar extra
										// set, then closes this page.
										languageDb.close(PotpurriLanguageSelection.this);
										Intent intent=new Intent(PotpurriLanguageSelection.this, PotpurriActivity.class);
										intent.putExtra("show_potpurri_language_page_from_actionbar", true);
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									}
								});
						builder.setNegativeButton(
								labels.get("lblCancelAlert"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Cancel removes the selected names just added; the
										// unselected ones were already removed, so none of the
										// listed languages remain in the database, and the page
										// stays open.
										for (int j = 0; j < languages.size(); j++) {
											if (languages.get(j).isSelected()) {
												currentLanguage = languages
														.get(j).getName()
														.toUpperCase();
												languageDb
														.removeLanguage(currentLanguage);
											}
										}
									}
								});
						// The message view and buttons exist only once the dialog is shown, so
						// styling comes after builder.show().
						AlertDialog dialog = builder.show();
						TextView textView = (TextView) dialog
								.findViewById(android.R.id.message);
						textView.setGravity(Gravity.CENTER);
						Button button1 = dialog
								.getButton(AlertDialog.BUTTON_POSITIVE);
						Button button2 = dialog
								.getButton(AlertDialog.BUTTON_NEGATIVE);
						textView.setTypeface(null, Typeface.NORMAL);
						button1.setTypeface(null, Typeface.NORMAL);
						button2.setTypeface(null, Typeface.NORMAL);
						dialog.show();
					} else {
						languageDb.close(PotpurriLanguageSelection.this);
						Intent intent=new Intent(PotpurriLanguageSelection.this, PotpurriActivity.class);
						intent.putExtra("show_potpurri_language_page_from_actionbar", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				} else {
					// With nothing selected, every listed language was already removed above; the
					// database is closed, a toast is shown and the page stays open.
					languageDb.close(PotpurriLanguageSelection.this);
					Toast.makeText(PotpurriLanguageSelection.this,
							labels.get("msgOnNoSettingSelection"),
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * on start method
	 */
	protected void onStart() {
		// Tracker errors are caught and printed, so a failure there does not stop the activity
		// from starting.
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Edit category name page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}	
	
	/**
	 * on stop method
	 */
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Edit category name page");
			FirebaseEventTracker.getInstance(this).startSession(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	/**
	 * comparator class
	 *
	 */
	public class LanguageNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareLanguages((LanguageItem) o1, (LanguageItem) o2);
        }
        /**
         * Orders by id compared as text, then by name; as text, id 10 sorts before id 9 because
         * '1' comes before '9'.
         */
        public int compareLanguages(LanguageItem item1, LanguageItem item2) {
            // ... 1st priority: compare by sort key
        	
            int nameCompare = String.valueOf(item1.getId()).compareTo(String.valueOf(item2.getId()));
            // ... sort key is same so compare by name
            if(nameCompare!=0)
            	return nameCompare;
            return item1.getName().compareTo(item2.getName());
        }
    }

	/**
	 * Lets a BooleanCallback caller set the select-all box; setChecked does not fire the box's
	 * click listener, so no item flags change here.
	 */
	@Override
	public Void onToggle(boolean paramBoolean) {
		selectAllCheckBox.setChecked(paramBoolean);
		return null;
	}

	@Override
	public Void onReset() {		
		return null;
	}
}
