/*
 * Lets the user search words as they type and open a result, interleaving interstitial ads and an
 * app-rating prompt. Each text change queries the language database, keeps only names where the
 * query follows whitespace, rebuilds the list adapter and re-registers the contribute and
 * item-click listeners. An item click raises a click counter kept in shared preferences. Once
 * three clicks have accumulated, a loaded interstitial is shown, and its close callback opens the
 * word through openWord. openWord opens the word dialog or, for locked words, the upgrade screen.
 * Returning from the contribute screen counts contributions and may show the rate dialog.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.GameSearchAdapter;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity is used to display the search word activity.
 */

public class SearchActivity extends ActionBarHomeActivity {

    /**
     * Shown instead of the result list when a non-empty query has no matches; it holds the
     * not-found text and the contribute button.
     */
    private RelativeLayout noResultsLayout;
    private EditText searchField;
    private ListView resultList;
    private boolean searchPending = false;
    long lastActionTime = 0;
    private int queryLength;
    /**
     * matchedWords is the list handed to the adapter, so a list position indexes it directly in
     * openWord. allWords is the raw database result before the whitespace filter.
     */
    private ArrayList<Word> matchedWords, allWords;
    private Intent wordIntent;
    private String query;
    private Button contributeButton;
    private HashMap<String, String> strings;
    /**
     * Set once in onCreate from the rewarded-video time and the purchase flag. When true, every
     * search result opens regardless of its access level.
     */
    private boolean wordsUnlocked;
    private int contributeCounter;
    private TextView notFoundText;
    private int appRaterCounter;
    /**
     * Holds the ad click counter, the unlock time, purchase flags and rating-prompt state;
     * SelectionDialogEmailID opens the same preferences file.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd4;
    /**
     * Working copy of the stored click counter; the stored value is authoritative and is reread
     * after each write.
     */
    private int interstitialCounter = 0;
    /**
     * Kept so the ad listener's close callback, which runs later, opens the row that was clicked.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        AppHelper.initialize();
        // A zero value after initialize sends control to the splash screen and closes this
        // activity before any layout is inflated, so nothing below runs without that state.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_search);

        strings = loadLanguageStrings();

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(strings.get("lblSearch"), true, toolbar);

        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noResultsLayout = (RelativeLayout) findViewById(R.id.rl_contribute_layout);
        searchField = (EditText) findViewById(R.id.et_search_text);
        contributeButton = (Button) findViewById(R.id.btn_contribute);
        notFoundText = (TextView) findViewById(R.id.tv_search_not_found);
        searchField.requestFocus();
        resultList = (ListView) findViewById(R.id.lv_searched_items);

        searchField.setHint(strings.get("lblSearchHint"));
        notFoundText.setText(strings.get("lblSearchTermNotFound"));
        contributeButton.setText(strings.get("lblContribute"));

        // Words stay unlocked for one hour after a rewarded video: a watch at time T keeps them
        // open until T + 3,600,001 ms. A missing time defaults to 0, so then only the purchase
        // flag can unlock.
        long watchTime = prefs.getLong("rewarded_video_watch_time", 0);
        if (System.currentTimeMillis() <= (watchTime + 3600000 + 1) || prefs.getBoolean("isTargetPurchased", false)) {
            wordsUnlocked = true;
        }

        // The interstitial is requested only when a network is available; otherwise
        // interstitialAd4 stays null and clicks open words directly.
        if (AppHelper.isNetworkAvailable(SearchActivity.this)) {
            interstitialAd4 = getInterstitialAd();
        }

        // Only onTextChanged does work; the before and after hooks are empty.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The query is trimmed, so input of only spaces behaves like an empty field. No
                // search runs, the adapter gets an empty list, and the visibility of the result
                // and no-results views is left as it was.
                query = searchField.getText().toString().trim();
                queryLength = query.length();

                allWords = new ArrayList<Word>();
                matchedWords = new ArrayList<Word>();

                if (queryLength > 0) {
                    allWords = LanguageDatabase.getInstance(SearchActivity.this).searchWords(query);

                    for (int i = 0; i < allWords.size(); i++) {
                        // The pattern requires a whitespace character right before the query,
                        // optionally preceded by word characters. For example, query "cat" matches
                        // "a cat" and "the cats", but not "cat" alone or "bobcat". Pattern.quote
                        // keeps characters such as "." literal, and matching ignores case.
                        Pattern pattern = Pattern.compile("\\w*\\s" + Pattern.quote(query) + "\\w*\\s*", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(allWords.get(i).getName());

                        if (matcher.find()) {
                            matchedWords.add(allWords.get(i));
                        }
                    }

                    if (matchedWords.isEmpty()) {
                        noResultsLayout.setVisibility(RelativeLayout.VISIBLE);
                        resultList.setVisibility(ListView.GONE);
                    } else {
                        noResultsLayout.setVisibility(RelativeLayout.GONE);
                        resultList.setVisibility(ListView.VISIBLE);
                    }
                }

                // A new adapter is built on every text change, including for an empty query, so
                // the list always reflects the latest matchedWords.
                resultList.setAdapter(new GameSearchAdapter(SearchActivity.this, matchedWords, query, strings, wordsUnlocked));

                // Both listeners are re-registered on every text change. The contribute click
                // sends the current query to ContributeDialog under request code 815, which
                // onActivityResult checks.
                contributeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, ContributeDialog.class);
                        intent.putExtra("searchword", query);
                        startActivityForResult(intent, 815);
                    }
                });

                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            selectedPosition = position;
                            // The stored counter is incremented and committed synchronously before
                            // the ad decision, so the count carries across searches. For example,
                            // a stored 2 becomes 3 here and this click qualifies for an ad.
                            interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);
                            prefsEditor = prefs.edit();
                            interstitialCounter++;
                            prefsEditor.putInt("for_search_interstitial_counter", interstitialCounter);
                            prefsEditor.commit();
                            interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);
                            if (AppHelper.isNetworkAvailable(SearchActivity.this)) {
                                if (interstitialAd4 != null) {

                                    // The listener is attached before deciding whether to show the
                                    // ad, because after an ad the word opens only when the ad is
                                    // closed. Closing also requests the next interstitial.
                                    interstitialAd4.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();

                                            interstitialAd4 = getInterstitialAd();
                                            openWord(selectedPosition);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);

                                        }

                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }
                                    });

                                }
                            }
                            if (AppHelper.isNetworkAvailable(SearchActivity.this)) {
                                if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                                    // Ads are considered only when online, with the remove-ads
                                    // flag unset and at least three clicks counted; every other
                                    // path opens the word at once.
                                    if (interstitialCounter >= 3) {
                                        try {
                                            if (interstitialAd4 != null) {
                                                if (interstitialAd4.isLoaded()) {
                                                    // After showing, the counter resets to 0 and the
                                                    // word waits for onAdClosed.
                                                    interstitialAd4.show();
                                                    prefsEditor.putInt("for_search_interstitial_counter", 0);
                                                    prefsEditor.commit();
                                                } else {
                                                    // If the ad is not ready, a new one is requested and
                                                    // the counter is raised once more (for example 3
                                                    // becomes 4), so the next click still qualifies. The
                                                    // word opens immediately.
                                                    interstitialAd4 = getInterstitialAd();
                                                    interstitialCounter = prefs.getInt("for_search_interstitial_counter", 0);
                                                    interstitialCounter++;
                                                    prefsEditor.putInt("for_search_interstitial_counter", interstitialCounter);
                                                    prefsEditor.commit();
                                                    openWord(selectedPosition);
                                                }
                                            } else {
                                                openWord(selectedPosition);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        openWord(selectedPosition);
                                    }
                                } else {
                                    openWord(selectedPosition);
                                }
                            } else {
                                openWord(selectedPosition);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The tracker is initialized and the page event logged before super.onStart; exceptions are
     * only printed, so analytics errors do not stop the screen from starting.
     */
    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Search page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * On stop, the screen view is logged and a tracker session started, again with exceptions only
     * printed.
     */
    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Search page");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Opens the word at this position of matchedWords when words are unlocked or its access level
     * is 1. Otherwise it sets two inherited flags and opens the upgrade screen tagged as coming
     * from a locked word. The position must be valid for the current matchedWords, which holds
     * while the adapter is built from that list.
     */
    public void openWord(int position) {
        if (wordsUnlocked || matchedWords.get(position).getAccessLevel() == 1) {
            wordIntent = new Intent(SearchActivity.this, WordDialog.class);
            // The category label is the search label followed by a dash, and the word is passed by
            // both name and id.
            wordIntent.putExtra("categoryName", strings.get("lblSearch") + " - ");
            wordIntent.putExtra("wordName", matchedWords.get(position).getName());
            wordIntent.putExtra("wordId", matchedWords.get(position).getId());
            // The soft keyboard is hidden using the focused view's window token before the word
            // dialog starts, so it is not left over the dialog.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // hide virtual keyboard
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            startActivity(wordIntent);
        } else {
            secondaryFontEnabled = true;
            debugFlag = true;
            Intent newUpgradeIntent = new Intent(SearchActivity.this, NewUpgradeDialog.class);
            newUpgradeIntent.putExtra("fromPage", "Locked Word");
            startActivity(newUpgradeIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the contribute screen (request 815) is handled. The
        // contribution count advances only when that screen sets contribute_counter to true.
        if (requestCode == 815 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("contribute_counter", false)) {
                    contributeCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                    prefsEditor = prefs.edit();
                    contributeCounter++;
                    prefsEditor.putInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", contributeCounter);
                    prefsEditor.apply();
                    contributeCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                }
            }

            // The rate dialog shows when the user has not opted out, today has reached the stored
            // next-prompt day (0 when unset), and at least two contributions are counted. Showing
            // it resets the count, so two contributions lead to one prompt and the count starts
            // over.
            appRaterCounter = prefs.getInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);

            Long currentDate = AppHelper.getTodayMillis();
            Long nextDate = prefs.getLong("day_to_stop_time", 0);

            boolean dontShowAgainFlag = prefs.getBoolean("dontShowAgain", false);

            if (!dontShowAgainFlag) {
                if (currentDate >= nextDate) {
                    if (appRaterCounter >= 2) {
                        prefsEditor.putBoolean("show_appriater", true);
                        prefsEditor.putInt("SP_SEARCH_CONTRIBUTE_APPIRATER_COUNTER", 0);
                        prefsEditor.apply();
                        AppHelper.showRateDialog(SearchActivity.this, 3);
                    }
                }
            }
        }
    }
}
