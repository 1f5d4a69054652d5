/*
 * Runs the app's launch sequence. It picks storage folders and extracts the bundled language
 * database from assets on a background task. When the stored version is older than the installed
 * one, it migrates languages and categories. It then settles the base and target language
 * preferences before opening the home screen. Shared state lives in one preferences file and in
 * instance flags (initialized, translationDone, resumed, pendingLanguageChange) that onResume,
 * ExtractTask.onPostExecute, changeDefaultLanguage and proceedAfterLanguageSetup each read to
 * decide whether to show a dialog, wait, or go on. The usual order is onCreate,
 * setupExtractionPaths, ExtractTask, its onPostExecute, then changeDefaultLanguage,
 * showEnglishChoiceDialog or proceedAfterLanguageSetup, then checkConsentThenOpen and
 * openHomeScreen.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.AudioPackHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.notificationWod.WodScheduler;
import com.seltavik.ld.lang.utils.ExtractedDbHelper;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.LanguagePackDownloadTask;
import com.seltavik.ld.lang.utils.PackageExtractTask;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.seltavik.ld.lang.utils.VideoRewardJobScheduler;
import com.seltavik.ld.lang.utils.ZipExtractor;
import com.seltavik.ld.notificationFcm.FcmRegistrationIntentService;
import com.google.ads.consent.ConsentInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class SplashActivity extends Activity {
	/**
	 * Shared with other classes. ExtractTask and downloadAudioPackages reset it to an empty list,
	 * and applyTargetLanguage and applyBaseLanguage append the name of each language they select.
	 */
	public static ArrayList<String> languageNames;
	private boolean homeChecked;
	private ArrayList<String> langNames;
	/**
	 * Set by the background task when a database already exists and the installed version is
	 * newer. onPostExecute runs the language and category migration only when it is true.
	 */
	private boolean versionUpdated;
	private ProgressBar progressBar;
	/**
	 * Localized label map read from UserDatabase for the English choice dialog. Keys such as
	 * lblupdateMsgEnglishLang fill its texts.
	 */
	private HashMap<String, String> values;
	/**
	 * Active languages for the current base language, loaded when the English choice dialog opens.
	 * Its continue button passes this list to applyBaseLanguage or applyTargetLanguage.
	 */
	private ArrayList<Language> languagePackages;
	/**
	 * Super-categories of the base language, read before an upgrade re-extracts the database.
	 * onPostExecute only checks that it is non-empty before inserting the new list.
	 */
	private ArrayList<LanguageItem> categories;
	/**
	 * The English choice dialog, kept in a field so onPause can dismiss it.
	 */
	private Dialog dialog;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private ExtractTask extractTask;
	/**
	 * Base-language categories captured from the old database before re-extraction. onPostExecute
	 * deactivates them in the new one.
	 */
	private ArrayList<LanguageItem> baseLanguageList;
	private Context appContext;
	/**
	 * Launch time in milliseconds. It is compared with the stored last audio check to decide
	 * whether thirty days have passed.
	 */
	private long startTime;
	private Currency currency;
	private float currencyPrice;
	/**
	 * Installed versionCode. It is compared with oldVersion throughout the flow to tell an upgrade
	 * or first install from a normal launch.
	 */
	private int newVersion;
	/**
	 * Set by onResume. proceedAfterLanguageSetup picks its branch from it.
	 */
	private boolean resumed;
	private boolean languageChecked;
	/**
	 * Set at the end of ExtractTask.onPostExecute. After the activity has resumed,
	 * proceedAfterLanguageSetup opens nothing until it is true.
	 */
	private boolean translationDone;
	/**
	 * Folder for copied and downloaded files, ending in a slash. Built on the first run, then kept
	 * in preferences under extractionPath.
	 */
	private String extractionPath = "";
	/**
	 * Folder that holds the extracted main database and userDB.db, ending in a slash. Stored under
	 * mainDBextractionPath.
	 */
	private String mainDbPath = "";
	private boolean loadFlag = false;
	/**
	 * Set by the background part of changeDefaultLanguage when new messages were written. It is
	 * cleared right before checkConsentThenOpen, so a flagged change opens the home screen once.
	 */
	private boolean pendingLanguageChange = false;
	private final String gcmTag = "GCM";
	/**
	 * Defaults that loadCurrencyPrice falls back to when no usable price is present.
	 */
	private String currencySymbol = "$";
	private String priceText = "";
	private boolean hasPrice = false;
	private boolean englishSelectionPending = false;
	/**
	 * Replaced in onCreate by the stored appVersion, or by Integer.MIN_VALUE when none is stored.
	 * A first install therefore compares lower than any real version code.
	 */
	private int oldVersion = 0;
	private String installerPackage = null;
	/**
	 * Gates all work in onResume, onStart and onStop. Nothing in this class sets it to false.
	 */
	private boolean trackingEnabled = true;
	/**
	 * Starts true, is set false in onCreate, and becomes true again when ExtractTask finishes.
	 * onResume does its language reloads and routing only once it is true.
	 */
	private boolean initialized = true;
	/**
	 * True when the storage paths were created on this launch. In that case the audio package
	 * refresh that an upgrade would request is not flagged.
	 */
	private boolean firstRunPaths = false;
	/**
	 * Set when the database exists and the version is unchanged, because the background task
	 * already reloaded the flagged languages. onPostExecute then skips its own reload.
	 */
	private boolean languagesLoaded = false;
	private ArrayList<String> itemNames = new ArrayList<>();
	private boolean consent_popup = false;
	private boolean calledForHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	System.out.println("Splash on create call");
        super.onCreate(savedInstanceState);

		// The installer package lookup is best effort; any failure leaves the field null.
		try {
			installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// AppHelper.screenWidthUnused is set to 1 as a marker before AppHelper.initialize. If it
		// reads 0 afterwards, startup is handed to AppHelper.startSplashIfNotInitialized and this
		// instance finishes before inflating any layout.
		AppHelper.screenWidthUnused = 1;
		initialized = false;
		AppHelper.initialize();
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(SplashActivity.this);
			// finish() runs here before prefs is assigned, which is why the finish override checks
			// prefs for null.
			finish();
			return;
		}

		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		// This preferences file holds all state the splash flow shares across launches.
		// proceedAfterLanguageSetup and checkConsentThenOpen reopen the same file by name.
		prefs = getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		editor = prefs.edit();

		appContext = getApplicationContext();
		// Example: with nothing stored the value is Integer.MIN_VALUE, below any versionCode such
		// as 12. The word-of-day flag is then set and ExtractTask treats the launch as an upgrade.
		oldVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		newVersion = getAppVersionCode(SplashActivity.this);
		if (oldVersion < newVersion) {
			editor.putBoolean("wod_call_for_first_time", true).apply();
		}

		// setupExtractionPaths starts ExtractTask, so prefs, editor, appContext and both version
		// fields must be set before this call.
		setupExtractionPaths();
		// Clears the cached strings of ActionBarHomeActivity so they are loaded again after this
		// launch.
		ActionBarHomeActivity.languageStrings = null;
		startTime = System.currentTimeMillis();

		try {
			// Registration work is queued only when online and no token flag is stored. Job id
			// 1001 is the id JobIntentService uses to group this work.
			if (AppHelper.isNetworkAvailable(SplashActivity.this)
					&& !prefs.getBoolean("fcm_token_generated_new", false)) {
				if (shouldRegisterFcm()) {
					Intent intent = new Intent();
					JobIntentService.enqueueWork(appContext, FcmRegistrationIntentService.class,
							1001, intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The width is measured once and kept in dp; openHomeScreen picks the layout from it.
		if (prefs.getInt("screenWidth", 0) == 0) {
			storeScreenWidth();
		}

		// Both flags default to true, so a fresh install schedules the word-of-day notification
		// unless the user turned it off.
		if (prefs.getBoolean("sp_show_wod_notification", true)) {
			if (prefs.getBoolean("wod_call_for_first_time", true)) {
				new WodScheduler(this).schedule();
				System.out.println("job schedular call for notification.");

			}
		}
	}

	/**
	 * Reschedules the video reward job for the language stored under
	 * vedio_watch_target_language_id. The audio date for that language must be stored as a decimal
	 * millisecond count, because Long.parseLong throws on anything else.
	 */
	private void scheduleLanguageJob(){
		long dateLastLaunch = Long.parseLong(UserDatabase.getInstance(appContext).getAudioDate(
				LanguageDatabase.getInstance(appContext).getLanguageNameById(prefs.getInt("vedio_watch_target_language_id", 0))));
		System.out.println("dateLastLaunch= " + dateLastLaunch);

		// wait two minutes once two days have passed since the last launch
		if (System.currentTimeMillis() >= dateLastLaunch + 172800000L) {

			System.out.println("job service 2 min");

			new VideoRewardJobScheduler(120000L, appContext);

		} else {
			// A video language stored as plain english is remapped to the AMERICAN ENGLISH key
			// type before scheduling.
			String SecondsLeft = LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("vedio_watch_target_language_id", 0));
			if (SecondsLeft != null && SecondsLeft.equalsIgnoreCase("english")) {
				editor.putInt("vedio_watch_target_language_id", LanguageDatabase.getInstance(appContext).getKeyTypeIdByName("AMERICAN ENGLISH")).apply();
				System.out.println("chnage english to american english2" + LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("vedio_watch_target_language_id", 0)));

			}


            // Unless the target is English, the video language is added to PurchaseManager. Each
            // use loads purchases first and closes the manager afterwards.
            if (!(prefs.getString("target_language_name", "").equalsIgnoreCase("english"))) {
                PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
                purchaseManager.loadPurchases(SplashActivity.this);


                purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("vedio_watch_target_language_id", 0)));

                purchaseManager.close(SplashActivity.this);

            }

			long d1 = System.currentTimeMillis();
			long elapsed = d1 - dateLastLaunch;
			// Example: last launch at T and now at T plus one day gives elapsed 86400000 and left
			// 86400000, so the job is set one day out. At T plus two days or later, the branch
			// above sets it two minutes out instead.
			long left = 172800000L - elapsed;
			System.out.println("job serviced1 - " + d1 + "d2 - " + dateLastLaunch + " = " + elapsed + "left time" + left);

			new VideoRewardJobScheduler(left, appContext);
		}


		// Marks that the job has been scheduled after a target language change.
		editor.putBoolean("job_schedule_change_target_lang", true).apply();
	}

    /**
     * Applies the entry whose name matches targetL (case ignored) as the target language. It
     * writes the target preferences, switches LanguageDatabase, unlocks the language in
     * PurchaseManager, reschedules the video job and records its audio as not installed.
     * Afterwards it moves on only when online; offline it shows a dialog that flags exit and
     * finishes.
     */
    private void applyTargetLanguage(ArrayList<Language> languagePackages, String targetL) {
        for (int i = 0; i < languagePackages.size(); i++) {
            System.out.println(" change base lang : " + languagePackages.get(i).getName() + " " + targetL);

            if (languagePackages.get(i).getName().equalsIgnoreCase(targetL)) {

                // default_language_id is written only when no video language is stored.
                if (prefs.getInt("vedio_watch_target_language_id", 0) == 0) {

                    AppHelper.selectedLanguageName = targetL;
                    editor.putInt("default_language_id", languagePackages.get(i).getId());
                }

                editor.putString("target_language_name", languagePackages.get(i).getName());
                editor.putInt("target_language_id", languagePackages.get(i).getId());
                editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                editor.apply();

                System.out.println("change base lang : " + prefs.getString("target_language_name", "") + " " + prefs.getInt("target_language_id", 0) + " " + i);
                // apply() updates the in-memory preferences at once, so the id read back here is
                // the one just written.
                LanguageDatabase.getInstance(SplashActivity.this).changeTargetLanguage(prefs.getInt("target_language_id", 0), SplashActivity.this);

                PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
                purchaseManager.loadPurchases(SplashActivity.this);


                purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("target_language_id", 0)));

                purchaseManager.close(SplashActivity.this);

                // When a video language is stored, its reward job is rescheduled for the new
                // target.
                if (prefs.getInt("vedio_watch_target_language_id", 0) != 0) {
                    scheduleTargetLanguageJob();
                }

                languageNames.add(languagePackages.get(i).getName());
                // Lowercased but, unlike in applyBaseLanguage, not stripped of spaces.
                String lang = languagePackages.get(i).getName().toLowerCase();
                UserDatabase.getInstance(appContext).insertAudioNotInstalled(lang);
            }

        }

        if (AppHelper.isNetworkAvailable(SplashActivity.this)) {
            proceedAfterLanguageSetup();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SplashActivity.this);
            builder.setMessage("Requires internet connectivity. Please try again later.");
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            editor = prefs.edit();
                            // Setting this flag routes the flow through showEnglishChoiceDialog
                            // the next time it is read.
                            editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                            editor.putBoolean("isExit", true);
                            editor.commit();
                            finish();
                        }
                    });
            builder.show();
        }
	}

	/**
	 * Uses the same timing rule as scheduleLanguageJob. The differences: a plain english video
	 * language is remapped to the current target_language_id, and no purchase is recorded.
	 */
	private void scheduleTargetLanguageJob(){
		long dateLastLaunch = Long.parseLong(UserDatabase.getInstance(appContext).getAudioDate(
				LanguageDatabase.getInstance(appContext).getLanguageNameById(prefs.getInt("vedio_watch_target_language_id", 0))));
		System.out.println("dateLastLaunch= " + dateLastLaunch);

		if (System.currentTimeMillis() >= dateLastLaunch + 172800000L) {

			System.out.println("job service 2 min");

			new VideoRewardJobScheduler(120000L, appContext);

		} else {
			String SecondsLeft = LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("vedio_watch_target_language_id", 0));
			if (SecondsLeft != null && SecondsLeft.equalsIgnoreCase("english")) {
                editor.putInt("vedio_watch_target_language_id", prefs.getInt("target_language_id",0)).apply();
				System.out.println("chnage english to choose lang" + LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("vedio_watch_target_language_id", 0)));

			}
			long d1 = System.currentTimeMillis();
			long elapsed = d1 - dateLastLaunch;
			long left = 172800000L - elapsed;
			System.out.println("job serviced1 - " + d1 + "d2 - " + dateLastLaunch + " = " + elapsed + "left time" + left);

			new VideoRewardJobScheduler(left, appContext);

		}
		editor.putBoolean("job_schedule_change_target_lang", true).apply();
	}

	/**
	 * Decides where files go. When no main database path is stored, the paths are built for this
	 * launch and saved; otherwise the stored ones are kept. When at least one path is stored, it
	 * starts ExtractTask, which drives the rest of startup.
	 */
	private void setupExtractionPaths() {

		// An empty stored main path marks the first run.
		if (prefs.getString("mainDBextractionPath", "").equalsIgnoreCase("")) {
			firstRunPaths = true;
			if (isSdCardMounted()) {
				System.out.println("SD Card monuted....");

				// Language files go to app-specific external storage and the main database to
				// internal storage. Both paths end in a slash so file names can be appended.
				extractionPath = SplashActivity.this.getExternalFilesDir(null)
						.toString()
						+ "/";

				mainDbPath = SplashActivity.this.getFilesDir().toString() + "/";

				System.out.println("Extraction Path- " + extractionPath);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SplashActivity.this);
				builder.setMessage(R.string.msg_installation);
				builder.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								dialog.dismiss();
								extractionPath = SplashActivity.this.getFilesDir()
										.toString()
										+ "/";
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.show();
			}

			editor = prefs.edit();
			editor.putString("extractionPath", extractionPath);
			editor.putString("mainDBextractionPath", mainDbPath);
			editor.commit();
		} else {
			firstRunPaths = false;
			System.out.println("path found: " + prefs.getString("extractionPath", ""));
			System.out.println("MainDB Path found: " + prefs.getString("mainDBextractionPath", ""));

		}
		// With neither path stored there is no place to extract to, so the activity finishes.
		if (prefs.getString("extractionPath", "").equalsIgnoreCase("")
				&& prefs.getString("mainDBextractionPath", "")
				.equalsIgnoreCase("")) {
			finish();
		} else {
			// Keeps the stored isExtracting flag in line with AppHelper.isExtracting before
			// extraction starts.
			if (!AppHelper.isExtracting(SplashActivity.this)) {
				editor = prefs.edit();
				editor.putBoolean("isExtracting", false);
				editor.apply();
			}

			System.out.println("MainDB Path is: " + prefs.getString("mainDBextractionPath", ""));
			// The task's onPostExecute continues startup, so nothing after this call may rely on
			// extraction being done.
			extractTask = new ExtractTask();
			extractTask.execute();
		}
	}

    /**
     * Applies the entry whose name matches defaultLang as the base language. It writes the base
     * preferences, switches and reloads the default language, registers it in LanguageDb and
     * records its audio as not installed. Online, it then fetches base-language messages if a
     * change is flagged, or else moves on; offline it shows the exit dialog.
     */
    private void applyBaseLanguage(ArrayList<Language> languages, String defaultLang) {
        for (int i = 0; i < languages.size(); i++) {

            if (languages.get(i).getName().equalsIgnoreCase(defaultLang)) {

                {
                    AppHelper.selectedLanguageName = defaultLang;
                    editor.putString("base_language_name", languages.get(i).getName());
                    editor.putString("base_language_name", languages.get(i).getName());
                    editor.putInt("base_language_id", languages.get(i).getId());
                    editor.putString("base_language_translation_name", languages.get(i).getTranslationName());


                    editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                    editor.apply();

                    System.out.println("change base lang : " + prefs.getString("base_language_translation_name", "") + " "
                            + prefs.getInt("base_language_id", 0) + " " + prefs.getString("base_language_name", ""));
                    // Reads back the id just applied; apply() has already updated the in-memory
                    // values.
                    LanguageDatabase.getInstance(SplashActivity.this).changeDefaultLanguage(prefs.getInt("base_language_id", 0), SplashActivity.this);
                    LanguageDatabase.getInstance(SplashActivity.this).loadDefaultLanguage(this, "");

                    LanguageDb db_user = new LanguageDb(SplashActivity.this);
                    db_user.initialize(SplashActivity.this);
                    db_user.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("base_language_id", 0)));
                    db_user.close(SplashActivity.this);

                    languageNames.add(languages.get(i).getName());
                    // Spaces are removed here, so American English becomes americanenglish.
                    String lang = languages.get(i).getName().toLowerCase().replace(" ", "");
                    UserDatabase.getInstance(appContext).insertAudioNotInstalled(lang);
                }

            }
        }

        if (AppHelper.isNetworkAvailable(SplashActivity.this)) {
            // A flagged base change first runs changeDefaultLanguage, whose completion moves the
            // flow on.
            if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
                changeDefaultLanguage();
            } else {
                proceedAfterLanguageSetup();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SplashActivity.this);
            builder.setMessage("Requires internet connectivity. Please try again later.");
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            editor = prefs.edit();
                            editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
                            editor.putBoolean("isExit", true);
                            editor.commit();
                            finish();
                        }
                    });
            builder.show();
        }


    }

	/**
	 * Runs the routing again each time the activity comes to the front. A stored isExit flag
	 * closes it at once. After extraction, it reloads languages chosen elsewhere when
	 * to_check_language_selected is set. It then opens home, shows the English choice, or waits
	 * for a pending language change.
	 */
	@Override
	protected void onResume() {

		if (trackingEnabled){
			if (prefs.getBoolean("isExit", false)) {
				System.out.println("Splash- App exit call (resume) ");
				finish();

			} else {
				// The reloads here and the routing below wait for initialized, which stays false
				// until ExtractTask finishes.
				if (initialized && prefs.getBoolean("to_check_language_selected", false)) {
					ArrayList<String> langNames = LanguageDatabase
							.getInstance(SplashActivity.this)
							.getUpperLanguageNames();
					if (prefs.getBoolean("calling_for_target_language", false)) {
						LanguageDatabase.getInstance(appContext).loadTargetLanguage
                                (SplashActivity.this, null);
						String langName = LanguageDatabase.getInstance(getApplicationContext())
								.getLanguageNameById(AppHelper.targetLanguageId);
						UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);

						PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
						purchaseManager.loadPurchases(SplashActivity.this);
						purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("target_language_id", 0)));
						purchaseManager.close(SplashActivity.this);

						// Counts how many of the upper-case language names PurchaseManager reports
						// as unlocked. With 3 of 10 unlocked, 3 is stored.
						int count = 0;

						for (int i = 0; i < langNames.size(); i++) {

							if (purchaseManager.isLanguageUnlocked(langNames.get(i))) {

								count++;
							}
						}
						editor.putInt("target_lang_purchased_count", count);
						editor.commit();

					}

					if (prefs.getBoolean("calling for base language", false)) {
						LanguageDatabase.getInstance(appContext).loadDefaultLanguage(SplashActivity.this, null);
						String langName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(AppHelper.baseLanguageId);
						UserDatabase.getInstance(appContext).insertAudioIfMissing(langName,appContext);
					}

					if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {
						System.out.println("Native Lang change Async works");
						changeDefaultLanguage();
					}
				}

				// Either in-app flag refreshes the audio package rows from the language database.
				if (prefs.getBoolean("to_check_inapp_for_global_package", false) || prefs.getBoolean("inapp_for_full_target_package", false)) {
					loadInAppPackages();
				}
				// From now on, proceedAfterLanguageSetup takes its post-resume branch.
				resumed = true;
				if (initialized) {
					System.out.println("Splash onResume called");
					// While a base change is flagged, home opens only once its messages have been
					// replaced. Otherwise a flagged English choice comes before consent and home.
					if (prefs.getBoolean("changeDefaultLanguageCalled",false)) {
						if (pendingLanguageChange) {
							checkConsentThenOpen();
						}
					}
					else if(prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED",false)){
						showEnglishChoiceDialog();
					}else {
						checkConsentThenOpen();
					}
				}

			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog window from outliving the activity. onResume shows the
		// English choice again while its flag is still set.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onStart() {
		if (trackingEnabled){
			// Tracker setup and the page event are best effort; failures are only printed.
			try {
				FirebaseEventTracker.getInstance(SplashActivity.this).initialize(SplashActivity.this);
				FirebaseEventTracker.getInstance(SplashActivity.this).logEvent("Splash page");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		// Hides the progress bar once the splash is no longer visible.
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
		if (trackingEnabled){
			try {
				FirebaseEventTracker.getInstance(SplashActivity.this).logScreen("Splash page");
				FirebaseEventTracker.getInstance(SplashActivity.this).startSession(SplashActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Keeps the newest intent so openHomeScreen forwards its extras; otherwise getIntent would
		// return the first one.
		setIntent(intent);
		ActionBarHomeActivity.languageStrings = null;
	}

	/**
	 * Points default_language_id at the AMERICAN ENGLISH key type and unlocks that language in
	 * PurchaseManager.
	 */
	private void setAmericanEnglishDefault() {
		editor.putInt("default_language_id",
				LanguageDatabase.getInstance(appContext)
						.getKeyTypeIdByName("AMERICAN ENGLISH")).apply();
		System.out.println("chnage english to american english1" + LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("default_language_id", 0)));

		PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
		purchaseManager.loadPurchases(SplashActivity.this);
		purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("default_language_id", 0)));
		purchaseManager.close(SplashActivity.this);
	}

	/**
	 * ExtractTask calls these three after createCrossPromotionTables, in the order target, base,
	 * audio.
	 */
	public void refreshTargetCache() {
		UserDatabase.getInstance(SplashActivity.this).recreateCrossPromotionTable();
	}

	public void refreshBaseCache() {
		UserDatabase.getInstance(SplashActivity.this).createCrossAppTables();
	}

	public void refreshAudioCache() {
		UserDatabase.getInstance(SplashActivity.this).createUserCategoryTable();
	}

	/**
	 * Gathers the language names whose audio packages should be refreshed and starts one
	 * LanguagePackDownloadTask per name while online. The list holds the base language unless it
	 * is plain english, then the target, then each purchased active language other than English
	 * and the base id.
	 */
	private void downloadAudioPackages() {
		langNames = new ArrayList<>();
		String base_lang_name = prefs.getString("base_language_name", "");
		System.out.println("change base lang use :" + base_lang_name);
		if (base_lang_name == null
				|| base_lang_name.equalsIgnoreCase("")) {
			// The British English default applies only when the key is absent; a stored empty
			// string is returned as is.
			base_lang_name = prefs.getString("base_language_name", "British English");
		}
		if (!base_lang_name.equalsIgnoreCase("english")) {
			langNames.add(base_lang_name);
		}
		langNames.add(prefs.getString("target_language_name", ""));
		LanguageDatabase db = LanguageDatabase.getInstance(appContext);
		ArrayList<Language> language_packages = db.getActiveLanguages(appContext, "pkg_iLP_ldprodlangpkg",
				AppHelper.baseLanguageName);
		System.out.println("list size = " + language_packages.size());
		LanguageDb audioPack = new LanguageDb(appContext);
		audioPack.initialize(appContext);

		for (int j = 0; j < language_packages.size(); j++) {
			// Plain English itself is not downloaded. If it was bought and the target is not
			// English, AMERICAN ENGLISH is unlocked in LanguageDb in its place, and the English
			// entry is removed from the list.
			if (language_packages.get(j).getName().equalsIgnoreCase("english")) {
				if (audioPack.isPurchased(LanguageDatabase.getInstance(appContext).getKeyTypeName(language_packages.get(j).getId()))
						&& !(prefs.getString("target_language_name","").equalsIgnoreCase("english"))) {
					LanguageDb audioPack1 = new LanguageDb(SplashActivity.this);
					audioPack1.initialize(SplashActivity.this);
					audioPack1.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(LanguageDatabase.getInstance(appContext).getKeyTypeIdByName("AMERICAN ENGLISH")));
					audioPack1.close(SplashActivity.this);
				}
				language_packages.remove(j);
			} else if (audioPack.isPurchased(LanguageDatabase.getInstance(appContext).getKeyTypeName(language_packages.get(j).getId()))
					&& language_packages.get(j).getId() != prefs.getInt("base_language_id", 0)) {
				langNames.add(LanguageDatabase.getInstance(appContext).getKeyTypeName(language_packages.get(j).getId()));
			}
		}

		// The name list is logged to the user database once, guarded by ADD_UPDATED_AUDIO_LIST_DB.
		if (!prefs.getBoolean("ADD_UPDATED_AUDIO_LIST_DB", false)) {

			System.out.println("langNameList:" + langNames.size());
			UserDatabase.getInstance(appContext).logAudioNames(langNames);
			editor.putBoolean("ADD_UPDATED_AUDIO_LIST_DB", true).apply();

		}

		languageNames = new ArrayList<>();
		if (langNames != null && langNames.size() > 0) {
			for (int j = 0; j < langNames.size(); j++) {
				// The network is checked for each name, so a dropped connection skips the
				// remaining downloads.
				if (AppHelper.isNetworkAvailable(SplashActivity.this)) {
					new LanguagePackDownloadTask(SplashActivity.this, langNames.get(j), false).execute();
				}

			}
		}
		// Clears STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD when languageNames is still empty after the
		// tasks are started.
		if (languageNames.size() == 0) {
			editor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD",false).apply();
		}

	}

	/**
	 * Opens the home screen once the flags say startup is settled. In the branch taken before
	 * onResume, it also needs homeChecked, languageChecked and translationDone. After resume it
	 * needs translationDone. If a base change is flagged, it then waits for pendingLanguageChange,
	 * and shows the exit dialog when offline.
	 */
	private void proceedAfterLanguageSetup() {

		System.out.println("CallHomeActivity:- called");
		prefs = getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

		if (!resumed && !languageChecked) {

			if (homeChecked && languageChecked && translationDone) {

				if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {

					if (pendingLanguageChange) {
						// Cleared before opening, so a second call while the change is still
						// flagged does nothing.
						pendingLanguageChange = false;
						checkConsentThenOpen();
					} else {
						System.out.println("CallHomeActivityPart:- not called 2");
					}

				} else {
					pendingLanguageChange = false;
					checkConsentThenOpen();

				}

			}

		} else if (translationDone) {

			if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {

				if (pendingLanguageChange) {
					pendingLanguageChange = false;
					checkConsentThenOpen();

				} else {

					System.out.println("CallHomeActivityPart:- not called 1");

					if (!AppHelper.isNetworkAvailable(SplashActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SplashActivity.this);
						builder.setMessage("Requires internet connectivity. Please try again later.");
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								editor = prefs.edit();
								editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();
								editor.putBoolean("isExit", true);
								editor.commit();
								finish();
							}
						});
						builder.show();

					}

				}
			} else {
				pendingLanguageChange = false;
				checkConsentThenOpen();

			}
		}

	}

	/**
	 * Shows the ad consent dialog once for users in the EEA or of unknown location, then opens
	 * home. Everyone else goes straight to openHomeScreen.
	 */
	private void checkConsentThenOpen() {

		System.out.println("CallHomeActivityPart:- called");
		prefs = getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

			// ask for ad consent once for users in the EEA or with unknown location
			if(ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown() && !prefs.getBoolean("IS_CONSENT_ASKED", false)) {
				final Dialog d = new Dialog(SplashActivity.this, android.R.style.Theme_Light_NoTitleBar);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.dialog_eea_consent);
				// Not cancelable, so the user must press one of the buttons before home opens.
				d.setCancelable(false);
				Button btn_yes = (Button) d.findViewById(R.id.btn_consent_yes);
				Button btn_no = (Button) d.findViewById(R.id.btn_consent_no);
				TextView tv_privacy_text = (TextView) d.findViewById(R.id.tv_privacy_text);

				btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepting stores personalized ads and marks consent as asked, so the
						// dialog is not shown again.
						editor.putBoolean("is_ad_non_personalized", false).putBoolean("IS_CONSENT_ASKED", true).apply();
						AppHelper.showStyledToastWithDuration(SplashActivity.this, getString(R.string.consent_goto_setting_text), 1);
						d.dismiss();
						openHomeScreen();
					}
				});

				btn_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining stores non-personalized ads; both choices set
						// IS_CONSENT_ASKED.
						editor.putBoolean("is_ad_non_personalized", true).putBoolean("IS_CONSENT_ASKED", true).apply();
						AppHelper.showStyledToastWithDuration(SplashActivity.this, getString(R.string.consent_goto_setting_text), 1);
						d.dismiss();
						openHomeScreen();
					}
				});

				tv_privacy_text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The privacy page opens in a Custom Tab only when online. Otherwise a
						// toast appears and the dialog stays open.
						if (AppHelper.isNetworkAvailable(getApplicationContext())) {


							CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
							builder.setToolbarColor(ContextCompat.getColor(SplashActivity.this,
									R.color.bg_action_bar))
									.setSecondaryToolbarColor(ContextCompat.getColor(SplashActivity.this,
											R.color.title_color)).setShowTitle(true);

							builder.build().launchUrl(SplashActivity.this,
									Uri.parse("http://www.appmaker.example/privacy.php"));


						} else {
							Toast.makeText(getApplicationContext(),
									"Something is not right. Please try again later.",
									Toast.LENGTH_SHORT).show();
						}

					}
				});


				d.show();
			} else {
				openHomeScreen();
			}

	}

	private void openHomeScreen() {
		Intent i;
		// Layouts split at 600 dp: a stored width of 600 opens SingleTabActivity, and 411 opens
		// HomePhoneActivity.
		if (prefs.getInt("screenWidth", 0) >= 600) {
			i = new Intent(appContext, SingleTabActivity.class);
		} else {
			i = new Intent(appContext, HomePhoneActivity.class);
		}

		// Word-of-day and push notification extras are copied so the home screen can open the item
		// they name. Missing ids default to 0.
		if (getIntent().getBooleanExtra("fromWod", false)) {
			i.putExtra("fromWod", true);
			i.putExtra("wordName", getIntent().getStringExtra("wordName"));
			i.putExtra("wordId", getIntent().getIntExtra("wordId", 0));
		}

		if (getIntent().getBooleanExtra("fromGcm", false)) {
			i.putExtra("fromGcm", true);
			i.putExtra("gcm_entity_id", getIntent().getIntExtra("gcm_entity_id", 0));
		}

		startActivity(i);
	}

	/**
	 * Unzips the named asset into the main database folder. Any existing entry named by the part
	 * before the first dot is deleted first, so pkg_iLP_ldprodlangpkg.zip clears
	 * pkg_iLP_ldprodlangpkg. Returns false when an IOException is thrown.
	 */
	private boolean extractAsset(String fileName) {
		AssetManager assetManager = getAssets();
		try {
			InputStream in;
			in = assetManager.open((fileName));

			File file = new File(prefs.getString("mainDBextractionPath", "")
					+ fileName.split("\\.")[0]);

			if (file.exists()) {
				file.delete();
			}

			new ZipExtractor(in, prefs.getString("mainDBextractionPath", ""),
					fileName).extract();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("exception at db extraction : " + e);
			return false;
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only card is treated as not mounted.
	 */
	private boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * Replaces the main language database with the copy shipped in assets, then parses its
	 * metadata.xml and stores the package data under pkgId. If extraction fails, the files are
	 * removed, an error toast is shown and the activity finishes. Other exceptions are only
	 * printed.
	 */
	private void extractDatabase(Context context, File dbFile) {
		System.out.println("Extract DB called");
		File tempVoiceFile = new File(prefs.getString("extractionPath", ""),"voice");

		// On API 27 and up, the database file inside the package folder is opened through
		// ExtractedDbHelper and closed at once, before any file is touched.
		if (Build.VERSION.SDK_INT >= 27){
			new ExtractedDbHelper(getApplication(),prefs.getString("mainDBextractionPath", "")+prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")+"/"+prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")+".db").getReadableDatabase().close();
		}
		if(dbFile.exists()){
	        // deleteFile returns false only when it throws, so the else branch below runs only
	        // when one of the deletions threw.
	        if(deleteFile(dbFile) && deleteFile(tempVoiceFile)){
	        	try {
	        		if (extractAsset(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".zip")) {

					// The manifest path is the main path plus dbName/metadata.xml, inside the
					// folder the zip created.
					AppHelper.parseManifestAndSave(prefs.getString("mainDBextractionPath", "")
                            + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")
							+ File.separator + "metadata.xml", context,
							prefs.getString("pkgId", "com.appmaker.languageapp.haitiancreole"), false);

					// Audio package rows are also refreshed here when the global package flag is
					// set.
					if (prefs.getBoolean("to_check_inapp_for_global_package", false)) {
						loadInAppPackages();
					}
	                }else {
	                	deleteFile(dbFile);
						deleteFile(tempVoiceFile);
	                	showErrorToast();
	                	finish();
	                }

				} catch (Exception e) {
					System.out.println("exception at db extraction : "+ e);
				}
	        } else {
	        	showErrorToast();
	        	finish();
	        }
		} else {

			try {
				if (extractAsset(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".zip")) {
				AppHelper.parseManifestAndSave(prefs.getString("mainDBextractionPath", "")
                        + prefs.getString("dbName", "pkg_iLP_ldprodlangpkg")
						+ File.separator + "metadata.xml", context,
						prefs.getString("pkgId", "com.appmaker.languageapp.haitiancreole"), false);
					if (prefs.getBoolean("to_check_inapp_for_global_package", false)) {
						loadInAppPackages();
					}

				}  else {
					deleteFile(dbFile);
					deleteFile(tempVoiceFile);
					showErrorToast();
                	finish();
                	}

				} catch (Exception e) {
					System.out.println("exception at db extraction : "+ e);

				}
		}


	}

	/** Extraction runs off the UI thread, so the error toast is posted to it. */
	private void showErrorToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_error), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Copies the languages available in the package into the user database's audio package rows.
	 */
	public void loadInAppPackages() {
		LanguageDatabase db = LanguageDatabase.getInstance(appContext);
	    ArrayList<Language> items = db.getAvailableLanguages(appContext,"pkg_iLP_ldprodlangpkg");
		UserDatabase userDb = UserDatabase.getInstance(appContext);

		userDb.insertAudioPackages(items);

	}

	/**
	 * Returns true even when delete() itself returns false, and false only when an exception is
	 * thrown.
	 */
	private boolean deleteFile(File fileToDelete){
		try{
		if (fileToDelete.exists())
			fileToDelete.delete();
		return true;
		}catch(Exception e){
			System.out.println("exception at db extraction : "+ e);
			return false;
		}
	}

	/**
	 * Copies the asset into the main database folder when it is absent. When it is present and the
	 * app was upgraded, it asks UserDatabase to upgrade it instead. Returns false on IOException.
	 */
	private boolean copyAssetIfMissing(String fileName) {
		try {
			File assetFile = new File(prefs.getString("mainDBextractionPath", "") + fileName);
			if (!assetFile.exists()) {
				copyStream(getResources().getAssets().open(fileName),
						new FileOutputStream(prefs.getString("mainDBextractionPath", "") + fileName));
			} else {

				if (oldVersion < newVersion) {

					if (assetFile.exists()) {

						UserDatabase.getInstance(this).upgradeDatabase();

					}

				}

			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * FileOutputStream truncates the target, so each upgrade overwrites the copy in the extraction
	 * folder.
	 */
	private boolean copyAssetToExtraction(String fileName) {
		try {
			copyStream(getResources().getAssets().open(fileName),
					new FileOutputStream(prefs.getString("extractionPath", "") + fileName));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, then closes both streams. An exception inside
	 * the loop is caught, and the method returns normally. Closing a stream again after it is
	 * closed has no effect.
	 */
	private void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int length;

		try {
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}

			output.close();
			input.close();
		} catch (Exception e) {
			output.close();
			input.close();
		} finally {
			output.close();
			input.close();
		}
	}

	/**
	 * Stores the display width in dp so layout choices do not depend on pixel density.
	 */
	private void storeScreenWidth() {

		WindowManager wm = getWindowManager();
		Point size = new Point();
		int width;
		// getSize needs API 13; older devices use the deprecated getWidth.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = wm.getDefaultDisplay().getWidth();

		}

		// Example: 1080 px at 420 dpi gives 1080 / 2.625 = 411.4, which rounds to 411.
		int dpi = Math.round(pixelsToDp(width, getApplicationContext()));
		editor = prefs.edit();
		editor.putInt("screenWidth", dpi);
		editor.commit();

	}

	/**
	 * 160 dpi is Android's baseline density, where one dp equals one pixel; for example, 720 px at
	 * 320 dpi is 360 dp.
	 */
	private float pixelsToDp(float px, Context context) {
		return px
				/ (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
	}

	private int getAppVersionCode(Context context) {
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup of the app's own package failing stops startup with a RuntimeException.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

    /**
     * Parses priceText and stores a price and currency symbol. Empty text, or a price of zero or
     * less, stores 1.0 and $. A positive value such as 4.99 stores the symbol of the default
     * locale's currency. Text that is not a number throws NumberFormatException, which is caught
     * before anything is written.
     */
    private void loadCurrencyPrice() {

		try {

			if (priceText != null && !priceText.isEmpty()) {
				hasPrice = true;
				currencyPrice = Float.parseFloat(priceText);
			} else {
				hasPrice = false;
			}
			if (hasPrice) {
				if (currencyPrice <= 0) {
					currencyPrice = 1.0f;
					currencySymbol = "$";
				} else {
					currency = Currency.getInstance(Locale.getDefault());
					currencySymbol = currency.getSymbol();
				}

				editor = prefs.edit();
				editor.putFloat("currencyPrice", currencyPrice);
				editor.putString("currencySymbol", currencySymbol);
				editor.commit();
			} else {

				currencyPrice = 1.0f;
				currencySymbol = "$";
				editor = prefs.edit();
				editor.putFloat("currencyPrice", currencyPrice);
				editor.putString("currencySymbol", currencySymbol);
				editor.commit();

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches base-language messages in the background and writes them to the user database. On
	 * success it sets pendingLanguageChange and clears changeDefaultLanguageCalled, so the fetch
	 * is not repeated. With no messages it shows a toast and leaves the flag set, so the next
	 * onResume or startup tries again.
	 */
	public void changeDefaultLanguage() {

		AsyncTask<Void, Void, Void> changeLanguageCodeAsync = new AsyncTask<Void, Void, Void>() {


			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (pendingLanguageChange) {
					if (prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false)) {
						showEnglishChoiceDialog();
					} else {
						proceedAfterLanguageSetup();
					}
				}
			}

			@Override
			protected void onCancelled() {
				// A cancelled fetch still continues the flow, but only on a launch that is not an
				// upgrade and has no English choice pending.
				super.onCancelled();
				if (oldVersion >= newVersion && !prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED",false))
					proceedAfterLanguageSetup();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					ArrayList<String> langNames = new ArrayList<>();
					LanguageDatabase db = LanguageDatabase.getInstance(appContext);
					String defaultLang = db.getKeyTypeName(AppHelper.baseLanguageId).toLowerCase();
					System.out.println("base lang name: " + defaultLang);
					// The messages key is the lowercased name without spaces, so american english
					// becomes americanenglish.
					String defaultLang2 = defaultLang.replace(" ", "");
					ArrayList image_arrayList = db.getMessagesList(defaultLang2);

					if (image_arrayList.size() > 0) {

						System.out.println("size of image_arrayList "
								+ image_arrayList.size());
						UserDatabase.getInstance(appContext).replaceStringValues(image_arrayList);

						pendingLanguageChange = true;
						editor = prefs.edit();
						editor.putBoolean("changeDefaultLanguageCalled", false);
						editor.commit();

					} else {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(
										SplashActivity.this,
										"Unable to download Language messages, please try again!",
										Toast.LENGTH_LONG).show();
							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends the splash.
					finish();
				}

				return null;
			}

		};

		changeLanguageCodeAsync.execute();

	}

	@Override
	public void finish() {
		// Clears isExit before finishing so the next launch is not closed by onResume. prefs can
		// still be null when onCreate returns early.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			System.out.println("Splash- App exit call");
			editor.putBoolean("isExit", false);
			editor.commit();
		}
		super.finish();
	}

    /**
     * Offers American or British English when the base or target language is plain english. If
     * neither is, no dialog appears: a plain english default id is remapped, the base language is
     * registered in LanguageDb, the flag is cleared and startup continues.
     */
    public void showEnglishChoiceDialog(){
        if (!prefs.getString("base_language_name", "").equalsIgnoreCase("english") && !prefs.getString("target_language_name", "").equalsIgnoreCase("english")) {
            String defaultLangName = LanguageDatabase.getInstance(appContext).getKeyTypeName(prefs.getInt("default_language_id", 0));
            if (defaultLangName != null && defaultLangName.equalsIgnoreCase("english")) {
                setAmericanEnglishDefault();
            }
            LanguageDb db_user = new LanguageDb(SplashActivity.this);
            db_user.initialize(SplashActivity.this);
            db_user.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("base_language_id", 0)));
            db_user.close(SplashActivity.this);
            editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
            proceedAfterLanguageSetup();
        } else {

            // The labels keep their layout texts when no localized values are stored.
            values = UserDatabase.getInstance(getApplicationContext()).getStringValues(null);
            dialog = new Dialog(SplashActivity.this);
            dialog.setContentView(R.layout.dialog_select_new_english_lang);
            TextView alert = (TextView) dialog.findViewById(R.id.alert);
            TextView msg = (TextView) dialog.findViewById(R.id.msg);

            TextView lang1 = (TextView) dialog.findViewById(R.id.tv_lang1);
            TextView lang2 = (TextView) dialog.findViewById(R.id.tv_lang2);
            final CheckBox checkbox1 = (CheckBox) dialog.findViewById(R.id.checkbox1);
            final CheckBox checkbox2 = (CheckBox) dialog.findViewById(R.id.checkbox2);
            Button continue_btn = (Button) dialog.findViewById(R.id.continue_btn);
            languagePackages = new ArrayList<Language>();
            LanguageDatabase db = LanguageDatabase.getInstance(appContext);
            languagePackages = db.getActiveLanguages(SplashActivity.this, "pkg_iLP_ldprodlangpkg", prefs.getString("base_language_name",""));

            if (values != null &&
                    values.size() > 0) {
                msg.setText(values.get("lblupdateMsgEnglishLang"));
                alert.setText(values.get("lblupdateTitleEnglishLang"));
                continue_btn.setText(values.get("lblContinueAlert"));

            }
            // Names come from the active package list; an entry missing from it leaves its label
            // unchanged.
            for (int i = 0; i < languagePackages.size(); i++) {

                if (languagePackages.get(i).getName().equalsIgnoreCase("American English")) {

                    lang1.setText(languagePackages.get(i).getDisplayName());

                } else if (languagePackages.get(i).getName().equalsIgnoreCase("British English")) {

                    lang2.setText(languagePackages.get(i).getDisplayName());
                }

            }


            checkbox1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Ticking one box clears the other, so at most one is ticked; leaving both
                    // unticked is allowed.
                    if (checkbox1.isChecked()) {
                        checkbox1.setChecked(true);
                        if (checkbox2.isChecked()) {
                            checkbox2.setChecked(false);
                        }

                    } else {
                        checkbox1.setChecked(false);
                    }

                }
            });


            checkbox2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (checkbox2.isChecked()) {
                        checkbox2.setChecked(true);
                        if (checkbox1.isChecked()) {
                            checkbox1.setChecked(false);
                        }

                    } else {
                        checkbox2.setChecked(false);
                    }

                }
            });

            // When the target is not English, the choice replaces the base language; when the
            // target is English, it replaces the target. With nothing ticked, American English is
            // applied as base in both cases.
            if (!(prefs.getString("target_language_name","").equalsIgnoreCase("english"))) {
                continue_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (checkbox1.isChecked()) {

                            applyBaseLanguage(languagePackages, "American English");

                        } else if (checkbox2.isChecked()) {

                            applyBaseLanguage(languagePackages, "British English");

                        } else {

                            applyBaseLanguage(languagePackages, "American English");


                        }

                        englishSelectionPending = false;

                        editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                        dialog.dismiss();
                    }

                });
            } else{
                continue_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (checkbox1.isChecked()) {

                            applyTargetLanguage(languagePackages, "American English");

                        } else if (checkbox2.isChecked()) {

                            applyTargetLanguage(languagePackages, "British English");

                        } else {

                            applyBaseLanguage(languagePackages, "American English");


                        }

                        editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", false).apply();
                        englishSelectionPending = false;
                        dialog.dismiss();
                    }

                });
            }

            // Not cancelable, so the continue button is the only way out.
            dialog.setCancelable(false);
            if (getApplicationContext() != null) {
                dialog.show();
            }
        }
    }

	/**
	 * Returns true here; onCreate still requires a network and no stored token flag before
	 * registering.
	 */
	private boolean shouldRegisterFcm() {
		return true;
	}

	/**
	 * Does the file and database work off the UI thread, then routes the UI in onPostExecute. The
	 * background part copies userDB.db and stores the currency. It then extracts the database for
	 * the first time, or re-extracts it on an upgrade after saving what must survive, or reloads
	 * languages flagged by other screens.
	 */
	private class ExtractTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				System.out.println("Async do in background called");

				copyAssetIfMissing("userDB.db");

				loadCurrencyPrice();
				// The database folder is the main path plus dbName; its absence means a fresh
				// install.
				File dbFile = new File(prefs.getString("mainDBextractionPath", ""), prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"));
				System.out.println("Current Version:- " + oldVersion);
				System.out.println("New Version :- " + newVersion);

				// Storing appVersion here does not change the oldVersion and newVersion fields, so
				// later checks in this launch still see the upgrade.
				if (oldVersion < newVersion) {
					copyAssetToExtraction("disclaimer.html");
					copyAssetToExtraction("faq.html");
					copyAssetToExtraction("policy.html");
					copyAssetToExtraction("terms.html");
					editor = prefs.edit();
					editor.putInt("appVersion", newVersion);
					editor.commit();
				}

				if (!dbFile.exists()) {

					try {
        				extractDatabase(getApplicationContext(), dbFile);
						// A fresh install starts with the shipped default (base) language.
						LanguageDatabase.getInstance(appContext).loadDefaultLanguage(SplashActivity.this, null);

						UserDatabase.getInstance(SplashActivity.this).createCrossPromotionTables();

						refreshTargetCache();
						refreshBaseCache();
						refreshAudioCache();

						// first_time_installed set to true and
						// STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD set to false mark a fresh install.
						editor.putBoolean("first_time_installed", true)
								.apply();

						editor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD",false).apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// existing db update

					if (oldVersion < newVersion) {

						versionUpdated = true;

						try {

							// The loaders get key_type as the category name when that table exists
							// in the old database, and null otherwise.
							String category_name = "key_type";

							boolean oldTableExists = LanguageDatabase
									.getInstance(SplashActivity.this)
									.tableExists("key_type");

							System.out.println("oldTableExists:- "
									+ oldTableExists);

							if (!oldTableExists) {

								category_name = null;

							}
							System.out.println("base lang name: " + prefs.getString("base_language_name", "")
									+ " id :  " + AppHelper.baseLanguageId);

							// Categories and the current base and target ids are read from the old
							// database before it is replaced; onPostExecute uses them to migrate.
							baseLanguageList = LanguageDatabase.getInstance(SplashActivity.this).getCategories(prefs.getString("base_language_name", ""));

							categories = LanguageDatabase.getInstance(SplashActivity.this).getSuperCategories(prefs.getString("base_language_name", ""));

							LanguageDatabase.getInstance(SplashActivity.this)
									.loadDefaultLanguage(SplashActivity.this,
											category_name);

							LanguageDatabase.getInstance(SplashActivity.this)
									.loadTargetLanguage(SplashActivity.this,
											category_name);

							editor = prefs.edit();
							editor.putInt(
									"sp_base_language_id_on_update",
									AppHelper.baseLanguageId);

							editor.putInt(
									"sp_target_language_id_on_update",
									AppHelper.targetLanguageId);

							editor.commit();

						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// Re-extraction replaces the language database; the user database
							// copied earlier stays in place.
							extractDatabase(getApplicationContext(), dbFile);

							UserDatabase.getInstance(SplashActivity.this).createCrossPromotionTables();

							refreshTargetCache();
							refreshBaseCache();
							englishSelectionPending = true;

							// This flag routes the flow through showEnglishChoiceDialog after the
							// upgrade.
							editor.putBoolean("NO_ENGLISH_LANGUAGE_SELECTED", true).apply();

							refreshAudioCache();
							editor.putBoolean("first_time_installed", false)
									.apply();

							editor.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD",true).apply();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						// Same version: only the languages that other screens flagged for reload
						// are loaded and registered.
						languagesLoaded = true;

						if (prefs.getBoolean("calling for base language", false)){
							LanguageDatabase.getInstance(appContext).loadDefaultLanguage(SplashActivity.this, null);
							String langName = LanguageDatabase.getInstance(getApplicationContext())
									.getLanguageNameById(AppHelper.baseLanguageId);
							UserDatabase.getInstance(appContext).insertAudioIfMissing(langName,appContext);
							AudioPackHelper audioPackHelper = new AudioPackHelper(SplashActivity.this);
							audioPackHelper.initialize(SplashActivity.this);
							audioPackHelper.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("base_language_id",0)));
							audioPackHelper.close(SplashActivity.this);
						}


						if (prefs.getBoolean("calling_for_target_language",false)) {
							LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);
							String langName = LanguageDatabase.getInstance(getApplicationContext())
									.getLanguageNameById(AppHelper.targetLanguageId);
							UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);
							PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
							purchaseManager.loadPurchases(SplashActivity.this);
							purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("target_language_id",0)));
							purchaseManager.close(SplashActivity.this);
						}
					}
				}

				languageNames = new ArrayList<>();
				editor = prefs.edit();
				// A version upgrade on an install whose paths already existed requests an audio
				// package refresh.
				if (!firstRunPaths && oldVersion < newVersion) {
					editor.putBoolean("toChangeAudioPackage", true);
					editor.apply();
				}

				if (prefs.getBoolean("toChangeAudioPackage", false)) {
					if (AppHelper.isNetworkAvailable(getApplicationContext())) {
						downloadAudioPackages();
					}
				} else if (prefs.getLong("sp_date_last_lauch_audio_version", 0) != 0) {
					// Example: last check on day 0 and startTime on day 31 gives 31 at least 30,
					// so packages are downloaded; on day 29 nothing happens.
					long dateLastLaunch = prefs.getLong("sp_date_last_lauch_audio_version", 0);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					System.out.println("Launch Date :- " + dateLastLaunch + " : "
							+ sdf1.format(dateLastLaunch));
					// refresh audio packages thirty days after the last check
					if (startTime >= dateLastLaunch
							+ (30 * DateUtils.DAY_IN_MILLIS)) {
						downloadAudioPackages();
						System.out.println("Dialog:- 7 day after call");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Tells onResume that extraction has finished.
			initialized = true;
			if (oldVersion < newVersion) {
				// Upgrade migration; defaults 1 and 2 apply when no id was saved. An id missing
				// from the new database is replaced: the base becomes 1, and the target becomes 2,
				// or 3 when the base is 2, so the two differ. Example: a saved base of 5 that is
				// missing, with target 2 present, gives base 1 and target 2.
				if (versionUpdated) {

					int tempLangId1 = prefs.getInt("sp_base_language_id_on_update", 1);
					int tempLangId2 = prefs.getInt("sp_target_language_id_on_update", 2);

					if (!LanguageDatabase.getInstance(SplashActivity.this).hasKeyType(tempLangId1)) {
						System.out.println("Default language (id:" + prefs.getInt("sp_base_language_id_on_update", 1) +
								") not exists after update & setting default to english");
						editor = prefs.edit();
						editor.putInt("sp_base_language_id_on_update", 1).apply();
						tempLangId1 = 1;
					}

					if (!LanguageDatabase.getInstance(SplashActivity.this).hasKeyType(tempLangId2)) {
						editor = prefs.edit();
						if (tempLangId1 == 2) {
							editor.putInt("sp_target_language_id_on_update", 3).apply();
							tempLangId2 = 3;
						} else {
							editor.putInt("sp_target_language_id_on_update", 2).apply();
							tempLangId2 = 2;
						}
					}

					int langId;
					boolean call = false;

					// If the base language is absent, the fallback id avoids the target: 2 when
					// the target is 1, else 1. The new base is then loaded and registered for
					// audio.
					if (!LanguageDatabase.getInstance(SplashActivity.this).languageExists(tempLangId1)) {
						if (tempLangId2 == 1) {
							langId = 2;
						} else {
							langId = 1;
						}
						call = true;
					} else {
						langId = tempLangId1;
					}


					LanguageDatabase.getInstance(SplashActivity.this).changeDefaultLanguage(langId, SplashActivity.this);
					if (call) {
						LanguageDatabase.getInstance(appContext).loadDefaultLanguage(SplashActivity.this, null);
						String langName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(langId);
						UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);
						UserDatabase.getInstance(appContext).insertAudioIfMissing(langName,appContext);
						AudioPackHelper audioPackHelper = new AudioPackHelper(SplashActivity.this);
						audioPackHelper.initialize(SplashActivity.this);
						audioPackHelper.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(langId));
						audioPackHelper.close(SplashActivity.this);
					}

					if ((prefs.getInt("vedio_watch_target_language_id", 0) != 0) && !(prefs.getString("target_language_name", "").equalsIgnoreCase("english"))) {
						scheduleLanguageJob();
					}


					// Categories that were active for the old base are deactivated in the new
					// database.
					if (baseLanguageList != null && baseLanguageList.size() > 0) {
						LanguageDatabase.getInstance(appContext).deactivateCategories(baseLanguageList);
					}

					// An empty user category table is filled with the new super-categories, but
					// only if the old database had some.
					if (UserDatabase.isUserCategoryEmpty("user_category")) {

						if (categories != null && categories.size() > 0) {

							ArrayList<LanguageItem> categories1 = LanguageDatabase
									.getInstance(appContext)
									.getSuperCategories(
											prefs.getString("base_language_name", ""));
							System.out.println("list of categories size : "
									+ categories1.size());

							UserDatabase.getInstance(appContext)
									.insertUserCategories(categories1);

						}

					} else {
						ArrayList<CategoryItem> superCategoryList = UserDatabase
								.getInstance(appContext)
								.getUserCategories();

						ArrayList<LanguageItem> categories1 = LanguageDatabase
								.getInstance(appContext)
								.getSuperCategories(
										prefs.getString("base_language_name", ""));

						// Rows are matched by position. Rows of the new list beyond the user
						// table's size are inserted as new rows.
						for (int i = 0; i < categories1.size(); i++) {

							// Example: user rows with ids 4 and 7, new ids 4, 9 and 11. Index 0
							// matches and is deactivated if its status is 0, while 9 and 11 are
							// inserted.
							if (i < superCategoryList.size()
									&& categories1.get(i).getId() == superCategoryList
									.get(i).getId()) {

								if (superCategoryList.get(i).getStatus() == 0) {

									LanguageDatabase
											.getInstance(appContext)
											.deactivateCategory(
													superCategoryList.get(i)
															.getId());

								}

							} else {

								UserDatabase
										.getInstance(appContext)
										.insertUserCategoryRow(
												categories1.get(i).getId(),
												categories1.get(i).getEnglishName(),
												categories1.get(i).getName(),
												categories1.get(i).getIsActive(), 1);
							}

						}

					}
					// Either the full package flag or a stored premium state keeps premium and the
					// remove-ads flag set after the upgrade.
					if (prefs.getBoolean("to_check_if_full_package_inapp", false) || prefs.getBoolean("isPremium", false)) {

						editor.putBoolean("isPremium", true);
						editor.putBoolean("to_check_remove_ads_inapp", true);
						editor.apply();
					}

					boolean targetCall = false;
					int tempLangId;

					// Same fallback for the target: 2 when the new base is 1, else 1.
					if (!LanguageDatabase.getInstance(SplashActivity.this).languageExists(tempLangId2)) {
						if (langId == 1) {
							tempLangId = 2;
						} else {
							tempLangId = 1;
						}
						targetCall = true;
					} else {
						tempLangId = tempLangId2;
					}

					LanguageDatabase.getInstance(SplashActivity.this).changeTargetLanguage(tempLangId, SplashActivity.this);
					if (targetCall) {
						LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);
						String langName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(tempLangId);
						UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);

						PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
						purchaseManager.loadPurchases(SplashActivity.this);
						purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(tempLangId));
						purchaseManager.close(SplashActivity.this);
					}


					// A global package unlocks every language in both PurchaseManager and
					// AudioPackHelper; a full target package unlocks them in PurchaseManager
					// alone.
					if (prefs.getBoolean("to_check_inapp_for_global_package", false)) {
						ArrayList<String> languageNames = LanguageDatabase.getInstance(SplashActivity.this).getUpperLanguageNames();

						PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
						purchaseManager.loadPurchases(SplashActivity.this);
						for (int i = 0; i < languageNames.size(); i++) {
							purchaseManager.addLanguage(languageNames.get(i).toUpperCase());
						}
						purchaseManager.close(SplashActivity.this);

						AudioPackHelper audioPackHelper = new AudioPackHelper(SplashActivity.this);
						audioPackHelper.initialize(SplashActivity.this);
						for (int i = 0; i < languageNames.size(); i++) {
							audioPackHelper.addLanguage(languageNames.get(i).toUpperCase());
						}
						audioPackHelper.close(SplashActivity.this);


					} else if (prefs.getBoolean("inapp_for_full_target_package", false)) {
						ArrayList<String> languageNames = LanguageDatabase.getInstance(SplashActivity.this).getUpperLanguageNames();

						PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
						purchaseManager.loadPurchases(SplashActivity.this);
						for (int i = 0; i < languageNames.size(); i++) {
							purchaseManager.addLanguage(languageNames.get(i).toUpperCase());
						}
						purchaseManager.close(SplashActivity.this);

					}
				}

				try {
					// Tags are reconciled on every upgrade, whether or not a database existed
					// before; failures are only printed.
					UserDatabase.getInstance(SplashActivity.this).reconcileKeyTags(SplashActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Marks that the first translation pass at splash has happened.
			if (!prefs.getBoolean("first_time_translation_at_splash", false)) {
				editor = prefs.edit();
				editor.putBoolean("first_time_translation_at_splash", true);
				editor.commit();
			}


			// When the background task did not reload the flagged languages, it is done here. The
			// ids default to 1 for base and 2 for target when absent.
			if (!languagesLoaded) {
				if (prefs.getBoolean("calling for base language", false)) {
					LanguageDatabase.getInstance(appContext).loadDefaultLanguage(SplashActivity.this, null);
					String langName = LanguageDatabase.getInstance(getApplicationContext()).
                            getLanguageNameById(prefs.getInt("base_language_id",1));

					UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);
					UserDatabase.getInstance(appContext).insertAudioIfMissing(langName,appContext);

					AudioPackHelper audioPackHelper = new AudioPackHelper(SplashActivity.this);
					audioPackHelper.initialize(SplashActivity.this);
					audioPackHelper.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("base_language_id",0)));
					audioPackHelper.close(SplashActivity.this);

				}

				if (prefs.getBoolean("calling_for_target_language",false)) {
					LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this, null);
					String langName = LanguageDatabase.getInstance(getApplicationContext()).
                            getLanguageNameById(prefs.getInt("target_language_id",2));
					UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);
					PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
					purchaseManager.loadPurchases(SplashActivity.this);
					purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("target_language_id",0)));
					purchaseManager.close(SplashActivity.this);
				}


			}


			// On every launch, the target id and lowercased name are read from the package and
			// stored, and the target is then loaded and unlocked.
			LanguageDatabase db = LanguageDatabase.getInstance(appContext);
			int langId1 = db.getTargetLanguageId(appContext,
					"pkg_iLP_ldprodlangpkg");
			String langName1 = db.getTargetLanguageName(appContext,
					"pkg_iLP_ldprodlangpkg").toLowerCase();

			editor = prefs.edit();
			editor.putInt("target_language_id", langId1);
			editor.putString("target_language_name", langName1);
			System.out.println("Target Language Id = " + langId1);
			editor.commit();

			LanguageDatabase.getInstance(appContext).loadTargetLanguage(SplashActivity.this,null);

			String langName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(prefs.getInt("target_language_id",2));
			UserDatabase.getInstance(appContext).recordAudioAlert(langName,appContext);
			PurchaseManager purchaseManager = new PurchaseManager(SplashActivity.this);
			purchaseManager.loadPurchases(SplashActivity.this);
			purchaseManager.addLanguage(LanguageDatabase.getInstance(SplashActivity.this).getKeyTypeName(prefs.getInt("target_language_id",0)));
			purchaseManager.close(SplashActivity.this);



			System.out.println("boolean after english translation:- " + prefs.getBoolean("first_time_translation_at_splash", true));

			translationDone = true;
			// Routing: a flagged base change fetches messages first, and a pending English choice
			// shows the dialog. Otherwise startup moves on to consent and home.
			if (prefs.getBoolean("changeDefaultLanguageCalled", false)) {

				System.out.println("Native Lang change Async works");

				changeDefaultLanguage();

			} else if (prefs.getBoolean("NO_ENGLISH_LANGUAGE_SELECTED",
					false)) {
				showEnglishChoiceDialog();
			} else {
				proceedAfterLanguageSetup();
			}

			// extract a package left over from an earlier download
			String path = prefs.getString("downloadedFilePath", "");
			// Runs only when a path is stored and the file still exists. It starts after routing
			// and runs as its own task.
			if (path != null && !path.equalsIgnoreCase("")) {
				File packageFile = new File(path);
				if (packageFile.exists()) {
					new PackageExtractTask(appContext, path)
							.execute();
				}
			}
			super.onPostExecute(result);
		}

	}

}
