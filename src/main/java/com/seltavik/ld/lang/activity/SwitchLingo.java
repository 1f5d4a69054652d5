/*
 * Lets the user pick a base language and a target language, staging each choice in one
 * SharedPreferences file until it is submitted, skipped or rolled back. onCreate builds the two
 * language lists and wires two picker dialogs, each backed by a recycler adapter. A tap stores the
 * choice under staging keys and sets the IS_CHANGE_BASE_LANG or IS_CHANGE_TARGET_LANG flag. Submit
 * copies the staged values into the base_language_* and target_language_* keys and restarts
 * SplashActivity. Skip, back, and onStop restore the previous_selected_* snapshot, and onResume
 * re-arms any change that onStop rolled back. Locked base languages are unlocked by watching a
 * rewarded video.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seltavik.ld.lang.adapter.LanguageRecyclerAdapter;
import com.seltavik.ld.lang.adapter.LanguageRecyclerAdapter2;
import com.seltavik.ld.lang.callback.OnItemClickListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.CrossAppUsed;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwitchLingo extends Activity implements RewardedVideoAdListener {

	/**
	 * Holds the target-language edit row; onCreate only sets its background.
	 */
	private LinearLayout editTargetLayout;
	/**
	 * Choices offered in the base picker. English and the current target language are removed, and
	 * the list is sorted by name.
	 */
	private ArrayList<Language> baseLanguages;
	/**
	 * Choices offered in the target picker. English is removed, and LanguageComparator sorts
	 * unlocked entries first.
	 */
	private ArrayList<Language> targetLanguages;

	private boolean rewarded = false;
	/**
	 * Answers whether a language is bought. Some callers pass the upper-cased language name and
	 * others pass LanguageDatabase's key type name.
	 */
	private PurchaseManager languagePurchaseHelper;
	/**
	 * The picker dialog open right now. It is replaced each time a picker opens, and the pick
	 * handlers and change methods dismiss it, so they expect a picker to have been shown first.
	 */
	private AlertDialog dialog;
	private ActionBarHomeActivity homeHelper;
	/**
	 * Every method reads and writes language state in this one preferences file. The editor is
	 * fetched again at many points before a batch of writes.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private ImageView factImage, changeBaseLangIcon, changeTargetLangIcon;
	private RelativeLayout switchLingoLayout, factLayout;
	private LinearLayout rootLayout, submitButton;

	private TextView baseMsg, targetMsg, skipButton, baseButton, targetButton,
			submitButtonText;
	/**
	 * UI strings keyed by label id. LanguageLabelLoader replaces the map when the base language
	 * changes, so later texts use the new language.
	 */
	private HashMap<String, String> labels;
	private Language languageModel;

	private LayoutInflater layoutInflater;

	private ProgressDialog progressDialog;
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Set when a show is requested before the video has loaded. onRewardedVideoAdLoaded then shows
	 * the video and clears the flag.
	 */
	private boolean showAdWhenLoaded = false;

	/**
	 * Every label map loaded in this activity is added here, and SaveLabelsTask later writes them
	 * all to the user database.
	 */
	private ArrayList<HashMap<String, String>> labelHistory = null;

	private boolean flag = false;

	/**
	 * Counts ad load failures in a row. onRewardedVideoAdFailedToLoad retries while the count is 5
	 * or less, and onRewardedVideoStarted resets it.
	 */
	private int adFailureCount = 0;

	private ArrayList<CrossApp> factList;

	private boolean factShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A zero screenWidthUnused is read as an app that is not yet set up. The splash is started
		// and this activity finishes without building its UI or any of its fields.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			this.finish();
		} else {
			// Created before LanguageLabelLoader can run below, because its onLabelsLoaded appends
			// to this list.
			labelHistory = new ArrayList<HashMap<String, String>>();
			languagePurchaseHelper = new PurchaseManager(SwitchLingo.this);
			languagePurchaseHelper.loadPurchases(SwitchLingo.this);
			prefs = this.getSharedPreferences(
					"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			editor = prefs.edit();
			setContentView(R.layout.activity_switch_lingo);

			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);

			rootLayout = (LinearLayout) findViewById(R.id.ll_switch_lingo);
			switchLingoLayout = (RelativeLayout) findViewById(R.id.rl_switch_lingo);
			baseMsg = (TextView) findViewById(R.id.base_msg);
			targetMsg = (TextView) findViewById(R.id.target_msg);
			skipButton = (TextView) findViewById(R.id.skip_button);
			skipButton.setPaintFlags(skipButton.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			baseButton = (TextView) findViewById(R.id.base_button);
			targetButton = (TextView) findViewById(R.id.target_button);
			submitButton = (LinearLayout) findViewById(R.id.submit_button);
			submitButtonText = (TextView) findViewById(R.id.submit_button_text);
			factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
			factImage = (ImageView) findViewById(R.id.fact_image);

			changeBaseLangIcon = (ImageView) findViewById(R.id.change_base_lang);
			changeTargetLangIcon = (ImageView) findViewById(R.id.change_target_lang);

			editTargetLayout = (LinearLayout) findViewById(R.id.ll_image_edit_target);

			labels = new HashMap<String, String>();
			homeHelper = new ActionBarHomeActivity();
			languageModel = new Language();
			// Clears the status flags that revertPendingChanges leaves behind. The onResume that
			// follows this onCreate therefore re-arms nothing, and only stops during this
			// activity's life can set them again.
			editor.putBoolean("TARGET_CHANGE_STATUS", false);
			editor.putBoolean("BASE_CHANGE_STATUS", false);
			editor.apply();

			// The target button is disabled and its icon hidden, so touches do not open the target
			// picker at first. The listeners below are still attached.
			targetButton.setEnabled(false);
			targetButton.setClickable(false);
			targetButton
					.setBackgroundResource(R.drawable.not_clickable_btn);

			changeTargetLangIcon.setVisibility(View.GONE);
			editTargetLayout
					.setBackgroundResource(R.drawable.bg_edit_lang_with_white);

			// With a base change pending, the loader fetches labels for the staged base and
			// rebuilds both lists off the UI thread. Otherwise the stored labels and the current
			// base are used, and the lists are built right here.
			if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
				new LanguageLabelLoader(this).loadLabels();
			} else {
				labels = UserDatabase
						.getInstance(getApplicationContext())
						.getStringValues(null);
				baseMsg.setText(AppHelper.capitalizeFirstLetter(labels.get("lblSelectedBaseLanguageMsg")));
				targetMsg.setText(AppHelper.capitalizeFirstLetter(labels.get("lblTargetLanguageButton")));

				submitButtonText.setText(labels.get("lblEditWordSubmit"));
				skipButton.setText(labels.get("lblGameSkip"));

				// Active languages come from LanguageDatabase, filtered by the current base
				// language name.
				baseLanguages = LanguageDatabase.getInstance(this).getActiveLanguages(
						this, "pkg_iLP_ldprodlangpkg", prefs
                                .getString("base_language_name", null));

				// copy every language except English
				targetLanguages = new ArrayList<Language>();
				for (int i = 0; i < baseLanguages.size(); i++) {
					System.out.println("base language name : "
							+ baseLanguages.get(i).getName());
					if (!baseLanguages.get(i).getName()
							.equalsIgnoreCase("english")) {
								targetLanguages.add(new Language(baseLanguages.get(i).getId(), baseLanguages.get(i).getName(), baseLanguages.get(i).getImagePath(), baseLanguages.get(i).getCode(), baseLanguages.get(i).getTranslationName(), baseLanguages.get(i).getDisplayName()));
					}
					// While copying, the display name of the current base is saved as
					// base_language_translation_name, which baseButton reads a few lines down.
					if (baseLanguages.get(i).getId() == prefs.getInt(
							"base_language_id", 0)) {
						editor.putString(
								"base_language_translation_name",
								baseLanguages.get(i).getDisplayName()).apply();
					}
				}
				// Removing the list from itself empties it. After addAll, both lists hold the same
				// Language objects, so setUnlocked on an entry shows in both pickers.
				baseLanguages.removeAll(baseLanguages);
				baseLanguages.addAll(targetLanguages);
				// Drops the current target from the base choices so the same language cannot be
				// picked for both. For example, with target id 7 the entry with id 7 leaves this
				// list only.
				for (int i = 0; i < baseLanguages.size(); i++) {
					System.out.println("base lang list : "
							+ baseLanguages.get(i));
					if (baseLanguages.get(i).getId() == prefs
							.getInt("target_language_id", 0)) {
						baseLanguages.remove(i);
					}
				}

				Collections.sort(baseLanguages, new HomePhoneActivity.LanguageNameComparator());

				baseButton
						.setText(capitalizeWords(prefs.getString(
								"base_language_translation_name",
								null)));

				// Shows the current target on its button and marks it unlocked. Any language the
				// purchase helper reports as bought, looked up by its upper-cased name, is also
				// unlocked.
				for (int i = 0; i < targetLanguages.size(); i++) {
					if (targetLanguages.get(i).getId() == prefs.getInt(
							"target_language_id", 0)) {
						targetButton.setText(capitalizeWords(targetLanguages
								.get(i).getDisplayName()));
						targetLanguages.get(i).setUnlocked(true);
					}
					if (languagePurchaseHelper
							.isLanguageUnlocked(targetLanguages.get(
									i).getName().toUpperCase())) {
						targetLanguages.get(i).setUnlocked(true);
					}
				}

				// Orders unlocked languages first, then by name, so bought ones head the grid.
				Collections.sort(targetLanguages, new LanguageComparator());

				// fontEnabled false means no target has been applied in this session. The current
				// target is saved as the rollback point that skip and revertPendingChanges
				// restore.
				if (!ActionBarHomeActivity.fontEnabled) {
					editor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
					editor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
					editor.apply();
				}

				// Ad-free users never see facts. Otherwise each visit raises the counter until it
				// reaches crossAppInterval, and the next visit shows a fact and resets it. With an
				// interval of 3, the counter goes 1, 2, 3 and the fourth visit loads a fact, so a
				// fact shows every fourth visit.
				if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
					if (prefs.getInt("SP_APP_FACT_COUNTER", 0) < ActionBarWithNavigationActivity.crossAppInterval) {
						System.out.println("Fact interval below");
						editor.putInt("SP_APP_FACT_COUNTER", prefs.getInt("SP_APP_FACT_COUNTER", 0) + 1).apply();
					}
					else {
						System.out.println("Fact called");
						loadFact();
						editor.putInt("SP_APP_FACT_COUNTER", 0).apply();
					}
				}
			}

			// The rewarded video unlocks a base language. This activity gets every ad callback, so
			// they drive the unlock.
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			rewardedVideoAd.setRewardedVideoAdListener(this);

			changeBaseLangIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Inflates a fresh picker each time and assigns a new dialog, so older dialogs
					// are no longer referenced.
					layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View view = layoutInflater.inflate(R.layout.choose_native_language, null, false);

					RelativeLayout baseLingoSelector = (RelativeLayout) view.findViewById(
							R.id.rl_choose_base_language);
					baseLingoSelector.setBackgroundColor(getResources().getColor(R.color.white));
					RecyclerView baseRecyclerView = (RecyclerView) view.findViewById(
							R.id.Base_list1);
					System.out.println("base language name : " + AppHelper.defaultBaseLanguage);

					final LanguageRecyclerAdapter2 baseLangAdapter = new LanguageRecyclerAdapter2(baseLanguages, SwitchLingo.this, false,
							new OnItemClickListener() {
								@Override
								public void onItemClick(View v, final int position) {
									// A base pick works only online. Offline, a toast is shown and
									// the picker closes without changing anything.
									if (AppHelper.isNetworkAvailable(SwitchLingo.this)) {
										baseLanguages.get(position).setUnlocked(true);

										// Saves the current base as the rollback point. The tapped
										// language goes to FIRST_TIME_SELECT_* until it is
										// confirmed: the free path promotes it to SELECT_BASE_* at
										// once, and the ad path promotes it in
										// applyRewardedChange.
										editor = prefs.edit();
										editor.putString("previous_selected_base_language", prefs.getString("base_language_name", ""));
										editor.putInt("previous_selected_base_language_id", prefs.getInt("base_language_id", 0));
										editor.putString("previous_selected_base_language_name_translation",
												prefs.getString("base_language_translation_name", ""));

										editor.putString("FIRST_TIME_SELECT_BASE_LANG_NAME", baseLanguages.get(position).getName());
										editor.putString("FIRST_TIME_SELECT_BASE_LANG_NAME_TRANSLATION", baseLanguages.get(position).getTranslationName());
										editor.putInt("FIRST_TIME_SELECT_BASE_LANG_ID", baseLanguages.get(position).getId());
										editor.apply();

										System.out.println(" lang previous base : " +
												prefs.getString("base_language_name", "") +
												prefs.getString("target_language_name", ""));

										// Any of these bought flags, or picking the app's default
										// base language, grants the switch free. Every other
										// choice needs a rewarded video.
										if (prefs.getBoolean("to_check_inapp_for_global_package", false) || prefs.getBoolean("to_check_remove_ads_inapp", false) || prefs.getBoolean("to_check_inapp_for_base_language_switch", false)
												|| prefs.getBoolean("isBasePurchased", false) || baseLanguages.get(position).getName().equalsIgnoreCase(AppHelper.defaultBaseLanguage)) {
											// The flag is set before loading labels, so
											// onLabelsLoaded sees a pending change and makes the
											// submit button pulse.
											editor.putBoolean("IS_CHANGE_BASE_LANG", true).apply();

											dialog.dismiss();
											if (AppHelper.isNetworkAvailable(SwitchLingo.this)) {
												// Promotes the tapped base to the staged
												// SELECT_BASE_* keys, which the loader reads through
												// SELECT_BASE_LANG_ID.
												editor.putString("SELECT_BASE_LANG_NAME", prefs.getString("FIRST_TIME_SELECT_BASE_LANG_NAME", ""));
												editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", prefs.getString("FIRST_TIME_SELECT_BASE_LANG_NAME_TRANSLATION", ""));
												editor.putInt("SELECT_BASE_LANG_ID", prefs.getInt("FIRST_TIME_SELECT_BASE_LANG_ID", 0));
												editor.apply();
												System.out.println("in print rewardafteradd");
												new LanguageLabelLoader(SwitchLingo.this).loadLabels();
											} else {
												Toast.makeText(SwitchLingo.this,
														getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
											}
										} else {
											editor.putBoolean("come_from_base_adapter", true).apply();
											// the base language is unlocked by watching a rewarded video
											final AlertDialog.Builder builder = new AlertDialog.Builder(SwitchLingo.this);
											builder.setMessage(labels.get("lblSettingMsgUnlockBaseLang"));
											builder.setPositiveButton(labels.get("lblContinueAlert"), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// On continue, a loading message shows while the ad
													// is fetched or shown, and both the picker and the
													// prompt close. The language switch itself happens
													// later, in onRewarded.
													if (AppHelper.isNetworkAvailable(SwitchLingo.this)) {
														if (progressDialog != null) {
															progressDialog.setMessage(labels.get("msgVideoLoading"));
															progressDialog.show();
														}
														showRewardedAd();
														SwitchLingo.this.dialog.dismiss();
														dialog.cancel();
													}
													else {
														Toast.makeText(SwitchLingo.this,
																getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
													}
												}
											});
											builder.show();
										}
									} else {
										Toast.makeText(SwitchLingo.this,
												getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
										dialog.dismiss();
									}
								}
							});

					// Shows the languages as a two-column grid.
					baseRecyclerView.setLayoutManager(new GridLayoutManager(SwitchLingo.this, 2));
					baseRecyclerView.setAdapter(baseLangAdapter);

					dialog = new AlertDialog.Builder(SwitchLingo.this).setView(view). show();
					dialog.setCancelable(true);
					// When the stored screenWidth is at least 600 the dialog wraps its content,
					// and narrower screens get a full-width dialog.
					if (prefs.getInt("screenWidth", 0) >= 600) {
						dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					} else {
						dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}
					// Cleared with commit, which writes the change to disk synchronously.
					editor.putBoolean("switch_lingo_alert_at_homePage", false);
					editor.commit();
				}
			});

			changeTargetLangIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View view = layoutInflater.inflate(R.layout.choose_native_language, null, false);

					RelativeLayout targetLingoSelector = (RelativeLayout) view.findViewById(
							R.id.rl_choose_base_language);
					targetLingoSelector.setBackgroundColor(getResources().getColor(R.color.white));
					RecyclerView targetRecyclerView = (RecyclerView) view.findViewById(
							R.id.Base_list1);
					// The target adapter gets the labels, the staged base id, and whether a base
					// change is pending, so it can show entries with the base in mind.
					LanguageRecyclerAdapter targetLangAdapter = new LanguageRecyclerAdapter(targetLanguages, SwitchLingo.this, null, labels, prefs.getInt("SELECT_BASE_LANG_ID", 0),
							prefs.getBoolean("IS_CHANGE_BASE_LANG", false),
							new OnItemClickListener() {
								@Override
								public void onItemClick(View v, final int position) {
									if (AppHelper.isNetworkAvailable(SwitchLingo.this)) {
										targetLanguages.get(position).setUnlocked(true);

										editor = prefs.edit();
										// The previous target is saved only when no target change
										// is already pending, so repeated picks keep the real
										// original. For example, with target A, picking B and then
										// C still leaves A as the rollback value.
										if (!(prefs.getBoolean("IS_CHANGE_TARGET_LANG", false))) {
											editor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
											editor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
										}
										// The FIRST_SELECT_* keys let applyPendingChanges restore
										// this pick after onStop has rolled it back. The select_*
										// keys are the staged pick that the change methods and
										// submit read.
										editor.putString("FIRST_SELECT_TARGET_LANG_NAME", targetLanguages.get(position).getName());
										editor.putInt("FIRST_SELECT_TARGET_LANG_ID", targetLanguages.get(position).getId());

										editor.putString("select_target_lang_name", targetLanguages.get(position).getName());
										editor.putInt("select_target_lang_id", targetLanguages.get(position).getId());
										editor.apply();
										System.out.println("selected target : " + prefs.getInt("select_target_lang_id", 0) + " " + prefs.getString("select_target_lang_name", ""));

										// With a base change pending, the pick is checked against
										// the staged base. Otherwise it is checked against the
										// current base.
										if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
											changeTargetWhileChangingBase(targetLanguages);
										} else {
											changeTargetLanguage(targetLanguages);
										}

										submitButton.startAnimation(AnimationUtils.loadAnimation(
												SwitchLingo.this, R.anim.submit_btn_zoomin));
									} else {
										Toast.makeText(SwitchLingo.this,
												getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
										dialog.dismiss();
									}
								}
							});

					targetRecyclerView.setLayoutManager(new GridLayoutManager(SwitchLingo.this, 2));
					targetRecyclerView.setAdapter(targetLangAdapter);

					dialog = new AlertDialog.Builder(SwitchLingo.this).setView(view).show();
					dialog.setCancelable(true);
					if (prefs.getInt("screenWidth", 0) >= 600) {
						dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					} else {
						dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}
				}
			});

			// Makes the submit button pulse whenever a change is already pending, for example one
			// re-armed by a prior stop.
			if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false) || prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
				submitButton.setAnimation(AnimationUtils.loadAnimation(SwitchLingo.this, R.anim.submit_btn_zoomin));
			}

			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitButton.clearAnimation();
					if (SplashActivity.languageNames != null) {
						editor.putBoolean("UPDATE_LANG_AUDIO_DIAGOL_NOT_SHOW", true).apply();
					}

					// Submit has four cases: both changes pending, base only, target only, or
					// nothing pending, which just closes the screen.
					if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false) && prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
						// Rejects a staged base equal to the current target. For example, target
						// id 5 with staged base id 5 shows a toast, saves nothing, and keeps the
						// screen open.
						if (prefs.getInt("target_language_id", 0) == prefs.getInt("SELECT_BASE_LANG_ID", 0)) {
							AppHelper.showStyledToast(SwitchLingo.this, labels.get("lblSelectDiffLangMsg"));
						} else {
							(new SaveLabelsTask()).execute();

							System.out.println("on submit : " + prefs.getString("select_target_lang_name", "") + prefs.getInt("select_target_lang_id", 0));
							editor = prefs.edit();

							editor.putBoolean("to_check_first_base_language_translation", true);
							editor.putBoolean("changeDefaultLanguageCalled", false);
							editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							// Promotes the staged base to the current base keys and commits them
							// before the database calls below read base_language_id.
							editor.putString("base_language_name", prefs.getString("SELECT_BASE_LANG_NAME", null));
							editor.putInt("base_language_id",
									prefs.getInt("SELECT_BASE_LANG_ID", 0));
							editor.putBoolean("calling for base language", true);
							editor.putString("base_language_translation_name", prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
							editor.commit();
							FirebaseEventTracker.getInstance(SwitchLingo.this).logSelectContent("Current_Base_Language",
									prefs.getString("SELECT_BASE_LANG_NAME", null));
							LanguageDatabase.getInstance(SwitchLingo.this).changeDefaultLanguage(prefs.getInt(
									"base_language_id", 0), SwitchLingo.this);
							LanguageDatabase.getInstance(SwitchLingo.this).loadDefaultLanguage(
									SwitchLingo.this, "");
							LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(prefs.getInt(
									"base_language_id", 0));

							// finish only schedules closing the screen. Every step below still
							// runs in this click.
							finish();

							editor = prefs.edit();
							// Clears the staged base so the next visit starts with no pending
							// base.
							editor.putInt("SELECT_BASE_LANG_ID", 0);
							editor.putString("SELECT_BASE_LANG_NAME", null);
							editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
							editor.apply();

							// For target language
							editor.putString("target_language_name",
									prefs.getString("select_target_lang_name", "null"));
							editor.putInt("target_language_id",
									prefs.getInt("select_target_lang_id", 0));
							editor.putBoolean("calling_for_target_language", true);
							editor.commit();

							FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Target_Language",
									prefs.getString("target_language_name", null));
							// Records the new base language's key type name in LanguageDb. The
							// database is opened, written, and closed in that order.
							LanguageDb db = new LanguageDb(SwitchLingo.this);
							db.initialize(SwitchLingo.this);
							db.addLanguage(LanguageDatabase.getInstance(SwitchLingo.this).getKeyTypeName(
									prefs.getInt("base_language_id", 0)));
							db.close(SwitchLingo.this);

							LanguageDatabase.getInstance(HomeActivity.appContext).changeTargetLanguage(prefs.getInt(
									"target_language_id", 0), HomeActivity.appContext);

							editor = prefs.edit();
							editor.putInt("select_target_lang_id", 0);
							editor.putString("select_target_lang_name", null);
							editor.apply();

							ActionBarHomeActivity.fontEnabled = false;

							// Asks DownloadPackageService to fetch the package for the new target
							// name. isPackageOrAudio is set to false.
							Intent msgIntent = new Intent(
									HomeActivity.appContext,
									DownloadPackageService.class);
							msgIntent.putExtra("productId",
									prefs.getString(
											"target_language_name", ""));
							msgIntent.putExtra("isPackageOrAudio",
									false);
							HomeActivity.appContext.startService(msgIntent);

							// Restarting SplashActivity with NEW_TASK and CLEAR_TOP reloads the
							// app flow under the new languages.
							Intent i = new Intent().setClass(SwitchLingo.this,
									SplashActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);

							if (progressDialog != null) {
								progressDialog.setMessage(labels.get("msgDownloadingStarts") + "..");
								progressDialog.show();
							}

							startActivity(i);
							// Refreshes the category names in the user database for the new base
							// language.
							syncLanguagePackages();
						}
					} else if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
						// Base-only submit repeats the base steps above. It also inserts audio for
						// the new base when missing and sets to_check_language_selected, but it
						// writes no target keys and starts no download.
						if (prefs.getInt("target_language_id", 0) == prefs.getInt("SELECT_BASE_LANG_ID", 0)) {
							AppHelper.showStyledToast(SwitchLingo.this, labels.get("lblSelectDiffLangMsg"));
						} else {
							(new SaveLabelsTask()).execute();

							editor = prefs.edit();

							editor.putBoolean("IS_CHANGE_BASE_LANG", false);
							editor.putBoolean("to_check_first_base_language_translation", true);
							editor.putBoolean("changeDefaultLanguageCalled", false);
							editor.putString("base_language_name", prefs.getString("SELECT_BASE_LANG_NAME", null));
							editor.putInt("base_language_id",
									prefs.getInt("SELECT_BASE_LANG_ID", 0));
							editor.putBoolean("calling for base language", true);
							editor.putString("base_language_translation_name", prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));
							editor.commit();
							FirebaseEventTracker.getInstance(SwitchLingo.this).logSelectContent("Current_Base_Language",
									prefs.getString("SELECT_BASE_LANG_NAME", null));
							LanguageDatabase.getInstance(SwitchLingo.this).changeDefaultLanguage(prefs.getInt(
									"base_language_id", 0), SwitchLingo.this);
							LanguageDatabase.getInstance(SwitchLingo.this).loadDefaultLanguage(
									SwitchLingo.this, "");
							String languageName = LanguageDatabase.getInstance(getApplicationContext()).getLanguageNameById(prefs.getInt(
									"base_language_id", 0));
							UserDatabase.getInstance(HomeActivity.appContext).insertAudioIfMissing(languageName, HomeActivity.appContext);
							editor.putBoolean("to_check_language_selected", true).apply();
							finish();

							editor = prefs.edit();
							editor.putInt("SELECT_BASE_LANG_ID", 0);
							editor.putString("SELECT_BASE_LANG_NAME", null);
							editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);
							editor.apply();

							LanguageDb db = new LanguageDb(SwitchLingo.this);
							db.initialize(SwitchLingo.this);
							db.addLanguage(LanguageDatabase.getInstance(SwitchLingo.this).getKeyTypeName(
									prefs.getInt("base_language_id", 0)));
							db.close(SwitchLingo.this);

							if (progressDialog != null) {
								progressDialog.setMessage(labels.get("msgDownloadingStarts") + "..");
								progressDialog.show();
							}
							Intent i = new Intent().setClass(SwitchLingo.this,
									SplashActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							syncLanguagePackages();
						}
					}
					// if change target lang is true
					else if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
						// Target-only submit promotes the staged target and restarts the splash.
						// No labels are saved and nothing is recorded in LanguageDb.
						editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();
						editor.putBoolean("to_check_language_selected", true).apply();

						editor.putString("target_language_name",
								prefs.getString("select_target_lang_name", "null"));
						editor.putInt("target_language_id",
								prefs.getInt("select_target_lang_id", 0));
						editor.putBoolean("calling_for_target_language", true);
						editor.commit();

						FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Target_Language",
								prefs.getString("target_language_name", null));
						LanguageDatabase.getInstance(HomeActivity.appContext).changeTargetLanguage(prefs.getInt(
								"target_language_id", 0), HomeActivity.appContext);

						editor = prefs.edit();
						editor.putInt("select_target_lang_id", 0);
						editor.putString("select_target_lang_name", null);
						editor.apply();

						ActionBarHomeActivity.fontEnabled = false;
						Intent i = new Intent().setClass(SwitchLingo.this,
								SplashActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);

						finish();
					} else {
						finish();
					}
				}
			});

			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Skip drops every pending change and restores the previous_selected_*
					// snapshot, then closes the screen.
					editor = prefs.edit();
					editor.putBoolean("calling_for_target_language", true);

					// The base is restored only if a base change was pending, while the target is
					// always reset to its snapshot and the staged base is cleared.
					if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
						editor.putBoolean("IS_CHANGE_BASE_LANG", false);
						editor.putString("base_language_name",
								prefs.getString(
										"previous_selected_base_language",
										""));
						editor.putInt("base_language_id",
								prefs.getInt(
										"previous_selected_base_language_id",
										0));
					}

					editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
					editor.putInt("SELECT_BASE_LANG_ID", 0);
					editor.putString("SELECT_BASE_LANG_NAME", null);
					editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", null);

					editor.putString("target_language_name",
							prefs.getString(
									"previous_selected_target_language",
									""));
					editor.putInt("target_language_id",
							prefs.getInt(
									"previous_selected_target_language_id",
									0));
					editor.apply();

					// fontEnabled true means a change method already pushed the new target into
					// LanguageDatabase. The database is switched back there too, not only in
					// prefs.
					if (ActionBarHomeActivity.fontEnabled) {
						ActionBarHomeActivity.fontEnabled = false;
						editor.putString("target_language_name",
								prefs.getString(
										"previous_selected_target_language",
										""));
						editor.putInt("target_language_id",
								prefs.getInt(
										"previous_selected_target_language_id",
										0));
						editor.putBoolean("calling_for_target_language",
								true);
						editor.apply();

						LanguageDatabase.getInstance(
								HomeActivity.appContext).changeTargetLanguage(
								prefs.getInt("target_language_id", 0),
								HomeActivity.appContext);
					}

					System.out.println("previous target : " + prefs.getString(
							"target_language_name", "") + prefs.getInt(
							"target_language_id", 0));
					finish();
				}
			});

			baseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The text buttons reuse the icons' click handlers, so both open the same
					// picker.
					changeBaseLangIcon.performClick();
				}
			});

			targetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeTargetLangIcon.performClick();
				}
			});
		}
	}

	/*
	 * Saves the loaded label sets in the background.
	 */
	private class SaveLabelsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Errors while saving are only printed, and the task returns nothing to the UI.
		 */
		@Override
		protected Void doInBackground(Void... nope) {
			try {
				UserDatabase.getInstance(SwitchLingo.this).replaceStringValuesFromEntries(
						labelHistory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Orders languages with unlocked ones first, then by name with case-sensitive
	 * String.compareTo.
	 */
	public static class LanguageComparator implements Comparator<Language> {
		@Override
		public int compare(Language arg0, Language arg1) {
			return compareLanguages(arg0, arg1);
		}

		public int compareLanguages(Language arg0, Language arg1) {
			// The flags are read crosswise: each string holds the other argument's unlocked flag.
			// If arg0 is unlocked and arg1 is not, "false" is compared with "true", which is
			// negative, so arg0 sorts first.
			String arg0CheckLocked = String.valueOf(arg1.isUnlocked());
			String arg1CheckLocked = String.valueOf(arg0.isUnlocked());

			int isCheckLocked = arg0CheckLocked.compareTo(arg1CheckLocked);

			System.out.println(" isCheckLocked : " + isCheckLocked);
			if (isCheckLocked != 0) {
				return isCheckLocked;
			}
			return arg0.getName().compareTo(arg1.getName());
		}
	}

	/**
	 * Loads the super-category items for the current base name and writes their names into the
	 * user database.
	 */
	private void syncLanguagePackages() {
		ArrayList<LanguageItem> superCategories = new ArrayList<LanguageItem>();

		superCategories = LanguageDatabase.getSuperCategoryItems(prefs.getString("base_language_name", null));
		UserDatabase userDatabase = UserDatabase.getInstance(SwitchLingo.this);
		userDatabase.updateCategoryNames(superCategories);
	}

	@Override
	protected void onStart() {
		// Tracking failures are only printed, so they never stop the screen from starting.
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Selection page");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Selection page");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The prefs are fetched again because onCreate may have returned early without setting
		// them.
		prefs = this.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();

		// Leaving the screen with an unsubmitted change rolls it back and marks it, and
		// applyPendingChanges restores it on return.
		if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false) || prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
			revertPendingChanges();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Resumes the rewarded ad, then re-arms any change that onStop rolled back.
		super.onResume();
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(this);
		}
		applyPendingChanges();
	}

	/**
	 * Undoes revertPendingChanges. For the target, the FIRST_SELECT_* pick is written back into
	 * both the staged and current keys. For example, with target A and a pending pick of B, onStop
	 * writes A back, and on return this writes B and sets IS_CHANGE_TARGET_LANG again.
	 */
	private void applyPendingChanges() {
		prefs = this.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// For the base, only the pending flag is restored. base_language_* keep their rolled-back
		// values, and the SELECT_BASE_* keys still hold the staged base.
		if (prefs.getBoolean("BASE_CHANGE_STATUS", false)) {
			editor.putBoolean("IS_CHANGE_BASE_LANG", true).apply();
			editor.putBoolean("BASE_CHANGE_STATUS", false)
					.apply();
		}
		System.out.println("on Resume : " + prefs.getString("select_target_lang_name", "") + prefs.getInt("select_target_lang_id", 0));
		if (prefs.getBoolean("TARGET_CHANGE_STATUS", false)) {
			editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
			editor.putBoolean("TARGET_CHANGE_STATUS", false)
					.apply();
			editor.putString("select_target_lang_name", prefs.getString("FIRST_SELECT_TARGET_LANG_NAME", ""));
			editor.putInt("select_target_lang_id", prefs.getInt("FIRST_SELECT_TARGET_LANG_ID", 0));
			editor.putString("target_language_name", prefs.getString("FIRST_SELECT_TARGET_LANG_NAME", ""));
			editor.putInt("target_language_id", prefs.getInt("FIRST_SELECT_TARGET_LANG_ID", 0));
			editor.apply();
			System.out.println("on Resume : " + prefs.getString("select_target_lang_name", "") + prefs.getInt("select_target_lang_id", 0));
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the progress dialog before the window goes away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(this);
		}
	}

	/**
	 * Sets calling_for_target_language and restores previous_selected_* for each pending change.
	 * Each *_CHANGE_STATUS flag is set so applyPendingChanges can re-arm it.
	 */
	private void revertPendingChanges() {
		editor = prefs.edit();
		editor.putBoolean("calling_for_target_language",
				true);

		if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
			editor.putBoolean("BASE_CHANGE_STATUS", true);
			editor.putBoolean("IS_CHANGE_BASE_LANG", false);
			editor.putString("base_language_name",
					prefs.getString(
							"previous_selected_base_language", ""));
			editor.putInt("base_language_id", prefs.getInt(
					"previous_selected_base_language_id", 0));
			editor.apply();
		}
		if (prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
			editor.putBoolean("TARGET_CHANGE_STATUS", true);
			editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
			editor.putString("target_language_name",
					prefs.getString(
							"previous_selected_target_language", ""));
			editor.putInt("target_language_id", prefs.getInt(
					"previous_selected_target_language_id", 0));
			editor.putString("select_target_lang_name",
					prefs.getString(
							"previous_selected_target_language", ""));
			editor.putInt("select_target_lang_id", prefs.getInt(
					"previous_selected_target_language_id", 0));
			editor.putString("target_language_name",
					prefs.getString(
							"previous_selected_target_language", ""));
			editor.putInt("target_language_id", prefs.getInt(
					"previous_selected_target_language_id", 0));
			editor.apply();
		}

		// A target already pushed into LanguageDatabase is switched back there as well, and
		// fontEnabled is cleared.
		if (ActionBarHomeActivity.fontEnabled) {
			ActionBarHomeActivity.fontEnabled = false;
			editor.putString("target_language_name",
					prefs.getString(
							"previous_selected_target_language", ""));
			editor.putInt("target_language_id", prefs.getInt(
					"previous_selected_target_language_id", 0));
			editor.putBoolean("calling_for_target_language",
					true);
			editor.apply();

			LanguageDatabase.getInstance(
					HomeActivity.appContext).changeTargetLanguage(prefs.getInt(
					"target_language_id", 0), HomeActivity.appContext);
		}

		System.out.println("on pause : "+prefs.getString("select_target_lang_name", "") + prefs.getInt("select_target_lang_id", 0));
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity. The skip handler then runs at once through performClick and
		// restores the snapshot values.
		super.onBackPressed();

		skipButton.performClick();

        rewardedVideoAd.destroy(this);
	}

	/**
	 * Loads only when no video is ready. When the user chose non-personalized ads, the npa extra
	 * is sent, and the ad unit id comes from a string resource.
	 */
	private void loadRewardedAd() {
		if (!rewardedVideoAd.isLoaded()) {
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			boolean isAdNonPersonalized = prefs.getBoolean("is_ad_non_personalized", false);
			if (isAdNonPersonalized) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}
			AdRequest adRequest = adRequestBuilder.build();
			rewardedVideoAd.loadAd(getString(R.string.adMobVideoId), adRequest);
		}
	}

	/**
	 * A ready video is shown at once. Otherwise a load starts, and onRewardedVideoAdLoaded shows
	 * it once it arrives.
	 */
	private void showRewardedAd() {
		if (rewardedVideoAd.isLoaded()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			showAdWhenLoaded = false;
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadRewardedAd();
			showAdWhenLoaded = true;
			System.out.println("adMob: ad not loaded");
		}
	}

	@Override
	public void onRewardedVideoAdLoaded () {
		System.out.println("adMob: onRewardedVideoAdLoaded - " + rewardedVideoAd.isLoaded());
		// Shows the video only if the user was waiting for it, then consumes the flag.
		if (showAdWhenLoaded) {
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showAdWhenLoaded = false;
		}
	}

	@Override
	public void onRewardedVideoAdOpened () {
		System.out.println("adMob: onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted () {
		// A started video ends the failure streak and hides the loading message.
		adFailureCount = 0;
		System.out.println("adMob: onRewardedVideoStarted");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRewardedVideoAdClosed () {
		System.out.println("adMob: onRewardedVideoAdClosed");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Clears the English-app flag on close. A video closed without a reward therefore does not
		// send the next reward to the target path.
		if (prefs.getBoolean("target_lang_change_for_english_app",
				false)) {
			editor.putBoolean("target_lang_change_for_english_app",
					false).apply();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The reward is what performs the unlocked change, and the loading message closes after
		// it.
		rewarded = true;
        System.out.println("in print onrewared");
        applyRewardedChange();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
		System.out.println("adMob: onRewarded! currency: " + reward.getType() + " amount: " + reward.getAmount());
	}

    /**
     * Requires a network. With target_lang_change_for_english_app set, the reward applies the
     * staged target. Otherwise it confirms the tapped base just as the free base path does and
     * reloads labels.
     */
    private void applyRewardedChange() {
        if (AppHelper.isNetworkAvailable(SwitchLingo.this)) {
            if (prefs.getBoolean("target_lang_change_for_english_app", false)) {
                editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
                editor.putBoolean("target_lang_change_for_english_app", false).apply();
                applyTargetLanguage(targetLanguages);
            } else {
                System.out.println("in print rewardafteradd");
                editor.putBoolean("IS_CHANGE_BASE_LANG", true).apply();
                editor.putString("SELECT_BASE_LANG_NAME", prefs.getString("FIRST_TIME_SELECT_BASE_LANG_NAME", ""));
                editor.putString("SELECT_BASE_LANG_NAME_TRANSLATION", prefs.getString("FIRST_TIME_SELECT_BASE_LANG_NAME_TRANSLATION", ""));
                editor.putInt("SELECT_BASE_LANG_ID", prefs.getInt("FIRST_TIME_SELECT_BASE_LANG_ID", 0));
                editor.apply();
                new LanguageLabelLoader(SwitchLingo.this).loadLabels();
            }
        } else {
            Toast.makeText(SwitchLingo.this,
                    getString(R.string.check_internet_connectivity), Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onRewardedVideoAdLeftApplication () {
		System.out.println("adMob: onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad (int errorCode) {
		System.out.println("adMob: onRewardedVideoAdFailedToLoad error: " + errorCode);
		// Retries while the count is 5 or less, so the sixth failure in a row gives up. The toast
		// shows, and the count resets, only if the user was waiting for the video.
		adFailureCount++;
		if (adFailureCount <= 5) {
			loadRewardedAd();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (showAdWhenLoaded) {
				adFailureCount = 0;
				AppHelper.showStyledToastWithDuration(SwitchLingo.this, labels.get(
						"lblMsgVedioNotLoadedTryAgainLater"),
						Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onRewardedVideoCompleted() {}

		/**
		 * Loads labels for the staged base (SELECT_BASE_LANG_ID) and then rebuilds both pickers.
		 * The constructor rebinds the outer prefs field, and its labels field hides the outer one
		 * until onLabelsLoaded publishes it.
		 */
		private class LanguageLabelLoader {
		private HashMap<String, String> labels = null;
		private final Context context;
		private final ProgressDialog loadingDialog;

		public LanguageLabelLoader(Context context) {
			this.context = context;
			prefs = context.getSharedPreferences(
					"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			loadingDialog = new ProgressDialog(context);
			labels = new HashMap<String, String>();
		}

		@SuppressLint("StaticFieldLeak")
		public void loadLabels() {
			// Runs when online or when string values are already stored. Otherwise it shows a
			// message and changes nothing.
			if (AppHelper.isNetworkAvailable(context) || UserDatabase.getInstance(context).hasStringValues()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(final Void... params) {
						return loadLabelsInBackground(params);
					}

					@Override
					protected void onPostExecute(final Void result) {
						onLabelsLoaded(result);
					}

					@Override
					protected void onPreExecute() {
						// The dialog is not shown while the activity is finishing, and any error
						// here is only printed.
						try {
							loadingDialog.setCancelable(true);
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.setMessage("loading..");
							if (!SwitchLingo.this.isFinishing()) {
								loadingDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onPreExecute();
					}

					protected Void loadLabelsInBackground(
							final Void... params) {

						try {
							ArrayList<String> tempKeys = new ArrayList<>();
							// The key type name is lower-cased with spaces removed before it is
							// used as the label-set key. For example, "New Lang" becomes
							// "newlang".
							String baseLang = LanguageDatabase.getInstance(LanguageLabelLoader.this.context).
									getKeyTypeName(
											prefs.getInt(
													"SELECT_BASE_LANG_ID", 0))
									.toLowerCase().replace(" ", "");
							System.out.println("baselang : " + baseLang);
							labels = LanguageDatabase.getInstance(LanguageLabelLoader.this.context)
                                    .getMessagesMap(baseLang);

							// An empty label set clears the two base-translation flags with
							// commit.
							if (labels.size() > 0) {
								System.out.println("in print size of arrayList "
										+ labels.size());
							} else {
								editor = prefs.edit();
								editor.putBoolean(
										"to_check_first_base_language_translation",
										false);
								editor.putBoolean(
										"changeDefaultLanguageCalled",
										false);
								editor.commit();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

						return null;
					}

					// Runs on the UI thread. It publishes the loaded labels, adds them to
					// labelHistory for SaveLabelsTask, and retitles the screen.
					protected void onLabelsLoaded(final Void result) {
						System.out.println("in print size of arrayList "
								+ labels.size()
								+ " "
								+ labels.get("lblSelectedBaseLanguageMsg"));
						SwitchLingo.this.labels = labels;
						labelHistory.add(labels);
						baseMsg.setText(AppHelper.capitalizeFirstLetter(
								SwitchLingo.this.labels.get("lblSelectedBaseLanguageMsg")));
						targetMsg.setText(AppHelper.capitalizeFirstLetter(
								SwitchLingo.this.labels.get("lblTargetLanguageButton")));

						submitButtonText.setText(
								SwitchLingo.this.labels.get("lblEditWordSubmit"));

						skipButton.setText(SwitchLingo.this.labels.get("lblGameSkip"));

						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						if (prefs.getBoolean("IS_CHANGE_BASE_LANG",
								false)
								|| prefs.getBoolean("IS_CHANGE_TARGET_LANG", false)) {
							submitButton.setAnimation(AnimationUtils
									.loadAnimation(SwitchLingo.this,
											R.anim.submit_btn_zoomin));
						}

						// Counts this visit toward facts exactly as onCreate does. Each screen
						// open counts once, whichever path built the lists.
						if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
							if (prefs.getInt("SP_APP_FACT_COUNTER", 0) < ActionBarWithNavigationActivity.crossAppInterval) {
								System.out.println("Fact interval below");
								editor.putInt("SP_APP_FACT_COUNTER", prefs.getInt("SP_APP_FACT_COUNTER", 0) + 1).apply();
							}
							else {
								System.out.println("Fact called");
								loadFact();
								editor.putInt("SP_APP_FACT_COUNTER", 0).apply();
							}
						}

						// Both lists are fetched again for the staged base name, replacing the
						// lists the pickers used before.
						baseLanguages = LanguageDatabase.getInstance(SwitchLingo.this).getActiveLanguages(
								SwitchLingo.this, "pkg_iLP_ldprodlangpkg", prefs
										.getString(
												"SELECT_BASE_LANG_NAME",
												null));
						targetLanguages = LanguageDatabase.getInstance(SwitchLingo.this).getActiveLanguages(
								SwitchLingo.this, "pkg_iLP_ldprodlangpkg", prefs
										.getString(
												"SELECT_BASE_LANG_NAME",
												null));

						// English is removed from both lists at the same index, which relies on
						// both calls returning languages in the same order.
						for (int i = 0; i < targetLanguages.size(); i++) {
							System.out.println("base language name : "
									+ targetLanguages.get(i).getName());
							if (targetLanguages.get(i).getName()
									.equalsIgnoreCase("english")) {
										targetLanguages.remove(i);
										baseLanguages.remove(i);
							}
						}

						// target_language_name must be set here, since equalsIgnoreCase is called
						// on it. When the current target matches the staged base, the target
						// button shows the generic prompt, and only bought languages are unlocked.
						if (prefs.getString("target_language_name", null)
								.equalsIgnoreCase(
										prefs.getString(
												"SELECT_BASE_LANG_NAME",
												null))) {
							targetButton.setText(capitalizeWords(SwitchLingo.this.labels.get("lblTargetLanguageButton")));
							editor.putBoolean("both_target_and_base_same",
									true).apply();
							editor.putBoolean("calling_for_target_language",
									false).apply();

							for (int i = 0; i < targetLanguages.size(); i++) {
								if (languagePurchaseHelper
										.isLanguageUnlocked(targetLanguages
												.get(i).getName()
												.toUpperCase())) {
									targetLanguages.get(i).setUnlocked(true);
								}
							}
						} else {
							for (int i = 0; i < targetLanguages.size(); i++) {

								System.out.println("lang id target : " + prefs.getInt("SELECT_BASE_LANG_ID", 0) + " "
										+ targetLanguages.get(i).getId());
								if (targetLanguages.get(i).getId() == prefs
										.getInt("target_language_id",
												0)) {
									targetButton.setText(capitalizeWords(targetLanguages.get(i).getDisplayName()));
									targetLanguages.get(i).setUnlocked(true);
								}

								if (languagePurchaseHelper
										.isLanguageUnlocked(targetLanguages
												.get(i).getName()
												.toUpperCase())) {
									targetLanguages.get(i).setUnlocked(true);
								}
							}
						}
						Collections.sort(targetLanguages, new LanguageComparator());

						// The base button shows the display name of the staged base, not the
						// current one.
						for (int i = 0; i < baseLanguages.size(); i++) {
							System.out.println("base language name : "
									+ baseLanguages.get(i).getName());
							System.out
									.println("lang id : "
											+ prefs.getInt("SELECT_BASE_LANG_ID", 0)
											+ " " + baseLanguages.get(i).getId() + " " + prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", ""));
							if (baseLanguages.get(i).getId() == prefs.
									getInt("SELECT_BASE_LANG_ID", 0)) {
								System.out.println("lang name :" + baseLanguages.get(i).getDisplayName());
								baseButton.setText(capitalizeWords(
										baseLanguages.get(i).getDisplayName()));
							}
						}
						// Drops the current target from the base choices, as onCreate does.
						for (int i = 0; i < baseLanguages.size(); i++) {

							if (baseLanguages.get(i).getId() == prefs
									.getInt("target_language_id",
											0)) {
								baseLanguages.remove(i);
							}
						}

						Collections.sort(baseLanguages, new HomePhoneActivity.LanguageNameComparator());
					}
				}.execute();
			} else {
				showMessage("Requires internet connectivity. Please try again later.", false);
			}
		}

			/**
			 * OK sets isExit with commit. When finishActivity is true, the context must be an
			 * Activity for the cast.
			 */
			private void showMessage(String message, final boolean finishActivity) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								editor = prefs.edit();
								editor.putBoolean("isExit", true);
								editor.commit();
								if (finishActivity) {
									((Activity) context).finish();
								}
							}
						});
				builder.show();
			}
		}

	/* code for fact gif */
	private void loadFact() {
		// Picks one cross app at random from the user database and shows its fact GIF. The layout
		// is made visible before the image loads.
		factList = new ArrayList<>();
		factList = UserDatabase.getInstance(SwitchLingo.this).getFactfileCrossApps();
		if (factList != null && factList.size() > 0) {
			if (factLayout != null) {
				factLayout.setVisibility(View.VISIBLE);
			}
			final CrossApp crossApp = factList.get(AppHelper.randomInRange(0, factList.size()-1));
			String gifFileURL = crossApp.getFactfileUrl();

			if (gifFileURL != null && !gifFileURL.trim().equalsIgnoreCase("")) {

				// several gif urls may be given, separated by "|"
				if (gifFileURL.contains("|")) {
					String[] fileArray = gifFileURL.split("\\|");
					gifFileURL = fileArray[AppHelper.randomInRange(0, fileArray.length-1)];
				}
				System.out.println("Fact gif size:" + factList.size() + " :app name: " + crossApp.getAppName() + " :url:"+gifFileURL);

				// Loads the GIF with no disk cache. Returning false from both callbacks lets Glide
				// handle the result as usual, and the callbacks only toggle the fact layout.
				Glide.with(SwitchLingo.this).load(gifFileURL).
						listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								System.out.println("Fact gif load failed");
								if (factLayout != null) {
									factShown = false;
									factLayout.setVisibility(View.GONE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								System.out.println("Fact gif loaded");
								if (factLayout != null) {
									// The fact is not shown if the user bought ad removal while
									// the image was loading.
									if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
										factShown = true;
										factLayout.setVisibility(View.VISIBLE);
									}
								}
								return false;
							}
						}).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(factImage);

				factLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap with network opens the app's store URL, hides the fact, logs the
						// click, and records the app as used.
						if (AppHelper.checkNetwork(SwitchLingo.this, true, null)) {
							if (crossApp != null) {
								factShown = false;
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(crossApp.getAppStoreUrl()));
								startActivity(i);
								if (factLayout != null) {
									factLayout.setVisibility(View.GONE);
								}
								FirebaseEventTracker.getInstance(
										HomeActivity.appContext).logSelectContent(
										"Fact clicked", crossApp.getAppName());

								// The used-app record is written on a background thread, so the
								// click does not wait for the database.
								ExecutorService executor = Executors
										.newSingleThreadExecutor();
								executor.execute(new Runnable() {
									@Override
									public void run() {
										recordFactUsed(crossApp);
									}
								});
							}
						}
					}
				});

			}
		} else {
			if (factLayout != null) {
				factLayout.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Deletes then inserts by app id, so the used table keeps one row per app. Errors are only
	 * printed.
	 */
	private void recordFactUsed(CrossApp crossApp) {
		if (crossApp != null) {
			try {
				CrossAppUsed crossAppUsed = new CrossAppUsed();
				crossAppUsed.setAppId(crossApp.getAppId());
				crossAppUsed.setAppName(crossApp.getAppName());
				crossAppUsed.setAppStoreUrl(crossApp.getAppStoreUrl());

				UserDatabase.getInstance(SwitchLingo.this).deleteCrossAppUsed(crossAppUsed.getAppId());

				UserDatabase.getInstance(SwitchLingo.this).insertCrossAppUsed(crossAppUsed);


				System.out.println("Fact gif used & updated db for:" + crossAppUsed.getAppName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Handles a target pick while a base change is pending. The pick is compared with the staged
	 * base and, if different, committed as the current target at once with fontEnabled set.
	 * Purchase checks then either apply it in place or leave for an upgrade screen.
	 */
	private void changeTargetWhileChangingBase(final ArrayList<Language> targetLanguages) {
		if (prefs.getInt("SELECT_BASE_LANG_ID", 0) == prefs.getInt("select_target_lang_id", 0)) {
			AppHelper.showStyledToast(HomeActivity.appContext, labels.get("lblSelectDiffLangMsg"));
		}
		else {
			boolean isPurchased;
			ActionBarHomeActivity.fontEnabled = true;
			System.out.println("pervious target lang : " + prefs.getInt("target_language_id", 0));
			editor.putString("target_language_name", prefs.getString("select_target_lang_name", ""));
			editor.putInt("target_language_id", prefs.getInt("select_target_lang_id", 0));
			editor.putBoolean("calling_for_target_language", true);
			editor.putBoolean("IS_CHANGE_TARGET_LANG", true);
			editor.commit();
			FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Target_Language", prefs.getString("target_language_name", null));
			System.out.println("Language id:- " + prefs.getInt("target_language_id", 0));

			// Owning the full target package applies the pick right away.
			if (HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("inapp_for_full_target_package", false)) {
				editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
				dialog.dismiss();
				applyTargetLanguage(targetLanguages);
			}
			else {
				long dateDiff;
				boolean inapp = false;

				// A bought target, checked by its key type name, is also applied right away.
				if (HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("isTargetPurchased", false) && languagePurchaseHelper.isLanguageUnlocked(LanguageDatabase.getInstance(HomeActivity.appContext).getKeyTypeName(prefs.getInt("target_language_id", 0)))) {
					editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
					dialog.dismiss();
					applyTargetLanguage(targetLanguages);
				} else {
					System.out.println("Not purchased till now");
					dateDiff = System.currentTimeMillis();

					isPurchased = languagePurchaseHelper.isLanguageUnlocked(LanguageDatabase.getInstance(HomeActivity.appContext).getKeyTypeName(prefs.getInt("target_language_id", 0)));

					// For a language not bought, the target keys and the staged base are committed
					// as current, the default language is switched, and the screen closes to the
					// upgrade activity.
					if (!isPurchased) {
						Intent in = new Intent(HomeActivity.appContext, NewUpgradeSwitchLingoActivity.class);
						System.out.println("stop second");
						editor.putString("target_language_name", prefs.getString("select_target_lang_name", ""));
						editor.putInt("target_language_id", prefs.getInt("select_target_lang_id", 0));
						editor.putBoolean("calling_for_target_language", true);
						editor.putBoolean("IS_CHANGE_TARGET_LANG", false);

						editor.putString("base_language_name", prefs.getString("SELECT_BASE_LANG_NAME", null));
						editor.putInt("base_language_id",
								prefs.getInt("SELECT_BASE_LANG_ID", 0));
						editor.putBoolean("calling for base language", true);
						editor.putString("base_language_translation_name", prefs.getString("SELECT_BASE_LANG_NAME_TRANSLATION", null));

						editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true);
						editor.putBoolean("come_from_target_adapter", true);
						editor.apply();

						System.out.println("selected target lang : " + prefs.getInt("target_language_id", 0));

						FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Base_Language", prefs.getString("SELECT_BASE_LANG_NAME", null));
						LanguageDatabase.getInstance(HomeActivity.appContext).changeDefaultLanguage(prefs.getInt("base_language_id", 0), HomeActivity.appContext);
						LanguageDatabase.getInstance(HomeActivity.appContext).loadDefaultLanguage(HomeActivity.appContext, "");
						LanguageDatabase.getInstance(HomeActivity.appContext).getLanguageNameById(prefs.getInt("base_language_id", 0));
						in.putExtra("fromPage", "null");
						startActivity(in);
						finish();

					} else {
						// The language is bought. If its alert audio is installed and no change
						// job is scheduled, the upgrade dialog opens with upgradeCallFor 2.
						// Otherwise the pick is applied here.
						inapp = UserDatabase.getInstance(HomeActivity.appContext).isAlertAudioInstalled(prefs.getString("target_language_name", null));
						if (inapp) {
							if (!prefs.getBoolean("job_schedule_change_target_lang", false)) {
								Intent i = new Intent(HomeActivity.appContext, NewUpgradeDialog.class);
								i.putExtra("upgradeCallFor", 2);
								editor.putBoolean("come_from_target_adapter", true).apply();
								editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();

								i.putExtra("fromPage", "null");
								startActivity(i);
								finish();
							} else {
								editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
								dialog.dismiss();
								applyTargetLanguage(targetLanguages);
							}
						} else {
							editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
							dialog.dismiss();
							applyTargetLanguage(targetLanguages);
						}
					}
				}
			}
		}
	}


	/**
	 * Same gating as changeTargetWhileChangingBase, but the pick is compared with the current base
	 * id, and the base keys are never touched.
	 */
	private void changeTargetLanguage(final ArrayList<Language> targetLanguages) {
		boolean isPurchased;
		System.out.println("base lang id : " + prefs.getInt("select_target_lang_id", 0) + " " + prefs.getInt("base_language_id", 0));
		// Picking the current base as target shows a toast and changes nothing. For example, base
		// id 3 with picked target id 3 is refused.
		if (prefs.getInt("base_language_id", 0) == prefs.getInt("select_target_lang_id", 0)) {
			AppHelper.showStyledToast(HomeActivity.appContext, labels.get("lblSelectDiffLangMsg"));
		}
		else {
			ActionBarHomeActivity.fontEnabled = true;
			editor.putString("target_language_name", prefs.getString("select_target_lang_name", ""));
			editor.putInt("target_language_id", prefs.getInt("select_target_lang_id", 0));
			editor.putBoolean("calling_for_target_language", true);
			editor.putBoolean("IS_CHANGE_TARGET_LANG", true);
			editor.commit();
			FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Target_Language", prefs.getString("target_language_name", null));
			System.out.println("Language id:- " + prefs.getInt("target_language_id", 0));

			if (HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("inapp_for_full_target_package", false)) {
				editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
				dialog.dismiss();
				applyTargetLanguage(targetLanguages);
			} else {
				long dateDiff;
				boolean inapp = false;

				if (HomeActivity.appContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("isTargetPurchased", false) && languagePurchaseHelper.isLanguageUnlocked(LanguageDatabase.getInstance(HomeActivity.appContext).getKeyTypeName(prefs.getInt("target_language_id", 0)))) {
					editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
					dialog.dismiss();
					applyTargetLanguage(targetLanguages);
				} else {
					System.out.println("Not purchased till now");
					dateDiff = System.currentTimeMillis();

					isPurchased = languagePurchaseHelper.isLanguageUnlocked(LanguageDatabase.getInstance(HomeActivity.appContext).getKeyTypeName(prefs.getInt("target_language_id", 0)));

					if (!isPurchased) {
						Intent in = new Intent(HomeActivity.appContext, NewUpgradeSwitchLingoActivity.class);
						editor.putString("target_language_name", prefs.getString("select_target_lang_name", ""));
						editor.putInt("target_language_id", prefs.getInt("select_target_lang_id", 0));
						editor.putBoolean("calling_for_target_language", true);
						editor.putBoolean("IS_CHANGE_TARGET_LANG", false);
						editor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true);
						editor.putBoolean("come_from_target_adapter", true).apply();
						editor.commit();

						in.putExtra("fromPage", "null");
						startActivity(in);
						finish();

					} else {
						inapp = UserDatabase.getInstance(HomeActivity.appContext).isAlertAudioInstalled(prefs.getString("target_language_name", null));
						if (inapp) {
							if (!prefs.getBoolean("job_schedule_change_target_lang", false)) {
								Intent i = new Intent(HomeActivity.appContext, NewUpgradeDialog.class);
								i.putExtra("upgradeCallFor", 2);
								editor.putBoolean("come_from_target_adapter", true).apply();
								editor.putBoolean("IS_CHANGE_TARGET_LANG", false).apply();

								i.putExtra("fromPage", "null");
								startActivity(i);
								finish();
							} else {
								editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
								dialog.dismiss();
								applyTargetLanguage(targetLanguages);
							}
						} else {
							editor.putBoolean("IS_CHANGE_TARGET_LANG", true).apply();
							dialog.dismiss();
							applyTargetLanguage(targetLanguages);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the staged target into the current target keys, then shows its display name on the
	 * target button and marks it unlocked. If no entry has that id, the button keeps its text.
	 */
	private void applyTargetLanguage(ArrayList<Language> targetLanguages) {
		editor.putString("target_language_name", prefs.getString("select_target_lang_name", ""));
		editor.putInt("target_language_id", prefs.getInt("select_target_lang_id", 0));
		editor.apply();
		for (int i = 0; i < targetLanguages.size(); i++) {
			if (targetLanguages.get(i).getId() == prefs.
					getInt("target_language_id", 0)) {
				targetButton.setText(capitalizeWords(targetLanguages.get(i).getDisplayName()));
				targetLanguages.get(i).setUnlocked(true);
			}
		}
	}

	/**
	 * Upper-cases the first letter of each run of letters (accented ones included) and lower-cases
	 * the rest, leaving other characters as they are; for example "cRÉOLE haïtien-x" becomes
	 * "Créole Haïtien-X". The input must not be null, because Pattern.matcher rejects null.
	 */
	private static String capitalizeWords(String str) {
		StringBuffer s = new StringBuffer();
		// Group 1 is the first letter of a run and group 2 the rest of that run.
		Pattern p = Pattern.compile("(\\p{L})(\\p{L}*)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(str);
		while (m.find()) {
			// The replacement holds only letters, so the $ and \ that appendReplacement treats
			// specially never appear in it.
			m.appendReplacement(s, m.group(1).toUpperCase() + m.group(2).toLowerCase());
		}
		// appendTail adds whatever follows the last letter run, such as trailing punctuation.
		return m.appendTail(s).toString();
	}

}
