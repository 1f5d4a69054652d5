/*
 * Shows a staple category as two action bar tabs, Words and Languages, over a ViewPager filled by
 * LanguagePagerAdapter. The adapter is built from the intent extras categoryId, categoryName and
 * isExistingCategory. Choosing a tab moves the pager, and swiping a page selects the matching tab,
 * so the two stay in step. Other code can set the static needsReload or shouldFinish flags, and
 * the next onResume rebuilds the pages or closes the screen. A first-visit message is shown once
 * per install.
 */
package com.seltavik.ld.lang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.seltavik.ld.lang.adapter.LanguagePagerAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

/**
 * Displays two tabs for a staple category: its words and its languages.
 */

public class StapleWordActivity extends ActionBarPopupActivity implements
		ActionBar.TabListener {

	/**
	 * Static and shared across instances; onResume checks both and resets each one after acting on
	 * it.
	 */
	static protected boolean needsReload = false;
	static protected boolean shouldFinish = false;

	private ViewPager pager;
	private ActionBar tabBar;
	private String[] tabTitles;
	private int categoryId, isExistingCategory;
	private String categoryName;
	private SharedPreferences prefs;
	private HashMap<String, String> labels;

	public StapleWordActivity() {
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppHelper.initialize();
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_more_packages);
		
		labels= loadLanguageStrings();
		
		// Tab order must match the adapter's page order, because tab and page positions are used
		// interchangeably.
		tabTitles = new String[] { "Words", "Languages" };
		pager = (ViewPager) findViewById(R.id.pager);
		
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",MODE_PRIVATE);
		// firstStaple defaults to true and is committed as false, so the message appears only on
		// the first visit.
		if(prefs.getBoolean("firstStaple", true)){			
			AppHelper.showMessageAlert(labels.get("msgFirstStaple"), this);			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstStaple", false);
			editor.commit();
		}
		
		// Both int extras default to 0 when the caller does not send them.
		categoryId = getIntent().getIntExtra("categoryId", 0);
		isExistingCategory = getIntent().getIntExtra("isExistingCategory", 0);
		categoryName = getIntent().getStringExtra("categoryName");

		tabBar = getSupportActionBar();

		tabBar.setTitle(categoryName);
		tabBar.setHomeButtonEnabled(false);
		tabBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// initialize tabs and set listener in pager
		for (String tabName : tabTitles)
			tabBar.addTab(tabBar.newTab().setText(tabName).setTabListener(this));
		pager.setAdapter(new LanguagePagerAdapter(this,categoryId, categoryName, isExistingCategory));

		//Overriding Pager Change Listener
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
		});
	}
	
	/**
	 * Rebuilds every page from the same category values, for example after its data has changed.
	 */
	public void reloadPages(){
		pager.setAdapter(new LanguagePagerAdapter(this, categoryId, categoryName, isExistingCategory));		
	}

	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Staple Word Phone Page");

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {

		try {

			FirebaseEventTracker.getInstance(this).logScreen("Staple Word Phone Page");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		if (needsReload){
			needsReload = false;
			// The pager goes back to the first page before the new adapter replaces the old one.
			pager.setCurrentItem(0);
			pager.setAdapter(new LanguagePagerAdapter(this, categoryId, categoryName, isExistingCategory));
		}
		if (shouldFinish){
			shouldFinish = false;
			finish();
		}
		super.onResume();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,FragmentTransaction ft) {
		// Selecting a tab moves the pager; onPageSelected then selects the same tab again.
		pager.setCurrentItem(tab.getPosition()); //on tab Selection set selected Item
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,FragmentTransaction ft) {
	}

}
