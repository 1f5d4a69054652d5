/*
 * Shows a fixed-header table of one category's words across several languages, loaded off the main
 * thread. onCreate grants premium from stored flags or from a rewarded video watched within the
 * last hour, reads the category from the intent and starts LoadTableTask. The task shows a
 * cancelable progress dialog and builds the word grid from LanguageDatabase, using either the
 * languages saved in LanguageDb or a map of downloaded languages. When it finishes, it attaches a
 * PotpourriTableAdapter and a TurboPlayController2 to the table. Cancelling the dialog cancels the
 * task and closes the page, and onPause stops the helpers.
 */
package com.seltavik.ld.lang.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayController2;
import com.seltavik.ld.lang.utils.TurboPlayStateHolder;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;

/**
* 
* A class to show tables
* 
*/
public class PotpurriTableActivity extends ActionBarPopupActivity {

	private HashMap<String, String> labels7;
	private Word[][] wordTable;
	private TableFixHeaders tableView;
	private ProgressDialog progressDialog;
	private LoadTableTask loadTask = null;
	private PotpourriTableAdapter<Word> tableAdapter;
	private Boolean isPremium, showLanguagePage;
	private TurboPlayStateHolder adBannerController;
	private TurboPlayController2 tableScrollHelper;
	private int categoryId = 0;
	private String categoryName="", categoryNameEnglish="";
	private SharedPreferences prefs;
	private LanguageDb languageDb;
	/**
	 * Upper-cased language names, each used as both key and value; filled by the task and passed
	 * to getWordGrid.
	 */
	private HashMap<String, String> downloadedLanguages = new HashMap<String, String>();
	private boolean  hasVideoAccess = false, targetPurchased = false;
	private ArrayList<String> unlockedLanguages = null;

	public PotpurriTableActivity() {
		super(false);
	}

	/**
	 * on create method
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE);
		AppHelper.initialize();
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			this.finish();
			return;
		}
		unlockedLanguages = new ArrayList<String>();
		languageDb = new LanguageDb(this);
		languageDb.initialize(this);
		long currentTime = System.currentTimeMillis();
		long watchTime = prefs.getLong("rewarded_video_watch_time", 0);
		System.out.println("Current time video: " + currentTime +  ":" + watchTime);
		// Video access lasts one hour after the stored watch time: watched at W ms, it holds while
		// currentTime is at most W + 3,600,000. The default of 0 grants no access at any current
		// clock.
		if(currentTime <= watchTime + (60*60*1000)){
			hasVideoAccess = true;
		}
		setContentView(R.layout.activity_potpurri_table);
		labels7 = loadLanguageStrings();
		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
		isPremium = prefs.getBoolean("isPremium", false);
		if(prefs.getBoolean("isTargetPurchased", false)){
			targetPurchased = true;
		}
		// Either a recent video or a purchased target upgrades this session to premium, whatever
		// the stored isPremium flag says.
		if(hasVideoAccess || targetPurchased){
			isPremium = true;
		}
		setupToolbar(labels7.get("lblPotpourriTitle") +" - "+ getIntent().getStringExtra("categoryName"),
				true, (Toolbar) findViewById(R.id.custom_toolbar));
		categoryId = getIntent().getIntExtra("categoryId", 0);
		categoryName = getIntent().getStringExtra("categoryName");
		categoryNameEnglish = getIntent().getStringExtra("categoryNameEnglish");
		// Chooses the grid the task builds: from the saved language selection when true, from
		// downloaded languages otherwise.
		showLanguagePage = getIntent().getBooleanExtra("boolean_to_show_potpurri_language_page",false);
		loadTask = new LoadTableTask();
		loadTask.execute();
		// execute() runs onPreExecute on this thread before returning, so progressDialog already
		// exists here.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loadTask.cancel(true);
				finish();
			}
		});
	}

	/**
	 * on start method.
	 */
	protected void onStart() {
		try {
		FirebaseEventTracker.getInstance(this).initialize(this);
		FirebaseEventTracker.getInstance(this).logEvent("Potpurri table page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	/**
	 * on stop method.
	 */
	protected void onStop() {
		try {
		FirebaseEventTracker.getInstance(this).logScreen("Potpurri table page");
		FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * on pause method.
	 */
	protected void onPause() {
		// The helpers are null when the page pauses before loading has finished.
		if(adBannerController!=null)
			adBannerController.stop();
		if(tableScrollHelper!=null)
			tableScrollHelper.stop();
		super.onPause();
	}

	/**
	 * to load table
	 *
	 */
	private class LoadTableTask extends AsyncTask<Void, Void, Void> {

		public LoadTableTask() {
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PotpurriTableActivity.this,
					null, labels7.get("msgDataLoading"), true);
			// Back cancels the dialog, which fires the listener set in onCreate; touches outside
			// it do not.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String currentLang = AppHelper.baseLanguageName;
			try {
				// With the full-package flag, each downloaded language is added by upper-cased
				// name, the base-language key is removed and its upper-cased form is added back;
				// so the base language is in the map in both branches.
				if (prefs.getBoolean("to_check_if_full_package_inapp", false)) {
					LanguageDatabase.getInstance(PotpurriTableActivity.this);
					ArrayList<Language> downloadedLanguageListResult = LanguageDatabase.getAllLanguages(PotpurriTableActivity.this, "pkg_iLP_ldprodlangpkg", AppHelper.baseLanguageName);
			        for (int i = 0; i < downloadedLanguageListResult.size(); i++) {
			        	downloadedLanguages.put(downloadedLanguageListResult.get(i).getName().toString().toUpperCase(), downloadedLanguageListResult.get(i).getName().toString().toUpperCase());
			        }
			        downloadedLanguages.remove(AppHelper.baseLanguageName);
			        downloadedLanguages.put(currentLang.toUpperCase(), currentLang.toUpperCase());
				} else {
					downloadedLanguages.put(currentLang.toUpperCase(), currentLang.toUpperCase());
				}
				if(showLanguagePage){
					// ENGLISH is taken out of the saved selection before that selection is read
					// for the grid.
					languageDb.removeLanguage("ENGLISH");
					wordTable = LanguageDatabase.getInstance(
							getApplicationContext()).getSelectedWordGrid(categoryNameEnglish, languageDb, isPremium, currentLang, AppHelper.baseLanguageName);
					System.out.println(" wordDesc : "+wordTable.length);
				}else{
					wordTable = LanguageDatabase.getInstance(
						getApplicationContext()).getWordGrid(categoryNameEnglish, downloadedLanguages, isPremium, currentLang);
				}
				tableView = (TableFixHeaders) findViewById(R.id.table);
				tableAdapter = new PotpourriTableAdapter<Word>(
						PotpurriTableActivity.this, wordTable, labels7);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Runs on the main thread: attaches the adapter, hands the scroll helper the same
				// grid, adapter and view, then closes the progress dialog.
				tableView.setAdapter(tableAdapter);
				tableScrollHelper = new TurboPlayController2(
						PotpurriTableActivity.this, wordTable, tableAdapter,
						tableView);
				tableScrollHelper.setup();
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
