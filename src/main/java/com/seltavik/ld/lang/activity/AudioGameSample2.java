/*
 * Runs an audio quiz round. A background task loads words and their wrong audio options from
 * LanguageDatabase. For each word, the correct clip and its wrong clips are shuffled into four
 * slots, and a slot's select box appears only after its audio button is pressed. onCreate wires
 * the views and starts LoadQuestionsTask, whose onPostExecute calls showNextQuestion. Each path
 * that ends a question (a correct pick, a third distinct wrong pick, or a skip) adds the elapsed
 * time, cancels that question's Timer, advances questionIndex and calls showNextQuestion, either
 * at once or after one second. Once questionIndex reaches totalQuestions, the totals, score and
 * per-question answerDetails go to AudioQuizScoreCardActivity and this screen finishes. The paused
 * flag, read on the Timer thread, freezes the clock while an overlay covers the board.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Activity class for Sound Dice Game.
 */
public class AudioGameSample2 extends ActionBarHomeActivity {

	// Current question data
	private Question currentQuestion;

	// List of questions
	private ArrayList<Question> questions;

	// Option buttons, option texts, answer details
	private Button[] optionButtons;
	private TextView[] optionTexts;
	/**
	 * Per-question results, each "word|audioFileName|true" or "...|false", inserted at
	 * questionIndex so entry n belongs to question n; the list is sent to the score card as the
	 * "details" extra.
	 */
	private ArrayList<String> answerDetails;

	// Labels by key.
	private HashMap<String, String> labels;

	// Wrong clicks counted per option for the current question.
	int wrongOption0Count = 0;
	/**
	 * Each counter grows only while its select box is still enabled, so it reaches 1 on the first
	 * wrong tap of that slot; onWrongAnswer acts only on 1, which makes wrongThisQuestion count
	 * distinct wrong slots rather than taps.
	 */
	int wrongOption1Count = 0;
	int wrongOption2Count = 0;
	int wrongOption3Count = 0;

	// Instance variable for responding to toggles and other screen actions.
	private Button skipButton, pauseButton, resumeButton, soundButton,
			soundOnButton;
	private ImageView transparentImage;
	private LinearLayout parentLayout;
	private TextView timeText, scoreText, wrongAttemptsText, pausedText,
			questionText;

	// Value of the limits for collecting words
	private int lowerLimit = 0;
	/**
	 * Word range handed to getRandomSetWords; onCreate uses the hard pair for level 2 and the easy
	 * pair for level 1 or any other level.
	 */
	private int upperLimit = 0;

	// Tracks time elapsed for the current question
	private int elapsedSeconds = 1;

	// Tracks the current question being answered
	private int questionIndex = 0;

	// Tracks number of correct answers picked
	private int correctPicks = -1;

	// Tracks total number of wrong answers attempted
	private int wrongAttempts = 0;

	// Tracks total time taken for all questions
	private int totalTime = 0;

	// Intent extras' variables
	private int selectedGame = 0;
	// Points awarded for the current question
	private static int scoreOfStreak;
	/**
	 * Distinct wrong slots tapped in the current question; when it reaches 3 the question ends as
	 * wrong.
	 */
	private int wrongThisQuestion = 0;


	// Pause state
	private boolean paused = false;

	// Skip first resume
	private boolean skipFirstResume = true;

	// Sound state
	private boolean soundEnabled = true;

	private String sourceLabel = "";
	private String targetLabel = "";

	private int totalQuestions = 0;
	private int level = 0;
	/**
	 * Set before a clip starts and cleared on completion or on any failure to play; while it is
	 * true, every audio button shows a toast instead of starting a second clip.
	 */
	public boolean isAudioPlaying = false;

	// shared preferences
	private SharedPreferences prefs;
	/**
	 * Created in LoadQuestionsTask.onPreExecute, which runs inside loadTask.execute(), so it is
	 * non-null by the time onCreate attaches its cancel listener.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * A new Timer is made for each question in showNextQuestion; every path that ends a question
	 * cancels it before the next one is made, and onDestroy cancels the last.
	 */
	private Timer timer;
	private LoadQuestionsTask loadTask = null;
	/**
	 * Guards the score-card launch, so finishing and starting the score card happen once even if
	 * showNextQuestion is reached again past the last question, for example from a timer tick.
	 */
	private boolean finishing = false;

