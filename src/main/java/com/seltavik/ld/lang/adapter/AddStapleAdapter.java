/*
 * Lists language rows that either carry a checkbox or show a lock badge instead. Tapping an
 * unlocked row flips its selection, adjusts selectedCount and tells the hosting context, which
 * must implement BooleanCallback, whether every row is now selected. Tapping a locked row saves
 * the current target language under "previous" keys and hands off to startLanguageSwitch. That
 * method writes the new target, checks purchase flags and PurchaseManager, then either changes the
 * target language and restarts at SplashActivity, or opens NewUpgradeSwitchLingoActivity. Every
 * step reads and writes the one preferences file opened in the constructor.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageSelectActivity;
import com.seltavik.ld.lang.activity.NewUpgradeSwitchLingoActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddStapleAdapter extends BaseAdapter {

	private ArrayList<LanguageItem> items;
	private Context context;
	private LayoutInflater inflater;
	private BooleanCallback listener;
	private PurchaseManager purchaseManager;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;

	/**
	 * Running count of selected rows, seeded by the caller; the all-selected check compares it
	 * with items.size(), so the seed must match the rows already marked selected.
	 */
	public int selectedCount;
	private CharSequence fromPage = "";
	private ArrayList<Language> languageItems;
	private HashMap<String, String> labels;
	private ActionBarHomeActivity activity;

	public AddStapleAdapter(Context context, ArrayList<LanguageItem> items, int selectedCount, LanguageDb db) {
		// The constructor throws ClassCastException unless the context implements BooleanCallback.
		this.listener = (BooleanCallback) context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.selectedCount = selectedCount;
		this.context = context;

		// Create instance of SharedPref
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Create instance of PurchaseManager
		purchaseManager = new PurchaseManager(context);
		// Purchases are loaded here, before any tap can reach the isLanguageUnlocked checks in
		// startLanguageSwitch.
		purchaseManager.loadPurchases(context);

		languageItems = new ArrayList<Language>();
		LanguageDatabase languageDB = LanguageDatabase.getInstance(context);
		// startLanguageSwitch indexes this list with the same position it uses for items.
		languageItems = languageDB.getActiveLanguages(context, "pkg_iLP_ldprodlangpkg", prefs.getString("base_language_name", null));

		// Supplies the text for the toast shown when the base language is picked.
		labels = ActionBarHomeActivity.loadLanguageStrings();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the LanguageItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {

		// A fresh row is inflated on every call and arg1 is not reused, so each row's state comes
		// only from items.
		View view = inflater.inflate(R.layout.list_item_add_staple, null);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox1);

		RelativeLayout rlLocked = (RelativeLayout) view.findViewById(R.id.rlLocked);

		nameTv.setText(toTitleCase(items.get(position).getDisplayName()));

		if (position % 2 == 1) {

			view.setBackgroundResource(R.color.white);

		} else {

			view.setBackgroundResource(R.color.white);

		}

		// A locked row hides its checkbox, so only unlocked rows can be toggled.
		if (items.get(position).isLocked()) {
			rlLocked.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
		} else {
			rlLocked.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			if (items.get(position).isSelected()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (items.get(position).isLocked())// locked language
				{
					// The current target name and id are stored as the previous ones before
					// startLanguageSwitch overwrites the target keys.
					prefsEditor.putString("previous_selected_target_language", prefs.getString("target_language_name", ""));
					prefsEditor.putInt("previous_selected_target_language_id", prefs.getInt("target_language_id", 0));
					prefsEditor.apply();
					startLanguageSwitch(arg0, position);
				} else
				{
					// The checkbox state decides the toggle, and the item's selected flag and
					// selectedCount are updated to match it.
					if (checkbox.isChecked()) {
						checkbox.setChecked(false);
						items.get(position).setSelected(false);
						--selectedCount;
					} else {
						checkbox.setChecked(true);
						items.get(position).setSelected(true);
						++selectedCount;
					}
					// Example: with 5 rows and selectedCount at 4, checking the fifth makes 5, so
					// onToggle(true); unchecking any row afterwards gives 4 and onToggle(false).
					if (selectedCount == items.size()) {
						listener.onToggle(true);
					} else {
						listener.onToggle(false);
					}
				}
			}
		});

		return (view);

	}

	private void startLanguageSwitch(View v, int newPos) {
		// An unset base_language_id reads as 0. A match with the base language only shows a toast
		// and leaves preferences untouched.
		if (items.get(newPos).getId() != prefs.getInt("base_language_id", 0)) {
			// new language is target language
			languageItems.get(newPos).setSelected(true);
			activity.fontEnabled = true;
			prefsEditor.putString("target_language_name", items.get(newPos).getName());
			prefsEditor.putInt("target_language_id", items.get(newPos).getId());
			prefsEditor.putBoolean("calling_for_target_language", true);
			// commit writes synchronously, and the lines below read target_language_id back from
			// the same preferences.
			prefsEditor.commit();
			
			FirebaseEventTracker.getInstance(context)
			.logSelectContent("Current_Target_Language", prefs.getString("target_language_name", null));

			notifyDataSetChanged();
			System.out.println("Language id:- " + prefs.getInt("target_language_id", 0));
			// in app for full package
			Boolean purchaseForFull = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
					.getBoolean("inapp_for_full_target_package", false);
			// Three outcomes follow. The full-package flag switches at once. isTargetPurchased
			// together with an unlocked key type also switches. Otherwise the unlock state and the
			// stored audio date decide.
			if (!purchaseForFull) {
				Boolean TargetLanguage = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
						.getBoolean("isTargetPurchased", false);
				if (TargetLanguage == true && purchaseManager.isLanguageUnlocked(LanguageDatabase.getInstance(context)
						.getKeyTypeName(prefs.getInt("target_language_id", 0)))) {
					LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
					if (activity.secondaryFontEnabled)
						activity.secondaryFontEnabled = false;
					Intent i = new Intent().setClass(context, SplashActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					v.getContext().startActivity(i);
				} else {
					System.out.println("Not purchased till now");

					long dateNow = System.currentTimeMillis();

					// Reached when isTargetPurchased is false or the key type is not unlocked.
					if (purchaseManager.isLanguageUnlocked(LanguageDatabase.getInstance(context).getKeyTypeName(prefs.getInt("target_language_id", 0)))) {
						if (UserDatabase.getInstance(context).isAlertAudioInstalled(prefs.getString("target_language_name", null))) {
							long dateLastLaunch = Long.parseLong(
									UserDatabase.getInstance(context).getAudioDate(prefs.getString("target_language_name", null)));
							System.out.println("dateLastLaunch= " + dateLastLaunch);
							// 48 hours since the stored date
							if (dateNow >= dateLastLaunch + (1000 * 60 * 60 * 48)) {
								// show popup & redirect to in-app flow
								Intent intent = new Intent((BaseLanguageSelectActivity) context, NewUpgradeSwitchLingoActivity.class);
								// upgradeCallFor 2 marks this route. The not-unlocked route below
								// sends only fromPage.
								intent.putExtra("upgradeCallFor", 2);
								intent.putExtra("fromPage", fromPage);
								v.getContext().startActivity(intent);

							} else {
								// directly let him move ahead with the use of
								// the app
								LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
								if (activity.secondaryFontEnabled)
									activity.secondaryFontEnabled = false;
								Intent i = new Intent().setClass(context, SplashActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								v.getContext().startActivity(i);
							}
						} else {
							// just set the lang id and go back to main screen
							LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
							Intent i = new Intent().setClass(context, SplashActivity.class);
							if (activity.secondaryFontEnabled)
								activity.secondaryFontEnabled = false;
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							v.getContext().startActivity(i);
						}

					} else {
						// pop up to make a purchase
						Intent intent = new Intent(context, NewUpgradeSwitchLingoActivity.class);
						languageItems.get(newPos).setSelected(true);
						// A new editor is taken and the same target keys are committed again
						// before the upgrade screen opens.
						prefsEditor = prefs.edit();
						prefsEditor.putString("target_language_name", items.get(newPos).getName());
						prefsEditor.putInt("target_language_id", items.get(newPos).getId());
						prefsEditor.putBoolean("calling_for_target_language", true);
						prefsEditor.commit();
						intent.putExtra("fromPage", fromPage);
						v.getContext().startActivity(intent);
					}
				}
			} else {
				// Directly set this.
				LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0), context);
				if (activity.secondaryFontEnabled)
					activity.secondaryFontEnabled = false;
				Intent i = new Intent().setClass(context, SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				v.getContext().startActivity(i);
			}
			((Activity) context).finish();
		} else {
			// new language same as base language
			AppHelper.showStyledToast(context, labels.get("lblSelectDiffLangMsg"));
		}
	}

	/**
	 * Capitalises the first letter of each run of letters (accented ones included) and lowercases
	 * the rest, so "hELLO wORLD" becomes "Hello World" and "fRANÇAIS" becomes "Français"; digits
	 * split or end a run and stay unchanged.
	 */
	private CharSequence toTitleCase(String input) {
		StringBuffer titleCase = new StringBuffer();
		Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			matcher.appendReplacement(titleCase,
					matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
		}
		// appendTail copies whatever follows the last letter run, such as trailing digits or
		// punctuation.
		matcher.appendTail(titleCase);
		return titleCase.toString();
	}

}
