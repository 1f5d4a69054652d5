/*
 * Binds Language entries to RecyclerView rows that show a name, a translated name, a watch-video
 * icon and a background colour. createItem inflates each row and attaches a click listener that
 * passes the holder's current adapter position to the supplied OnItemClickListener. bindItem fills
 * the texts by showTargetLanguage, hides the icon for the default language or when any of four
 * purchase flags in preferences is set, and picks a random colour from a fixed palette.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.callback.OnItemClickListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageRecyclerAdapter2 extends RecyclerView.Adapter {
	private ArrayList<Language> items;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private ActionBarHomeActivity activity;
	private boolean showTargetLanguage;
	private Random random;// used for random no
	/**
	 * The palette of 14 colour resources that bindItem draws from at random.
	 */
	private int colors[] = null;// used to store colors
	private OnItemClickListener listener;

	public LanguageRecyclerAdapter2(ArrayList<Language> items, Context c,
			boolean showTargetLanguage, OnItemClickListener listener) {

		this.context = c;
		this.items = items;
		this.listener = listener;
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = new ActionBarHomeActivity();
		this.showTargetLanguage = showTargetLanguage;

		colors = new int[] { R.color.item1_color, R.color.item2_color,
				R.color.item3_color, R.color.item4_color, R.color.item5_color,
				R.color.item6_color, R.color.item7_color, R.color.item8_color,
				R.color.item9_color, R.color.item10_color,
				R.color.item11_color, R.color.item12_color,
				R.color.item13_color, R.color.item14_color };

		random = new Random();

	}

	@Override
	public int getItemCount() {

		return items.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast works because onCreateViewHolder only ever builds ItemViewHolder instances.
		bindItem((ItemViewHolder) holder, position);
	}
	
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		TextView baseNameView;
		TextView nameView;
		ImageView watchVideoIcon;
		RelativeLayout itemLayout;


		public ItemViewHolder(View itemView) {

			super(itemView);
			baseNameView = (TextView) itemView.findViewById(R.id.tv_base_name);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			watchVideoIcon = (ImageView) itemView.findViewById(R.id.img_watch_vedio);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_list_items);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return createItem(arg0,arg1);
	}


	/**
	 * The second argument receives the view type from onCreateViewHolder; it is not a list
	 * position.
	 */
	public ItemViewHolder createItem(ViewGroup parent, int position) {

		final View view = inflater.inflate(R.layout.list_item, parent, false);

		final ItemViewHolder holder = new ItemViewHolder(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The position is read at click time, so it stays correct after items move, and
				// RecyclerView reports NO_POSITION (-1) while the holder has no current adapter
				// position.
				listener.onItemClick(view, holder.getAdapterPosition());

			}

		});
		return holder;
	}

	/**
	 * Capitalises each run of letters and lowercases the rest, so "ENGLISH (us)" becomes "English
	 * (Us)".
	 */
	private CharSequence toTitleCase(String input) {
		StringBuffer titleCase = new StringBuffer();
		Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			matcher.appendReplacement(titleCase,
					matcher.group(1).toUpperCase()
							+ matcher.group(2).toLowerCase());
		}
		matcher.appendTail(titleCase);
		return titleCase.toString();
	}

	public void bindItem(ItemViewHolder holder, int pos) {
		
		// nameView shows the title-cased translation name when showTargetLanguage is set, and the
		// display name as given otherwise; baseNameView gets the translation name either way.
		if (showTargetLanguage)
		{
			holder.nameView.setText(toTitleCase(items.get(pos).getTranslationName()));
		}

		else {
			holder.nameView.setText(items.get(pos).getDisplayName());

		}
		holder.baseNameView.setText(toTitleCase(items.get(pos).getTranslationName()));

		holder.watchVideoIcon.setImageResource(R.drawable.watch_video);

		if (items.get(pos).getName()
				.equalsIgnoreCase(AppHelper.defaultLanguageName))

		{
			holder.watchVideoIcon.setVisibility(View.INVISIBLE);
		}
		else {
			holder.watchVideoIcon.setVisibility(View.VISIBLE);
		}

		// Any one of these four flags hides the icon, overriding the default-language check above.
		if (prefs.getBoolean("to_check_inapp_for_global_package", false)
				|| prefs.getBoolean("to_check_remove_ads_inapp", false)
				|| prefs.getBoolean("isBasePurchased", false)
				|| prefs.getBoolean("to_check_inapp_for_base_language_switch",
						false)) {

			holder.watchVideoIcon.setVisibility(View.INVISIBLE);

		}

		// nextInt(14) gives an index 0 to 13. A recycled row gets a new random colour on each
		// bind.
		int color = colors[random.nextInt(colors.length)];
		System.out.println("color : " + color);
		if (pos == 0)
			holder.itemLayout.setBackgroundResource(color);
		else if (pos % 2 == 1) {
			holder.itemLayout.setBackgroundResource(color);
		} else if (pos % 2 == 0) {
			holder.itemLayout.setBackgroundResource(color);
		}
	}

}
