/*
 * Pages featured cross-promoted apps one at a time, showing each app's name, scrollable
 * description, image and an install button. The install button logs the selection and opens the
 * app's store page. Page 0 starts with its upper and lower panels hidden and full opacity, while
 * every other page shows the panels and is dimmed to 0.6. selectPage reapplies that pattern around
 * the chosen page. Pages are found through the container captured when page 0 is instantiated, by
 * child index, so selectPage needs page 0 to have been created and the child order to match page
 * positions. Images come from a cached file in the extraction path's "voice/" folder when one
 * decodes, and from the URL otherwise.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CrossPromotionPagerAdapter extends PagerAdapter {
    private ArrayList<CrossPromoApp> items;
    private Context context;
    /**
     * Holds only the last image decoded from a cached file.
     */
    private Bitmap bitmap;
    /**
     * Set only when page 0 is instantiated; until then it is null and getChildAt cannot be called
     * on it.
     */
    private ViewGroup pageContainer;
    private SharedPreferences prefs;
    private String voicePath;
    private ProgressBar progressBar;

    /**
     * Constructor
     */
    public CrossPromotionPagerAdapter(Context context, ArrayList<CrossPromoApp> items) {
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.items = items;
        voicePath = prefs.getString("extractionPath", "") + "voice/";
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (ViewGroup) arg1;

    }

    /**
     * Shows the selected page in full and dims its neighbouring pages
     *
     * @param selectedPosition
     */
    public void selectPage(int selectedPosition) {
        // For example, with 5 pages: selecting 2 hides page 2's panels and shows those of 1 and 3,
        // selecting 0 shows only 1's, and selecting 4 shows only 3's.
        hideDetails(selectedPosition);

        if (selectedPosition == 0) {
            showDetails(selectedPosition + 1);
        } else if (selectedPosition == this.getCount() - 1) {
            showDetails(selectedPosition - 1);
        } else {
            showDetails(selectedPosition - 1);
            showDetails(selectedPosition + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Gives the page the selected look: both panels gone and full opacity.
     */
    public void hideDetails(int position) {
        // The child index stands in for the page position, which holds only while children were
        // added in page order.
        View view = pageContainer.getChildAt(position);
        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);
        LinearLayout mainParent1 = (LinearLayout) view.findViewById(R.id.main_parent1_layout);
        lowerView.setVisibility(View.GONE);
        upperView.setVisibility(View.GONE);
        mainParent1.setAlpha(1);
    }

    /**
     * Gives the page the neighbour look: both panels visible and 0.6 opacity.
     */
    public void showDetails(int position) {
        View view = pageContainer.getChildAt(position);
        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);
        LinearLayout mainParent1 = (LinearLayout) view.findViewById(R.id.main_parent1_layout);
        lowerView.setVisibility(View.VISIBLE);
        upperView.setVisibility(View.VISIBLE);
        mainParent1.setAlpha((float) 0.6);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (position == 0)
            this.pageContainer = container;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.crousal_item_new, container,
                false);
        TextView tvTitle = (TextView) view.findViewById(R.id.label_appName);
        TextView tvDesc = (TextView) view.findViewById(R.id.label_appDesc);
        TextView tvInstall = (TextView) view.findViewById(R.id.installCrosspormotion);
        LinearLayout mainParent1 = (LinearLayout) view.findViewById(R.id.main_parent1_layout);
        LinearLayout upperView = (LinearLayout) view.findViewById(R.id.upperView);
        LinearLayout lowerView = (LinearLayout) view.findViewById(R.id.lowerView);
        // The initial styling matches what selectPage(0) would produce.
        if (position == 0) {
            lowerView.setVisibility(View.GONE);
            upperView.setVisibility(View.GONE);
            mainParent1.setAlpha(1);
        } else {
            lowerView.setVisibility(View.VISIBLE);
            upperView.setVisibility(View.VISIBLE);
            mainParent1.setAlpha((float) 0.6);
        }
        ImageView ivImage = (ImageView) view.findViewById(R.id.image);
        // These movement methods let long titles and descriptions scroll inside their own text
        // views.
        tvDesc.setMovementMethod(new ScrollingMovementMethod());
        tvTitle.setMovementMethod(new ScrollingMovementMethod());
        tvTitle.setText(items.get(position).getAppName());
        tvDesc.setText(items.get(position).getDescription());

        // Use the locally cached image if there is one, otherwise load it from its URL
        String imageName = extractFileName(items.get(position).getImageUrl());
        String imagePath = voicePath + imageName;
        String url = items.get(position).getImageUrl();
        File file = new File(imagePath);
        if (file.exists()) {
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));

                // A null decode means an unreadable cached file, which is deleted so later loads
                // go straight to the URL.
                if (bitmap == null) {

                    if (file.exists()) {
                        file.delete();
                        com.squareup.picasso.Picasso.with(context).load(url).into(ivImage);
                    }
                } else {
                    ivImage.setImageBitmap(bitmap);
                    ivImage.setVisibility(View.VISIBLE);
                    ivImage.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            com.squareup.picasso.Picasso.with(context).load(url).into(ivImage);

        }

        tvInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + items.get(position).getPackageName()));
                FirebaseEventTracker.getInstance(context).logSelectContent("Cross Promotion-Featured Apps App Selected",items.get(position).getAppName());
                context.startActivity(intent);
            }
        });
        // addView appends the page, which is what the index-based lookups in hideDetails and
        // showDetails rely on.
        container.addView(view);
        return view;

    }

    /**
     * Returns the text after the last slash, so "…/img/app.png" gives "app.png", and a URL with no
     * slash is returned whole.
     */
    private String extractFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception while removing the page, including a failed cast, is swallowed silently.
        try {
            ((ViewPager) container).removeView((ViewGroup) object);
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
