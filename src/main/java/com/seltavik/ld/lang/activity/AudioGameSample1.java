/*
 * Runs a listening quiz: a background task loads the questions and their wrong options, then each
 * round plays a stored audio clip and asks the player to pick the matching word from four shuffled
 * buttons. nextQuestion drives the game loop; OptionClickListener, the skip button and onTimerTick
 * each advance questionIndex and call back into it. A per-question Timer counts seconds on a
 * background thread and posts ticks to the UI thread. Pause, resume, onPause and onResume share
 * isPaused and the overlay views. After the last question the results go in an Intent to
 * AudioQuizScoreCardActivity.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helpers such as setupToolbar, setupBannerAds, applyFontText and loadLanguageStrings are called
 * unqualified, so they come from the ActionBarHomeActivity superclass chain.
 */
public class AudioGameSample1 extends ActionBarHomeActivity {

	/**
	 * Static, so the value is shared by every instance of the activity; nextQuestion resets it to
	 * 0 for each question, and reaching 3 ends that question as wrong.
	 */
	private static int consecutiveWrongAnswers;
	private ImageView overlay;
	private ProgressDialog loadingDialog;
	private Button[] optionButtons;
	private MediaPlayer mediaPlayer;
	/**
	 * Set true just before a clip starts and back to false on completion or error; while it is
	 * true neither the sound button nor nextQuestion starts another clip.
	 */
	public boolean isAudioPlaying = false;
	private SoundPlayer soundPlayer;
	private TextView tvQuestion;
	private TextView tvWrongAttempts;
	private TextView tvTime;
	private TextView tvScore;
	private Button btnSkip;
	private Button btnSound;
	private Button btnPause;
	private Button btnSoundOn;
	private Button btnResume;
	private TextView tvPaused;

	private LinearLayout parentLayout;

