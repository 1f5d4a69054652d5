/*
 * Shows a checkbox row for each LanguageItem, checked when the item is active. Tapping a row flips
 * its checkbox and the item's active flag, and moves the running selectedCount up or down by one.
 * It then tells the hosting context, through BooleanCallback.onToggle, whether every item is now
 * selected. The all-selected test is only correct if the count passed to the constructor equals
 * the number of items already active.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.core.AppHelper;

import java.util.ArrayList;

public class CategorySelectionAdapter extends BaseAdapter {
	
	/**
	 * Starts from the caller's value and afterwards changes only by one per tap, so it is never
	 * recounted from the list.
	 */
	public int selectedCount = 0;
	private ArrayList<LanguageItem> categories;
	private LayoutInflater inflater;
	
	private BooleanCallback host;
	
	public CategorySelectionAdapter(Context context, ArrayList<LanguageItem> categories, int selectedCount) {
		// The context must implement BooleanCallback, otherwise this cast throws
		// ClassCastException when the adapter is built.
		host = (BooleanCallback) context;
		this.categories = categories;
		inflater = LayoutInflater.from(context);
		this.selectedCount = selectedCount;
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the LanguageItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// listener bound to its own position.
		View view = inflater.inflate(R.layout.list_item_add_setting_selection, null);
		final TextView textView = (TextView) view.findViewById(R.id.tv_name);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox1);
		
		textView.setText(AppHelper.capitalizeFirstLetter(categories.get(position).getName()));
		
		if (position % 2 == 1) {
			view.setBackgroundResource(R.color.white);
		} else {

			view.setBackgroundResource(R.color.white);
		}

		if (categories.get(position).isActive()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					categories.get(position).setActive(false);
					selectedCount--;
					
				} else {
					checkBox.setChecked(true);
					categories.get(position).setActive(true);
					selectedCount++;
				}
				
				// Example: with 5 categories and a count of 4, checking the last unchecked row
				// makes it 5 and sends onToggle(true); unchecking any row after that sends false.
				if(selectedCount==categories.size()) {
					host.onToggle(true);
				} else {
					host.onToggle(false);
				}
			}
		});
		
		return view;
	}
}
