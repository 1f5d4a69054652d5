/*
 * Lists word categories from the language database in one of two roles. As a parent list, a tap is
 * reported to the host activity; otherwise a tap fades the row and then opens the words screen.
 * onAttach requires the host to implement OnItemSelectedListener before onActivityCreated wires
 * the list and uses it. A click lock set on each tap is released in onResume, which also reloads
 * the list once whenever the shared "categorySelection" preference holds 1.
 */
package com.seltavik.ld.lang.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.adapter.LanguageSelectionAdapter;
import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.callback.OnItemSelectedListener;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CategoryFragment extends Fragment {
 

	private ListView listView = null;
	private LanguageSelectionAdapter categoryAdapter;
	private ArrayList<Category> categories;
	/**
	 * animating is true only while the tap fade runs, from its start callback to its end callback.
	 */
	private boolean isParentList = false, isTablet = false, animating;
	private OnItemSelectedListener listener;
	/**
	 * Replaced by the "selLangId" argument in onActivityCreated and forwarded to the words screen.
	 */
	private int selectedLangId = 1;
	private ProgressBar progressBar;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;  
	private boolean itemClickLocked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so the listener is never null when onActivityCreated and the click
		// handler use it.
		if (!(activity instanceof OnItemSelectedListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet CategoryFragment.OnItemSelectedListener");
		}
		listener = (OnItemSelectedListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		listView = (ListView) getView().findViewById(R.id.lv_categories);  
		// A missing key gives false or 0 from the Bundle getters.
		isParentList = getArguments().getBoolean("isParent");
		selectedLangId = getArguments().getInt("selLangId");
	 
		prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE);
		// Defaults to 0 when never stored, which takes the phone path below.
		int density=prefs.getInt("screenWidth", 0);
		 
		// A stored width of 600 or more counts as a tablet; for example 800 sets isTablet, while
		// 480 looks up the progress bar.
		if(density >=600){
			isTablet = true;
		}else{
			// Looked up in the activity layout, so on tablets progressBar stays null and the null
			// checks below skip it.
			progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
		}

		// When no target language is set, categories and the adapter stay null and the list gets
		// no adapter.
		if (AppHelper.targetLanguageName != null) {
			categories = LanguageDatabase.getInstance(getActivity())
					.getCategoryItems(getActivity());
			categoryAdapter = new LanguageSelectionAdapter(categories,
					getActivity(), isParentList, isTablet);
			listView.setAdapter(categoryAdapter);

		}

		// On a tablet the parent list shares the screen with the detail side, so the first
		// category is selected at once.
		if (isTablet && isParentList) {
			listener.onCategorySelected(categories.get(0).getId(), categories
					.get(0).getName());

		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Only the first tap is handled; the lock is released in onResume (or at once on a
				// tablet parent list, which stays on screen), so a double tap cannot open two screens.
				if (!itemClickLocked) {
					itemClickLocked = true;
					categoryAdapter.setSelectedIndex(position);
					listView.setBackgroundColor(getResources().getColor(R.color.selector));
					SharedPreferences pref = getActivity() .getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
					// Read on every tap, so a premium purchase takes effect without recreating the
					// fragment.
					boolean paidVersion = pref.getBoolean("isPremium", false);
					// The lock stays set here and is cleared by onResume when the upgrade dialog
					// closes.
					if(!paidVersion && categories.get(position).isLocked()){                  
						ActionBarHomeActivity.secondaryFontEnabled = true;   
						Intent intent = new Intent(getActivity(),NewUpgradeDialog.class);
						intent.putExtra("fromPage", "Locked Category");
						startActivity(intent);
					}else{
						if (progressBar != null)
						progressBar.setVisibility(View.VISIBLE);

						if (isParentList) {
							listener.onCategorySelected( categories.get(position).getId(), categories.get(position).getName());
							if (isTablet)
								itemClickLocked = false;
						} else {
							// selLangCode and language are passed straight through from this
							// fragment's arguments.
							final Intent intent = new Intent(getActivity() , WordsActivity.class); 
							intent.putExtra("categoryId", categories.get(position).getId());
							intent.putExtra("categoryName",categories.get(position).getName());
							intent.putExtra("selLangId", selectedLangId);   
							intent.putExtra("selLangCode", getArguments().getString("selLangCode")); 
							intent.putExtra("language", getArguments().getString("language"));  

							//fade the list item in and start words list activity when the animation ends
							ObjectAnimator fade = ObjectAnimator.ofFloat(view.findViewById(R.id.iv_image), "alpha",   0.3f, 1f);
							List<ObjectAnimator> momentumAnimList = new ArrayList<ObjectAnimator>();
							momentumAnimList.add(fade);
							fade = ObjectAnimator.ofFloat(view.findViewById(R.id.tv_name), "alpha",   0.3f, 1f);
							momentumAnimList.add(fade);
							// playTogether takes an array, so the list is copied into one of
							// matching size.
							ObjectAnimator []momentumAnimArray = new ObjectAnimator[momentumAnimList.size()];
							momentumAnimArray = momentumAnimList.toArray(momentumAnimArray);
							AnimatorSet collapseAnimatorSet=new AnimatorSet();
							collapseAnimatorSet.playTogether(momentumAnimArray);
							collapseAnimatorSet.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator arg0) {
									animating=true;

								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									// The activity starts only after the 300 ms fade, so the row's
									// feedback is seen first.
									startActivity(intent);
									animating=false;
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
							collapseAnimatorSet.setDuration(300);
							collapseAnimatorSet.setInterpolator(new AccelerateInterpolator(2));
							collapseAnimatorSet.start();
						}
					}
				}  
			}
		});
		 
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is idle and hides the floating button; 1 is touch scrolling and shows
				// it; a fling, state 2, leaves it as it is. The cast needs the host to be
				// HomePhoneActivity.
				if (scrollState == 0)     
					((HomePhoneActivity) getActivity()).setFabVisible(false);
				else if(scrollState == 1)
					((HomePhoneActivity) getActivity()).setFabVisible(true); 
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		itemClickLocked = false;

		// Hides the spinner shown when a category was tapped.
		if(progressBar != null)
		progressBar.setVisibility(View.INVISIBLE);
		// Rebuilds the list only when another screen has set the flag to 1; on a tablet parent
		// list the first category is selected again.
		if(prefs.getInt("categorySelection", 0)==1){
			if(AppHelper.targetLanguageName != null){
				categories = LanguageDatabase.getInstance(getActivity()).getCategoryItems(getActivity());
				categoryAdapter = new LanguageSelectionAdapter(categories, getActivity(), isParentList, isTablet);
				listView.setAdapter(categoryAdapter);
				if(isTablet && isParentList){
					listener.onCategorySelected(categories.get(0).getId(), categories.get(0).getName());
				}
				// Writing 0 back makes the reload run only once per request; commit writes
				// synchronously before onResume returns.
				prefsEditor = prefs.edit();
				prefsEditor.putInt("categorySelection", 0);
				prefsEditor.commit();
			}
		}
	}
}
