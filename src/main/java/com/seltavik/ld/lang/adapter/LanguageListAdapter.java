/*
 * Binds a list of Word items to rows that show only the item's name and hide the number and image
 * views. At most one row, the one whose index equals the stored selected position, gets a green
 * arrow background. Each getView call inflates a fresh row, and the passed convertView is ignored.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;

/**
 * Adapter class for displaying languages
 *
 */
public class LanguageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Word> languages;
	/**
	 * -1 matches no row index, so no arrow is highlighted until setSelectedPosition is called with
	 * a valid index.
	 */
	private int selectedPosition = -1;

	public LanguageListAdapter(ArrayList<Word> languages, Context context) {
		this.languages = languages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Forces every visible row to be rebuilt, so the arrow moves to the new row at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the Word, so callers that need the item must read
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.list_item_language, parent, false);

		final ImageView arrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
		ImageView image = (ImageView) rowView.findViewById(R.id.iv_image);
		TextView name = (TextView) rowView.findViewById(R.id.tv_name);
		TextView id = (TextView) rowView.findViewById(R.id.tv_number);

		name.setText(languages.get(position).getName());
		id.setVisibility(View.INVISIBLE);
		image.setVisibility(View.GONE);

		if (position == selectedPosition) {
			arrow.setBackgroundResource(R.drawable.arrow_green);
		}

		return rowView;
	}
}
