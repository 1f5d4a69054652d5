/*
 * Lists Language entries as rows with an image, a name, a count and an arrow that can mark one
 * row. setSelectedPosition chooses the marked row and redraws the list. Until a row is selected
 * (-1), the first row is marked instead, but only when highlightFirst is set and counts are shown.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;

import java.util.ArrayList;

public class LanguageListAdapter2 extends BaseAdapter{

	private ArrayList<Language> languages;
	private LayoutInflater inflater;
	private Bitmap bitmap;
	private boolean highlightFirst = false;
	private boolean hideCount = false;
	/**
	 * -1 means nothing is selected yet, and getView then falls back to the first-row rule.
	 */
	private int selectedPosition = -1;
	
	public LanguageListAdapter2(ArrayList<Language> languages,Context context, boolean highlightFirst) {
		this.languages = languages;
		this.highlightFirst = highlightFirst;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Same as the three-argument constructor, plus a flag that hides the count and also stops the
	 * first row from being marked.
	 */
	public LanguageListAdapter2(ArrayList<Language> languages,Context context, boolean highlightFirst, boolean hideCount) {
		this.languages = languages;
		this.highlightFirst = highlightFirst;
		this.hideCount = hideCount;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedPosition(int position){
		selectedPosition = position;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored. Rows that match
		// neither arrow rule keep the layout's default arrow.
		View rowView = inflater.inflate(R.layout.list_item_language, parent, false);
		
		Language language = languages.get(position);
		
		ImageView image = (ImageView) rowView.findViewById(R.id.iv_image);
		ImageView arrowImage = (ImageView) rowView.findViewById(R.id.iv_arrow);
		TextView nameText = (TextView) rowView.findViewById(R.id.tv_name);
		TextView number = (TextView) rowView.findViewById(R.id.tv_number);
		
		if(position == selectedPosition)
			arrowImage.setBackgroundResource(R.drawable.arrow_green);
		else if( position == 0 && selectedPosition == -1)
			if(highlightFirst && !hideCount)
				arrowImage.setBackgroundResource(R.drawable.arrow_green);
		
		nameText.setText(language.getName());
		// With hideCount the number view is removed from the layout instead of being left empty.
		if(hideCount)
			number.setVisibility(View.GONE);
		else
			number.setText(""+ language.getCount());
		
		// The image is decoded from its file path on every bind. decodeFile returns null when the
		// file can't be decoded, and that leaves the image view empty.
		bitmap = BitmapFactory.decodeFile(language.getImagePath());
		image.setImageBitmap(bitmap);		
		
		return rowView;
	}

}
