/*
 * Lists the languages offered as the base language in a selection dialog. Each row shows the
 * language's display name, with special font handling for two ids, alternating row colours and a
 * lock icon when that language's pack is not purchased. The current base language's row is greyed
 * out, italicised and disabled. A tap needs a network connection; it stores the chosen language in
 * shared preferences and then either opens the upgrade dialog or switches the default language and
 * restarts from the splash screen. The hosting BaseLanguageSelectionDialog is finished in both
 * cases.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageSelectionDialog;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.AudioPackHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class for base language listing
 *
 */
public class BaseLanguageListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Language> languages;
    /**
     * A fresh editor is taken from prefs on every click before any values are written.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private HashMap<String, String> messages;
    private String fromPage;
    private LayoutInflater inflater;
    /**
     * Answers the purchase questions: whether a language's pack is bought, and how many packs are
     * bought.
     */
    private AudioPackHelper database;
    /**
     * Used only to call its font helper methods for rows that need a special script.
     */
    private ActionBarHomeActivity activity;


    /**
     * Constructor
     */
    public BaseLanguageListAdapter(ArrayList<Language> languages, Context context, String fromPage, HashMap<String, String> messages) {
        this.context = context;
        this.languages = languages;
        this.fromPage = fromPage;
        this.messages = messages;
        prefs = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = new AudioPackHelper(context);
       // The helper is initialized right after construction, before any row asks it about
       // purchases.
       database.initialize(context);
        activity= new ActionBarHomeActivity();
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
        return languages.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing set on a previous row, such as the
        // disabled state, carries over.
        convertView = inflater.inflate(R.layout.list_item_dialog, parent, false);

        TextView rowText = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView lock = (ImageView) convertView.findViewById(R.id.lock);
    	// For ids 37 and 45, the font helper receives the display name and sets the row text
    	// itself.
    	if(languages.get(position).getId()==37)
    	activity.applyOriyaFont(context, rowText,languages.get(position).getDisplayName());
        else if(languages.get(position).getId()==45)
        activity.applyPunjabiFont(context, rowText,languages.get(position).getDisplayName());
    	else
        rowText.setText(languages.get(position).getDisplayName());
        // Odd positions use listcolor1 and even positions use listcolor2; the grey below overrides
        // this for the current base language.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.listcolor1);
        } else
            convertView.setBackgroundResource(R.color.listcolor2);


        // The current base language is shown greyed out and cannot be picked
        if (languages.get(position).getId() == AppHelper.baseLanguageId) {
            convertView.setBackgroundResource(R.color.grey);
            rowText.setTextColor(context.getResources().getColor(R.color.game_color));
            rowText.setTypeface(rowText.getTypeface(), Typeface.ITALIC);
            convertView.setEnabled(false);
        }
        // The purchase check looks up the pack by the language name in upper case.
        if (!database.isPackPurchased(languages.get(position).getName().toUpperCase())) {

            lock.setVisibility(View.VISIBLE);

        } else {

            lock.setVisibility(View.GONE);

        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is saved when offline; only an alert with the "msgInternetErrorAlert"
                // message is shown.
                if (AppHelper.isNetworkAvailable(context)) {
                    languages.get(position).setSelected(true);
                    editor = prefs.edit();
                    editor.putString("base_language_name", languages.get(position).getName());
                    editor.putInt("base_language_id", languages.get(position).getId());
                    editor.putBoolean("calling for base language", true);
                    editor.commit();
                    notifyDataSetChanged();
                    System.out.println("Language id:- " + prefs.getInt("base_language_id", 0));
                    int puchasedPacks = database.getPurchasedPackCount();
                    // The id just saved is read back and mapped to a language name, which is then
                    // checked for purchase.
                    Boolean isBaseLangPurchased = database.isPackPurchased(LanguageDatabase.getInstance(context).getLanguageNameById(prefs.getInt("base_language_id", 0)));
                    // For example, with 3 packs bought, the flag unset and the chosen language not
                    // bought, the upgrade dialog opens; with only 1 pack bought, the language
                    // switches directly.
                    if (puchasedPacks >= 2 && !prefs.getBoolean("to_check_inapp_for_base_language_switch", false) && !isBaseLangPurchased) {
                        System.out.println("Inapp For Base Language Switch");
                        long current = System.currentTimeMillis();
                        // The static font flag is set before the upgrade dialog is launched.
                        ActionBarHomeActivity.secondaryFontEnabled=true;
                        Intent intent = new Intent(context, NewUpgradeDialog.class);
                        languages.get(position).setSelected(true);
                        editor = prefs.edit();
                        editor.putString("base_language_name", languages.get(position).getName());
                        editor.putInt("base_language_id", languages.get(position).getId());
                        editor.putBoolean("calling for base language", true);
                        editor.commit();
                        intent.putExtra("fromPage", fromPage);
                        v.getContext().startActivity(intent);
                    } else {
                        // Applies the stored id as the default language, then restarts at
                        // SplashActivity in a new task with the activities above it cleared.
                        LanguageDatabase.getInstance(context).changeDefaultLanguage(prefs.getInt("base_language_id", 0), context);
                        final Intent i = new Intent().setClass(context, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(i);
                    }
                    ((BaseLanguageSelectionDialog) context).finish();
                } else {
                    AppHelper.showMessageAlert(messages.get("msgInternetErrorAlert"), context);
                }
            }
        });
        return convertView;
    }
}
