/*
 * Shows a checkbox row for each CategoryItem to choose word-of-the-day categories. Tapping a row
 * flips the item's isWodActive flag, then saveCategorySelection recounts every item. That method
 * tells the host through onToggle whether all items are selected, and writes the resulting choice
 * to shared preferences. When the enableNotification preference allows it, it also reschedules the
 * notification through WodScheduler. The click handler does not change selectedCount, so the saved
 * state comes only from the recount.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.notificationWod.WodScheduler;
import com.seltavik.ld.lang.core.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WodCategorySettingAdapter extends BaseAdapter {
	
	/**
	 * Set only by the constructor and printed to the log; the save logic counts the flags again
	 * instead of using it.
	 */
	public int selectedCount = 0;
	private ArrayList<CategoryItem> categories;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private BooleanCallback host;
	private HashMap<String, String> labels,allLabels;
	
	public WodCategorySettingAdapter(Context context, ArrayList<CategoryItem> categories, HashMap<String, String> labels, int selectedCount) {
		this.host = (BooleanCallback) context;
		this.categories = categories;
		this.context =context;
		inflater = LayoutInflater.from(context);
		this.selectedCount = selectedCount;
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();
		this.labels = labels;
		// Supplies the "All" and "Personalized" group names that are written to preferences.
		allLabels = ActionBarHomeActivity.loadLanguageStrings();
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each row's listener is bound to its own
		// position.
		View view = inflater.inflate(R.layout.list_item_add_setting_selection, null);
		final TextView textView = (TextView) view.findViewById(R.id.tv_name);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox1);
		
		textView.setText(AppHelper.capitalizeFirstLetter(categories.get(position).getName()));
		
		if (position % 2 == 1) {
			view.setBackgroundResource(R.color.white);
		} else {

			view.setBackgroundResource(R.color.white);
		}

		if (categories.get(position).isWodActive()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		System.out.println("count : " + selectedCount);
		
		view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    categories.get(position).setWodActive(false);
                    
                } else {
                    checkBox.setChecked(true);
                    categories.get(position).setWodActive(true);
                    
                }

                System.out.println("count : " + selectedCount + " " + categories.size());

                // Runs after the flag has changed, so the recount includes this tap.
                saveCategorySelection();
            }

			
        });
		
		return view;
	}

	/**
	 * There are four outcomes, chosen by how many items are active: all of them, more than one,
	 * exactly one, or none.
	 */
	private void saveCategorySelection() {
        int selected = 0;
        String wordOfTheDayCategoryName = null;
        int categoryId = 0;
        String groupName = null;
        for (int i=0; i<categories.size(); i++) {
            if(categories.get(i).isWodActive()) {
                selected++;
                // These values are overwritten on each match, so they hold the last active item in
                // list order; only the branch for exactly one selection writes them.
                categoryId = categories.get(i).getId();
                groupName = categories.get(i).getName();
                wordOfTheDayCategoryName = categories.get(i).getEnglishName();
            }
        }

        // Example: with 4 categories all active, the "All" label is stored with id 0 and an empty
        // name, so no single category is stored. An empty list also lands here, because 0 equals
        // 0.
        if(selected == categories.size()) {
            host.onToggle(true);
            // All selected
            editor.putBoolean("sp_show_wod_notification",true);
            editor.putString("sp_word_of_the_day_local_group_cat_name",allLabels.get("lblNotificationButtonAll"));
            editor.putString("wordOfTheDayCategoryName", "");
            editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE",true);
            editor.putInt("wordOfTheDayCategoryId", 0);
            editor.putBoolean("categoryclicked", true);
            editor.putBoolean("wod_non_category_selected", false).apply();
            editor.commit();
            // If the enableNotification preference has never been stored, it counts as on.
            if(prefs.getBoolean("enableNotification", true)) {
                WodScheduler scheduler = new WodScheduler(context);
                scheduler.schedule();
            }
        } else {
            host.onToggle(false);
            // Example: with 2 of 5 selected, the "Personalized" label is stored with id 0 instead
            // of a single category.
            if(selected > 1) {
                // Personalized
                editor.putBoolean("sp_show_wod_notification",true);
                editor.putString("sp_word_of_the_day_local_group_cat_name",allLabels.get("lblPersonalized"));
                editor.putString("wordOfTheDayCategoryName", "");
                editor.putInt("wordOfTheDayCategoryId", 0);
                editor.putBoolean("categoryclicked", true);
                editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE",true);
                editor.putBoolean("wod_non_category_selected", false).apply();
                editor.commit();
                if(prefs.getBoolean("enableNotification", true)) {
                    WodScheduler scheduler = new WodScheduler(context);
                    scheduler.schedule();
                }
            } else if (selected == 1) {
                // Stores the one active category: its id, its display name as the group label, and
                // its English name as the category name.
                editor.putBoolean("sp_show_wod_notification", true);
                editor.putInt("wordOfTheDayCategoryId", categoryId);
                editor.putString("sp_word_of_the_day_local_group_cat_name", groupName);
                editor.putBoolean("WOD_CATEGORY_SETTING_CHNAGE",true);
                editor.putString("wordOfTheDayCategoryName", wordOfTheDayCategoryName);
                // apply() runs here before categoryclicked is put, so that last value reaches
                // storage through the commit() that follows.
                editor.putBoolean("wod_non_category_selected", false).apply();
                editor.putBoolean("categoryclicked", true);
                editor.commit();
                if(prefs.getBoolean("enableNotification", true)) {
                    WodScheduler scheduler = new WodScheduler(context);
                    scheduler.schedule();
                }
            } else if (selected == 0) {
                // With nothing selected, only this flag is written. The earlier category values
                // stay as they were, nothing is rescheduled, and the host has already received
                // onToggle(false).
                editor.putBoolean("wod_non_category_selected", true).apply();
            }
        }
    }

}
