/*
 * Lists target languages in a RecyclerView, showing a lock icon on each language that is not
 * unlocked. Tapping a row stores that language as the new target in shared preferences. It then
 * either opens the SingleLanguageBePro upgrade screen, or switches the database's target language
 * and restarts at SplashActivity; in both cases the hosting activity finishes. The constructor
 * loads purchases before any binding, and the click path writes target_language_id and then reads
 * it back from the same preferences to make every later decision.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.BaseLanguageSelectActivity;
import com.seltavik.ld.lang.activity.SingleLanguageBePro;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TargetLanguageAdapter extends RecyclerView.Adapter<TargetLanguageAdapter.LanguageViewHolder> {

    private final Context context;
    private final ArrayList<Language> languages;
    private final LayoutInflater inflater;
    private final SharedPreferences preferences;
    private final String fromPage;
    /**
     * Preference key that holds the base language id; a row with this id cannot become the target.
     */
    private final String CURRENT_BASE_LANGUAGE = "base_language_id";
    private final String LAYOUT_INFLATER = "layout_inflater";
    private final String NEW_TARGET_LANG_NAME = "target_language_name";
    private final String NEW_TARGET_LANG_ID = "target_language_id";
    /**
     * Palette of 14 colour resources, from which each row's background is picked at random.
     */
    private final int[] colors;
    private final Random random;
    private final ActionBarHomeActivity activity;
    private final PurchaseManager purchaseManager;
    /**
     * Preference key reset to false whenever this adapter is built.
     */
    private final String CALL_SELECT_TARGET_LANG = "CHANGE_CALL_SELECT_TARGET_LANG";
    private HashMap<String, String> labels;
    private SharedPreferences.Editor editor;

    public TargetLanguageAdapter(ArrayList<Language> languages, Context context, String fromPage) {
        this.context = context;
        this.languages = languages;
        this.fromPage = fromPage;
        purchaseManager = new PurchaseManager(context);
        // Purchases must be loaded here, before any row is bound, because onBindViewHolder and the
        // click path call isLanguageUnlocked.
        purchaseManager.loadPurchases(context);
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER);
        activity = new ActionBarHomeActivity();

        editor.putBoolean(CALL_SELECT_TARGET_LANG, false).apply();
        colors = new int[]{R.color.item1_color, R.color.item2_color, R.color.item3_color, R.color.item4_color, R.color.item5_color, R.color.item6_color,
                R.color.item7_color, R.color.item8_color, R.color.item9_color, R.color.item10_color, R.color.item11_color, R.color.item12_color,
                R.color.item13_color, R.color.item14_color};
        random = new Random();
        // Labels are needed for the toast shown when the base language is tapped.
        labels = ActionBarHomeActivity.loadLanguageStrings();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder viewHolder, final int i) {
        viewHolder.nameView.setText(languages.get(i).getDisplayName());
        // The same display name is shown a second time, title-cased; for example, "haitian creole"
        // becomes "Haitian Creole".
        viewHolder.baseNameView.setText(capitalizeWords(languages.get(i).getDisplayName()));
        viewHolder.watchVideoIcon.setImageResource(R.drawable.unlock_dialog);
        // The language name is upper-cased for the unlock lookup; a visible icon means the
        // language is locked.
        if (!purchaseManager.isLanguageUnlocked(languages.get(i).getName().toUpperCase())) {
            viewHolder.watchVideoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.watchVideoIcon.setVisibility(View.INVISIBLE);
        }

        // Overrides the lock icon for the language stored under "vedio_watch_target_language_id".
        // Once the trial-over flag is set, the icon is shown and the stored id is cleared to 0, so
        // the override stops after this bind; before that, the icon is hidden even if the language
        // is locked. With no id stored, the default 0 matches only a language whose id is 0.
        if (languages.get(i).getId() == preferences.getInt("vedio_watch_target_language_id", 0)) {
            if (preferences.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false)) {
                viewHolder.watchVideoIcon.setVisibility(View.VISIBLE);
                editor.putInt("vedio_watch_target_language_id", 0).apply();
            } else {
                viewHolder.watchVideoIcon.setVisibility(View.INVISIBLE);

            }
        }

        // A new random colour is drawn on each bind, and every branch below applies that same
        // colour, so a row's background can change whenever it is rebound.
        int defauclColor = colors[random.nextInt(colors.length)];
        System.out.println("color : " + defauclColor);
        if (i == 0) {
            viewHolder.container.setBackgroundResource(defauclColor);
        } else {
            int backColor = i % 2;
            if (backColor == 1) {
                viewHolder.container.setBackgroundResource(defauclColor);
            } else if (backColor == 0) {
                viewHolder.container.setBackgroundResource(defauclColor);
            }
        }

        // For click listener, using an inner class
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current target as the previous one before onLanguageSelected
                // overwrites the current keys.
                editor.putString("previous_selected_target_language", preferences.getString("target_language_name", ""));
                editor.putInt("previous_selected_target_language_id", preferences.getInt("target_language_id", 0));
                editor.apply();
                onLanguageSelected(view, i);
            }
        });


    }

    private void onLanguageSelected(View view, int i) {
        // Choosing the base language is refused with a toast, and nothing is stored in that case.
        if (languages.get(i).getId() != preferences.getInt(CURRENT_BASE_LANGUAGE, 0)) {

            languages.get(i).setSelected(true);
            editor.putString(NEW_TARGET_LANG_NAME, languages.get(i).getName());
            editor.putInt(NEW_TARGET_LANG_ID, languages.get(i).getId());
            editor.putBoolean("calling_for_target_language", true);
            // commit writes to disk synchronously, and every branch below reads target_language_id
            // back from preferences, so they all act on the language just chosen.
            editor.commit();
            FirebaseEventTracker.getInstance(context).logSelectContent("Current_Target_Language", preferences.getString(NEW_TARGET_LANG_NAME, null));
            // notifyDataSetChanged runs after the commit and before the purchase checks.
            notifyDataSetChanged();
            System.out.println("Language id:- " + preferences.getInt("target_language_id", 0));
            // Decision order: with the full-package flag, the switch happens at once. Otherwise,
            // if the language is unlocked and "isTargetPurchased" is set, the switch also happens.
            // A locked language opens the upgrade screen. An unlocked language without that flag
            // goes through the alert-audio check.
            if (!(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("inapp_for_full_target_package", false))) {
                if (context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getBoolean("isTargetPurchased", false) && purchaseManager.isLanguageUnlocked(LanguageDatabase.getInstance(context).getKeyTypeName(preferences.getInt("target_language_id", 0)))) {
                    LanguageDatabase.getInstance(context).changeTargetLanguage(preferences.getInt("target_language_id", 0), context);
                    // The secondary font flag is cleared before every restart into SplashActivity.
                    if (ActionBarHomeActivity.secondaryFontEnabled) {
                        ActionBarHomeActivity.secondaryFontEnabled = false;
                    }
                    Intent intent = new Intent().setClass(context, SplashActivity.class);
                    // CLEAR_TOP removes activities above an existing SplashActivity in the task,
                    // so the app restarts on the new target language.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    view.getContext().startActivity(intent);
                } else {
                    System.out.println("Not purchased till now");
                    long startTime = System.currentTimeMillis();
                    if (!purchaseManager.isLanguageUnlocked(LanguageDatabase.getInstance(context).getKeyTypeName(preferences.getInt("target_language_id", 0)))) {
                        // The upgrade screen receives fromPage unchanged; the selection is written
                        // again with a fresh editor before it opens.
                        Intent intent = new Intent(context, SingleLanguageBePro.class);
                        languages.get(i).setSelected(true);
                        editor = preferences.edit();
                        editor.putString(NEW_TARGET_LANG_NAME, languages.get(i).getName());
                        editor.putInt(NEW_TARGET_LANG_ID, languages.get(i).getId());
                        editor.putBoolean("calling_for_target_language", true);
                        editor.commit();
                        intent.putExtra("fromPage", fromPage);
                        view.getContext().startActivity(intent);


                    } else {
                        // If alert audio is installed for this target and
                        // "job_schedule_change_target_lang" is false, the upgrade screen opens
                        // with upgradeCallFor 2 instead of switching.
                        if (UserDatabase.getInstance(context).isAlertAudioInstalled(preferences.getString("target_language_name", null))) {
                            if (!preferences.getBoolean("job_schedule_change_target_lang", false)) {
                                // The context is cast to BaseLanguageSelectActivity, so this
                                // branch needs the adapter to be hosted by that activity type.
                                Intent upgradeIntent = new Intent((BaseLanguageSelectActivity) context, SingleLanguageBePro.class);
                                upgradeIntent.putExtra("upgradeCallFor", 2);
                                upgradeIntent.putExtra("fromPage", fromPage);
                                view.getContext().startActivity(upgradeIntent);
                            } else {
                                LanguageDatabase.getInstance(context).changeTargetLanguage(preferences.getInt("target_language_id", 0), context);
                                if (ActionBarHomeActivity.secondaryFontEnabled) {
                                    ActionBarHomeActivity.secondaryFontEnabled = false;
                                }
                                Intent intent = new Intent().setClass(context, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                view.getContext().startActivity(intent);

                            }
                        } else {
                            LanguageDatabase.getInstance(context).changeTargetLanguage(preferences.getInt("target_language_id", 0), context);

                            Intent intent = new Intent().setClass(context, SplashActivity.class);
                            if (ActionBarHomeActivity.secondaryFontEnabled) {
                                ActionBarHomeActivity.secondaryFontEnabled = false;
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            view.getContext().startActivity(intent);
                        }
                    }
                }
            } else {
                LanguageDatabase.getInstance(context).changeTargetLanguage(preferences.getInt("target_language_id", 0), context);
                if (ActionBarHomeActivity.secondaryFontEnabled) {
                    ActionBarHomeActivity.secondaryFontEnabled = false;
                }
                Intent intent = new Intent().setClass(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                view.getContext().startActivity(intent);
            }
            ((Activity) context).finish();
        } else {
            AppHelper.showStyledToast(context, labels.get("lblSelectDiffLangMsg"));
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        /**
         * The two text views show the same display name, one raw and one title-cased.
         */
        TextView nameView, baseNameView;
        ImageView watchVideoIcon;
        RelativeLayout container;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            baseNameView = (TextView) itemView.findViewById(R.id.tv_base_name);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            watchVideoIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_list_items);
        }
    }

    /**
     * Title-cases each run of letters and copies everything else through appendTail. For example,
     * "haitian creole-FR" becomes "Haitian Creole-Fr". Replacements contain only letters, so
     * appendReplacement's special "$" and "\" handling never applies.
     */
    private CharSequence capitalizeWords(String str) {
        String data = str;
        StringBuffer result = new StringBuffer();
        Pattern p = Pattern.compile("(\\p{L})(\\p{L}*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(data);
        while (m.find()) {
            m.appendReplacement(result, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(result).toString();
    }
}
