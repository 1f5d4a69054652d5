/*
 * Lists LanguageItem names in title case. A green arrow marks the row chosen through
 * setSelectedPosition, or row 0 when highlightFirst is set and nothing has been chosen yet.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {
	/**
	 * The value -1 means no row is chosen. setSelectedPosition overwrites it and calls
	 * notifyDataSetChanged so the arrows are redrawn.
	 */
	private int selectedPosition = -1;
	private LayoutInflater inflater;
	private ArrayList<LanguageItem> games;
	private boolean highlightFirst;
	public GameListAdapter(Context ctx, ArrayList<LanguageItem> games,boolean highlightFirst) {

		this.games = games;
        this.highlightFirst = highlightFirst;
		inflater = LayoutInflater.from(ctx);

	}
	
	public void setSelectedPosition(int clickPos) {
		this.selectedPosition = clickPos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {

		return games.size();
	}

	@Override
	public Object getItem(int position) {

		// This returns the position itself, not the LanguageItem.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's default arrow.
		convertView = inflater.inflate(R.layout.list_item_games, parent, false);

		TextView gameName = (TextView) convertView
				.findViewById(R.id.tv_game_name);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

		gameName.setText(AppHelper.toTitleCase(games.get(position).getName()));
		if (position % 2 == 1) {
			convertView.setBackgroundResource(R.color.white);

		} else {

			// even number alternate row
			convertView.setBackgroundResource(R.color.white);

		}

		if (position == selectedPosition) {
			arrow.setBackgroundResource(R.drawable.arrow_green);
		}
        else if(highlightFirst && position == 0 && selectedPosition == -1){

            arrow.setBackgroundResource(R.drawable.arrow_green);
        }

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

}
