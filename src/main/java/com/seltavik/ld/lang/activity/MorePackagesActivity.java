/*
 * Lists language packs in two tabs, available and installed, each tied to a page of a ViewPager.
 * The pager's PackagePagerAdapter receives four localized messages read from UserDatabase. Tab
 * clicks move the pager and page swipes select the matching tab, keeping both in step. The
 * instance registers itself in the static activeListener so other code can call onReset, which
 * reloads the messages and installs a fresh adapter.
 */
package com.seltavik.ld.lang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.seltavik.ld.lang.adapter.PackagePagerAdapter;
import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class MorePackagesActivity extends ActionBarHomeActivity implements ActionBar.TabListener, BooleanCallback {

    /**
     * Set to this activity in onCreate so outside code can reach onReset and onToggle.
     */
    public static BooleanCallback activeListener = null;
    SharedPreferences prefs;
    private ActionBar tabs;
    /**
     * Tab order matches page order, because tab positions are used as page indexes.
     */
    private String tabTitles[] = new String[]{"Available Packs", "Installed Packs"};
    private ViewPager pager;
    private HashMap<String, String> labels;
    private ArrayList<String> packKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // When AppHelper.screenWidthUnused is still 0, the splash is started and this screen
        // closes without building its views.
        if(AppHelper.screenWidthUnused==0){AppHelper.startSplashIfNotInitialized(this);finish();}else{
            setContentView(R.layout.activity_more_packages);
            prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
            activeListener = this;
            pager = (ViewPager) findViewById(R.id.pager);
            tabs = getSupportActionBar();
            labels = new HashMap<String, String>();
            packKeys = new ArrayList<String>();
            // Only these four keys are loaded, and the map passed to the adapter holds their
            // localized text.
            packKeys.add("msgAllLanguagePackInstalled");
            packKeys.add("msgStopMultipleDownloading");
            packKeys.add("msgInternetErrorAlert");
            packKeys.add("lblBuyBtn");
            labels = UserDatabase.getInstance(this).getStringValues(packKeys);
            tabs.setHomeButtonEnabled(false);
            tabs.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            for (String value : tabTitles) {
                ActionBar.Tab tab = tabs.newTab().setText(value).setTabListener(this);
                tabs.addTab(tab);
            }
            pager.setAdapter(new PackagePagerAdapter(this, labels));
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {

                    // Keeps the selected tab in step when the user swipes between pages.
                    tabs.setSelectedNavigationItem(arg0);

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

        }
    }

    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(MorePackagesActivity.this).initialize(this);
            FirebaseEventTracker.getInstance(MorePackagesActivity.this).logEvent("More Packages List Page");

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(MorePackagesActivity.this).logScreen("More Packages List Page");
            FirebaseEventTracker.getInstance(MorePackagesActivity.this).startSession(MorePackagesActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // The tab position is used directly as the page index.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
    }

    @Override
    public Void onToggle(boolean musicOn) {
        // Music toggles need no handling on this screen.
        return null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0,
                              FragmentTransaction arg1) {

    }

    /**
     * Rebuilds the same four-key map and sets a new adapter, so both pages are recreated with
     * fresh text.
     */
    @Override
    public Void onReset() {
        labels = new HashMap<String, String>();
        packKeys = new ArrayList<String>();
        packKeys.add("msgAllLanguagePackInstalled");
        packKeys.add("msgStopMultipleDownloading");
        packKeys.add("msgInternetErrorAlert");
        packKeys.add("lblBuyBtn");
        labels = UserDatabase.getInstance(this).getStringValues(packKeys);
        pager.setAdapter(new PackagePagerAdapter(this, labels));
        return null;
    }

}