	/**
	 * Holds at most one player, because each audio button releases the previous one before
	 * creating its own.
	 */
	private MediaPlayer mediaPlayer;
	private SharedPreferences.Editor prefsEditor;

	private SoundPlayer soundPlayer;
	/**
	 * Receives points through awardPoints at each correct answer; getPoints feeds the score label
	 * and the "score" extra.
	 */
	private ScoreTracker scoreCounter;

	/**
	 * Binds views, reads the question count, level and game id from the intent, restores the sound
	 * toggle and starts loading; play begins only when LoadQuestionsTask finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// When AppHelper reports zero here, the activity hands off to startSplashIfNotInitialized
		// and finishes before inflating any layout, so nothing below runs.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setContentView(R.layout.activity_audiogame_sample2);

		labels = loadLanguageStrings();

		setupBannerAds(AudioGameSample2.this, R.id.adViewLayout,
				R.id.adView, R.id.adViewRevMobBanner);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);

		setupToolbar(labels.get("lblAudioGameSoundDIce"),
				true, mToolbar);

		optionButtons = new Button[4];
		optionTexts = new TextView[4];
		wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
		questionText = (TextView) findViewById(R.id.tv_question);
		wrongAttemptsText.setText("" + wrongAttempts);
		timeText = (TextView) findViewById(R.id.tv_time);
		scoreText = (TextView) findViewById(R.id.tv_score);
		skipButton = (Button) findViewById(R.id.btn_skip);
		soundButton = (Button) findViewById(R.id.btn_sound);
		pauseButton = (Button) findViewById(R.id.btn_pause);
		transparentImage = (ImageView) findViewById(R.id.iv_transparent);
		pausedText = (TextView) findViewById(R.id.tv_paused);
		resumeButton = (Button) findViewById(R.id.btn_resume);
		soundOnButton = (Button) findViewById(R.id.btn_sound_on);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		optionButtons[0] = (Button) findViewById(R.id.btn_option0);
		optionButtons[1] = (Button) findViewById(R.id.btn_option1);
		// Slots 2 and 3 take the views with ids btn_option3 and btn_option4; index k of
		// optionButtons pairs with index k of optionTexts and of the shuffled option list.
		optionButtons[2] = (Button) findViewById(R.id.btn_option3);
		optionButtons[3] = (Button) findViewById(R.id.btn_option4);

		optionTexts[0] = (TextView) findViewById(R.id.tv_1);
		optionTexts[1] = (TextView) findViewById(R.id.tv_2);
		optionTexts[2] = (TextView) findViewById(R.id.tv_3);
		optionTexts[3] = (TextView) findViewById(R.id.tv_4);

		optionTexts[0].setTag(labels.get("lblAudioGameSelectButton"));
		optionTexts[1].setTag(labels.get("lblAudioGameSelectButton"));
		optionTexts[2].setTag(labels.get("lblAudioGameSelectButton"));
		optionTexts[3].setTag(labels.get("lblAudioGameSelectButton"));
		applyFontText(AudioGameSample2.this, resumeButton,
				labels.get("lblResume"));
		applyFontText(AudioGameSample2.this, pausedText,
				labels.get("lblGamePaused"));

		// get level
		totalQuestions = getIntent().getIntExtra(
				"totalQuestions",
				getResources().getInteger(R.integer.default_questions));
		// The question count and the level fall back to integer resources when the launching
		// intent omits them.
		level = getIntent()
				.getIntExtra("level",
						getResources().getInteger(R.integer.default_level));

		// Questions are fetched, and skips are recorded, only when this id is 6.
		selectedGame = getIntent().getIntExtra("selGame", 0);

		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		// Example: level 2 selects the hard_lower_limit and hard_upper_limit pair, while level 1,
		// 0 or 3 all select the easy pair.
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
		// execute() runs onPreExecute on this thread before returning, which creates
		// loadingDialog; the listener below depends on that order.
		loadTask = new LoadQuestionsTask();
		loadTask.execute();

		// Cancelling the loading dialog stops the task and closes the activity, so a cancelled
		// load never reaches showNextQuestion. The dialog can be cancelled, but not by touching
		// outside it.
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loadTask.cancel(true);
				finish();
			}
		});

		// Setup sound state
		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundEnabled = true;
			soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundEnabled = false;
			soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// When this one-shot flag is set, the "praticular_game_sound_set" intent extra wins over
		// the saved preference. The flag is cleared so that a later launch reads the preference
		// again. showNextQuestion passes the score card an extra of the same name.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();

			if (getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
				soundEnabled = true;
				soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundEnabled = false;
				soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// Toggling changes only the in-memory soundEnabled and the icon, and nothing is written to
		// prefs; the choice reaches the score card through its intent extra.
		soundOnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundEnabled) {
					soundEnabled = false;
					soundOnButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundEnabled = true;
					soundOnButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

		// Setup button to pause the game
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the parent layout blocks option taps while paused, and paused makes
				// the timer task skip its ticks so elapsedSeconds stops; unlike onResume, this
				// path does not show pausedText.
				AppHelper.disableViews(parentLayout);
				paused = true;
				// Show the resume button
				transparentImage.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});

		// Setup button to resume the game
		resumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide the resume and paused texts
				transparentImage.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				// Update the game state
				paused = false;
				// Re-enabled after paused is cleared; the next tick resumes counting from the
				// frozen elapsedSeconds.
				AppHelper.enableViews(parentLayout);
			}
		});

		// Setup skip button
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only game 6 records the skip, as a false entry; it is added before
				// questionIndex++ so it lands at this question's index.
				if (selectedGame == 6) {
					answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
							+ currentQuestion.getAudioFileName() + "|" + false);
				}
				AppHelper.disableViews(parentLayout);
				// Same order as the answer handlers: add the time, cancel this question's timer,
				// advance the index, then show the next question at once with no delay.
				totalTime += elapsedSeconds;
				timer.cancel();
				timeText.setText("");
				questionIndex++;
				showNextQuestion();
			}
		});
	}

	@Override
	protected void onStart() {
		// Analytics failures are caught and printed, so they never stop the activity from
		// starting; onStop treats its analytics calls the same way.
		try {
			FirebaseEventTracker.getInstance(this).initialize(
					this);
			FirebaseEventTracker.getInstance(this).logEvent("Audio Quiz Sound Dice ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	public void onPause() {
		// Marks the game paused when the activity leaves the foreground, so the timer stops
		// counting; onResume then shows the overlay.
		paused = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen(
					"Audio Quiz Sound Dice ");
			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		// The first onResume follows onCreate and must not cover the board. Every later resume
		// shows the pause overlay and keeps paused true until the resume button clears it.
		if (skipFirstResume) {
			skipFirstResume = false;
		} else {
			paused = true;
			transparentImage.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			AppHelper.disableViews(parentLayout);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null if no question ever started; cancelling it stops ticks from posting to
		// a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Either ends the round, or sets up question questionIndex: it resets per-question counters
	 * and views, builds the prompt, shuffles the options, binds the handlers and starts a
	 * one-second timer.
	 */
	private void showNextQuestion() {
		// Reached once questionIndex passes the last question, whether through answers, skips or a
		// timer tick. The score card gets totals, the details list and the sound toggle, and
		// finish() means this screen is not returned to.
		if (questionIndex >= totalQuestions) {
			AppHelper.disableViews(parentLayout);

			if (timer != null) {
				timer.cancel();
			}

			// Launch score card

			Intent i = new Intent(AudioGameSample2.this,
					AudioQuizScoreCardActivity.class);
			i.putExtra("totalQuestions", totalQuestions);
			i.putExtra("level", level);
			i.putExtra("totalTime", totalTime);
			i.putExtra("score", scoreCounter.getPoints());
			i.putExtra("wrongAttempts", wrongAttempts);
			i.putExtra("details", answerDetails);
			i.putExtra("praticular_game_sound_set", soundEnabled);
			i.putExtra("selCategory", getIntent().getIntExtra("selCategory", 0));
			i.putExtra("selGame", selectedGame);
			System.out.println("selected game id : " + selectedGame);
			if (!finishing) {
				finishing = true;
				finish();
				startActivity(i);
			}
			return;
		}


			AppHelper.enableViews(parentLayout);


		// Reset the number of correct picks this question and the streak
		correctPicks = 0;
		wrongThisQuestion = 0;
		wrongOption0Count = wrongOption1Count = wrongOption2Count = wrongOption3Count = 0;
		// The streak is static and reset here, so points never carry from one question into the
		// next.
		scoreOfStreak = 0;

		// Update the board to show the active state
		resetOptions();

		// Load data for the current question
		currentQuestion = questions.get(questionIndex);
		// Update info area

		String ostr = labels.get("lblSoundDiceQuestionText");

		String textAnswer = "";
		// The prompt is built only when the label contains the translation_identifier placeholder.
		// The placeholder is replaced by the quoted word; otherwise the prompt stays empty.
		// Example: with questionIndex 2 and word W, the result is "3. " plus the label with 'W' in
		// place of the placeholder, plus ".".
		if (ostr.contains(getString(R.string.translation_identifier)))
			textAnswer = (questionIndex + 1)
					+ ". "
					+ ostr.replace(getString(R.string.translation_identifier),
					"'" + currentQuestion.getWord() + "'") + ".";

		questionText.setText(textAnswer);

		// Shows the rounded running total before this question is answered.
		scoreText.setText(Math.round(scoreCounter.getPoints()) + "");

			// Setup button presses for input & score tracker

			final ArrayList<String> OlOptions = new ArrayList<String>();
			// The correct clip name goes in first and is then shuffled with the wrong options;
			// both handler sets read slots 0 to 3, so the list needs at least four entries.
			OlOptions.add(currentQuestion.getAudioFileName());

			ArrayList<String> wrongOptions = currentQuestion.getWrongOptions();
			OlOptions.addAll(wrongOptions);
			Collections.shuffle(OlOptions);



			System.out.println("size of OlOptions " + OlOptions.size());


			setupAudioButtons(OlOptions);
			setupOptionClicks(OlOptions);


		// elapsedSeconds starts at 1 because each tick displays the value before incrementing it.
		// After ticks showing 1, 2 and 3 it holds 4, and that 4 is what the next answer adds to
		// totalTime.
		elapsedSeconds = 1; // reset time


		// The task runs on the Timer's own thread, first after 500 ms and then every 1000 ms at a
		// fixed rate. Ticks are dropped while paused, and the rest are posted to the UI thread
		// because onTimerTick updates views.
		timer = new Timer();
		// Set timer for a 0.5 second delay & 1 second ticks
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (paused)
					return;
				if (AudioGameSample2.this != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onTimerTick();
						}

					});
				}
			}
		}, 500, 1000);

	}

	/**
	 * Binds each audio button to play its slot's clip from extractionPath + "voice/" + name. A
	 * press also reveals that slot's select box, which resetOptions hid, so an option can be
	 * chosen only after its clip was requested.
	 */
	private void setupAudioButtons(final ArrayList<String> OlOptions) {

		// audio button for label0
		optionButtons[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one clip plays at a time: a press while isAudioPlaying is true shows the
				// msgStopAudioOfTurboPlay toast instead.
				if (!isAudioPlaying) {
					String audio1 = OlOptions.get(0);
					System.out.println("btn0 audio " + audio1);
					try {
						isAudioPlaying = true;
						optionButtons[0]
								.setBackgroundResource(R.drawable.audio_option_enable);
						optionTexts[0].setVisibility(View.VISIBLE);

						SharedPreferences prefs = getSharedPreferences(
								"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
						String extractionPath = prefs.getString(
								"extractionPath", "");

						// open play sound
						final File audiofile = new File(extractionPath
								+ "voice/" + audio1);

						// A missing file starts the language download for the stored target
						// language instead of playing, and reopens the gate at once.
						if (audiofile.exists()) {
							final Uri myUri1 = Uri.fromFile(audiofile);
							// Releasing the earlier player keeps only one MediaPlayer alive.
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							// MediaPlayer.create returns null when it cannot prepare the file. The
							// next call then throws NullPointerException, which the last catch
							// handles by showing msgAudioNotFound.
							mediaPlayer = MediaPlayer.create(
									AudioGameSample2.this, myUri1);
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {
										// On completion the player is released, the gate reopens
										// and the button returns to its idle drawable.
										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.release();
											isAudioPlaying = false;
											optionButtons[0]
													.setBackgroundResource(R.drawable.audio_options_disable);
										}
									});
							mediaPlayer.start();
						} else {
							AppHelper.startLanguageDownload(
									AudioGameSample2.this,
									AudioGameSample2.this.getSharedPreferences(
											"com.seltavik.ld.lang.german.myPref",
											Context.MODE_PRIVATE).getString(
											"target_language_name", ""));
							isAudioPlaying = false;
						}
					} catch (IllegalArgumentException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (SecurityException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						AppHelper.showStyledToast(
								AudioGameSample2.this,
								labels
										.get("msgAudioNotFound"));
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				} else {
					AppHelper.showStyledToast(
									AudioGameSample2.this,
									labels.get("msgStopAudioOfTurboPlay"));
				}

			}
		});

		// audio button for label1
		optionButtons[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as slot 0, for slot 1's clip; this slot also marks its select box as
				// selected.
				if (!isAudioPlaying) {
					String audio2 = OlOptions.get(1);
					System.out.println("btn1 audio " + audio2);
					try {
						isAudioPlaying = true;
						optionButtons[1]
								.setBackgroundResource(R.drawable.audio_option_enable);
						optionTexts[1].setVisibility(View.VISIBLE);
						optionTexts[1].setSelected(true);

						SharedPreferences prefs = getSharedPreferences(
								"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
						String extractionPath = prefs.getString(
								"extractionPath", "");
						// open play sound
						final File audiofile2 = new File(extractionPath
								+ "voice/" + audio2);

						if (audiofile2.exists()) {
							final Uri myUri2 = Uri.fromFile(audiofile2);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							mediaPlayer = MediaPlayer.create(
									AudioGameSample2.this, myUri2);
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.release();
											isAudioPlaying = false;
											optionButtons[1]
													.setBackgroundResource(R.drawable.audio_options_disable);
										}
									});
							mediaPlayer.start();
						} else {
							AppHelper.startLanguageDownload(
									AudioGameSample2.this,
									AudioGameSample2.this.getSharedPreferences(
											"com.seltavik.ld.lang.german.myPref",
											Context.MODE_PRIVATE).getString(
											"target_language_name", ""));
							isAudioPlaying = false;
						}
					} catch (IllegalArgumentException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (SecurityException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						AppHelper.showStyledToast(
										AudioGameSample2.this,
										labels
												.get("msgAudioNotFound"));
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				} else {
					AppHelper.showStyledToast(
									AudioGameSample2.this,
									labels.get("msgStopAudioOfTurboPlay"));
				}

			}
		});

		// audio button for label2
		optionButtons[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as slot 0, for slot 2's clip.
				if (!isAudioPlaying) {
					String audio3 = OlOptions.get(2);
					System.out.println("btn2 audio " + audio3);
					try {
						isAudioPlaying = true;
						optionButtons[2]
								.setBackgroundResource(R.drawable.audio_option_enable);
						optionTexts[2].setVisibility(View.VISIBLE);

						SharedPreferences prefs = getSharedPreferences(
								"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
						String extractionPath = prefs.getString(
								"extractionPath", "");
						// open play sound
						final File audiofile3 = new File(extractionPath
								+ "voice/" + audio3);

						if (audiofile3.exists()) {
							final Uri myUri3 = Uri.fromFile(audiofile3);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							mediaPlayer = MediaPlayer.create(
									AudioGameSample2.this, myUri3);
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.release();
											isAudioPlaying = false;
											optionButtons[2]
													.setBackgroundResource(R.drawable.audio_options_disable);
										}
									});
							mediaPlayer.start();
						} else {
							AppHelper.startLanguageDownload(
									AudioGameSample2.this,
									AudioGameSample2.this.getSharedPreferences(
											"com.seltavik.ld.lang.german.myPref",
											Context.MODE_PRIVATE).getString(
											"target_language_name", ""));
							isAudioPlaying = false;

						}
					} catch (IllegalArgumentException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (SecurityException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						AppHelper.showStyledToast(
										AudioGameSample2.this,
										labels
												.get("msgAudioNotFound"));
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				} else {
					AppHelper.showStyledToast(
									AudioGameSample2.this,
									labels.get("msgStopAudioOfTurboPlay"));
				}

			}
		});

		// audio button for label3
		optionButtons[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as slot 0, for slot 3's clip.
				if (!isAudioPlaying) {
					String audio4 = OlOptions.get(3);
					System.out.println("btn3 audio " + audio4);

					try {
						isAudioPlaying = true;
						optionButtons[3]
								.setBackgroundResource(R.drawable.audio_option_enable);
						optionTexts[3].setVisibility(View.VISIBLE);

						SharedPreferences prefs = getSharedPreferences(
								"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
						String extractionPath = prefs.getString(
								"extractionPath", "");
						// open play sound
						final File audiofile4 = new File(extractionPath
								+ "voice/" + audio4);

						if (audiofile4.exists()) {
							final Uri myUri4 = Uri.fromFile(audiofile4);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							mediaPlayer = MediaPlayer.create(
									AudioGameSample2.this, myUri4);
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.release();
											isAudioPlaying = false;
											optionButtons[3]
													.setBackgroundResource(R.drawable.audio_options_disable);
										}
									});
							mediaPlayer.start();
						} else {
							AppHelper.startLanguageDownload(
									AudioGameSample2.this,
									AudioGameSample2.this.getSharedPreferences(
											"com.seltavik.ld.lang.german.myPref",
											Context.MODE_PRIVATE).getString(
											"target_language_name", ""));
							isAudioPlaying = false;

						}
					} catch (IllegalArgumentException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (SecurityException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						AppHelper.showStyledToast(
										AudioGameSample2.this,
										labels
												.get("msgAudioNotFound"));
						isAudioPlaying = false;
						v.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				} else {
					AppHelper.showStyledToast(
									AudioGameSample2.this,
									labels.get("msgStopAudioOfTurboPlay"));
				}

			}
		});

	}

	/**
	 * A tap on a select box is right when its slot holds the correct clip name. The match uses ==
	 * against getAudioFileName, which is identity with the String that showNextQuestion put in the
	 * list. A right tap ends the question; a wrong tap disables the box and reports its tap count.
	 */
	private void setupOptionClicks(final ArrayList<String> OlOptions) {
		optionTexts[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OlOptions.get(0) == currentQuestion.getAudioFileName()) {
					optionTexts[0]
							.setBackgroundResource(R.drawable.right_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[0],
							labels.get("lblAudioGameRightAnswer"));
					onCorrectAnswer();
				} else {
					// The enabled check lets only the first wrong tap on this box raise its
					// counter; any later call passes 2 or more, which onWrongAnswer does not
					// score.
					if (optionTexts[0].isEnabled()) {
						wrongOption0Count++;
					}
					optionTexts[0]
							.setBackgroundResource(R.drawable.wrong_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[0],
							labels
									.get("lblAudioGameWrongButton"));
					// Disabling marks this slot as used, so it cannot add another wrong attempt.
					optionTexts[0].setEnabled(false);
					onWrongAnswer(wrongOption0Count);
				}
			}
		});

		optionTexts[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OlOptions.get(1) == currentQuestion.getAudioFileName()) {
					optionTexts[1]
							.setBackgroundResource(R.drawable.right_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[1],
							labels.get("lblAudioGameRightAnswer"));
					onCorrectAnswer();
				} else {
					if (optionTexts[1].isEnabled()) {
						wrongOption1Count++;
					}
					optionTexts[1]
							.setBackgroundResource(R.drawable.wrong_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[1],
							labels
									.get("lblAudioGameWrongButton"));
					optionTexts[1].setEnabled(false);
					onWrongAnswer(wrongOption1Count);
				}
			}
		});

		optionTexts[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OlOptions.get(2) == currentQuestion.getAudioFileName()) {
					optionTexts[2]
							.setBackgroundResource(R.drawable.right_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[2],
							labels.get("lblAudioGameRightAnswer"));
					onCorrectAnswer();
				} else {
					if (optionTexts[2].isEnabled()) {
						wrongOption2Count++;
					}
					optionTexts[2]
							.setBackgroundResource(R.drawable.wrong_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[2],
							labels
									.get("lblAudioGameWrongButton"));
					optionTexts[2].setEnabled(false);
					onWrongAnswer(wrongOption2Count);
				}
			}
		});

		optionTexts[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OlOptions.get(3) == currentQuestion.getAudioFileName()) {
					optionTexts[3]
							.setBackgroundResource(R.drawable.right_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[3],
							labels.get("lblAudioGameRightAnswer"));
					onCorrectAnswer();
				} else {
					if (optionTexts[3].isEnabled()) {
						wrongOption3Count++;
					}
					optionTexts[3]
							.setBackgroundResource(R.drawable.wrong_answer_box);
					applyFontText(AudioGameSample2.this,optionTexts[3],
							labels
									.get("lblAudioGameWrongButton"));
					optionTexts[3].setEnabled(false);
					onWrongAnswer(wrongOption3Count);
				}
			}
		});

	}

	/**
	 * Returns all four slots to the idle look: audio buttons get the disabled drawable, and select
	 * boxes are hidden with a blank background and the select label.
	 */
	public void resetOptions() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i]
					.setBackgroundResource(R.drawable.audio_options_disable);
			optionTexts[i].setVisibility(View.GONE);
			optionTexts[i]
					.setBackgroundResource(R.drawable.unfilled_button);
			applyFontText(AudioGameSample2.this,optionTexts[i],
					labels.get("lblAudioGameSelectButton"));
		}
	}

	/**
	 * Ends the question on its first correct tap. It records true, blocks input, advances the
	 * index, stops the timer and awards scoreOfStreak, which is now 1 plus one per distinct wrong
	 * slot tapped. Example: two wrong boxes and then the right one pass 1 + 1 + 1 = 3 to
	 * awardPoints.
	 */
	private void onCorrectAnswer() {


		if (soundEnabled)
			soundPlayer.playSound(R.raw.right);
		correctPicks += 1;
		scoreOfStreak += 1;
		if (correctPicks == 1) {


				// Inserted at questionIndex before that index is incremented, so the entry lines
				// up with this question; the list must already hold questionIndex entries.
				answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
						+ currentQuestion.getAudioFileName() + "|" + true);
				AppHelper.disableViews(parentLayout);
				questionIndex++;
				totalTime += elapsedSeconds;
				timer.cancel();

				scoreCounter.awardPoints(scoreOfStreak);

			// The one-second delay leaves the right-answer box on screen before showNextQuestion
			// redraws; new Handler() posts to the UI thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showNextQuestion();
				}
			}, 1000);
		}
	}

	/**
	 * option is the tap count of the slot just tapped. Only a first tap (1) adds to the question's
	 * and the round's wrong counts and to the streak, so the same box is never counted twice.
	 */
	private void onWrongAnswer(int option) {
		if (option==1) {

			wrongThisQuestion++;
			wrongAttempts += 1;
			scoreOfStreak+=1;
		}

		wrongAttemptsText.setText("" + wrongAttempts);

		if (soundEnabled)
			soundPlayer.playSound(R.raw.wrong);

		// With one correct slot and three wrong ones, three distinct misses use up every wrong
		// option. The question is then recorded as false, earns no points because the streak is
		// zeroed and awardPoints is not called, and ends after one second.
		if (wrongThisQuestion == 3 ) {

			answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
					+ currentQuestion.getAudioFileName() + "|" + false);
			scoreOfStreak = 0;
			AppHelper.disableViews(parentLayout);
			questionIndex++;
			totalTime += elapsedSeconds;
			timer.cancel();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showNextQuestion();
				}
			}, 1000);

		}
	}

	/**
	 * Runs on the UI thread once per second while not paused, showing the current count and then
	 * advancing it. If the index already passed the last question, it calls showNextQuestion,
	 * which opens the score card; the finishing flag prevents a second launch.
	 */
	private void onTimerTick() {
		try {
			if (questionIndex < totalQuestions) {
				timeText.setText(elapsedSeconds + "");
				elapsedSeconds += 1;
			} else {
				questionIndex++;
				showNextQuestion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Back asks for confirmation instead of leaving. Yes finishes without opening the score card,
	 * No only closes the dialog, and the dialog cannot be dismissed any other way.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(AudioGameSample2.this)
				.setMessage(labels.get("msgExit"))
				.setPositiveButton(
						labels.get("lblYesAlert"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								AudioGameSample2.this.finish();
							}
						})
				.setNegativeButton(
						labels.get("lblNoAlert"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								return;
							}
						}).setCancelable(false).show();

	}

	/**
	 * Loads the round's questions off the UI thread. onPreExecute shows a cancelable loading
	 * dialog over the covered board, and doInBackground fills questions and their wrong options.
	 * onPostExecute either starts the first question or, after any failure, shows an alert and
	 * leaves the board covered.
	 */
	private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Counts null questions and thrown exceptions; a value of 1 or more stops the game from
		 * starting.
		 */
		int failedLoads = 0;

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(AudioGameSample2.this,
					null, labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			transparentImage.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// Only game 6 is loaded here; for any other id the list stays as onCreate made it,
				// and failedLoads stays 0.
				if (selectedGame == 6) {
					
					System.out.println("lower Limit " + lowerLimit);
					System.out.println("Upper Limit " + upperLimit);

					// The result replaces the empty list made in onCreate. If it holds fewer than
					// totalQuestions entries, get(j) throws, the catch below counts the failure,
					// and loading stops.
					questions = LanguageDatabase.getInstance(AudioGameSample2.this)
							.getRandomSetWords(lowerLimit, upperLimit, AudioGameSample2.this, totalQuestions);
					int j = 0;
					// A missing question is retried until 20 failures
					while (j < totalQuestions) {
						// A null entry does not advance j, so the same slot is checked again.
						// failedLoads grows by one on each pass until it reaches 20 and the loop
						// breaks.
						if (questions.get(j) != null) {
 
							// Each question's wrong options come from getRandomTargetMeanings for
							// its word id and are stored on the question, where showNextQuestion
							// reads and shuffles them.
							ArrayList<String> OlOptions = LanguageDatabase
									.getInstance(AudioGameSample2.this)
									.getRandomTargetMeanings(
											questions.get(j).getWordId(), AudioGameSample2.this);
							questions.get(j).setWrongOptions(OlOptions);


							System.out.println("Size of questions arraylist"
									+ questions.size());
							j++;

						} else {
							failedLoads += 1;
							if (failedLoads == 20) {
								break;
							}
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
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			// paused is cleared in both branches, so the first question's timer counts once the
			// board is shown.
			paused = false;
			// A single failure is enough to cancel the start: the msgQuizLessQuestionAlert alert
			// is shown, showNextQuestion is never called, and the overlay from onPreExecute stays
			// visible.
			if (failedLoads >= 1) {
				AppHelper.showMessageAlert(
						labels
								.get("msgQuizLessQuestionAlert"),
						AudioGameSample2.this);

			} else {

				System.out.println("Size of questions arraylist"
						+ questions.size());
				// Hides the overlay shown during loading, then starts question 0.
				transparentImage.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				showNextQuestion();

			}
		}
	}
}
