/*
 * Shows one zoomable image in a pager with a single page. The image name is joined to the "voice/"
 * folder under the stored extraction path; if that file exists, Picasso loads it from disk,
 * otherwise it loads the name from a fixed remote base with spaces escaped. The inflated
 * TouchImageView is given a reference to the hosting CustomViewPager.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seltavik.ld.lang.activity.CustomViewPager;
import com.seltavik.ld.lang.activity.TouchImageView;
import com.seltavik.ld.lang.haitian.R;

import java.io.File;
import java.util.ArrayList;

public class FullscreenImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> imagePaths;
	private LayoutInflater inflater;
	private CustomViewPager viewPager;
	private SharedPreferences prefs;
	private String mediaDir;

	public FullscreenImagePagerAdapter(Context context,
			ArrayList<String> imagePath, CustomViewPager viewPager) {
		// The context must be an Activity, or the cast throws here.
		this.activity = (Activity) context;
		this.viewPager = viewPager;
		this.imagePaths = imagePath;

		if (imagePaths != null) {
			// A non-null list must contain at least one path, or get(0) throws
			// IndexOutOfBoundsException.
			System.out.println("image path :" + imagePaths.get(0));
		}
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0);
		mediaDir = prefs.getString("extractionPath", "") + "voice/";

	}

	@Override
	public int getCount() {
		// Exactly one page exists, so only the first entry of imagePaths is ever displayed.
		return 1;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated layout's root must be a RelativeLayout for this cast, and for the one in
		// destroyItem, to succeed.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView ivImage;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		ivImage = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		String imagePath = mediaDir + imagePaths.get(position);

		// Use the locally extracted image if there is one, otherwise load it remotely
		File file = new File(imagePath);
		if (file.exists()) {
			com.squareup.picasso.Picasso.with(activity).load(file).into(ivImage);
		} else {
			// Only spaces are escaped, so "my photo.jpg" becomes "my%20photo.jpg" and every other
			// character is passed through unchanged.
			String url = "http://storage.googleapis.com/example-media/"
					+ imagePaths.get(position).replaceAll(" ", "%20");
			com.squareup.picasso.Picasso.with(activity).load(url).into(ivImage);

		}

		((ViewPager) container).addView(viewLayout);
		ivImage.viewPager = viewPager;

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
