/*
 * A single-choice list of LanguageItem categories for the word of the day. The chosen category's
 * id is kept in preferences under wordOfTheDayCategoryId, and only the matching row shows a
 * checkbox, and only while categoryclicked is set. Tapping the chosen row clears the choice and
 * reschedules. Tapping any other row stores it, reschedules when notifications are enabled, and
 * shows a dialog that cannot be cancelled; its OK button closes the hosting
 * SettingSelectionActivity. In readOnly mode rows show only names and get no click listener.
 */
package com.seltavik.ld.lang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.SettingSelectionActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.notificationWod.WodScheduler;

import java.util.ArrayList;
import java.util.HashMap;

public class WordOfTheDayCategoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<LanguageItem> categories;
	/**
	 * Keeps a row's views in the view's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView textView;
		CheckBox checkBox;
	}
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private boolean readOnly = false;
	private int categoryId;
	private HashMap<String, String> labels;

	public WordOfTheDayCategoryAdapter() {
	}

	public WordOfTheDayCategoryAdapter(Context context, ArrayList<LanguageItem> categories, boolean readOnly
			, HashMap<String, String> labels) {
		this.context = context;
		this.categories = categories;
		this.readOnly = readOnly;
		this.labels = labels;

		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the category's own id, not its position.
		return categories.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_add_staple, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position % 2 == 1) {

			convertView.setBackgroundResource(R.color.white);
		} else {

			convertView.setBackgroundResource(R.color.white);
		}

		holder.textView.setText(categories.get(position).getName());
		// Hidden on every bind, because a recycled row may still show the checkbox from an earlier
		// row; it is shown again below only for the stored category.
		holder.checkBox.setVisibility(View.INVISIBLE);
		
		if(!readOnly) {
			// Read again from preferences on each bind, so the rows show the latest stored choice
			// after notifyDataSetChanged.
			categoryId = prefs.getInt("wordOfTheDayCategoryId", 0);

			if (categories.get(position).getId() == categoryId) {
				if (prefs.getBoolean("categoryclicked", false)) {
					holder.checkBox.setChecked(true);
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced on each bind, so a recycled row always acts on its current
			// position.
			final ViewHolder clickHolder = holder;
			
			convertView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					editor = prefs.edit();
					// Compares against the id stored at the moment of the tap, not the cached
					// categoryId field.
					if (categories.get(position).getId() == prefs.getInt(
							"wordOfTheDayCategoryId", 0)) {
						clickHolder.checkBox.setVisibility(View.INVISIBLE);
						editor = prefs.edit();
						// Example: with id 7 stored, tapping row 7 resets the id to 0 and
						// categoryclicked to false, so no row shows a check. This path reschedules
						// without checking enableNotification.
						editor.putString("sp_word_of_the_day_local_group_cat_name", null);
						editor.putString("wordOfTheDayCategoryName", "");
						editor.putInt("wordOfTheDayCategoryId", 0);
						editor.putBoolean("categoryclicked", false);
						editor.commit();
						WodScheduler scheduler = new WodScheduler(context);
						scheduler.schedule();
					} else {
						clickHolder.checkBox.setChecked(true);
						clickHolder.checkBox.setVisibility(View.VISIBLE);
						editor.putBoolean("sp_show_wod_notification", true);
						editor.putInt("wordOfTheDayCategoryId",
								categories.get(position).getId());
						editor.putString("sp_word_of_the_day_local_group_cat_name", categories.get(position).getName());
						editor.putInt("wordOfTheDayCategoryId",
								categories.get(position).getId());
						editor.putString("wordOfTheDayCategoryName", categories
								.get(position).getName());
						editor.putBoolean("categoryclicked", true);
						editor.commit();
						// Binds the rows again, so the row that was checked before hides its
						// checkbox because its id no longer matches.
						notifyDataSetChanged();
						if(prefs.getBoolean("enableNotification", true)) {
							WodScheduler scheduler = new WodScheduler(context);
							scheduler.schedule();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setCancelable(false);
						builder.setMessage(labels.get("msgWordOfTheDayCategorySelection"));
						builder.setPositiveButton(labels.get("lblOkAlert"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The context is cast to SettingSelectionActivity, so OK
										// both closes the dialog and finishes that screen.
										dialog.dismiss();
										((SettingSelectionActivity) context)
												.finish();
									}
								});
						builder.show();
					}
				}
			});
		}

		return convertView;
	}
}
