/*
 * Lists categories with an image, a name drawn through a font helper, an entry-count badge and an
 * arrow that marks the chosen row. Before any row is chosen, row 0 is marked only when both
 * defaultSelected and selectFirst are true. The badge depends on the stored premium flag and on
 * whether the category is locked. Rows are recycled, and each image is decoded from its file path
 * on every bind.
 */
package com.seltavik.ld.lang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Category;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class LanguageSelectionAdapter extends BaseAdapter {

	private ArrayList<Category> items;
	Context context;
	private LayoutInflater inflater;
	private Bitmap bitmap;
	private boolean selectFirst = false;
	private boolean defaultSelected = false;
	/**
	 * -1 means no row has been chosen yet, which lets the default-first rule apply.
	 */
	private int selectedIndex = -1;
	private ActionBarHomeActivity activity;
	/**
	 * Read once in the constructor, so a later change to "isPremium" shows only in a new adapter.
	 */
	private boolean isPremium;

	public LanguageSelectionAdapter(ArrayList<Category> items, Context context,
			boolean defaultSelected, boolean selectFirst) {
		this.items = items;
		this.selectFirst = selectFirst;
		this.defaultSelected = defaultSelected;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isPremium = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium",
				false);
		activity= new ActionBarHomeActivity();
	}

	/**
	 * Redraws the list so the green arrow moves to the new row.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Category category = items.get(position);
		View view;
		// Recycled rows are reused, so each branch below has to set the arrow and badge explicitly
		// rather than relying on how the row was inflated.
		if (convertView == null)
			view = inflater.inflate(R.layout.list_item_language, null);
		else
			view = convertView;

		ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		ImageView image = (ImageView) view.findViewById(R.id.iv_image);

		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView count = (TextView) view.findViewById(R.id.tv_number);
		if (position % 2 == 1) {
			view.setBackgroundResource(R.color.white);
		} else
			view.setBackgroundResource(R.color.white);
		// For example, with selectedIndex -1 and both flags true, row 0 gets the green arrow;
		// after setSelectedIndex(3), only row 3 has it.
		if (position == selectedIndex) {
			arrow.setBackgroundResource(R.drawable.arrow_green);
		} else if (position == 0 && selectedIndex == -1 && defaultSelected
				&& selectFirst) {
			arrow.setBackgroundResource(R.drawable.arrow_green);
		} else {
			arrow.setBackgroundResource(R.drawable.arrow_white);
		}

        activity.applyFontTextTransformed(context, name,category.getName());
		if (isPremium) {
			count.setText(category.getEntryCount() + "");
		} else if (category.isLocked()) {
			count.setText("");
			count.setBackgroundResource(R.drawable.be_pro);
			count.setText(category.getEntryCount() + "");
			count.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			count.setPadding(0, 0, 0, 5);
		} else {
			count.setBackgroundResource(R.drawable.roundedbutton);
			count.setText(category.getEntryCount() + "");
			count.setGravity(Gravity.CENTER);
		}
		// Decoding happens synchronously on each bind; decodeFile returns null for a missing or
		// unreadable file, which leaves the image view empty.
		bitmap = BitmapFactory.decodeFile(category.getImagePath());
		image.setImageBitmap(bitmap);
		return view;
	}
}
