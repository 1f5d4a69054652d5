/*
 * Shows LanguageItem rows with check boxes for picking languages during an audio update. Tapping a
 * row toggles both its check box and the item's selected flag, so the selection lives in the
 * LanguageItem objects, and callers read it from the list they passed in. Rows are inflated fresh
 * on every getView call.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.LanguageItem;

import java.util.ArrayList;

/**
 * Adapter class for language selection, used while audio update
 */
public class UpdateLanguageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LanguageItem> languages;
	private final LayoutInflater inflater;

	public UpdateLanguageAdapter(HomeActivity context,
			ArrayList<LanguageItem> languages) {
		super();
		this.context = context;
		this.languages = languages;
		// The inflater is built from the HomeActivity passed in.
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// Total number of languages will be the same as the length of the
		// languages array
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		// Dummy function
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Dummy function
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent drops any layout parameters set on the root of the row
        // layout.
        View rowView = inflater.inflate(
                R.layout.list_audio_update_selection, null);

        TextView textView = (TextView) rowView.findViewById(R.id.tv_name);
		final CheckBox check = (CheckBox) rowView.findViewById(R.id.checkbox1);

		System.out.println("lang name : " + languages.get(position).getName());
		// The name is title-cased for display only; the item's stored name is unchanged.
		textView.setText(AppHelper.toTitleCase(languages.get(position).getName()).toString());
		rowView.setBackgroundResource(R.color.white);

		// The check box mirrors the item's selection state
		if (languages.get(position).isSelected()) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the check box, which was set from the item when the row was
				// built, so the box and the item's flag stay in step.
				if (check.isChecked()) {
					check.setChecked(false);
					languages.get(position).setSelected(false);
				} else {
					check.setChecked(true);
					languages.get(position).setSelected(true);
				}
			}
		});

		return rowView;
	}
}