	private int totalQuestions = 0;
	private int level = 0;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	/**
	 * Starts at 1 for each question and is shown then incremented on every tick. For example,
	 * after ticks at 0.5 s, 1.5 s and 2.5 s the label reads 3, the field holds 4, and answering
	 * then adds 4 to totalTime.
	 */
	private int questionSeconds = 1;
	/**
	 * Index of the current entry in questions and also the slot where the result for that question
	 * is inserted into answerDetails.
	 */
	private int questionIndex = 0;
	/**
	 * Reset to 0 per question; the first correct tap makes it 1, which is the trigger for moving
	 * on.
	 */
	private int questionCorrectCount = -1;
	private int wrongAttempts = 0;
	private int totalTime = 0;
	private int gameType = 0;
	/**
	 * Counts every option tap in the current question, wrong ones included, and is handed to
	 * awardPoints. Two wrong taps and then the right one give 3.
	 */
	private int buttonClicks= 0;
	private boolean isPaused = false;
	/**
	 * Lets onResume tell the first resume after onCreate apart from a return from the background,
	 * which is the only time the paused overlay is forced.
	 */
	private boolean skipFirstResume = true;
	private boolean soundOn = true;
	private ArrayList<Question> questions;
	private Question currentQuestion;
	private ScoreTracker scoreCounter;
	/**
	 * One entry per finished question in the form word|audioFile|true or false, sent to the score
	 * card as details.
	 */
	private ArrayList<String> answerDetails;
	/**
	 * A new Timer is made for each question and cancelled when that question ends, so ticks from
	 * an old question never reach the next one.
	 */
	private Timer timer;
	private HashMap<String, String> labels;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String unusedString1 = "", unusedString2 = "", unusedString3= "";
	private LoadQuestionsTask loadTask = null;
	/**
	 * Keeps finish and startActivity for the score card from running twice if nextQuestion reaches
	 * its end branch again.
	 */
	private boolean scoreCardStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// When screenWidthUnused is still 0 after initialize, the activity hands over to the
		// splash helper and finishes without building any views or fields.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(AudioGameSample1.this);
			this.finish();
		} else {
			// Four slots, matching the four options nextQuestion fills, so each question needs at
			// least three wrong options.
			optionButtons = new Button[4];
			prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			setContentView(R.layout.activity_audiogame_sample1);

			// Loaded before the task starts because onPreExecute reads msgDataLoading from this
			// map.
			labels = loadLanguageStrings();

			setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
			Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
			setupToolbar(this.labels.get("lblAudioGameSoundChamp"), true, toolbar);
			tvQuestion = (TextView) findViewById(R.id.tv_question);
			tvWrongAttempts = (TextView) findViewById(com.seltavik.ld.lang.haitian.R.id.tv_wrong_attempts);
			tvWrongAttempts.setText(wrongAttempts + "");
			tvTime = (TextView) findViewById(R.id.tv_time);
			tvScore = (TextView) findViewById(R.id.tv_score);
			btnSkip = (Button) findViewById(R.id.btn_skip);
			btnSound = (Button) findViewById(R.id.btn_sound);
			btnSoundOn = (Button) findViewById(R.id.btn_sound_on);
			btnPause = (Button) findViewById(R.id.btn_pause);
			overlay = (ImageView) findViewById(R.id.iv_transparent);
			tvPaused = (TextView) findViewById(R.id.tv_paused);
			btnResume = (Button) findViewById(R.id.btn_resume);
			parentLayout = (LinearLayout) findViewById(com.seltavik.ld.lang.haitian.R.id.ll_parent);
			optionButtons[0] = (Button) findViewById(com.seltavik.ld.lang.haitian.R.id.btn_option0);
			optionButtons[1] = (Button) findViewById(com.seltavik.ld.lang.haitian.R.id.btn_option1);
			// Slots 2 and 3 take the views with ids btn_option3 and btn_option4; the loops go by
			// array position, not by the id suffix.
			optionButtons[2] = (Button) findViewById(com.seltavik.ld.lang.haitian.R.id.btn_option3);
			optionButtons[3] = (Button) findViewById(com.seltavik.ld.lang.haitian.R.id.btn_option4);
			applyFontText(this, btnResume, this.labels.get("lblResume"));
			applyFontText(this, tvPaused, this.labels.get("lblGamePaused"));
			totalQuestions = getIntent().getIntExtra("totalQuestions",
					getResources().getInteger(R.integer.default_questions));
			level = getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));
			gameType = getIntent().getIntExtra("selGame",0);
			prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
			// Level 2 selects the hard word range; level 1 and any other value fall back to the
			// easy range. The limits bound the database queries for words and wrong options.
			if (level == 1) {
				lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
				upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
			} else if (level == 2) {
				lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
				upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
			} else {
				lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
				upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
			}
			questions = new ArrayList<Question>();
			scoreCounter = new ScoreTracker();
			answerDetails = new ArrayList<String>();
			soundPlayer = new SoundPlayer(this);
			loadTask = new LoadQuestionsTask();
			// execute runs onPreExecute on this thread before returning, which creates
			// loadingDialog, so the dialog exists when the cancel listener is attached below.
			loadTask.execute();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					// Cancelling the loading dialog, which only the back key can do since outside
					// touches are ignored, stops the load and closes the game.
					loadTask.cancel(true);
					finish();
				}
			});
			//Sound on button check.
			if (prefs.getBoolean("sp_set_game_sound", true)) {
				soundOn = true;
				btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_on);

			} else {
				soundOn = false;
				btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_off);
			}
			//Activity Called by ScoreCard Screen
			if (prefs.getBoolean("activity_call_by_scorecard", false)) {
				prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
				if (this.getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
					soundOn = true;
					btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_on);
				} else {
					soundOn = false;
					btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_off);
				}
			}
			// sound on button click
			btnSoundOn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					if (soundOn) {
						soundOn = false;
						btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_off);
					} else {
						soundOn = true;
						btnSoundOn.setBackgroundResource(com.seltavik.ld.lang.haitian.R.drawable.btn_sound_on);
					}
				}
			});
			// Pause button click
			btnPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Disabling the layout blocks taps, and isPaused stops timer ticks from
					// updating, so paused time is not counted.
					AppHelper.disableViews(parentLayout);
					isPaused = true;
					overlay.setVisibility(View.VISIBLE);
					btnResume.setVisibility(View.VISIBLE);
				}
			});
			// resume button click
			btnResume.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Undoes both this pause button and the paused overlay that onResume shows.
					overlay.setVisibility(View.INVISIBLE);
					tvPaused.setVisibility(View.INVISIBLE);
					btnResume.setVisibility(View.INVISIBLE);
					isPaused = false;
					AppHelper.enableViews(parentLayout);
				}
			});
			// Skip button click
			btnSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Only gameType 5 records a skipped question, as false, at the current index.
					if(gameType == 5){
						answerDetails.add(questionIndex,
								currentQuestion.getWord() + "|"
										+ currentQuestion.getAudioFileName() + "|"
										+ "false");
					}
					// Same ending steps as an answer but with no delay and no points: seconds are
					// added, the timer stops, and the next question loads at once.
					AppHelper.disableViews(parentLayout);
					totalTime += questionSeconds;
					timer.cancel();
					tvTime.setText("");
					questionIndex++;
					nextQuestion();
				}
			});

			// Click button to listen audio.
			btnSound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// Replays the current clip on demand; taps while a clip is playing are
					// ignored.
					if (isAudioPlaying == false) {
						final String audioName = currentQuestion.getAudioFileName();
						try {
							isAudioPlaying = true;
							btnSound.setBackgroundResource(R.drawable.audio_quiz_disabl);
							prefs = getSharedPreferences(
									"com.seltavik.ld.lang.german.myPref",
									0);
							// Clips live under the extractionPath preference plus voice/ and the
							// question's file name; a missing file starts the language download
							// instead of playback.
							final File file = new File(prefs.getString("extractionPath","") + "voice/"+ audioName);
							if (file.exists()) {
								final Uri uri = Uri.fromFile(file);
								// Any earlier player is released first so only one MediaPlayer
								// holds resources at a time.
								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}
								mediaPlayer = MediaPlayer.create(AudioGameSample1.this, uri);
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(
											final MediaPlayer arg0) {
										// Releasing on completion frees the player, and the button
										// goes back to the enabled icon so it can be tapped again.
										mediaPlayer.release();
										btnSound.setBackgroundResource(R.drawable.audio_quiz_enabled);
										isAudioPlaying = false;
									}
								});
								mediaPlayer.start();
							} else {
								AppHelper.startLanguageDownload(AudioGameSample1.this,prefs.getString("target_language_name", ""));
								isAudioPlaying = false;
							}
						} catch (IllegalArgumentException e) {
							isAudioPlaying = false;
							view.setBackgroundResource(R.drawable.ic_audio_disable);
							e.printStackTrace();
						} catch (SecurityException e) {
							isAudioPlaying = false;
							view.setBackgroundResource(R.drawable.ic_audio_disable);
							e.printStackTrace();
						} catch (IllegalStateException e) {
							isAudioPlaying = false;
							view.setBackgroundResource(R.drawable.ic_audio_disable);
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							AppHelper.showMessageAlert(labels.get("msgAudioNotFound"), AudioGameSample1.this);
							isAudioPlaying = false;
							view.setBackgroundResource(R.drawable.ic_audio_disable);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// Analytics calls sit in try/catch so an analytics failure does not stop the activity from
		// starting.
		try {
			FirebaseEventTracker.getInstance(AudioGameSample1.this).initialize(this);
			FirebaseEventTracker.getInstance(AudioGameSample1.this).logEvent("Audio Quiz Sound Champ");
			AppHelper.enableViews(parentLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer from counting while the activity is in the background; only the resume
		// button clears it again.
		isPaused = true;

	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(AudioGameSample1.this).logScreen("Audio Quiz Sound Champ ");
			FirebaseEventTracker.getInstance(AudioGameSample1.this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		if (skipFirstResume) // skip the onResume when the activity is first opened
		{
			skipFirstResume = false;
		} else {
			// On a later resume the game stays paused behind the overlay until the player taps
			// resume.
			overlay.setVisibility(View.VISIBLE);
			tvPaused.setVisibility(View.VISIBLE);
			btnResume.setVisibility(View.VISIBLE);
			AppHelper.disableViews(parentLayout);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer thread so no ticks are posted after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void nextQuestion() {
		// End branch: once every question is done, the results are packed into the score card
		// intent and this activity closes before that one starts.
		if (questionIndex >= totalQuestions) {
			AppHelper.disableViews(parentLayout);
			if (timer != null) {
				timer.cancel();
			}
			tvWrongAttempts.setText(wrongAttempts + "");
			Intent intent = new Intent(AudioGameSample1.this, AudioQuizScoreCardActivity.class);
			intent.putExtra("totalQuestions", totalQuestions);
			intent.putExtra("level", level);
			intent.putExtra("totalTime", totalTime);
			intent.putExtra("score", scoreCounter.getPoints());
			intent.putExtra("praticular_game_sound_set", soundOn);
			intent.putExtra("wrongAttempts", wrongAttempts);
			intent.putExtra("details", answerDetails);
			intent.putExtra("selCategory", this.getIntent().getIntExtra("selCategory", 0));
			intent.putExtra("selGame",gameType);
			if (!scoreCardStarted) {
				this.scoreCardStarted = true;
				finish();
				startActivity(intent);
			}
		} else {
			AppHelper.enableViews(parentLayout);
			// Per-question counters go back to their starting values before the new question is
			// shown.
			questionCorrectCount = 0;
			consecutiveWrongAnswers=0;
			buttonClicks = 0;
			resetOptionButtons();

			// Needs questions to hold at least totalQuestions entries; onPostExecute only calls
			// this when loading reported no failures.
			currentQuestion = questions.get(questionIndex);
			// The new clip plays automatically unless the previous one is still playing.
			if(isAudioPlaying == false){
				final String audioName = currentQuestion.getAudioFileName();
				try {
					isAudioPlaying = true;
					prefs = getSharedPreferences(
							"com.seltavik.ld.lang.german.myPref", 0);
					final File file = new File(prefs.getString("extractionPath","") + "voice/"+ audioName);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						btnSound.setBackgroundResource(R.drawable.audio_quiz_disabl);
						mediaPlayer = MediaPlayer.create(AudioGameSample1.this, uri);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(
									final MediaPlayer arg0) {
								mediaPlayer.release();
								isAudioPlaying = false;
								btnSound.setBackgroundResource(R.drawable.audio_quiz_enabled);								
							}
						});
						mediaPlayer.start();
					} else {
						AppHelper.startLanguageDownload(AudioGameSample1.this,prefs.getString("target_language_name", ""));
						isAudioPlaying = false;
					}
				} catch (IllegalArgumentException e) {
					isAudioPlaying = false;
					e.printStackTrace();
				} catch (SecurityException e) {
					isAudioPlaying = false;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					isAudioPlaying = false;
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					AppHelper.showMessageAlert(labels.get("msgAudioNotFound"), AudioGameSample1.this);
					isAudioPlaying = false;
				}
			}
			String questionString = labels.get("lblSoundChampQuestionText");
			// Numbering is 1-based, so questionIndex 0 shows as 1. followed by the label text.
			String questionText = (questionIndex + 1) + ". " + questionString + ".";
			tvQuestion.setText(questionText);
			tvScore.setText(Math.round(scoreCounter.getPoints()) + "");
			// The correct word and the wrong options are shuffled together, and the buttons take
			// the first four entries of the shuffled list.
			ArrayList<String> OlOptions = new ArrayList<String>();
			OlOptions.add(currentQuestion.getWord());
			OlOptions.addAll(currentQuestion.getWrongOptions());
			Collections.shuffle(OlOptions);
			System.out.println("size of OlOptions "+OlOptions.size());
			for (int i = 0; i < 4; i++) {
				optionButtons[i].setText(OlOptions.get(i));
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}
			questionSeconds = 1;
			timer = new Timer();
			// The first tick comes after 500 ms and then one every 1000 ms. The TimerTask runs off
			// the UI thread, so it posts onTimerTick through runOnUiThread and posts nothing while
			// paused.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					if (isPaused == false && AudioGameSample1.this != null) {
						AudioGameSample1.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onTimerTick();
							}
						});
					}
				}
			}, 500, 1000);
		}
	}

	/**
	 * Each tap compares the button text with the answer, ignoring case, and disables the button so
	 * it cannot score or count twice.
	 */
	private class OptionClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(final View v) {
			buttonClicks++;
			System.out.println("Button count = "+buttonClicks);
			Button b = (Button) v;
			if (b.getText().toString().equalsIgnoreCase(currentQuestion.getWord())) {
				if (soundOn) {
					soundPlayer.playSound(R.raw.right);
				}
				questionCorrectCount++;
				b.setBackgroundResource(R.drawable.right_answer_box);
				b.setEnabled(false);
				// first correct answer: record it and move to the next question
				if (questionCorrectCount == 1
						) {
					answerDetails.add(questionIndex,
							currentQuestion.getWord() + "|"
									+ currentQuestion.getAudioFileName() + "|"
									+ "true");
					// Views are disabled during the one-second delay so no taps land between
					// questions; the delay lets the green box stay visible.
					AppHelper.disableViews(parentLayout);
					questionIndex++;
					totalTime += questionSeconds;
					timer.cancel();
					// Points depend on how many taps the player needed; questions ended by wrong
					// taps or by skipping never call awardPoints.
					scoreCounter.awardPoints(buttonClicks);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);
				}
			} else {
				// Counts the tap only while the button is still enabled, which guards against
				// counting the same wrong button twice.
				if (b.isEnabled()) {
					wrongAttempts++;
					consecutiveWrongAnswers++;
				}
				b.setBackgroundResource(R.drawable.wrong_answer_box);
				b.setEnabled(false);
				tvWrongAttempts.setText(wrongAttempts + "");
				if (soundOn) {
					soundPlayer.playSound(R.raw.wrong);
				}
				// With four options, three wrong taps means every wrong choice was tried; the
				// question is then recorded as false and ends like a correct one, but with no
				// points.
				if (consecutiveWrongAnswers == 3) {
					answerDetails.add(questionIndex,
							currentQuestion.getWord() + "|"
									+ currentQuestion.getAudioFileName() + "|"
									+ "false");
					AppHelper.disableViews(parentLayout);
					questionIndex++;
					totalTime += questionSeconds;
					timer.cancel();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);
				}
			}
		}
	}

	private void onTimerTick() {
		try{
			// While questions remain, shows the current second and advances it; otherwise it bumps
			// questionIndex so that nextQuestion takes its end branch.
			if (questionIndex < totalQuestions) {
				tvTime.setText(questionSeconds + "");
				questionSeconds++;
			} else {
				questionIndex++;
				nextQuestion();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Restores only the blue background; the buttons' enabled state is not changed here.
	 */
	public void resetOptionButtons() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i]
					.setBackgroundResource(R.drawable.game_button_blue);
		}

	}

	private class LoadQuestionsTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Counts null question entries and any exception during loading; any count above zero
		 * stops the game from starting.
		 */
		int failedLoads = 0;

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog plus the overlay cover the game area while words are read from
			// the database.
			loadingDialog = ProgressDialog.show(AudioGameSample1.this, null, labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			overlay.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(final Void... arg0) {
			try {
				if(gameType == 5){
					int i = 0;
					System.out.println("lower Limit "+lowerLimit);
					System.out.println("Upper Limit "+upperLimit);
					questions = LanguageDatabase
							.getInstance(AudioGameSample1.this).getRandomSetWords(lowerLimit,
							upperLimit,AudioGameSample1.this,totalQuestions);
					// i advances only past non-null entries. If entry 0 is null, the same index is
					// checked again on each pass, and after 20 passes the loop breaks with
					// failedLoads at 20.
					while (i < totalQuestions) {
						if(questions.get(i) != null){
							ArrayList<String> incorrectAnswers = LanguageDatabase.getInstance(AudioGameSample1.this).getRandomBaseWords(lowerLimit, upperLimit,questions.get(i).getWordId());
							questions.get(i).setWrongOptions(incorrectAnswers);
							System.out.println("Size of questions arraylist"+questions.size());
							i++;
						}
						else{
							failedLoads++;
							if(failedLoads == 20)
								break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failedLoads++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			loadingDialog.dismiss();
			isPaused = false;
			// On failure the overlay stays up and an alert is shown instead of the first question.
			if (failedLoads >= 1) {
				AppHelper.showMessageAlert(
						labels.get("msgQuizLessQuestionAlert"),
						AudioGameSample1.this);
			} else {
				overlay.setVisibility(View.INVISIBLE);
				tvPaused.setVisibility(View.INVISIBLE);
				btnResume.setVisibility(View.INVISIBLE);
				nextQuestion();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving needs confirmation; the dialog cannot be dismissed without a choice, and only
		// the positive button finishes the activity.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(labels.get("msgExit"))
		.setPositiveButton(
				labels.get("lblYesAlert"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.cancel();
						AudioGameSample1.this.finish();
					}
				})
		.setNegativeButton(labels.get("lblNoAlert"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				}).setCancelable(false)
				.show();
	}
}
