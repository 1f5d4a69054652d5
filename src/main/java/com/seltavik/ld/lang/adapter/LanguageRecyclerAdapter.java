/*
 * RecyclerView adapter for language cards. createItemViewHolder inflates a row and passes its
 * clicks to the OnItemClickListener it was given, together with the adapter position. bindItem
 * fills in the name and the title-cased display name, and shows or hides a lock from
 * PurchaseManager's unlock state. A stored video-watch trial can override that lock. It also
 * paints the card with a colour picked at random from a fixed palette.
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
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageRecyclerAdapter extends RecyclerView.Adapter {

	private final ArrayList<Language> languages;
	private final HashMap<String, String> labels;
	private final LayoutInflater inflater;
	private final Context context;
	private final PurchaseManager accessChecker;
	private final String fromPage;
	private final ActionBarHomeActivity actionBar;
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor prefsEditor;
	private final boolean isTrialMode;
	private final int sortMode;
	private OnItemClickListener clickListener;
	/**
	 * These are colour resource ids, not colour values, so they are passed to
	 * setBackgroundResource.
	 */
	private final int[] colors;
	private final Random random;

	public LanguageRecyclerAdapter(final ArrayList<Language> languages,
			final Context context, final String fromPage,
			final HashMap<String, String> labels, final int sortMode,
			final boolean isTrialMode, final OnItemClickListener itemClickListener) {
		this.languages = languages;
		this.context = context;
		this.labels = labels;
		this.fromPage = fromPage;
		clickListener = itemClickListener;
		this.isTrialMode = isTrialMode;
		this.sortMode = sortMode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colors = new int[]{R.color.item1_color,R.color.item2_color,R.color.item3_color,
				R.color.item4_color,R.color.item5_color,R.color.item6_color,R.color.item7_color,
				R.color.item8_color,R.color.item9_color,R.color.item10_color,R.color.item11_color,R.color.item12_color,
				R.color.item13_color,R.color.item14_color};
		random = new Random();

		accessChecker = new PurchaseManager(context);
		accessChecker.loadPurchases(context);
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		actionBar = new ActionBarHomeActivity();
		prefsEditor = prefs.edit();

	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		final View itemView = inflater.inflate(R.layout.list_item, parent,
				false);
		final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, so items moved since binding report their
				// current slot. RecyclerView gives NO_POSITION (-1) for an item that is no longer
				// in the adapter.
				clickListener.onItemClick(view, itemViewHolder.getAdapterPosition());
			}
		});

		return itemViewHolder;
	}

	/**
	 * Updates the ItemViewHolder with data appropriately.
	 * 
	 * @param holder
	 *            - ItemHolder
	 * @param position
	 *            - position on screen.
	 */
	public void bindItem(final ItemViewHolder holder, final int position) {

		holder.name.setText(languages.get(position).getName());
		holder.baseName.setText(toTitleCase(languages.get(position)
				.getDisplayName()));
		// The unlock icon image is always set, and only its visibility changes with the lock
		// state.
		holder.lockIcon.setImageResource(R.drawable.unlock_dialog);
		if (!(accessChecker.isLanguageUnlocked(languages.get(position)
				.getName().toUpperCase()))) {
			holder.lockIcon.setVisibility(View.VISIBLE);

		} else {
			holder.lockIcon.setVisibility(View.INVISIBLE);
		}
		
		// This overrides the lock for the language last stored as a video-watch trial. While the
		// trial-over flag is false the lock is hidden even if the language is locked. Once the
		// flag is set, the lock shows and the stored id is reset to 0, so later binds skip this
		// override.
		if (languages.get(position).getId() == prefs.getInt("vedio_watch_target_language_id", 0)){
			if(prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false))
			{
				holder.lockIcon.setVisibility(View.VISIBLE);
				prefsEditor.putInt("vedio_watch_target_language_id",0).apply();
			}
			else
			{
				holder.lockIcon.setVisibility(View.INVISIBLE);
			}
		}
		
		// A new colour is drawn on every bind, so a card can change colour when it is scrolled
		// back into view.
		int color = colors[random.nextInt(colors.length)];
		System.out.println("color : "+color);
		// Every branch applies the same colour, so position and parity do not change the result.
		if (position ==0 ) {
			holder.itemBackground.setBackgroundResource(color);
		} else {
			if (position % 2 == 1) {
				holder.itemBackground.setBackgroundResource(color);
			} else if (position % 2 == 0) {
				holder.itemBackground.setBackgroundResource(color);
			}
			
		}
	}

	@Override
	public int getItemCount() {
		return languages.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
		bindItem((ItemViewHolder) holder, position);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = createItemViewHolder(parent, viewType);
		return holder;
	}

	/**
	 * Same title-casing as in the dialog adapter: "NEW york" becomes "New York".
	 */
	private CharSequence toTitleCase(String givenString) {
		StringBuffer res = new StringBuffer();
		Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(givenString);
		while (matcher.find())
			matcher.appendReplacement(res, matcher.group(1).toUpperCase()
					+ matcher.group(2).toLowerCase());
		return matcher.appendTail(res).toString();
	}

	/**
	 * The child views are looked up once per inflated row and reused on each bind.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView baseName;
		TextView name;
		ImageView lockIcon;
		RelativeLayout itemBackground;

		public ItemViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			baseName = (TextView) itemLayoutView
					.findViewById(R.id.tv_base_name);
			name = (TextView) itemLayoutView.findViewById(R.id.tv_name);
			lockIcon = (ImageView) itemLayoutView
					.findViewById(R.id.img_watch_vedio);
			itemBackground = (RelativeLayout) itemLayoutView
					.findViewById(R.id.rl_list_items);

		}

	}

}
