/*
 * Shows the result of a finished audio game: it reads the run's figures from the launching Intent,
 * stores a nonzero score in UserDatabase and plays a sound when the score ranks among the stored
 * top scores. The screen holds two panels in one layout, the score card and a high-score board,
 * and the high-score and back buttons swap between them. Other buttons share a screenshot of the
 * screen through the system chooser, or restart the same game with the same category, level and
 * question count. Screenshot files live in one app-specific folder and are cleared on every resume
 * and before every new capture.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.AudioScoreAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.ImageSaver;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioQuizScoreCardActivity extends ActionBarHomeActivity {

	/**
	 * Held as a float although it arrives as an int extra, so it prints with a decimal part, for
	 * example 7 shows as "7.0".
	 */
	private float score = 0;
	private float averageTime = 0;
	private int totalTime = 0;
	private int totalQuestions = 0;
	/**
	 * Guards the retry button against starting the game twice from quick taps; reset in onResume.
	 */
	private boolean isRetrying;
	private int wrongAttempts = 0;
	private int selCategory = 0;
	private int selGame = 0;
	/**
	 * Top stored scores for this category and game, read once before the current score is inserted
	 * and again after.
	 */
	private ArrayList<Float> highScores;
	/**
	 * Localized UI strings keyed by label name, filled by loadLanguageStrings.
	 */
	private HashMap<String, String> labels;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private ListView answersList;
	private ArrayList<String> answerDetails;
	private MediaPlayer mediaPlayer;
	private RelativeLayout rootLayout;
	private TextView scoreText , totalTimeText , averageTimeText , wrongAttemptsText , firstScoreText , secondScoreText , thirdScoreText,goldTrophyText, bronzeTrophyText,silverTrophyText;
	private TextView answersTitleText, scoreDetailText, scoreLabelText, avgTimeLabelText , wrongAttemptLabelText , totalTimeLabelText , highScoreText;
	private RelativeLayout highScoreRow, highScoreLayout, scoreLayout, goldTrophyLayout, silverTrophyLayout, bronzeTrophyLayout;
	private Button backButton;
	private ImageView retryButton;
	private ImageView highScoreButton, shareButton;
	private Toolbar toolbar;
	private String gameTitle;

	/**
	 * Prefix and extension are used both to name new screenshots and to pick which files
	 * deleteOldScreenshots removes, so changing one side alone leaves old files behind.
	 */
	private String screenshotPrefix = "score_screenShot_";
	private String screenshotExtension = ".jpg";
	private File sharingDir = null;
	private File screenshotFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// When this value is still 0, the activity hands control to the splash screen and closes
		// before any layout is inflated.
		if(AppHelper.screenWidthUnused == 0)
		{
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}
		setContentView(R.layout.activity_audio_score_card);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_audio_score_card);
		labels = loadLanguageStrings();
		inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		answersList = (ListView) findViewById(R.id.lv_answers);
		answersTitleText = (TextView) findViewById(R.id.tv_Answers);
		scoreDetailText = (TextView) findViewById(R.id.tvScoredetail);
		scoreText = (TextView) findViewById(R.id.tv_score);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time);
		totalTimeLabelText = (TextView) findViewById(R.id.tv_totaltime_text);
		totalTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
		wrongAttemptLabelText = (TextView) findViewById(R.id.tv_wrongatempt_text);
		wrongAttemptLabelText.setMovementMethod(new ScrollingMovementMethod());
		avgTimeLabelText = (TextView) findViewById(R.id.tv_avgtime_text);
		avgTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
		scoreLabelText = (TextView) findViewById(R.id.tv_score_text);
		scoreLabelText.setMovementMethod(new ScrollingMovementMethod());
		averageTimeText = (TextView) findViewById(R.id.tv_average_time);
		averageTimeText.setMovementMethod(new ScrollingMovementMethod());
		wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
		scoreLabelText.setMovementMethod(new ScrollingMovementMethod());
		retryButton = (ImageView) findViewById(R.id.btn_retry);
		retryButton.setVerticalScrollBarEnabled(true);
		highScoreLayout = (RelativeLayout) findViewById(R.id.rl3);
		scoreLayout = (RelativeLayout) findViewById(R.id.rl2);
		highScoreRow = (RelativeLayout) findViewById(R.id.rlhigh_Score);
		goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
		silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
		bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
		firstScoreText = (TextView) findViewById(R.id.tv_firstscore);
		secondScoreText = (TextView) findViewById(R.id.tv_secondscore);
		thirdScoreText = (TextView) findViewById(R.id.tv_thirdscore);
		highScoreButton = (ImageView) findViewById(R.id.btn_highscore);
		highScoreButton.setVerticalScrollBarEnabled(true);
		highScoreText = (TextView) findViewById(R.id.tvHighscore);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setScroller(new Scroller(this));
		backButton.setVerticalScrollBarEnabled(true);
		backButton.setMovementMethod(new ScrollingMovementMethod());
		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setVerticalScrollBarEnabled(true);
		goldTrophyText = (TextView) findViewById(R.id.tv_goldTrophy);
		bronzeTrophyText = (TextView) findViewById(R.id.tv_bronzeTrophy);
		silverTrophyText = (TextView) findViewById(R.id.tv_silverTrophy);
		backButton.setTransformationMethod(null);
		
		applyFontText(this, answersTitleText, labels.get("lblGameScoreCardTitle"));
		applyFontText(this, scoreDetailText, labels.get("lblScoreCard"));
		applyFontText(this, scoreLabelText, labels.get("lblGameScore"));
		applyFontText(this, totalTimeLabelText, labels.get("lblGameScoreCardTotalTime"));
		applyFontText(this, wrongAttemptLabelText, labels.get("lblGameWrongAtempt"));
		applyFontText(this, avgTimeLabelText, labels.get("lblGameScoreCardAvgTime"));
		applyFontText(this, highScoreText, labels.get("lblGameScoreCardHighScore"));
		applyFontText(this, backButton, labels.get("lblGameScoreCardBack"));

		prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.highscore);
		mediaPlayer.setLooping(false);

		mediaPlayer.setVolume(100, 200);

		// Every extra falls back to 0 when absent, so a launch without them shows a zero score and
		// stores nothing.
		score = getIntent().getIntExtra("score", 0);
		totalTime = getIntent().getIntExtra("totalTime", 0);
		totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
		wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
		selCategory = getIntent().getIntExtra("selCategory", 0);
		selGame = getIntent().getIntExtra("selGame",0);
		answerDetails = getIntent().getStringArrayListExtra("details");

		// This read happens before insertHighScore, so the comparisons below test the new score
		// against the previous top scores only.
		highScores = UserDatabase.getInstance(this).getTopHighScores(selCategory,selGame);
		// Play the high score sound when the new score makes it into the stored top scores
		if (highScores.size() != 0 || score == 0.0) {
			// With one or two stored scores, the sound plays when the nonzero score differs from
			// every stored one. With three or more, it plays when it beats the entry at index 2;
			// for stored [90, 80, 70] and score 75, 70 < 75 plays it. An empty list with a nonzero
			// score fails the outer test and stays silent.
			if (highScores.size() == 1 && (highScores.get(0) != score) && score != 0.0) {
				mediaPlayer.start();
			} else if (highScores.size() == 2 && (highScores.get(0) != score) && (highScores.get(1) != score) && score != 0.0) {
				mediaPlayer.start();
			} else if (highScores.size() > 2 && highScores.get(2) < score) {
				mediaPlayer.start();
			}
		}
		//Save high score
		if(score != 0) {
			UserDatabase.getInstance(this).insertHighScore(score,selCategory,selGame);
		}

		// Read again so the high-score board includes this run. If the list is still empty, the
		// board's button and row are hidden.
		highScores = UserDatabase.getInstance(this).getTopHighScores(selCategory,selGame);
		if(highScores.size() == 0) {
			highScoreButton.setVisibility(View.GONE);
			highScoreRow.setVisibility(View.GONE);
		}

		scoreText.setText(score+"");
		totalTimeText.setText(totalTime + " s");
		// Float division: 47 s over 10 questions gives 4.70 s. With totalQuestions 0, it yields
		// Infinity or NaN instead of throwing.
		averageTime = (float)totalTime / totalQuestions;
		averageTimeText.setText(String.format("%.02f", averageTime) + " " + "s");
		wrongAttemptsText.setText(wrongAttempts+"");
		answersList.setAdapter(new AudioScoreAdapter(this, answerDetails, labels));

		toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
		System.out.println("selected game id : " + selGame);
		// Only games 5, 6 and 8 of category 2 get a title and raise the shared
		// "counter_for_score_card" count by one. Any other pair leaves gameTitle null.
		if(selCategory == 2){
			switch (selGame){
				case 5:
					gameTitle = labels.get("lblAudioGameSoundChamp");
					prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1));
					prefsEditor.apply();
					break;
				case 6:
					gameTitle = labels.get("lblAudioGameSoundDIce");
					prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1));
					prefsEditor.apply();
					break;
				case 8:
					gameTitle = labels.get("lblPronounceGameText");
					prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1));
					prefsEditor.apply();
					break;
			}
		}
		setupToolbar(gameTitle,true, toolbar);
		highScoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseEventTracker.getInstance(AudioQuizScoreCardActivity.this).logEvent("High Score clicked.");

				scoreLayout.setVisibility(View.INVISIBLE);
				highScoreLayout.setVisibility(View.VISIBLE);
				// Scores are rounded to whole numbers for display. Trophy rows beyond the number
				// of stored scores are hidden, and they stay hidden because the list is not reread
				// while this activity lives.
				switch (highScores.size()) {
					case 0:
						firstScoreText.setText("");
						secondScoreText.setText("");
						thirdScoreText.setText("");
						break;
					case 1:
						firstScoreText.setText(""+Math.round(highScores.get(0)));
						silverTrophyLayout.setVisibility(View.GONE);
						bronzeTrophyLayout.setVisibility(View.GONE);
						break;
					case 2:
						firstScoreText.setText(""+Math.round(highScores.get(0)));
						secondScoreText.setText(""+Math.round(highScores.get(1)));
						bronzeTrophyLayout.setVisibility(View.GONE);
						break;
					default:
						firstScoreText.setText(""+Math.round(highScores.get(0)));
						secondScoreText.setText(""+Math.round(highScores.get(1)));
						thirdScoreText.setText(""+Math.round(highScores.get(2)));
						break;
				}
			}
		});
		// Reverses the high-score button's swap and returns to the score panel.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highScoreLayout.setVisibility(View.INVISIBLE);
				scoreLayout.setVisibility(View.VISIBLE);
			}
		});
		// Folder under the app's external files area that holds the screenshot to share. It is
		// created on first use.
		sharingDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS),"score_screenshot_sharing_files/");
		if(!sharingDir.exists()){
			sharingDir.mkdirs();
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is offered only when a network is available; otherwise a localized toast
				// is shown.
				if (AppHelper.isNetworkAvailable((Context) AudioQuizScoreCardActivity.this)) {
					captureAndShare();
				} else {
					AppHelper.showStyledToastWithDuration(AudioQuizScoreCardActivity.this, labels.get("msgInternetErrorAlert"), android.widget.Toast.LENGTH_LONG);
				}
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRetrying) {
					isRetrying = true;
					FirebaseEventTracker.getInstance(AudioQuizScoreCardActivity.this).logEvent("Game Retry button clicked. ");

					Intent intent = null;
					// The retry target follows the same game numbers as the title switch, and
					// unknown games in category 2 fall back to AudioGameSample1.
					if (selCategory == 2) {
						switch (selGame) {
							case 5:
								intent = new Intent(AudioQuizScoreCardActivity.this, AudioGameSample1.class);
								break;
							case 6:
								intent = new Intent(AudioQuizScoreCardActivity.this, AudioGameSample2.class);
								break;
							case 8:
								intent = new Intent(AudioQuizScoreCardActivity.this, AudioSpeechGame.class);
								break;
							default:
								intent = new Intent(AudioQuizScoreCardActivity.this, AudioGameSample1.class);
						}
					}
					// Flag written before launch so the started game can tell it was opened from
					// the score card.
					prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
					System.out.println("selected category : " + selCategory);
					intent.putExtra("selCategory", selCategory);
					intent.putExtra("selGame", selGame);
					// The level and the sound-set flag are passed through from this screen's own
					// Intent (level defaults to 1), so the retried game starts with the same
					// settings.
					intent.putExtra("level", getIntent().getIntExtra("level", 1));
					intent.putExtra("totalQuestions", totalQuestions);
					intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));

					startActivity(intent);
					// Finishing removes the score card from the back stack, so leaving the new
					// game does not return here.
					finish();
				}
			}
		});
	}

	/**
	 * Clears earlier screenshots, then writes a new one named with the current millisecond time,
	 * so each share gets a distinct file. Only NullPointerException from capture or save is
	 * caught, and shareImage runs afterwards in either case.
	 */
	private void captureAndShare(){
		deleteOldScreenshots();
		Bitmap screenshot = null;
		try {
			screenshotFile = new File(sharingDir.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotExtension);
			screenshot = ImageSaver.takeScreenshot(this);
			ImageSaver.saveBitmap(screenshot, screenshotFile.toString());
		} catch(NullPointerException e){
			e.printStackTrace();
		}

		shareImage(screenshotFile);
	}

	/**
	 * Deletes only files in the sharing folder that carry the screenshot prefix and extension;
	 * other files there are left alone. Any exception is printed and ignored.
	 */
	private void deleteOldScreenshots(){
		try {
			if (sharingDir.isDirectory()) {
				File[] fileList = sharingDir.listFiles();
				if (fileList != null) {
					for (File file : sharingDir.listFiles()) {
						if (file.getName().startsWith(screenshotPrefix) && file.getName().endsWith(screenshotExtension)) {
							System.out.println("File deteted:" + file.getAbsolutePath());
							file.delete();
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * From Android N on, the file is exposed through a FileProvider content URI, and getUriForFile
	 * needs this authority to match a provider declared for the app. Older versions pass a plain
	 * file URI.
	 */
	private void shareImage(File file){
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.haitian.provider", file);
		} else {
			uri = Uri.fromFile(file);
		}

		System.out.println("uri :- " + uri);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, "Learn Haitian Creole");
		// The share text is the localized message with each "@" replaced by a space, followed by
		// the score and a store link.
		share.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ")+" "+score+" "+"https://play.google.com/store/apps/details?id=com.example.haitian");
		// The read and write grant flags let the app chosen in the chooser open the content URI.
		share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share.putExtra(Intent.EXTRA_STREAM, uri);

		startActivity(Intent.createChooser(share, labels.get("lblSharingTitle")));
	}
	
	@Override
	protected void onStart() {
		// Tracker set-up and logging failures are printed and swallowed so that super.onStart
		// always runs.
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Score Card");
    	} catch(Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// As in onStart, tracker errors are caught so that super.onStop is always reached.
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Score Card");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Re-enables retry after returning to this screen and removes screenshots left from an
		// earlier share.
		isRetrying = false;
		deleteOldScreenshots();
		super.onResume();
	}
}
