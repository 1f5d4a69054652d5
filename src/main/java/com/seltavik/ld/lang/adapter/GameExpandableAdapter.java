/*
 * Feeds an ExpandableListView with one group, titled by the given group name, whose children are
 * the given strings. getGroupView stores the capitalized title in groupTitle, forces the group
 * open, and styles the header by comparing that title with the capitalized "lblText", "lblImage"
 * and "lblAudio" labels. getChildView reads the same field to choose each row's highlight
 * drawable. Because groupTitle stays null until getGroupView runs, child rows depend on the header
 * having been bound first.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.HashMap;

public class GameExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String groupName;
	private LayoutInflater headerInflater, childInflater;
	private HashMap<Integer, boolean[]> checkedStates;
	private String[] childItems;
	private String groupTitle;
	private HashMap<String, String> labels;

	public GameExpandableAdapter(Context context, String groupName,
			String[] childItems, HashMap<String, String> labels) {
		this.context = context;
		this.groupName = groupName;
		this.childItems = childItems;
		this.labels = labels;

		headerInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		childInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		checkedStates = new HashMap<Integer, boolean[]>();
	}

	@Override
	public Object getChild(int groupPOsition, int childPosition) {

		// The group position is ignored: with a single group, each child index maps straight into
		// childItems.
		return childItems[childPosition];

	}

	@Override
	public long getChildId(int groupPOsition, int childPosition) {

		return childPosition;

	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String item = (String) getChild(groupPosition, childPosition);

		System.out.println(" childposition :" + groupPosition);
		View v = convertView;

		// A non-null convertView is reused, and only its text and backgrounds are reset below.
		if (convertView == null) {
			v = childInflater.inflate(R.layout.game_elv_child, null);
		}

		final TextView tv = (TextView) v.findViewById(R.id.tv_game_name);
		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.rl_elv_child);
		relativeLayout.setBackgroundResource(R.drawable.white_boarder);

		// Rows alternate colors: odd positions (1, 3, …) get listcolor2 and even positions (0, 2,
		// …) get listcolor1.
		if (childPosition % 2 == 1) {
			v.setBackgroundResource(R.color.listcolor2);
		} else {
			v.setBackgroundResource(R.color.listcolor1);
		}

		tv.setText(AppHelper.capitalizeFirstLetter(item));

		// The highlight depends on which game type the single group stands for. If the title
		// matches none of the three labels, the text view keeps its existing background.
		if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels.get("lblText")))) {
			tv.setBackgroundResource(R.drawable.highlight_selected_text_item_game);
		} else if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels
				.get("lblImage")))) {
			tv.setBackgroundResource(R.drawable.highlight_selected_image_item_game);
		} else if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels
				.get("lblAudio")))) {
			tv.setBackgroundResource(R.drawable.highlight_selected_audio_item_game);
		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return childItems.length;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groupName;
	}

	@Override
	public int getGroupCount() {

		// There is always exactly one group, which is why getGroup and getChild ignore the group
		// position and getGroupView asks for group 0.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The title is kept in a field because getChildView compares against it. The header
		// expands group 0 every time it is drawn, which keeps the list open, and parent must be an
		// ExpandableListView for that cast.
		groupTitle = AppHelper.capitalizeFirstLetter((String) getGroup(0));
		View v = convertView;
		if (convertView == null) {

			v = headerInflater.inflate(R.layout.game_elv_header, null);
		}
		((ExpandableListView) parent).expandGroup(0);

		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.rl_elv_header);
		TextView textView = (TextView) v.findViewById(R.id.tv_name);
		ImageView imageView = (ImageView) v.findViewById(R.id.header_image);

		textView.setText(groupTitle);

		// The text variant only sets the icon. The image and audio variants set a color and then a
		// header drawable, and the later setBackgroundResource replaces the color set just before
		// it.
		if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels.get("lblText")))) {
			imageView.setBackgroundResource(R.drawable.text);
		} else if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels
				.get("lblImage")))) {
			relativeLayout.setBackgroundColor(ContextCompat.getColor(context,
					R.color.image_game));
			imageView.setBackgroundResource(R.drawable.image);
			relativeLayout.setBackgroundResource(R.drawable.image_game_header);
		} else if (groupTitle.equals(AppHelper.capitalizeFirstLetter(labels
				.get("lblAudio")))) {
			relativeLayout.setBackgroundColor(ContextCompat.getColor(context,
					R.color.audio_game));
			imageView.setBackgroundResource(R.drawable.audio);
			relativeLayout.setBackgroundResource(R.drawable.audio_game_header);
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are plain positions, so they are not stable when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
