/*
 * Feeds a list view with one row per Word, showing its name, and keeps two kinds of row highlight:
 * a set of selected positions and a single arrow position. Each method that changes either one
 * calls notifyDataSetChanged. That makes getView redraw the rows, adding the selected background
 * and the green arrow only to rows whose position matches.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;

public class GameListAdapter2 extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Word> games = null;
	/**
	 * Holds only true entries, because setSelected deletes a position on false, so size() is the
	 * number of selected rows.
	 */
	private SparseBooleanArray selectedItems = null;
	/**
	 * A value of -1 matches no row, so no arrow shows until setArrowPosition is called.
	 */
	private int arrowPosition = -1;

	public GameListAdapter2(Context context, ArrayList<Word> games) {
		this.context = context;
		this.games = games;
		inflater = LayoutInflater.from(context);
		selectedItems = new SparseBooleanArray();
	}
	
	public SparseBooleanArray getSelectedItems(){
		return selectedItems;
	}
	
	public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }
	 
    public void toggleSelection(int position) {
        // A position missing from the array reads as false, so the first toggle selects it and the
        // second removes it.
        setSelected(position, !selectedItems.get(position));
    }
	
	public int getSelectedCount(){
		return selectedItems.size();
	}
	
	public void setSelected(int position, boolean isSelected){
		if(isSelected)
			selectedItems.put(position, isSelected);
		else
			selectedItems.delete(position);
		
		notifyDataSetChanged();
	}
	
	public void setArrowPosition(int position){
		arrowPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return games.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a row never carries the arrow or background
		// that was set for another position.
		convertView = inflater.inflate(R.layout.list_item_games, parent, false);
		
		TextView gameView = (TextView) convertView.findViewById(R.id.tv_game_name);
		ImageView arrowView = (ImageView)convertView.findViewById(R.id.iv_arrow);
		gameView.setText(games.get(position).getName());
		
		if(position == arrowPosition){
			arrowView.setBackgroundResource(R.drawable.arrow_green);
		}
		if(selectedItems.get(position)){
			convertView.setBackgroundResource(R.drawable.bg_list_item1);
		}
		return convertView;
	}
}
