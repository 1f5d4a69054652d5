/*
 * Shows one word in a dialog-styled screen with title, phonetic spelling and rendering, plus
 * buttons to share and to play the word's audio. Intent extras pick one of two loading paths: the
 * fromGcm path reads only wordId and categoryName and calls getWordTexts, while the other also
 * reads wordName and fromWod, records in preferences that the word-of-the-day dialog was shown,
 * and calls getWordTextsBySet. Only the first loaded entry is displayed and voiced. The isPlaying
 * flag ties the audio button, pause, destroy and Back together: while it is set, audio presses and
 * Back are ignored, and pause or destroy release the player.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.ld.lang.model.Word2;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WordDialog extends Activity {

  private int wordId;
  private TextView titleView;
  private TextView phoneticView;

  private TextView renderingView;
  private Button shareButton;
  private Button audioButton;
  private String categoryName;
  private String wordName;
  private ArrayList<Word2> words;
  private MediaPlayer player;
  private ActionBarHomeActivity helper;
  public boolean isPlaying = false;
  public boolean fromWod = false;
  public boolean fromGcm = false;
  private TextView renderingTextView;
  private TextView phoneticTextView;
  private HashMap<String, String> strings;
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  private Button rateButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The portrait lock is requested only below API level 26; on newer levels no orientation is
    // requested here.
    if(Build.VERSION.SDK_INT < 26){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
    AppHelper.initialize();
    // When AppHelper.screenWidthUnused is still 0 after initialize, the splash starts and this
    // screen finishes before any view or listener is set up.
    if (AppHelper.screenWidthUnused == 0) {
      AppHelper.startSplashIfNotInitialized(this);
      finish();
    } else {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
      editor = prefs.edit();
      setContentView(R.layout.dialog_word);
      strings = ActionBarHomeActivity.loadLanguageStrings();
      helper = new ActionBarHomeActivity();

      fromGcm = getIntent().getBooleanExtra("fromGcm", false);

      if(fromGcm) {
        wordId = getIntent().getIntExtra("wordId", -1);
        categoryName = getIntent().getStringExtra("categoryName");
      } else {
        wordId = getIntent().getIntExtra("wordId", -1);
        categoryName = getIntent().getStringExtra("categoryName");
        wordName = getIntent().getStringExtra("wordName");
        fromWod = getIntent().getBooleanExtra("fromWod", false);
        // Only the non-notification path marks word_of_the_day_dialog_showed, written
        // asynchronously with apply.
        editor.putBoolean("word_of_the_day_dialog_showed", true).apply();
      }

      titleView = (TextView) findViewById(R.id.tv_title);
      phoneticView = (TextView) findViewById(R.id.tv_phonetic);

      renderingView = (TextView) findViewById(R.id.tv_rendring);
      shareButton = (Button) findViewById(R.id.btn_share);
      audioButton = (Button) findViewById(R.id.btn_audio);
      rateButton = (Button) findViewById(R.id.btn_rate);
      renderingTextView = (TextView) findViewById(R.id.tv_rendring_txt);
      phoneticTextView = (TextView) findViewById(R.id.tv_phonetic_txt);

      renderingTextView.setText(strings.get("lblRendering"));
      phoneticTextView.setText(strings.get("lblPhonetic"));

      if(fromGcm) {
        titleView.setText(categoryName); //category name for gcm
        words = LanguageDatabase.getInstance(this).getWordTexts(wordId, this);
      }  else {
        titleView.setText(categoryName + " '" + wordName + "'");
        words = LanguageDatabase.getInstance(this).getWordTextsBySet(wordId, this, fromWod);
      }

      // Every field below reads words.get(0), so the database call must return at least one entry
      // or this throws.
      phoneticView.setText(words.get(0).getPhonetic());
      helper.applyAltFontText(this, renderingView, words.get(0).getTranslation());


      shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

          // Sharing is offered only with a network connection; otherwise an alert with the
          // msgInternetErrorAlert string is shown.
          if (AppHelper.isNetworkAvailable(WordDialog.this)) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hey! Check out Learn Haitian Creole");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.haitian");

            startActivity(Intent.createChooser(sharingIntent, "Sharing Options"));

          } else {
            AppHelper.showMessageAlert(strings.get("msgInternetErrorAlert"), WordDialog.this);
          }
        }
      });
      audioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // isPlaying is set before any file work so repeated taps cannot start overlapping
          // players; every failure branch below clears it and restores the idle icon.
          if (!isPlaying) {
            String fileName = words.get(0).getAudioFileName();
            try {

              isPlaying = true;
              v.setBackgroundResource(R.drawable.ic_audio);
              // Audio files live in a voice folder under the extractionPath stored in preferences,
              // named by the entry's audio file name.
              File file = new File(getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE).getString("extractionPath", "") + "voice/" + fileName);
              if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                // A player left from an earlier tap is released before a new one is created.
                if (player != null) {
                  player.release();
                  player = null;
                }

                player = MediaPlayer.create(WordDialog.this, uri);
                // MediaPlayer.create returns null when it cannot prepare the file, which is
                // handled like a missing file but without the alert.
                if (player == null) {
                  isPlaying = false;
                  v.setBackgroundResource(R.drawable.ic_audio_disable);
                  return;
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                  @Override
                  public void onCompletion(final MediaPlayer mp) {
                    // On completion the player is reset and released and the button returns to
                    // idle, letting the next tap play again.
                    if (player != null) {
                      player.reset();
                      player.release();
                    }
                    isPlaying = false;
                    v.setBackgroundResource(R.drawable.ic_audio_disable);
                  }
                });
                player.start();
              } else {
                AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, WordDialog.this);
                isPlaying = false;
                v.setBackgroundResource(R.drawable.ic_audio_disable);
              }
            } catch (final IllegalArgumentException e) {
              isPlaying = false;
              v.setBackgroundResource(R.drawable.ic_audio_disable);
              e.printStackTrace();
            } catch (final SecurityException e) {
              isPlaying = false;
              v.setBackgroundResource(R.drawable.ic_audio_disable);
              e.printStackTrace();
            } catch (final IllegalStateException e) {
              isPlaying = false;
              v.setBackgroundResource(R.drawable.ic_audio_disable);
              e.printStackTrace();
            }
          }
        }
      });
    }
  }

  @Override
  protected void onStart() {
    try {
      FirebaseEventTracker.getInstance(this).initialize(this);
      FirebaseEventTracker.getInstance(this).logEvent("Word detail dialog");
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStart();
  }

  @Override
  protected void onPause() {
    // Stopping here keeps audio from continuing behind another screen and resets the icon so the
    // button works on return.
    if (isPlaying && player != null) {
      player.reset();
      player.release();
      player = null;
      isPlaying = false;
      audioButton.setBackgroundResource(R.drawable.ic_audio_disable);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (isPlaying && player != null) {
      player.reset();
      player.release();
      player = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {

    // Back is swallowed while audio plays, so the screen can only be left after playback ends or
    // is stopped.
    if (!isPlaying) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onStop() {
    try {
      FirebaseEventTracker.getInstance(this).logScreen("Word detail dialog");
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
}
