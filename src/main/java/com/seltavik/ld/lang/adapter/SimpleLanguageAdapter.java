/*
 * Backs a plain list of Language rows, each with a main name and a local name in a fresh inflated
 * layout. showTargetLanguage chooses whether the main line is the translation name or the name
 * field, and the local line shows the display name in both cases, all title-cased. getItem and
 * getItemId expose the Language and its id, so click handlers get the language directly. Rows
 * alternate between two list colours by position.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleLanguageAdapter extends BaseAdapter {
	private ArrayList<Language> items;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private ActionBarHomeActivity activity; 
	private boolean showTargetLanguage;

	

	public SimpleLanguageAdapter(ArrayList<Language> items, Context c, boolean showTargetLanguage){
		this.context = c;
		this.items = items;
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = new ActionBarHomeActivity();
		this.showTargetLanguage = showTargetLanguage;
		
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

		// The language's id becomes the row id, so AdapterView click callbacks receive it as their
		// id argument.
		return items.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is not reused.
		View simpleView = inflater.inflate(R.layout.list_item_simple, parent, false);
		
		TextView introductionTv= (TextView) simpleView.findViewById(R.id.tv_local_name);
		
		TextView diffTv = (TextView) simpleView.findViewById(R.id.tv_name);
		TextView semi = (TextView) simpleView.findViewById(R.id.tv_semi);
	      
			// With the flag set, the main line shows the translation name and the local line the
			// display name. Without it, the main line shows the name field instead.
			if(showTargetLanguage)
			{
				System.out.println(" target language : "+items.get(position).getTranslationName());
				diffTv.setText(toTitleCase(items.get(position).getTranslationName()));
				introductionTv.setText(toTitleCase(items.get(position).getDisplayName()));
			}
			else
			{
				introductionTv.setText(toTitleCase(items.get(position).getDisplayName()));
				diffTv.setText(toTitleCase(items.get(position).getName()));
			}
		

		// Odd positions get listcolor1 and even ones listcolor2, so position 0 uses listcolor2 and
		// position 1 uses listcolor1.
		if (position % 2 == 1) {

			simpleView.setBackgroundResource(R.color.listcolor1);

		} else {

			simpleView.setBackgroundResource(R.color.listcolor2);

		}
		
		return (simpleView);


	}
	
	/**
	 * Title-cases each run of letters, accented ones included; for example "créole haïtien"
	 * becomes "Créole Haïtien".
	 */
	private CharSequence toTitleCase(String input) {
	    StringBuffer titleCase = new StringBuffer();
	    Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)",Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(input);
	    while (matcher.find()) {
	        matcher.appendReplacement(titleCase, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
	    }
	    matcher.appendTail(titleCase);
	    return titleCase.toString();
	}

}
