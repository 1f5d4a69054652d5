/*
 * Shows languages as dialog rows, with a lock on each locked language and the current base
 * language greyed and disabled. Clicking a row writes that language to shared preferences as the
 * target, then picks a route. One route switches the target language in LanguageDatabase and
 * restarts SplashActivity. The other opens the SingleLanguageBePro upgrade screen. Which route
 * runs depends on purchase flags, the PurchaseManager unlock check and how old the language's
 * alert audio is. Every click ends by finishing the host Activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageSelectActivity;
import com.seltavik.ld.lang.activity.SingleLanguageBePro;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageDialogAdapter extends BaseAdapter {
	private ArrayList<Language> languages ;
	private LayoutInflater inflater;
	private Context context;
	private PurchaseManager accessChecker;
	private String fromPage;
	private ActionBarHomeActivity actionBar;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * The context must be an Activity. The click handler casts it to Activity to finish it, and
	 * one branch casts it to BaseLanguageSelectActivity.
	 */
	public LanguageDialogAdapter(ArrayList<Language> languages,Context context,String fromPage) {
		this.context = context;
		this.languages = languages;
		this.fromPage = fromPage;
		accessChecker = new PurchaseManager(context);
		// Purchases are loaded once here, so the unlock checks in getView and onClick use that
		// loaded state.
		accessChecker.loadPurchases(context);
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		actionBar =  new ActionBarHomeActivity();
		// Creating an adapter always resets this flag to false.
		prefsEditor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false).apply();
	}

	@Override
	public int getCount() {

		return languages.size();
	}

	@Override
	public Object getItem(int position) {

		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is the language's own id, not the row position.
		return languages.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		convertView = inflater.inflate(R.layout.list_item_dialog, parent, false);
		TextView lang = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView lock = (ImageView) convertView.findViewById(R.id.lock);
		lang.setText(toTitleCase(languages.get(position).getDisplayName()));
		// The lock shows when PurchaseManager does not report the upper-cased name as unlocked.
		// Otherwise it keeps the layout's default, since each row is freshly inflated.
		if (!(accessChecker.isLanguageUnlocked(languages.get(position)
				.getName().toUpperCase()))) {
			lock.setVisibility(View.VISIBLE);
		} 
		if (position % 2 == 1) {
			convertView.setBackgroundResource(R.color.listcolor1);

		} else {

			// even number alternate row
			convertView.setBackgroundResource(R.color.listcolor2);

		}
		// The base language check runs after the alternating colours, so its grey background
		// replaces them.
		if (languages.get(position).getId() == AppHelper.baseLanguageId) {
			convertView.setBackgroundResource(R.color.grey);
			convertView.setEnabled(false);
			lang.setTextColor(context.getResources().getColor(R.color.game_color));
		}
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				languages.get(position).setSelected(true);
				prefsEditor.putString("target_language_name", languages.get(position).getName()); // Storing string
				prefsEditor.putInt("target_language_id",languages.get(position).getId());
				prefsEditor.putBoolean("calling_for_target_language", true); 
				// commit writes synchronously, so the target_language_id read back in the branches
				// below is the one just stored.
				prefsEditor.commit(); // commit changes
				
				notifyDataSetChanged();
				
				System.out.println("Language id:- "+prefs.getInt("target_language_id", 0));
				
				// BE PRO
				
				if(!context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE).getBoolean("inapp_for_full_target_package", false))
				{
					// Both the target purchase and an unlocked name are needed for the direct
					// switch. If either is missing, the checks below run.
					if((context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE).getBoolean("isTargetPurchased", false)) && (accessChecker.isLanguageUnlocked(LanguageDatabase.getInstance(context).getLanguageNameById(prefs.getInt("target_language_id", 0)))))
					{
						LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0),context);
						Intent intent = new Intent().setClass(context, SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						v.getContext().startActivity(intent);
						
					}
					else
					{
						System.out.println("Not purchased till now");
						
						Intent intent ;
						long dateTimeNow = System.currentTimeMillis();
						// A locked language goes to the upgrade screen, and the selection is
						// stored again with a fresh editor first.
						if (!(accessChecker.isLanguageUnlocked(LanguageDatabase.getInstance(context).getLanguageNameById(prefs.getInt("target_language_id", 0)))))
						{
							intent = new Intent(context, SingleLanguageBePro.class) ;
							languages.get(position).setSelected(true);
							prefsEditor = prefs.edit();
							prefsEditor.putString("target_language_name", languages.get(position).getName()); // Storing string
							prefsEditor.putInt("target_language_id",languages.get(position).getId());
							prefsEditor.putBoolean("calling_for_target_language", true); 
							prefsEditor.commit();
							intent.putExtra("fromPage", fromPage);
							v.getContext().startActivity(intent);
						}
						else if(UserDatabase.getInstance(context).isAlertAudioInstalled(prefs.getString("target_language_name", null)) )
						{
							// The stored audio date must parse as epoch milliseconds, because
							// parseLong throws on anything else.
							long dateLastLaunch = Long.parseLong(UserDatabase.getInstance(context).getAudioDate(prefs.getString("target_language_name", null)));
							System.out.println("dateLastLaunch= "+dateLastLaunch);
							// 172800000 ms is 48 hours. For example, a stored date of 1000000
							// sends the user to the upgrade screen once now reaches 173800000, and
							// before then the language switches.
							if(dateTimeNow >= (dateLastLaunch+(172800000))) // (dateTimeNow - dateLastLaunch >= 48 hr.)
							{
								intent = new Intent((BaseLanguageSelectActivity)context,SingleLanguageBePro.class);
								// The value 2 is passed through to SingleLanguageBePro, and this
								// branch is the only one that sets it.
								intent.putExtra("upgradeCallFor", 2);
								intent.putExtra("fromPage", fromPage);
							v.getContext().startActivity(intent);
							}
							else
							{
								// unlocked
								LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0),context);
								Intent inte = new Intent().setClass(context, SplashActivity.class);
								inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
								v.getContext().startActivity(inte);
							}
						}
						else
						{
							// unlocked
							LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0),context);
							Intent inte = new Intent().setClass(context, SplashActivity.class);
							inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							v.getContext().startActivity(inte);
						}
						
					}
				}
				else
				{
					//purchased & unlocked
					LanguageDatabase.getInstance(context).changeTargetLanguage(prefs.getInt("target_language_id", 0),context);
					Intent intent = new Intent().setClass(context, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						v.getContext().startActivity(intent);
				}
				((Activity) context).finish();
								
			}
		});
		return convertView;
	}
	
	/**
	 * Each run of letters gets an upper-case first letter and a lower-cased rest, and other
	 * characters are kept. For example, "haitian-CREOLE" becomes "Haitian-Creole".
	 */
	private static String toTitleCase(String givenString) {
		StringBuffer res = new StringBuffer();
        Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(givenString);
        while (matcher.find())
          matcher.appendReplacement(res, matcher.group(1).toUpperCase()+matcher.group(2).toLowerCase());     
        return matcher.appendTail(res).toString();
    }
}
