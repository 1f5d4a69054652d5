/*
 * Shows the image paths passed under the "image" argument as a swipeable full-screen pager inside
 * a dialog with no title bar. onCreateView inflates the layout, then onActivityCreated looks up
 * the views and wires the pager, its adapter and the click handlers. The currentPage field is
 * shared: the pager's scroll callback writes it, and the previous/next handlers read and step it,
 * wrapping around at both ends. Every dismissal clears a flag in shared preferences.
 */
package com.seltavik.ld.lang.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.seltavik.ld.lang.activity.CustomViewPager;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FullscreenImageDialog extends DialogFragment {

	private FullscreenImagePagerAdapter imageAdapter;
	private Button btnPrev, btnNext, btnClose;
	private CustomViewPager viewPager;
	/**
	 * Taken from the arguments bundle; its size sets where the previous/next handlers wrap.
	 */
	private ArrayList<String> imagePaths;
	private int currentPage = 0;
	private SharedPreferences prefs;
	private RelativeLayout mainParentLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is added, so this happens
		// here, before the layout is returned.
		getDialog().getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		return inflater.inflate(
				R.layout.activity_fullscreen_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onDismiss writes to this same preferences file, so prefs must be set here before the
		// dialog can be dismissed.
		prefs = getActivity().getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0);

		viewPager = (CustomViewPager) getView().findViewById(R.id.pager);
		mainParentLayout = (RelativeLayout) getView().findViewById(
				R.id.main_parent_layout);
		btnClose = (Button) getView().findViewById(R.id.btnClose);
		btnPrev = (Button) getView().findViewById(R.id.btn_prev);
		btnNext = (Button) getView().findViewById(R.id.btn_next);

		// The navigation buttons start hidden, but their listeners are still attached below, so
		// making them visible is enough to use them.
		btnNext.setVisibility(View.GONE);
		btnPrev.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);

		Bundle bundle = this.getArguments();
		currentPage = 0;

		imagePaths = new ArrayList<String>();
		// Replaces the list made on the line above. The caller must put a string list under
		// "image", because getStringArrayList returns null when the key is absent.
		imagePaths = bundle.getStringArrayList("image");

		imageAdapter = new FullscreenImagePagerAdapter(getActivity(),
				imagePaths, viewPager);

		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// page scroll completes
				System.out.println("onPageSelected " + position);
			}

			// During a drag, position is the page at the left edge, so currentPage follows swipes
			// as well as button taps.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// page scroll in progress
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("onPageScrollStateChanged " + state);
			}
		});

		// A tap anywhere on the background layout closes the dialog, the same as the close button.
		mainParentLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paging is turned on before moving. From the first page the step wraps to the
				// last, so with 5 images currentPage goes from 0 to 4. Otherwise the value is
				// decremented first and then applied.
				viewPager.setPagingEnabled(true);
				// Checking for first item
				if (currentPage == 0) {
					currentPage = imagePaths.size() - 1;
					viewPager.setCurrentItem(currentPage);
				} else {
					viewPager.setCurrentItem(--currentPage);
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// From the last page (index size - 1) the step wraps to 0. Otherwise currentPage
				// is incremented before it is passed to the pager, so the field and the pager stay
				// in step.
				viewPager.setPagingEnabled(true);
				// Checking for last item
				if (currentPage == imagePaths.size() - 1) {
					currentPage = 0;
					viewPager.setCurrentItem(currentPage);
				} else {
					viewPager.setCurrentItem(++currentPage);
				}
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Sets "sp_image_loaded" to false on every dismissal, whatever closed the dialog. commit
		// writes synchronously, before the fragment's own dismiss handling runs.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("sp_image_loaded", false);
		editor.commit();
		super.onDismiss(dialog);
	}
}
