/*
 * Shows one word's texts as a list, loaded from LanguageDatabase by the wordId intent extra, with
 * the header and toolbar filled from the language strings. The same word list, ListView and
 * adapter are handed to a TurboPlayListController, which is stopped whenever the activity pauses.
 */
package com.seltavik.ld.lang.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.model.Word2;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayListController;
import com.seltavik.ld.lang.core.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WordActivity extends ActionBarPopupActivity {

  private int wordId;
  private ListView wordsList;
  private String wordName;
  private String categoryName;
  private TextView wordText;
  private WordListAdapter adapter;
  private ArrayList<Word2> words;
  private TurboPlayListController helper;
  private HashMap<String, String> strings;
  private boolean fromStaple = false;
  private boolean fromWod = false;


  public WordActivity() {
    super(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppHelper.initialize();
    // If AppHelper.screenWidthUnused is still 0 after initialize, the splash is started and the
    // activity finishes with no views or helper created.
    if (AppHelper.screenWidthUnused == 0) {
      AppHelper.startSplashIfNotInitialized(this);
      finish();
    } else {
      setContentView(R.layout.activity_word);
      strings = loadLanguageStrings();

      wordsList = (ListView) findViewById(R.id.lv_words);

      wordText = (TextView) findViewById(R.id.tv_word_txt);
      wordText.setText(strings.get("lblLanguages"));

      // wordId defaults to -1 when the extra is missing; the string extras may be null.
      wordId = getIntent().getIntExtra("wordId", -1);
      categoryName = getIntent().getStringExtra("categoryName");
      wordName = getIntent().getStringExtra("wordName");
      fromStaple = getIntent().getBooleanExtra("fromStaple", false);
      fromWod = getIntent().getBooleanExtra("fromWod", false);

      Toolbar mToolBar = (Toolbar) findViewById(R.id.custom_toolbar);
      // The title is the category and word names joined with no separator.
      setupToolbar(categoryName + wordName, true, mToolBar);

      words = LanguageDatabase.getInstance(this).getWordTextsBySet(wordId, this, false);
      adapter = new WordListAdapter(words, this, wordName, strings);
      wordsList.setAdapter(adapter);

      // The controller shares the list and adapter built above, so it works on the same entries
      // the ListView shows.
      helper = new TurboPlayListController(this, words, wordsList, adapter, wordId);
      helper.setupViews();
    }
  }

  @Override
  protected void onStart() {
    try {
      FirebaseEventTracker.getInstance(this).initialize(this);
      FirebaseEventTracker.getInstance(this).logEvent("Word detail in all language");
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    try {
      FirebaseEventTracker.getInstance(this).logScreen("Word detail in all language");
      FirebaseEventTracker.getInstance(this).startSession(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    // helper is null when onCreate took the splash path, hence the check.
    if (helper != null)
      helper.stop();

    super.onPause();
  }
}
