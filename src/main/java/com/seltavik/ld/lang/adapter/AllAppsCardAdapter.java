/*
 * Shows cross-promoted apps as cards in a RecyclerView, each with the app's name and image, and
 * opens the app's store page when a card is tapped. Images are read first from a local file named
 * after the last segment of the image URL, inside the "voice/" folder under the stored extraction
 * path. If that file is missing or cannot be decoded, Picasso loads the image from the URL
 * instead. Card height and width are both derived from the item width passed to the constructor.
 */
package com.seltavik.ld.lang.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AllAppsCardAdapter extends RecyclerView.Adapter<AllAppsCardAdapter.CardViewHolder> {

    /**
     * The list is kept by reference, so the item count and every bind read its current contents.
     */
    private final ArrayList<CrossPromoApp> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten by each loadImage call, so it holds only the most recently decoded image.
     */
    private Bitmap bitmap;
    private int itemWidth;
    private SharedPreferences prefs;
    private String voicePath;

    public AllAppsCardAdapter(ArrayList<CrossPromoApp> items, Context context, int itemWidth) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        prefs = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", 0);
        // If "extractionPath" has never been stored, the empty default makes this the relative
        // path "voice/".
        voicePath = prefs.getString("extractionPath", "") + "voice/";
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(inflater.inflate(R.layout.crousal_all_apps_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder viewHolder, final int position) {
        // The listener captures the bind-time position, and the click reads the item at that index
        // when it fires.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A market URI built from the package name opens that app's store listing; the
                // selection is logged before the activity starts.
                intent.setData(Uri.parse("market://details?id=" + items.get(position).getPackageName()));
                FirebaseEventTracker.getInstance(context).logSelectContent("Cross Promotion-All Apps App Selected",items.get(position).getAppName());
                context.startActivity(intent);
            }
        });
        if (position < items.size()) {
            try {
                // If the first load throws, the same load is tried once more, and an exception
                // from that second try is not caught here.
                loadImage(viewHolder.imageView, position);
            } catch (Exception e) {
                e.printStackTrace();
                loadImage(viewHolder.imageView, position);
            }
            viewHolder.nameView.setText(items.get(position).getAppName());
        }
        // Both lookups return the card's layout parameters, so height and width end up on the same
        // object; for example, an itemWidth of 200 gives a card 300 high and 190 wide.
        ViewGroup.LayoutParams params = viewHolder.cardLayout.getLayoutParams();
        params.height = (int) (itemWidth * 1.5);

        ViewGroup.LayoutParams params2 = viewHolder.cardLayout.getLayoutParams();
        params2.width = (int) (itemWidth * 0.95);


    }

    // Uses the locally cached image if there is one, otherwise loads it from its URL
    private void loadImage(ImageView imageView, int position) {
        String imageName = extractFileName(items.get(position).getImageUrl());
        String imagePath = voicePath + imageName;
        String url = items.get(position).getImageUrl();
        File file = new File(imagePath);
        // Only an existing cached file is decoded; otherwise the image always comes from the URL.
        if (file.exists()) {
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));
                // A null result means the file exists but could not be decoded, so it is deleted
                // and the image is fetched from the URL.
                if (bitmap == null) {
                    if (file.exists()) {
                        file.delete();
                        com.squareup.picasso.Picasso.with(context).load(url).into(imageView);
                    }
                } else {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            com.squareup.picasso.Picasso.with(context).load(url).into(imageView);

        }

    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * Takes everything after the last slash, so "…/icons/app.png" gives "app.png"; with no slash,
     * lastIndexOf returns -1 and the whole string is kept.
     */
    private String extractFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Looks up the row's views once per holder so that binding does not have to search for them
     * again.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View cardLayout;
        public ImageView imageView;

        public CardViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.crousalEntity_name);
            cardLayout = itemView.findViewById(R.id.crousalLayout);
            // Zero measure specs are unspecified specs, so the card is measured at its natural
            // size when the holder is created.
            cardLayout.measure(0, 0);
            imageView = (ImageView) itemView.findViewById(R.id.crousalEntity_image);


        }
    }

}
