/*
 * A timed spelling game screen: it loads a random set of words whose lengths fall within a range
 * chosen by level, shows each word's translation as the prompt, and the player drags letter tiles
 * onto hidden slots to spell the word. onActivityCreated wires views and listeners and starts
 * LoadTask, whose onPostExecute calls loadNextQuestion; that method builds the slots for one word
 * and starts a per-question timer, and once questionIndex reaches totalQuestions it hands score,
 * time, wrong attempts and per-question details to the score card activity. LetterDragListener
 * counts correct drops and advances when the word is complete, while wrong drops and skips decay
 * the score. The paused flag is shared by the buttons, the lifecycle callbacks and the timer
 * thread, which skips ticks while it is set.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreMeter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GuessWordFragment2 extends Fragment{
	private int totalQuestions = 0;  // Total number of questions
	private int level = 0;  // Game level
	private int lowerLimit = 0;  // Lowest word length
	private int upperLimit = 0;  // Highest word length
	/**
	 * Reset to 1 for each question; onTimerTick shows the value and then increments it, and the
	 * current value is what gets added to totalTime and passed to addScore.
	 */
	private int secondsElapsed = 1;  // Seconds elapsed from question display
	private int questionIndex = 0;  // Current question displayed
	/**
	 * Reset to zero for each question; when it equals the answer's length the word is complete.
	 */
	private int correctCount = 0;  //total corresponding option for current question
	private int wrongAttempts = 0;  // Total wrong attempts
	private int totalTime = 0;
	/**
	 * Set by the pause button and onPause, cleared by the resume button and after loading; the
	 * timer task reads it from its own thread and skips ticks while it is true.
	 */
	private boolean paused = false;
	/**
	 * The first onResume after creation only clears this flag; every later resume shows the paused
	 * overlay and disables the views.
	 */
	private boolean resumedOnce = true; // checks if app has been resumed once or stopped was freshly started
	private boolean soundOn = false;    // sound status
	private String answerWord = ""; // correct answer
	private String questionDisplay = ""; // question displayed on screen
	private int letterWidth;    // Width in pixels of a letter cube
	private LoadTask loadTask = null;
	private ArrayList<WordItem> questions;
	private WordItem currentQuestion;
	private ScoreMeter scoreTracker;  // Instance of ScoreMeter
	private HashMap<String, String> labels;
	private SoundPlayer soundPlayer;

	private ProgressDialog progressDialog;
	private TextView[] optionViews;
	private TextView[] letterViews;
	private TextView questionNoText;
	private TextView totalQuestionsText;
	private TextView wrongAttemptsText;
	private TextView scoreText;
	private TextView questionText;
	private TextView timeText;
	private TextView pausedText;
	private TextView wordLabelText;
	private TextView timeLabelText;
	private TextView scoreLabelText;
	private TextView wrongAttemptsLabelText;
	private TextView scrambleHintText;
	private TextView scaledCharText;
	private LinearLayout answerLayout;
	private LinearLayout answerLayout1;
	private LinearLayout parentLayout;
	private Button resumeButton;
	private Button soundButton;
	private Button skipButton;
	private Button pauseButton;

	private ImageView transparentImage;
	private ImageView hintImage;
	/**
	 * One entry per question, in the form "prompt|word|true-or-false|translation"; the entry is
	 * added as true when the question is shown and replaced with false if the question is skipped.
	 */
	private ArrayList<String> details;
	private Timer gameTimer;
	private Activity activity;
	private SharedPreferences prefs;
	private float density;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Guards the score card launch so it happens at most once, since loadNextQuestion can be
	 * reached from the drop handler, the skip button and a timer tick.
	 */
	private boolean finished=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_guess_word, container,false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		labels = ActionBarHomeActivity.loadLanguageStrings();
		wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsText.setText(""+wrongAttempts);
		questionNoText = (TextView) getView().findViewById(R.id.tv_ques_no);
		totalQuestionsText = (TextView) getView().findViewById(R.id.tv_total_ques);
		timeText = (TextView) getView().findViewById(R.id.tv_time);
		timeLabelText=(TextView) getView().findViewById(R.id.tv_time_txt);
		scoreLabelText=(TextView) getView().findViewById(R.id.tv_score_text);
		wordLabelText=(TextView) getView().findViewById(R.id.tv_word_txt);
		wrongAttemptsLabelText=(TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
		scrambleHintText=(TextView) getView().findViewById(R.id.tv_msg_scramble);
		scoreText=(TextView) getView().findViewById(R.id.tv_score);
		questionText = (TextView) getView().findViewById(R.id.tv_question);
		questionText.setMovementMethod(new ScrollingMovementMethod());
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		answerLayout = (LinearLayout) getView().findViewById(R.id.ll_answer);
		answerLayout1 = (LinearLayout) getView().findViewById(R.id.ll_answer1);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
		pausedText = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		transparentImage = (ImageView) getView().findViewById(R.id.iv_transparent);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
		scaledCharText = (TextView) getView().findViewById(R.id.tv_scaled_char);
		timeLabelText.setText(labels.get("lblGameTime")+": ");
		wrongAttemptsLabelText.setText(labels.get("lblGameWrongAtempt")+": ");
		scoreLabelText.setText(labels.get("lblGameScore")+": ");
		wordLabelText.setText(labels.get("lblWord")+": ");
		scrambleHintText.setText(labels.get("lblGameScrambleHint"));
		pausedText.setText(labels.get("lblGamePaused"));
		resumeButton.setText(labels.get("lblResume"));
		skipButton.setText(labels.get("lblGameSkip"));
		
		// Holds the 26 fixed tiles in layout order; each one becomes a drag source through
		// DragStartListener below.
		optionViews = new TextView[26];
		optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);  // 0
		optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);  // 1
		optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);  // 2
		optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);  // 3
		optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);  // 4
		optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);  // 5
		optionViews[6] = (TextView) getView().findViewById(R.id.tv_option_g);  // 6
		optionViews[7] = (TextView) getView().findViewById(R.id.tv_option_h);  // 7
		optionViews[8] = (TextView) getView().findViewById(R.id.tv_option_i);  // 8
		optionViews[9] = (TextView) getView().findViewById(R.id.tv_option_j);  // 9
		optionViews[10] = (TextView) getView().findViewById(R.id.tv_option_k); // 10
		optionViews[11] = (TextView) getView().findViewById(R.id.tv_option_l); // 11
		optionViews[12] = (TextView) getView().findViewById(R.id.tv_option_m); // 12
		optionViews[13] = (TextView) getView().findViewById(R.id.tv_option_n); // 13
		optionViews[14] = (TextView) getView().findViewById(R.id.tv_option_o); // 14
		optionViews[15] = (TextView) getView().findViewById(R.id.tv_option_p); // 15
		optionViews[16] = (TextView) getView().findViewById(R.id.tv_option_q); // 16
		optionViews[17] = (TextView) getView().findViewById(R.id.tv_option_r); // 17
		optionViews[18] = (TextView) getView().findViewById(R.id.tv_option_s); // 18
		optionViews[19] = (TextView) getView().findViewById(R.id.tv_option_t); // 19
		optionViews[20] = (TextView) getView().findViewById(R.id.tv_option_u); // 20
		optionViews[21] = (TextView) getView().findViewById(R.id.tv_option_v); // 21
		optionViews[22] = (TextView) getView().findViewById(R.id.tv_option_w); // 22
		optionViews[23] = (TextView) getView().findViewById(R.id.tv_option_x); // 23
		optionViews[24] = (TextView) getView().findViewById(R.id.tv_option_y); // 24
		optionViews[25] = (TextView) getView().findViewById(R.id.tv_option_z); // 25

		activity = getActivity();
		// Both extras fall back to integer resources when the launching intent does not carry
		// them.
		totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions",
				getResources().getInteger(R.integer.default_questions));
		level = getActivity().getIntent().getIntExtra("level",
				getResources().getInteger(R.integer.default_level));
		totalQuestionsText.setText(""+totalQuestions);
		details = new ArrayList<String>();
		prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		for(int i=0; i<optionViews.length; i++) {
			optionViews[i].setOnTouchListener(new DragStartListener());
		}

		// Set the lower and upper limit according to the game level
		if (level == 1) {  // easy
			lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
		} else if(level == 2)  { // hard
			lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		} else {  // default
			// Any level value other than 1 or 2 uses the same limits as level 1.
			lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
		}

		// Specified width of letter cube on the game screen in pixels
		density = getActivity().getResources().getDisplayMetrics().density;
		// Converts dp to pixels, with +0.5 rounding before the int cast; e.g. density 2.0 on a
		// wide screen in hard mode gives 40 * 2 + 0.5 = 80.5, so 80 px. A missing "screenWidth"
		// preference reads as 0 and picks the smaller sizes.
		if(prefs.getInt("screenWidth",0) >= 600) {
			if(level == 2) {  // Hard
				letterWidth = (int)(40 * density + 0.5f);
			} else {  // Easy
				letterWidth = (int)(50 * density + 0.5f);
			}
		} else {
			if(level == 2) {  // Hard
				letterWidth = (int)(25 * density + 0.5f);
			} else {  // Easy
				letterWidth = (int)(30 * density + 0.5f);
			}
		}

		// Replaced by the list that LoadTask fetches in the background.
		questions = new ArrayList<WordItem>();
		scoreTracker = new ScoreMeter();
		soundPlayer = new SoundPlayer(getActivity());

		// Load the questions asynchronously
		loadTask = new LoadTask();
		// AsyncTask.execute runs onPreExecute synchronously on this thread, so progressDialog has
		// been created by the time the cancel listener below is attached.
		loadTask.execute();

		// Cancelling the loading dialog stops the load and closes the whole activity rather than
		// leaving an empty game screen.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loadTask.cancel(true);
				getActivity().finish();
			}
		});

		// Disabling parentLayout and showing the transparent overlay block input, and paused stops
		// the timer from counting.
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.disableViews(parentLayout);
				paused = true;
				transparentImage.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transparentImage.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				paused = false;
				AppHelper.enableViews(parentLayout);
			}
		});

		// check sound setting
		if ((prefs.getBoolean("sp_set_game_sound", true))) {
			// The stored sound preference defaults to on when it has never been set.
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			soundPlayer.playSound(R.raw.gamestart);
		} else {
			soundOn = false;
			soundButton
					.setBackgroundResource(R.drawable.btn_sound_off);
		}
		// When the game is restarted from the score card, the one-shot flag is cleared at once and
		// the sound state carried in the intent extra overrides the stored preference.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			if (getActivity().getIntent().getBooleanExtra("praticular_game_sound_set",
					true)) {
				soundOn = true;
				soundButton
						.setBackgroundResource(R.drawable.btn_sound_on);
				soundPlayer.playSound(R.raw.gamestart);
			} else {
				soundOn = false;
				soundButton
						.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// The toggle changes only this session's soundOn; it is not written back to preferences,
		// though it is passed on to the score card.
		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soundOn) {
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

		// A skip records the question as unanswered, charges the elapsed time, stops this
		// question's timer, decays the score and moves on; the rounded value returned by decay()
		// is what gets displayed.
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.disableViews(parentLayout);
				// Mark the current question as not answered
				details.set(questionIndex, questionDisplay + "|" + answerWord + "|"+"false"+"|"+currentQuestion.getTranslation());
				// e.g. after the display has shown 1, 2 and 3, secondsElapsed already holds 4, and
				// 4 is what gets added.
				totalTime = totalTime + secondsElapsed;  // time travelled meanwhile to next question
				gameTimer.cancel();
				timeText.setText("");
				questionIndex++; // move to next question
				// Show the new score on the scoreboard
				scoreText.setText("" + (Math.round(scoreTracker.decay())));
				loadNextQuestion();
			}
		});
	}

	@Override
	public void onStart() {
		// Re-enables input that may have been disabled when the score card was launched or a
		// question ended.
		AppHelper.enableViews(parentLayout);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Halts timer counting; onResume does not clear it, so play continues only after the
		// resume button is pressed.
		paused = true;
	}

	@Override
	public void onResume() {
		if(resumedOnce) {
			resumedOnce = false;
		} else {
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
		// Stops the timer thread so it does not keep posting ticks after the fragment is gone.
		if (gameTimer!= null) {
			gameTimer.cancel();
		}
	}
	@Override
	public void onAttach(Context context) {
		// Keeps the host activity so loadNextQuestion can still build the score card intent
		// through this reference.
		this.activity = (Activity) context;
		super.onAttach(context);
	}


	// Load a new question
	private void loadNextQuestion() {
		// End of game: with zero loaded words this branch is taken on the very first call, so the
		// score card opens straight away.
		if (questionIndex >= totalQuestions) {
			if (activity != null) {
				AppHelper.disableViews(parentLayout);
				if (gameTimer != null) {
					gameTimer.cancel();
				}
				Intent scoreIntent = new Intent(activity, ScoreCardActivity.class);
				scoreIntent.putExtra("totalQuestions", totalQuestions);
				scoreIntent.putExtra("level" , level);
				scoreIntent.putExtra("totalTime", totalTime);
				scoreIntent.putExtra("score" , scoreTracker.getValue());
				scoreIntent.putExtra("wrongAttempts" , wrongAttempts);
				scoreIntent.putExtra("details", details);
		        scoreIntent.putExtra("praticular_game_sound_set",soundOn);
				scoreIntent.putExtra("selCategory", 3);
				scoreIntent.putExtra("selGame", 3);
				// Starts the score card, then finishes this activity so the back button does not
				// return to a finished game.
				if(!finished){
					finished=true;
					startActivityForResult(scoreIntent, SCORE_CARD_REQUEST);
					activity.finish();

				}

			}
		} else {
			hintImage.setVisibility(View.INVISIBLE);
			scaledCharText.setVisibility(View.INVISIBLE);
			answerLayout.removeAllViews();
			answerLayout1.removeAllViews();
			AppHelper.enableViews(parentLayout);
			// Every slot is letterWidth wide, fills the row height, and has a 5 px right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(letterWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 5, 0);
			// The slot count for the new word is rebuilt below, so the filled count must start
			// again from zero.
			correctCount = 0;  // reset the number of dropped chars
			currentQuestion = questions.get(questionIndex);
			// Uppercased with a fixed locale so that the slot text compares stably against the
			// dragged tile's text.
			answerWord = currentQuestion.getWord().toUpperCase(Locale.US);
			int word_length = answerWord.length();

			String questionFormat = labels.get("lblGuessTheWordQuestion");
			// The translation is quoted and put in place of the identifier, then "'." is appended
			// to the end; e.g. a format "Spell ID" with identifier ID and translation "casa" gives
			// "Spell 'casa'.".
			if(questionFormat.contains(getString(R.string.translation_identifier))) {
			questionDisplay = questionFormat.replace(getString(R.string.translation_identifier) , "'"+currentQuestion.getTranslation())+"'"+".";
			}

			// log the question asked and correct answer to be given to score card after completion of quiz
			details.add(questionIndex , questionDisplay + "|" + answerWord + "|"+"true"+"|"+currentQuestion.getTranslation());
			// Each slot holds its answer letter in transparent text, so the letter is present for
			// matching but not visible; tag "false" marks a slot as still empty.
			letterViews = new TextView[word_length];

			questionText.setText(questionDisplay);
			// Show the new question number on screen
			questionNoText.setText(""+(questionIndex +1));
			// Show the score on the scoreboard
			scoreText.setText("" + (Math.round(scoreTracker.getValue())));

			for (int i = 0; i < letterViews.length; i++) {
				letterViews[i] = new TextView(getActivity());
				letterViews[i].setLayoutParams(params);
				letterViews[i].setBackgroundResource(R.drawable.key_fill);
				letterViews[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
				letterViews[i].setText("" + answerWord.charAt(i));
				if(prefs.getInt("screenWidth",0) >= 600) {
					letterViews[i].setTextSize(20);
				}
				letterViews[i].setGravity(Gravity.CENTER);
				letterViews[i].setTag("false");
				letterViews[i].setOnDragListener(new LetterDragListener());
				// The first ten letters go in the first row and the rest in the second; e.g. a
				// 12-letter word gives 10 slots plus 2.
				if (i < 10) {
					answerLayout.addView(letterViews[i]);
				} else {
					answerLayout1.addView(letterViews[i]);
				}
			}

			// Start the timer for time-taken-to-answer module
			secondsElapsed = 1;  // initialise the seconds elapsed counter

			// The first tick fires after 500 ms and then every second; TimerTask runs on a
			// background thread, so the tick is posted to the UI thread, and the null check avoids
			// posting once the fragment is detached.
			gameTimer = new Timer();
			gameTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					if(!paused){
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onTimerTick();
								}
							});
						}
					}
				}
			}
					, 500
					, 1000);

		}
	}
	private static final int SCORE_CARD_REQUEST = 709;

	/**
	 * Every slot gets its own instance, and all of them receive the events of every drag, not just
	 * the slot that is dropped on.
	 */
	private class LetterDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// get dragged text view
			TextView droppingText = (TextView) ((View) event.getLocalState());
			switch (event.getAction()) {
			// Each slot receives DRAG_STARTED, so the enlarged preview letter is set once per slot
			// with the same text.
			case DragEvent.ACTION_DRAG_STARTED:
				scaledCharText
						.setText(droppingText != null ? droppingText.getText()
								.toString() : "");
				scaledCharText.setVisibility(View.VISIBLE);
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				scaledCharText.setVisibility(View.INVISIBLE);
				break;

			// A drop is correct only when the slot's hidden letter equals the tile's text and the
			// slot is still empty; e.g. for "ABA", dropping A on an empty slot 0 fills it, but
			// dropping A on slot 0 again counts as a wrong attempt.
			case DragEvent.ACTION_DROP:
				// dropping text views
				try {
					TextView letter = (TextView) v;
					if (letter.getText().equals(droppingText.getText())
							&& letter.getTag() != null
							&& letter.getTag().toString().equals("false")) {
						letter.setText(droppingText.getText());
						letter.setBackgroundResource(R.drawable.key);
						letter.setTextColor(activity.getResources().getColor(
								R.color.white));
						if(soundOn) {
							soundPlayer.playSound(R.raw.right);
						}
						letter.setTypeface(Typeface.DEFAULT_BOLD);
						letter.setTag("true");
						correctCount++;
						// The word is complete: input is blocked, the time is charged, the score
						// is added from the seconds taken and the word length, and the next
						// question loads after one second if the fragment is still attached.
						if (correctCount == answerWord.length()) {
							// Stop the timer
							AppHelper.disableViews(parentLayout);
							questionIndex++;
							totalTime = totalTime + secondsElapsed;  // time travelled meanwhile to next question
							gameTimer.cancel();
							scoreTracker.addScore(secondsElapsed, answerWord.length());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isAdded()) loadNextQuestion();
								}
							}, 1000);
						}
					} else {
						// Any mismatch, including a drop on a slot that is already filled, costs
						// one wrong attempt, flashes the hint image and decays the score.
						wrongAttempts++;
						wrongAttemptsText.setText(""+wrongAttempts);
						hintImage.setVisibility(View.VISIBLE);
						if(soundOn) {
							soundPlayer.playSound(R.raw.wrong);
						}
						AppHelper.fadeOut(hintImage);
						// Display the score on screen after deduction on every wrong attempt
						scoreText.setText(""+(Math.round(scoreTracker.decay())));
					}
				} catch (Exception e) {
					// failed drops are ignored
				}
			}
			// Returning true for every event, including DRAG_STARTED, keeps this slot subscribed
			// to the rest of the drag, so it also receives the drop.
			return true;
		}
	}

	/**
	 * On a touch down it starts a system drag with empty clip data and the tile itself as local
	 * state, and consumes the touch; any other action is left unhandled.
	 */
	private final class DragStartListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				try {
					view.startDrag(data, shadowBuilder, view, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	// Loads the questions in the background
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before loading: it shows a cancelable progress dialog and the
		 * overlay so the board cannot be used while words are still loading.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), null,labels.get("msgDataLoading"),true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			transparentImage.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Lengths stay within lowerLimit and upperLimit, and totalQuestions is reset to the
			// number actually returned, so a short word list shortens the game.
			questions = LanguageDatabase.getInstance(getActivity()).getRandomWords(getActivity(), lowerLimit, upperLimit, totalQuestions);
			totalQuestions = questions.size();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread: the overlay is removed, counting is allowed, and the first
			// question is shown.
			progressDialog.dismiss();
			paused = false;
			transparentImage.setVisibility(View.INVISIBLE);
			pausedText.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);
			loadNextQuestion();
		}
	}


	/**
	 * Shows the current second and then increments the counter; if the index has already passed
	 * the last question, it routes to loadNextQuestion, where the finished flag prevents a second
	 * score card.
	 */
	private void onTimerTick() {
		try {
			if (questionIndex < totalQuestions) {
				timeText.setText("" + secondsElapsed++);
			} else {
				loadNextQuestion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
