/*
 * Runs the home screen that lists word categories and, until a native language is chosen, asks for
 * one in a dialog that cannot be cancelled. Choosing a language while online stores it in the
 * shared preferences, makes it the default language in the language database and records it in
 * LanguageDb. It then syncs the user category table with uploadPendingData and restarts the app
 * through SplashActivity. When online, onCreate may also run checkImageVersion, depending on
 * cached language names, a stored launch time and sign-in state. Tapping a category opens
 * WordsActivity, or NewUpgradeDialog for a locked category when the user is not premium.
 * categoryClickLocked blocks repeat taps until onResume clears it.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.adapter.LanguageSelectionAdapter;
import com.seltavik.ld.lang.adapter.SimpleLanguageAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SingleTabActivity extends HomeActivity {

	private LayoutInflater inflater;
	public ArrayList<Language> nativeLanguages = null;
	public ArrayList<Language> otherLanguages = null;
	protected SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so it is shared by every instance: onStart sets it to true and onStop sets it to
	 * false.
	 */
	public static boolean isVisible = false;
	private HashMap<String, String> labels;
	private ProgressBar progressBar;
	public int pendingCount = 0;
	public int selectedCount = 0;
	/**
	 * Set by the first category tap and cleared in onResume, so a quick double tap starts only one
	 * activity.
	 */
	private boolean categoryClickLocked = false;

	private FloatingActionButton fab;
	
	private LanguageSelectionAdapter categoryAdapter;
	/**
	 * Static, so the restart after a language choice happens at most once per process, even if the
	 * activity is created again.
	 */
	private static boolean languageSwitched = false;
	private ArrayList<Category> categories;
	/**
	 * Millisecond timestamp read from sp_date_last_lauch_audio_version; it is the base for the
	 * image version recheck interval.
	 */
	private long lastLaunchDate;
	
	private ListView categoryList;

	public SingleTabActivity() {
		super(true);
	}

	/**
	 * is called when activity starts for first time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If AppHelper.screenWidthUnused is still 0 after initialize, this activity hands off to
		// the splash screen and stops before any layout is set.
		AppHelper.initialize();
		if(AppHelper.screenWidthUnused == 0){
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_single_tab);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.custom_toolbar);

		// The same preferences file is opened again later in onCreate and in the category click
		// handler.
		prefs = getApplicationContext().getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		setupBannerAds(this, R.id.adViewLayout,  R.id.adView , R.id.adViewRevMobBanner);
		
		// Set before setupNavigation is called.
		menuHidden = true;
		super.setupNavigation();

		fab = (FloatingActionButton) findViewById(R.id.fab);
		
		labels = loadLanguageStrings();

		long currentMils = System.currentTimeMillis();

		// ask for the native language until one has been chosen
		if (prefs.getBoolean("switch_lingo_alert_at_homePage", true) || !prefs.getBoolean("to_check_language_selected", false)) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View baseLabelView = inflater.inflate(
					R.layout.alert_choose_native_language, null, false);
			try {

				TextView lblSelBaseLangTitle = (TextView) baseLabelView
						.findViewById(R.id.tv_title1);
				lblSelBaseLangTitle.setText("Select Your Native Language");
				
				LanguageDatabase.getInstance(this);
				nativeLanguages = LanguageDatabase.getActiveLanguages(this,"pkg_iLP_ldprodlangpkg",AppHelper.baseLanguageName);
				// Drops entries named English, ignoring case, from the choices.
				for (int i = 0; i < nativeLanguages.size(); i++) {
					if (nativeLanguages.get(i).getName().equalsIgnoreCase("english")) {
						nativeLanguages.remove(i);
					}
				}
				
				// Also drops the language stored as target_language_name, so the native and target
				// languages cannot be the same.
				for (int i = 0; i < nativeLanguages.size(); i++) {
					System.out.println("target lang : " + nativeLanguages.get(i).getName());
					if (nativeLanguages.get(i).getName().equalsIgnoreCase(prefs.getString("target_language_name",""))) {
						System.out.println("target lang : " + nativeLanguages.get(i).getName());
						nativeLanguages.remove(i);
					}
				}
				
				// The click handler indexes nativeLanguages by list position, so this sorted list
				// must be the one the adapter shows.
				Collections.sort(nativeLanguages, new HomePhoneActivity.LanguageNameComparator());
				
				final ListView baseList = (ListView) baseLabelView
						.findViewById(R.id.Base_list1);

				progressBar = (ProgressBar) findViewById(R.id.progress_bar);

				baseList.setAdapter(new SimpleLanguageAdapter(nativeLanguages,
						this, false));
				AlertDialog dialog1 = new AlertDialog.Builder(this).setView(
						baseLabelView).show();
				// Marked non-cancelable after show, so the user has to tap a language to close it.
				dialog1.setCancelable(false);

				baseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, final int position, long id) {
						// Without a network the tap only shows a toast; the list stays enabled and
						// the dialog stays open.
						if (AppHelper.isNetworkAvailable(SingleTabActivity.this)) {
							// The list is disabled first so a second tap cannot start another
							// database switch while this one runs.
							baseList.setClickable(false);
							baseList.setEnabled(false);
							nativeLanguages.get(position).setSelected(true);
							prefsEditor = prefs.edit();
							prefsEditor.putString("base_language_name", nativeLanguages.get(position).getName());
							prefsEditor.putInt("base_language_id", nativeLanguages .get(position).getId());
							prefsEditor.putBoolean("calling for base language",true);
							prefsEditor.putString("base_language_translation_name",  nativeLanguages .get(position).getTranslationName());
							prefsEditor.putInt("default_language_id", nativeLanguages.get(position).getId());
							// commit writes synchronously, before the database calls below read
							// base_language_id back.
							prefsEditor.commit();

							LanguageDatabase languageDatabase = LanguageDatabase
									.getInstance(SingleTabActivity.this);

							languageDatabase.changeDefaultLanguage(prefs.getInt("base_language_id", 0),	SingleTabActivity.this);

							LanguageDatabase .getInstance(SingleTabActivity.this).loadDefaultLanguage(SingleTabActivity.this, "");
							LanguageDatabase .getInstance(getApplicationContext()).getLanguageNameById(prefs.getInt("base_language_id", 0));
							// LanguageDb is opened with initialize, receives the key type name of
							// the new base language, and is closed right after.
							LanguageDb languageDb = new LanguageDb(SingleTabActivity.this);
							
							languageDb.initialize(SingleTabActivity.this);
							languageDb .addLanguage(LanguageDatabase .getInstance(SingleTabActivity.this).getKeyTypeName(prefs.getInt("base_language_id",0)));
							languageDb.close(SingleTabActivity.this);
							if (!languageSwitched) {
								languageSwitched = true;
								// uploadPendingData reads the base_language_name saved just above,
								// so it must run after the commit.
								uploadPendingData();
								// apply on the shared editor also writes any edits still pending
								// on it.
								prefsEditor.putBoolean("to_check_language_selected", true).apply();
								//restart app
								Intent intent = new Intent().setClass(SingleTabActivity.this, SplashActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}

						} else {
							Toast.makeText(SingleTabActivity.this,
									getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("switch_lingo_alert_at_homePage", false);
		prefsEditor.commit();

		// Example for the timed branch: with a stored launch time D, the check runs on the first
		// launch where currentMils >= D + 2592000000L. It then stores currentMils as the new
		// launch time and D as audio_update_last_days_launch, so the next check waits the same
		// interval again.
		if (AppHelper.isNetworkAvailable(this)) {
			if (SplashActivity.languageNames != null && SplashActivity.languageNames.size() > 0) {
				checkImageVersion();
			} else {
				if (prefs.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
					lastLaunchDate = (prefs.getLong("sp_date_last_lauch_audio_version", 0));
					System.out.println("Launch Date :- " + lastLaunchDate+" : "+new SimpleDateFormat("yyyy-MM-dd").format(lastLaunchDate));
					if (currentMils >= lastLaunchDate + 2592000000L) {
						checkImageVersion();
						
						prefsEditor.putLong("sp_date_last_lauch_audio_version", currentMils);
						prefsEditor.putLong("audio_update_last_days_launch", lastLaunchDate);
						prefsEditor.apply();	
					}
				}else{
					// With no stored launch time, a signed-in Firebase user with
					// first_time_installed unset gets a check, and the flag is written as false.
					if(FirebaseAuth.getInstance().getCurrentUser() != null && !prefs.getBoolean("first_time_installed",false)){
						checkImageVersion();
						
						prefsEditor.putBoolean("first_time_installed", false);
						prefsEditor.apply();
					}else{
						// Otherwise a pending toChangeAudioPackage request is cleared, and now is
						// stored as the launch time, which starts the interval for later checks.
						if(prefs.getBoolean("toChangeAudioPackage", false)){
							prefsEditor.putBoolean("toChangeAudioPackage", false).apply();
							prefsEditor.putLong("sp_date_last_lauch_audio_version", currentMils);
							prefsEditor.apply();
						}
					}
				}

			}
		}
		
		// The toolbar title is set only once a native language has been selected.
		if (prefs.getBoolean("to_check_language_selected", false)) {
			if (prefs.getBoolean("to_check_ttf_for_base", false)) {
				Typeface tf = null;

				// Language ids 45 and 37 load the fonts named by the TTF_Punjabi and TTF_Oriya
				// string resources; every other id uses the default typeface.
				if (AppHelper.languageId == 45) {
					tf = Typeface.createFromAsset(getAssets(),
							getString(R.string.TTF_Punjabi));
				}

				else if (AppHelper.languageId == 37) {
					tf = Typeface.createFromAsset(getAssets(),
							getString(R.string.TTF_Oriya));
				}

				else {
					tf = Typeface.DEFAULT;
				}
				SpannableStringBuilder SS = new SpannableStringBuilder(
						labels.get("lblCategories"));
				SS.setSpan(new CustomTypefaceSpan("", tf), 0, SS.length(), 34);
				setupToolbar(labels.get("lblCategories"), true, toolbar);
			} else {
				setupToolbar(labels.get("lblCategories"), true, toolbar);
			}
		}
		
		categoryList = (ListView) findViewById(R.id.lv_categories);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		// Categories load only when AppHelper has a base language name; otherwise categoryAdapter
		// keeps its current value.
		if(AppHelper.baseLanguageName!=null){
			categories = LanguageDatabase.getInstance(this).getCategoryItems(this);
			categoryAdapter = new LanguageSelectionAdapter(categories, this, false, false);
		}
			
		categoryList.setAdapter(categoryAdapter);
		
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				
				if (!categoryClickLocked) {
					categoryClickLocked = true;
					categoryAdapter.setSelectedIndex(position);

					// Premium state is read fresh from preferences on every tap, so a purchase
					// made elsewhere takes effect without restarting this screen.
					if (!getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).getBoolean("isPremium", false) && categories.get(position).isLocked()) {
						ActionBarHomeActivity.secondaryFontEnabled=true;
						Intent intent = new Intent(SingleTabActivity.this, NewUpgradeDialog.class);
						startActivity(intent);
				

					} else {
						// The progress bar stays visible until onResume hides it on return.
						progressBar.setVisibility(View.VISIBLE);
						// The words screen gets the category from the tapped row, and the language
						// id, code and name from the database's active language.
						Language selectedLanguage = LanguageDatabase.getInstance(SingleTabActivity.this).getActiveLanguage();
						Intent intent = new Intent(SingleTabActivity.this, WordsActivity.class);							
						intent.putExtra("categoryId", categories.get(position).getId());
						intent.putExtra("categoryName", categories.get(position).getName());
						intent.putExtra("selLangId", selectedLanguage.getId());
						intent.putExtra("selLangCode", selectedLanguage.getCode());
						intent.putExtra("language", selectedLanguage.getName());
						startActivity(intent);
					}
				}
			}
		});
		
		categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The button is shown while a finger drags the list and hidden when scrolling
				// stops; a fling leaves it as it is.
				if (scrollState == SCROLL_STATE_IDLE) {
					// done scrolling
					setFabVisible(false);
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					// started scrolling
					setFabVisible(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	
		
		// SINGLE_TOP reuses a GameActivity already at the top of the stack instead of stacking
		// another one.
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SingleTabActivity.this, GameActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		});
	}

	
	
	@Override
	protected void onStart() {
		try {

			// Tracker failures are printed and do not stop the lifecycle call.
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Home Page");

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		isVisible = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {

			FirebaseEventTracker.getInstance(this).logScreen("Home Page");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		isVisible = false;
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Clears the tap lock set by the category click handler.
		categoryClickLocked = false;
		if(progressBar !=null){
			progressBar.setVisibility(View.INVISIBLE);	
		}
		// A value of 1 asks for a category reload; it is reset to 0 so the list rebuilds only once
		// per request.
		if (prefs.getInt("categorySelection", 0) == 1) {
			categories = LanguageDatabase.getInstance(this).getCategoryItems(this);
			categoryAdapter = new LanguageSelectionAdapter(categories, this, false, false);
			
			categoryList.setAdapter(categoryAdapter);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("categorySelection", 0);
			editor.apply();
		}
	}

	
	/**
	 * The parameter shadows the static isVisible field; only the parameter is read here.
	 */
	public void setFabVisible(Boolean isVisible) {
		if (isVisible) {
			fab.show();
		} else {
			fab.hide();
		}
	}
	
	/**
	 * When the user_category table is empty, it is filled with every super category of the base
	 * language. Otherwise the two lists are walked by index. Example: user ids [3,5] and new ids
	 * [3,7,9]: index 0 matches, and category 3 is deactivated if its user status is 0. Index 1 (7
	 * against 5) is inserted as a new row, and so is index 2 (9).
	 */
	private void uploadPendingData(){
		
		if (UserDatabase .isUserCategoryEmpty("user_category")) {
			System.out.println(" base lang  : "+ prefs.getString("base_language_name", ""));
			ArrayList listCategory = LanguageDatabase.getInstance(appContext).getSuperCategories(prefs.getString("base_language_name", ""));
			UserDatabase.getInstance(appContext).insertUserCategories(listCategory);
			System.out.println("list size category " + listCategory.size());
		}else{
			
			ArrayList<CategoryItem > listCategory=UserDatabase.getInstance(appContext).getUserCategories();
			ArrayList<LanguageItem> newListLanguage=LanguageDatabase.getInstance(appContext).getSuperCategories(prefs.getString("base_language_name", ""));
			// Rows are compared by index; positions past the end of the user list are inserted as
			// new rows.
			for(int i=0;i<newListLanguage.size();i++){
				if(i<listCategory.size() && newListLanguage.get(i).getId()==listCategory.get(i).getId()){

					if(listCategory.get(i).getStatus() == 0){
						LanguageDatabase.getInstance(appContext).deactivateCategory(listCategory.get(i).getId());
					}
				} else {
					// New rows are written with a final argument of 1; rows that match are not
					// rewritten.
					UserDatabase.getInstance(appContext).insertUserCategoryRow(newListLanguage.get(i).getId(), newListLanguage.get(i).getEnglishName(), newListLanguage.get(i).getName(), newListLanguage.get(i).getIsActive(), 1); 
				}
			}
		}
		
	}

}
