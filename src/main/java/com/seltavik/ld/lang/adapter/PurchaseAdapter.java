/*
 * Shows one purchase card per InAppItem in a RecyclerView and passes taps to a
 * PurchaseClickListener; onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and
 * populateViewHolder. Binding reads flags from a shared preferences file to decide whether a card
 * shows its buy button or a dimmed purchased state, for the two product ids it recognises.
 * onPurchaseClicked checks the same flags, so a product already marked as bought never reaches the
 * listener. Card texts come from the passed label map, keyed by label name.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.InAppItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class for purchase
 *
 */
public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

	private ArrayList<InAppItem> items;
	private LayoutInflater inflater;
	private PurchaseClickListener clickListener;
    private Context context;
    /**
     * Must contain "lblBePro", because populateViewHolder calls replaceAll on that value and would
     * throw a NullPointerException if it were missing; "lblSettingPurchased" is also read.
     */
    HashMap<String,String> labels;
    private final RecyclerView recyclerView;
    private final SharedPreferences.Editor editor;
    private final SharedPreferences preferences;
    private final View placeholderView = null;

    public PurchaseAdapter(Context context, ArrayList<InAppItem> inAppItems, PurchaseClickListener clickListener,
                           HashMap<String, String> labels, RecyclerView recyclerView) {
		super();
		this.items = inAppItems;
        this.context = context;
        this.labels = labels;
        this.recyclerView = recyclerView;

		inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
        // The same preferences file name is opened by the other adapters in this package, so flags
        // such as "isPremium" and "target_language_id" are shared with them.
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
	}

	public PurchaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new PurchaseViewHolder(inflater.inflate(R.layout.activity_upgrade_cardview,
                parent, false));
	}

	public void populateViewHolder(final PurchaseViewHolder holder, final int position) {

        // Builds a product id from the current target language name: lower-cased, with spaces
        // turned into underscores. For example, "Haitian Creole" becomes "haitian_creole", giving
        // "com.seltavik.ld.lang.convert_target_language_haitian_creole"; id 0 is looked up when no
        // target is stored.
        String target_lang_name = LanguageDatabase.getInstance(context).getLanguageNameById(preferences.getInt("target_language_id", 0)).toLowerCase();
        if (target_lang_name.contains(" ")) {
            target_lang_name = target_lang_name.replaceAll(" ", "_");
        }

        String inapp_identifier = "com.seltavik.ld.lang.convert_target_language_" +
                target_lang_name;

        System.out.println("inapp package " + items.get(position).getProductId()
                + "  " + inapp_identifier);

        // The position is captured when the row is bound, and onPurchaseClicked reads items at
        // that index when tapped.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseClicked(v,position);
            }
        });

        // A tap anywhere on the card is routed through the download button, so it passes the same
        // purchased check, and then stops any zoom animation set on the card.
        holder.cardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.downloadButton.performClick();
                holder.getRootView().clearAnimation();
            }
        });

        holder.purchasedText.setText(labels.get("lblSettingPurchased"));
        // Strips every "!" from the label before showing it.
        holder.beProView.setText(labels.get("lblBePro").replaceAll("!",""));

		// Only positions inside the list get name, price and state; otherwise the card keeps just
		// the labels set above.
		if (position < items.size()) {
			holder.nameView.setText(items.get(position).getName());
			holder.descriptionView.setText(items.get(position).getDescription());
			holder.priceView.setText(items.get(position).getPrice());

			// Remove-ads card: both unlock icons are hidden, and the zoom-in animation is added
			// only while the debug flag is on.
			if (items.get(position).getProductId()
					.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
				holder.unlockSingleIcon.setVisibility(View.GONE);
				holder.unlockAllIcon.setVisibility(View.GONE);

                if (ActionBarHomeActivity.debugFlag)
                    holder.getRootView().setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoomin));

				// "isPremium" decides whether this product shows as bought: button hidden, check
				// icon and text shown, card dimmed to 60% opacity.
				if (preferences.getBoolean("isPremium", false)) {

                    holder.downloadButton.setVisibility(View.GONE);
                    holder.checkPurchasedIcon.setVisibility(View.VISIBLE);
                    holder.purchasedText.setVisibility(View.VISIBLE);
                    holder.cardRelativeLayout.setAlpha(.6f);
				} else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.checkPurchasedIcon.setVisibility(View.GONE);
                    holder.purchasedText.setVisibility(View.GONE);
				}
			} else if (items.get(position).getProductId()
					.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
				holder.unlockSingleIcon.setVisibility(View.GONE);
                holder.unlockAllIcon.setVisibility(View.GONE);
                holder.unlockPercentageIcon.setVisibility(View.GONE);


                if (preferences.getBoolean("to_check_remove_ads_inapp", false)){
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.checkPurchasedIcon.setVisibility(View.VISIBLE);
                    holder.purchasedText.setVisibility(View.VISIBLE);
                    holder.cardRelativeLayout.setAlpha(.6f);
				} else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.checkPurchasedIcon.setVisibility(View.GONE);
                    holder.purchasedText.setVisibility(View.GONE);
				}
			}
		}
	}

    /**
     * Forwards the tap only for the two recognised product ids, and only while their flag is
     * false; a tap on any other product id does nothing.
     */
    private void onPurchaseClicked(View view, int position) {
        if (items.get(position).getProductId()
                .equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
            if (!preferences.getBoolean("isPremium", false)) {
                clickListener.onItemClick(view, position);
            }
        } else if (items.get(position).getProductId()
                .equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
            if (!preferences.getBoolean("to_check_remove_ads_inapp", false)) {
                clickListener.onItemClick(view, position);
            }
        }
    }


	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the RecyclerView shows no cards instead of crashing.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

    /**
     * Custom viewholder class to inflate view for upgrade screen cards
     *
     */
	public class PurchaseViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView descriptionView;
		public TextView priceView;
		public CardView cardView;
		public LinearLayout fullPremiumLayout;
		public LinearLayout downloadButton;
		public TextView beProView;
		public ImageView unlockSingleIcon;
		public ImageView stopAdsIcon;
		public ImageView unlockPercentageIcon;
		public ImageView unlockAllIcon;
        public TextView purchasedText;
        public ImageView checkPurchasedIcon;
        public RelativeLayout cardRelativeLayout;

        private View rootView;

        public View getRootView() {
            return rootView;
        }

		public PurchaseViewHolder(View view) {

			super(view);
            rootView = view;
			nameView = (TextView) view.findViewById(R.id.entity_name);
			descriptionView = (TextView) view
					.findViewById(R.id.entity_description);
			priceView = (TextView) view.findViewById(R.id.price);
			cardView = (CardView) view.findViewById(R.id.cardLayout);
			fullPremiumLayout = (LinearLayout) view
					.findViewById(R.id.fullPremium_layout);
			downloadButton = (LinearLayout) view.findViewById(R.id.img_download);
			beProView = (TextView) view.findViewById(R.id.tv_bepro);
			unlockSingleIcon = (ImageView) view.findViewById(R.id.img_unlock_single_app);
			stopAdsIcon = (ImageView) view.findViewById(R.id.img_stop_ads);
			unlockPercentageIcon = (ImageView) view
					.findViewById(R.id.img_unlock_percentage_word);
			unlockAllIcon = (ImageView) view.findViewById(R.id.img_unlock_all_app);
            purchasedText = (TextView) view.findViewById(R.id.tv_purchased);
            checkPurchasedIcon = (ImageView) view.findViewById(R.id.img_check_purchased);
            cardRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_card_viiew);
		}
	}

    /**
     * Interface on click listener for card views for performing action on
     * respective cards clicked
     *
     */
	public interface PurchaseClickListener {
		/**
		 * Receives the tapped download button and the adapter position; it is called only for a
		 * recognised product that is not yet marked as bought.
		 */
		public void onItemClick(View v, int position);
	}

    @Override
    public void onBindViewHolder(PurchaseViewHolder h, int p) {
        // Binding logic lives in populateViewHolder.
        populateViewHolder(h,p);
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup pa, int vt) {
        // View creation lives in inflateViewHolder.
        return inflateViewHolder(pa,vt);
    }
}
