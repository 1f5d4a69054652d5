/*
 * Lets the user pick a target language against the already stored base language and then commits
 * the switch. onCreate loads localized labels from UserDatabase and builds the target list: active
 * languages minus the base language and English, sorted, shown in a popup list. Picking an item
 * writes its name, id and a flag into shared preferences. Submit reads those values back, checks
 * that both language flags are set and that the ids differ, and stores the choice. It then
 * switches the target in LanguageDatabase, syncs user categories and restarts SplashActivity. Back
 * asks for confirmation before closing.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.SimpleLanguageAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TargetSelectionDialog extends Activity {
	public PopupWindow baseLanguagePopup;
	public PopupWindow targetLanguagePopup;
	private Button baseButton;
	private Button targetButton;
	private TextView titleView;
	private TextView messageView, baseMessageView, targetMessageView;
	/**
	 * Static flag set to true once a target switch is submitted; it is readable from other
	 * classes.
	 */
	public static boolean targetChanged = false;
	private RelativeLayout targetLayout;

	private Button submitButton;
	private ImageView editButton;
	protected SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	public SimpleLanguageAdapter targetListAdapter;
	private HashMap<String, String> labels;
	private ActionBarHomeActivity actionBarHelper;
	private int screenWidth;
	/**
	 * baseLanguages holds every active language, while targetLanguages holds filtered copies that
	 * back the popup adapter.
	 */
	public ArrayList<Language> baseLanguages = null;
	public ArrayList<Language> targetLanguages = null;
	/**
	 * Horizontal drop-down offsets derived from screenWidth, a seventh and a fifth of it. For 1080
	 * these are 154 and 216.
	 */
	private int targetPopupOffset;
	private int targetLayoutOffset;
	private Language placeholderLanguage;
	private ProgressBar progressBar;
	private ImageView arrowView;
	private HashMap<String, String> labelTexts;
	private ArrayList<String> labelKeys;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppHelper.initialize();
        if(AppHelper.screenWidthUnused==0){
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		///SET LABELS
		labelTexts = new HashMap<String, String>();
		// Keys whose localized texts are fetched in one call; each labelTexts.get below uses one
		// of these keys and yields null for a text that isn't returned.
		labelKeys = new ArrayList<String>();

		labelKeys.add("lblSettingSelectionCategory");
		labelKeys.add("lblSelectLanguage");
		labelKeys.add("msgExit");
		labelKeys.add("lblYesAlert");
		labelKeys.add("lblNoAlert");
		labelKeys.add("lblSelectTargetLanguageTitle");
		labelKeys.add("lblSelectedBaseLanguageMsg");
		labelKeys.add("lblTargetLanguageButton");
		labelKeys.add("lblSelectDiffLangMsg");
		labelKeys.add("lblSelectBothLangMsg");
		labelKeys.add("lblChangeBaseLangMsg");
		labelKeys.add("lblEditWordSubmit");

		labelTexts = UserDatabase.getInstance(getApplicationContext()).getStringValues(labelKeys);

		preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		setContentView(R.layout.target_dialog_selection);
		labels = ActionBarHomeActivity.loadLanguageStrings();
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		titleView = (TextView) findViewById(R.id.tv_title);
		messageView = (TextView) findViewById(R.id.msg1);
		targetLayout = (RelativeLayout) findViewById(R.id.target_layout);
		baseButton = (Button) findViewById(R.id.Base_button);
		targetButton = (Button) findViewById(R.id.Target_button);
		submitButton = (Button) findViewById(R.id.btn_submit);
		baseMessageView = (TextView) findViewById(R.id.base_msg);
		targetMessageView = (TextView) findViewById(R.id.target_msg);
		arrowView = (ImageView) findViewById(R.id.arrow);
		editButton = (ImageView) findViewById(R.id.edit_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The base language is fixed on this screen, so its button only displays the stored name.
		baseButton.setEnabled(false);
		// This instance is never started as an activity; it is used only for its font helper
		// methods.
		actionBarHelper = new ActionBarHomeActivity();
		System.out.println("base language1 name : "+AppHelper.baseLanguageName+preferences.getString("base_language_name", ""));
		placeholderLanguage = new Language();
		LanguageDatabase langdb = LanguageDatabase.getInstance(TargetSelectionDialog.this);
		// Loads all active languages for the base language held in AppHelper.
		baseLanguages = langdb.getActiveLanguages(this, "pkg_iLP_ldprodlangpkg",
				AppHelper.baseLanguageName);

		targetLanguages = new ArrayList();

		// A language is kept only if its lowercased name differs from AppHelper.baseLanguageName
		// and it isn't English. The base name must therefore itself be lowercase to be filtered
		// out. New Language objects are built so that marking a target selected never changes
		// baseLanguages.
		for (int i = 0; i < baseLanguages.size(); i++) {

			if (!baseLanguages
					.get(i)
					.getName()
					.toLowerCase()
					.equals(AppHelper.baseLanguageName) && !baseLanguages.get(i).getName().equalsIgnoreCase("english"))
				targetLanguages.add(new Language(baseLanguages.get(i).getId(),
						baseLanguages.get(i).getName(), baseLanguages.get(i).getImagePath(), baseLanguages.get(i).getCode(), baseLanguages
						.get(i).getTranslationName(),baseLanguages.get(i).getDisplayName()));

		}
		Collections.sort(targetLanguages, new HomePhoneActivity.LanguageNameComparator());

		actionBarHelper.applyFontText(this, titleView,
				labelTexts.get("lblSelectTargetLanguageTitle"));
		actionBarHelper.applyFontText(this, baseMessageView,
				labelTexts.get("lblSelectedBaseLanguageMsg"));
		actionBarHelper.applyFontText(this, targetMessageView,
				labelTexts.get("lblSelectTargetLanguageTitle"));
		actionBarHelper.applyFontText(this, targetButton,
				labelTexts.get("lblTargetLanguageButton"));
		actionBarHelper.applyFontText(this, submitButton,
				labelTexts.get("lblEditWordSubmit"));

		// screenWidth is replaced by the stored "screenWidth" preference, default 0. The offsets
		// and popup width below use this value, so with nothing stored both offsets are 0 and the
		// popup is 200 px wide.
		screenWidth = preferences.getInt("screenWidth", 0);

		// Must run after targetLanguages is built and screenWidth is read, since the popup's
		// adapter wraps that list and its width uses that value.
		targetLanguagePopup = createTargetPopup();
		baseButton.setTypeface(null, 0);
		baseButton.setText(preferences.getString(
				"base_language_translation_name", null));

		targetPopupOffset = screenWidth/7;
		targetLayoutOffset = screenWidth/5;

		baseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				baseLanguagePopup.showAsDropDown(view, -5, 0);
			}
		});

		// Tapping the surrounding layout or the button opens the same target popup, at different x
		// offsets.
		targetLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				targetLanguagePopup.showAsDropDown(view, targetLayoutOffset, 0);
			}
		});
		targetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				targetLanguagePopup.showAsDropDown(view, targetPopupOffset, 0);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Both flags must be true. The target flag is written by the popup pick; the base
				// flag is read under its spaced key and is not written in this class.
				if (preferences.getBoolean(
						"calling_for_target_language", false)
						&& preferences.getBoolean("calling for base language",
								false)) {
					// The two ids must differ. Both default to 0, so if neither is stored they are
					// equal and the "choose different languages" toast is shown.
					if (preferences.getInt(
							"target_language_id", 0) 
							!= preferences.getInt(
									"base_language_id", 0)) {
						// Records that a language was chosen and copies the target id into
						// default_language_id and first_selected_target_lang_id.
						editor = preferences.edit();
						editor.putBoolean(
								"to_check_language_selected", true);
						editor.putInt(
								"default_language_id",
								preferences.getInt(
										"target_language_id", 0));
						editor.putInt("first_selected_target_lang_id", preferences.getInt("target_language_id", 0));
						// commit writes synchronously, so the values are stored before the target
						// change and the splash restart that follow.
						editor.commit();

						LanguageDatabase.getInstance(
								TargetSelectionDialog.this)
								.changeTargetLanguage(
										preferences.getInt(
												"target_language_id", 0),
										TargetSelectionDialog.this);
						labels = new HashMap<String, String>();
						labels = UserDatabase.getInstance(TargetSelectionDialog.this).getStringValues((ArrayList<String>) null);

						// finish only schedules the close; the progress display, category sync and
						// restart below still run in this handler.
						finish();

						if (progressBar != null)
							progressBar.setVisibility(View.VISIBLE);
						targetChanged = true;
						// User categories are reconciled with the base language's super categories
						// before the app restarts.
						syncLanguageRecords();

						Intent intent = new Intent().setClass(
								TargetSelectionDialog.this, SplashActivity.class);
						// NEW_TASK together with CLEAR_TOP starts the splash screen and, if it
						// already runs in the task, removes the activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						AppHelper.showStyledToast(
								TargetSelectionDialog.this,
								labelTexts.get("lblSelectDiffLangMsg"));
					}
				} else {
					AppHelper.showStyledToast(TargetSelectionDialog.this,
							labelTexts.get("lblSelectBothLangMsg"));
				}
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit icon goes through the same confirmation dialog as the back key.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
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
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Hides the progress bar shown during submit before the activity is torn down.
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity stays open unless the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(labelTexts.get("lblChangeBaseLangMsg"));
		builder.setPositiveButton(labelTexts.get("lblYesAlert"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Confirming makes the static language list on HomePhoneActivity usable
						// again before closing.
						HomePhoneActivity.languageListView.setEnabled(true);
						HomePhoneActivity.languageListView.setClickable(true);
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(labelTexts.get("lblNoAlert"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		// The message view and buttons only exist after the dialog is shown, so centering and
		// typefaces are applied after show.
		AlertDialog alert = builder.show();

		TextView message = (TextView) alert.findViewById(android.R.id.message);
		message.setGravity(Gravity.CENTER);

		Button btnOK = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		Button btnNo = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

		message.setTypeface(null, 0);
		btnOK.setTypeface(null, 0);
		btnNo.setTypeface(null, 0);

		alert.show();
	}

	/**
	 * Builds a focusable popup holding a ListView over targetLanguages. Its width is the screen
	 * width halved as dip, converted to pixels, plus 200. For a stored 720 on a density-2 screen
	 * that is 360 dp → 720 px, and the popup is 920 px wide.
	 */
	public PopupWindow createTargetPopup() {
		PopupWindow popup = new PopupWindow(this);
		ListView listView = new ListView(this);

		targetListAdapter = new SimpleLanguageAdapter(targetLanguages, this,
				true);
		listView.setAdapter(targetListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Preferences are fetched again so the pick is written through a fresh editor.
				preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
						Context.MODE_PRIVATE);
				Animation aniFade = AnimationUtils.loadAnimation(
						v.getContext(), android.R.anim.fade_in);
				aniFade.setDuration(10);
				v.startAnimation(aniFade);
				targetLanguagePopup.dismiss();
				// Earlier picks are not cleared, so several entries can carry the selected flag.
				targetLanguages.get(position).setSelected(true);
				actionBarHelper = new ActionBarHomeActivity();
				editor = preferences.edit();
				// Stores name, id and the target flag. The commit comes before the analytics call,
				// which reads the name back from preferences.
				editor.putString(
						"target_language_name",
						targetLanguages.get(position).getName());
				editor.putInt(
						"target_language_id",
						targetLanguages.get(position).getId());
				editor.putBoolean("calling_for_target_language", true);
				editor.commit();
				FirebaseEventTracker.getInstance(TargetSelectionDialog.this).logSelectContent("Current_Target_Language", preferences.getString(
						"target_language_name", null));
				String languageType = (targetLanguages.get(position).getTranslationName().toString());
				// Ids 37 and 45 are rendered through applyOriyaFont and applyPunjabiFont; any
				// other id sets the plain translation name on the button.
				if (targetLanguages.get(position).getId() == 37) {
					actionBarHelper.applyOriyaFont(TargetSelectionDialog.this,
							targetButton, languageType);
				} else if (targetLanguages.get(position).getId() == 45) {
					actionBarHelper.applyPunjabiFont(
							TargetSelectionDialog.this, targetButton,
							languageType);
				} else {
					targetButton.setTypeface(null, 0);
					targetButton.setText(languageType);
				}

			}
		});

		popup.setFocusable(true);
		int desiredWidth;
		if (preferences.getInt("screenWidth", 0) >= 600)
			desiredWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, screenWidth / 2, getResources()
							.getDisplayMetrics());
		else
			desiredWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, screenWidth / 2, getResources()
							.getDisplayMetrics());

		desiredWidth = desiredWidth + 200;

		popup.setWidth((desiredWidth));
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setContentView(listView);

		return popup;
	}

	// SYNC USER RECORDS CHANGES
	private void syncLanguageRecords() {

		// On the first sync the user category table is empty, so all super categories of the base
		// language are copied into it.
		if (UserDatabase.isUserCategoryEmpty("user_category")) {
			System.out.println(" base lang  : "+preferences.getString("base_language_name", ""));
			ArrayList<LanguageItem> langCategories = LanguageDatabase
					.getInstance(TargetSelectionDialog.this).getSuperCategories(preferences.getString("base_language_name", ""));

			UserDatabase.getInstance(TargetSelectionDialog.this)
					.insertUserCategories(langCategories);
		} else {
			ArrayList<CategoryItem> userCategories = UserDatabase
					.getInstance(this).getUserCategories();
			ArrayList<LanguageItem> langCategories = LanguageDatabase
					.getInstance(TargetSelectionDialog.this).getSuperCategories(preferences.getString("base_language_name", ""));

			// Lists are matched by index; language categories beyond the end of the user list
			// are treated as mismatches.
			for (int i = 0; i < langCategories.size(); i++) {
				if (i < userCategories.size() && langCategories.get(i).getId() == userCategories.get(i).getId()) {
					// A matching user category with status 0 causes the same category to be
					// deactivated in LanguageDatabase.
					if (userCategories.get(i).getStatus() == 0)
						LanguageDatabase.getInstance(this).deactivateCategory(
								userCategories.get(i).getId());
				} else {
					// Example: language ids [3,5,7] against user ids [3,6]. Index 0 matches; index
					// 1 (5 against 6) inserts 5; index 2 is past the user list and inserts 7, each
					// with status 1.
					UserDatabase.getInstance(this).insertUserCategoryRow(
							langCategories.get(i).getId(),
							langCategories.get(i).getEnglishName(),
							langCategories.get(i).getName(),
							langCategories.get(i).getIsActive(), 1);
				}
			}
		}
	}
}
