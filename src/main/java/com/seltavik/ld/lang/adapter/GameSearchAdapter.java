/*
 * Lists Word names for a search term and highlights the matched text with HTML before it is shown.
 * A match at the start of the name gets one colour. Only when there is no such match, a match that
 * follows a space is shown in green. Rows whose access level is 0 are drawn in a muted colour.
 * When the stored premium flag or showAll is true, each Word that gets drawn is first set to level
 * 1, which changes the shared Word object itself.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class GameSearchAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Word> games;
	private LayoutInflater inflater;
	private HashMap<String, String> textMap;
	
	private String highlightPrefix = "";
	private String highlightFallback;
	
	private boolean premium = false;
	private boolean showAll = false;
	
	public GameSearchAdapter(Context context, ArrayList<Word> games,
			String p, HashMap<String, String> textMap,boolean showAll) {
		this.context = context;
		this.games = games;
		this.textMap = textMap;
		// Pattern.quote makes the search term match literally, so characters such as '.' or '('
		// are not read as regex syntax. The parentheses form group 1, which "$1" puts back with
		// the name's own casing.
		this.highlightPrefix = "(" + Pattern.quote(p) + ")";
		inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The space inside the group means this pattern only matches the term where it starts a
		// later word, and the space ends up inside the bold tag.
		highlightFallback = "( " + Pattern.quote(p) + ")";
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		premium = prefs.getBoolean("isPremium", false);
		this.showAll = showAll;
	}
	

	@Override
	public int getCount() {
		return games.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_item_games, parent, false);
		
		TextView tvGameName = (TextView) view.findViewById(R.id.tv_game_name);
		String gameName =  games.get(position).getName();

		// This changes the Word held in the shared list, so the new level stays after this row is
		// drawn.
		if(premium || showAll)
			games.get(position).setAccessLevel(1);

		// Example: the term "ma" on "Mango" gives "<b><font color='#A99127'>Ma</font></b>ngo". The
		// (?i) flag makes the match ignore case.
		gameName = gameName.replaceAll("^(?i)" + highlightPrefix
				, "<b><font color='#A99127'>" + "$1" + "</font></b>");
		
		// This second pass runs only when the first one found no match, so one name never gets
		// both colours; for example "big map" gets " map" wrapped in green.
		if(!gameName.contains("<font"))
			gameName = gameName.replaceAll("(?i)" + highlightFallback
					, "<b><font color='green'>" + "$1" + "</font></b>");
		if (games.get(position).getAccessLevel() == 0) {
			tvGameName.setText(Html.fromHtml(gameName));
			tvGameName.setTextColor(context.getResources().getColor(R.color.shadow_start));
		} else {
			tvGameName.setText(Html.fromHtml(gameName));
			tvGameName.setTextColor(context.getResources().getColor(R.color.title_color));
		}
		return view;
	}

}
