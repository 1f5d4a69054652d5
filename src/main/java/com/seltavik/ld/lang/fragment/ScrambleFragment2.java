/*
 * Runs a timed, drag-and-drop word-unscramble quiz. A background task loads quiz words from
 * LanguageDatabase, then nextQuestion lays out one row of shuffled letter keys and one row of
 * slots that hold the answer letters as invisible text. Dropping a key on an empty slot whose
 * hidden letter matches fills that slot. When every slot is filled, or the player skips, the
 * fragment advances a shared question index and builds the next word. A per-question Timer ticks
 * the seconds on the UI thread while the game is not paused, and ScoreMeter adds points on
 * completion and decays them on shuffle, skip and wrong drops. After the last question, the
 * results go to ScoreCardActivity and the host activity finishes.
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
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreMeter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ScrambleFragment2 extends Fragment {
	/**
	 * Assigned in onAttach and again in onActivityCreated; used for resources, and nextQuestion
	 * checks it for null before starting the score card.
	 */
	private Activity hostActivity;
	/**
	 * Localized UI strings looked up by key, such as "lblGameTime"; every label and toast in the
	 * game reads from this map.
	 */
	private HashMap<String, String> labels;
	private ActionBarHomeActivity actionBarHome;

	private TextView quesNoText, totalQuesText, scoreText, timeText, timeLabel, scoreLabel, wordLabel, wrongAttemptsText,
			scaledCharText;
	private Button skipButton, shuffleButton, pauseButton, resumeButton, soundButton;
	private ImageView hintImage;
	private LinearLayout parentLayout, questionRow1, answerRow1, questionRow2, answerRow2;

	private TextView questionText, pausedText, scrambleMsgText, wrongAttemptLabel;
	private ImageView transparentOverlay;
	/**
	 * Parallel arrays sized to the current word's length and rebuilt for each question:
	 * answerKeys[i] shows shuffledLetters[i], while answerSlots[i] holds the word's i-th letter.
	 */
	private TextView[] answerKeys, answerSlots;

	private SoundPlayer soundPlayer;
	private ScoreMeter scorer;

	private SharedPreferences prefs;

	/**
	 * Keeps the score card from being launched more than once, even if nextQuestion is reached
	 * again after the last question, for example from a timer tick.
	 */
	private boolean scoreCardShown;

	/**
	 * questionIndex is the 0-based position in both questions and details; correctCount counts the
	 * filled slots of the current word only; wrongAttempts accumulates over the whole game.
	 */
	private int totalQuestions = 0, level = 0, lowerLimit = 0, upperLimit = 0, questionIndex = 0, correctCount = 0,
			wrongAttempts = 0, keySize;
	/**
	 * mQuestionSeconds is reset to 1 for each question and is added to totalTime when the question
	 * is completed or skipped.
	 */
	private int totalTime = 0, mQuestionSeconds = 1;
	private float density;

	/**
	 * While paused is true, timer ticks stop updating the clock; firstResume lets the initial
	 * onResume skip the pause overlay.
	 */
	private boolean paused, firstResume, soundOn;

	private String mCurrentWord = "", mCurrentQuestion = "";

	private ProgressDialog mLoadingDialog;
	private QuestionLoadTask mLoadTask = null;

	private SharedPreferences.Editor prefsEditor;
	private ArrayList<WordItem> questions;
	/**
	 * Holds one entry per question in the form "question|word|true", where the last part becomes
	 * "false" when the question is skipped.
	 */
	private ArrayList<String> details;

	/**
	 * Holds the current word split into one-character strings, in the same order as the text of
	 * answerKeys.
	 */
	private ArrayList<String> shuffledLetters;
	
	private Timer timer;
	
	public ScrambleFragment2() {
		firstResume = true;
		mLoadTask = null;
		soundOn = false;
		scoreCardShown = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scramble, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The labels must be loaded before the load task runs, because onPreExecute reads
		// "msgDataLoading" from them.
		labels = ActionBarHomeActivity.loadLanguageStrings();

		// This instance is used only to call applyAltFontText when setting letter text.
		actionBarHome = new ActionBarHomeActivity();

		wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsText.setText("" + wrongAttempts);
		quesNoText = (TextView) getView().findViewById(R.id.tv_ques_no);
		totalQuesText = (TextView) getView().findViewById(R.id.tv_total_ques);
		timeText = (TextView) getView().findViewById(R.id.tv_time);
		timeLabel = (TextView) getView().findViewById(R.id.tv_time_txt);
		scoreLabel = (TextView) getView().findViewById(R.id.tv_score_text);
		wordLabel = (TextView) getView().findViewById(R.id.tv_word_txt);
		wrongAttemptLabel = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
		scrambleMsgText = (TextView) getView().findViewById(R.id.tv_msg_scramble);
		scoreText = (TextView) getView().findViewById(R.id.tv_score);
		questionText = (TextView) getView().findViewById(R.id.tv_question);
		questionText.setMovementMethod(new ScrollingMovementMethod());
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		shuffleButton = (Button) getView().findViewById(R.id.btn_shuffle);

		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		questionRow1 = (LinearLayout) getView().findViewById(R.id.ll_question);
		answerRow1 = (LinearLayout) getView().findViewById(R.id.ll_answer);
		questionRow2 = (LinearLayout) getView().findViewById(R.id.ll_question1);
		answerRow2 = (LinearLayout) getView().findViewById(R.id.ll_answer1);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
		pausedText = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		transparentOverlay = (ImageView) getView().findViewById(R.id.iv_transparent);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
		scaledCharText = (TextView) getView().findViewById(R.id.tv_scaled_char);
		
		timeLabel.setText(labels.get("lblGameTime") + ": ");
		wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt") + ": ");
		scoreLabel.setText(labels.get("lblGameScore") + ": ");
		wordLabel.setText(labels.get("lblWord") + ": ");
		scrambleMsgText.setText(labels.get("lblGameScrambleHint"));
		pausedText.setText(labels.get("lblGamePaused"));
		skipButton.setText(labels.get("lblGameSkip"));
		resumeButton.setText(labels.get("lblResume"));

		hostActivity = getActivity();

		// The requested count comes from the intent, with a resource default; doInBackground later
		// replaces it with the number of words actually loaded.
		totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions",
				getResources().getInteger(R.integer.default_questions));
		level = getActivity().getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));

		totalQuesText.setText("" + totalQuestions);

		details = new ArrayList<String>();

		prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Level 1 and any unknown level use the easy word limits, and level 2 uses the hard ones;
		// the limits are passed to getQuizWords.
		if (level == 1) {
			lowerLimit = hostActivity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = hostActivity.getResources().getInteger(R.integer.easy_upper_limit);
		} else if (level == 2) {
			lowerLimit = hostActivity.getResources().getInteger(R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		} else {
			lowerLimit = hostActivity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = hostActivity.getResources().getInteger(R.integer.easy_upper_limit);
		}

		// Key width in pixels, smaller on the hard level and on phones
		density = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, with density 2.0, a stored
		// screenWidth under 600 and level 2, the width is (int)(25*2+0.5) = 50. A missing
		// "screenWidth" reads as 0, which gives the smaller sizes.
		if (prefs.getInt("screenWidth", 0) >= 600)
			if (level == 2)
				keySize = (int) (40 * density + 0.5f);
			else
				keySize = (int) (50 * density + 0.5f);
		else
		if (level == 2)
			keySize = (int) (25 * density + 0.5f);
		else
			keySize = (int) (30 * density + 0.5f);


		questions = new ArrayList<WordItem>();
		scorer = new ScoreMeter();
		soundPlayer = new SoundPlayer(getActivity());

		// execute runs onPreExecute on this thread before it returns, so mLoadingDialog already
		// exists when its cancel listener is set just below.
		mLoadTask = new QuestionLoadTask();
		mLoadTask.execute();

		// Cancelling the loading dialog interrupts the word query and closes the whole game
		// activity.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

				mLoadTask.cancel(true);
				getActivity().finish();
			}

		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AppHelper.disableViews(parentLayout);
				paused = true;
				transparentOverlay.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);

			}
		});

		// The letters are reshuffled and rewritten onto the keys in index order. The shuffle
		// button is hidden once any letter is placed, so this happens only while every key is
		// still unplaced, and each use costs one score decay.
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AppHelper.disableViews(parentLayout);
				
				Collections.shuffle(shuffledLetters);
				for (int i = 0; i < shuffledLetters.size(); i++) {
					actionBarHome.applyAltFontText(getActivity(), answerKeys[i], shuffledLetters.get(i));
				}
				
				Toast.makeText(getActivity(), (CharSequence) labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
				AppHelper.enableViews(parentLayout);

				scoreText.setText("" + Math.round(scorer.decay()));
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				transparentOverlay.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				paused = false;
				
				AppHelper.enableViews(parentLayout);
			}
		});
		
		// The saved preference defaults to on; when it is on, the start sound plays right away.
		if (prefs.getBoolean("sp_set_game_sound", true)) {
		
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			soundPlayer.playSound(R.raw.gamestart);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// This is a one-time flag: it is cleared at once, and the intent extra from the score card
		// then overrides the saved sound setting for the replayed game.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			if (getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				soundPlayer.playSound(R.raw.gamestart);
			} else {
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// The toggle changes only this game's soundOn; the saved preference is left untouched.
		soundButton.setOnClickListener(new View.OnClickListener() {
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

		// The timer must be cancelled before nextQuestion creates a new one, or two timers would
		// tick the same counter.
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHelper.disableViews(parentLayout);
				// This replaces the entry that nextQuestion added at the same index, marking the
				// question as not solved.
				details.set(questionIndex, mCurrentQuestion + "|" + mCurrentWord + "|false");
				totalTime += mQuestionSeconds;
				timer.cancel();
				timeText.setText("");
				questionIndex++;
				scoreText.setText("" + Math.round(scorer.decay()));
				nextQuestion();
			}
		});

	}

	@Override
	public void onStart() {
		AppHelper.enableViews(parentLayout);

		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Timer ticks stop while the fragment is not in the foreground; the matching onResume
		// shows the pause overlay, so only the resume button clears paused again.
		paused = true;
	}

	@Override
	public void onResume() {
		// The first onResume comes straight after creation, while loading is under way, so no
		// pause overlay is shown.
		if (firstResume) {
			firstResume = false;
		} else {
			transparentOverlay.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			AppHelper.disableViews(parentLayout);

		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null if the fragment is destroyed before the first question is built.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs the database
	 * query off it. The load ends by building the first question.
	 */
	private class QuestionLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			mLoadingDialog = ProgressDialog.show(getActivity(), null, labels.get("msgDataLoading"), true);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setCanceledOnTouchOutside(false);

			transparentOverlay.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			questions = LanguageDatabase.getInstance(getActivity()).getQuizWords(getActivity(), lowerLimit, upperLimit,
					totalQuestions);
			// The game length becomes the number of words returned; for example, if 10 are
			// requested and 7 come back, the game ends after 7 questions.
			totalQuestions = questions.size();

			System.out.println("total questions : " + totalQuestions);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		};

		/**
		 * Clears paused and hides the overlay so that the first question's timer starts counting.
		 */
		protected void onLoadFinished(Void result) {
			mLoadingDialog.dismiss();
			paused = false;
			transparentOverlay.setVisibility(View.INVISIBLE);
			pausedText.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);

			nextQuestion();
		}

	}

	private void nextQuestion() {
		// This is the end-of-game path, which is reached once questionIndex passes the last loaded
		// word.
		if (questionIndex >= totalQuestions) {
			if (hostActivity != null) {
				AppHelper.disableViews(parentLayout);
				if (timer != null)
					timer.cancel();

				Intent intent = new Intent(hostActivity, ScoreCardActivity.class);
				intent.putExtra("totalQuestions", totalQuestions);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", totalTime);
				intent.putExtra("score", scorer.getValue());
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", details);
				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory", 3);
				intent.putExtra("selGame", 4);
				
				// A repeat call returns here without starting a second score card.
				if (scoreCardShown) {
					return;
				} else {
					scoreCardShown = true;
					startActivityForResult(intent, 709);
					hostActivity.finish();
				}

			}

		} else {
			// Each question starts with the shuffle button visible and empty rows, so the views
			// from the previous word are dropped.
			shuffleButton.setVisibility(View.VISIBLE);
			hintImage.setVisibility(View.INVISIBLE);
			
			scaledCharText.setVisibility(View.INVISIBLE);
			questionRow1.removeAllViews();
			answerRow1.removeAllViews();
			questionRow2.removeAllViews();
			answerRow2.removeAllViews();

			AppHelper.enableViews(parentLayout);
			// One LayoutParams object is shared by every key and slot: keySize pixels wide, full
			// height, with a 5-pixel right gap.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keySize, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 5, 0);

			correctCount = 0;
			WordItem q = questions.get(questionIndex);
			// The word is lowercased once, so the key letters and the hidden slot letters come
			// from the same string and compare equal.
			mCurrentWord = q.getWord().toLowerCase();
			int wordLen = mCurrentWord.length();
			String question = labels.get("lblGuessTheWordQuestion");
			// The question text is the label template with the translation, wrapped in quotes, put
			// in place of the identifier. If the template lacks the identifier, mCurrentQuestion
			// keeps its earlier value.
			if (question.contains(getString(R.string.translation_identifier))) {
				mCurrentQuestion = question.replace(getString(R.string.translation_identifier), "'" + q.getTranslation()) + "'.";
			}
			// Because the index rises by one per question, inserting at questionIndex appends to
			// the list.
			details.add(questionIndex, mCurrentQuestion + "|" + mCurrentWord + "|true");

			answerKeys = new TextView[wordLen];
			answerSlots = new TextView[wordLen];

			questionText.setText(mCurrentQuestion);
			quesNoText.setText("" + (questionIndex + 1));
			scoreText.setText("" + Math.round(scorer.getValue()));

			shuffledLetters = new ArrayList<String>();
			
			for (int i = 0; i < wordLen; i++) {
				shuffledLetters.add(""+mCurrentWord.charAt(i));
			}
			
			// For example, "chat" becomes ["c","h","a","t"], which might shuffle to
			// ["t","a","c","h"]; key i then shows the i-th shuffled letter.
			Collections.shuffle(shuffledLetters);
			
			// Letters past the tenth go to the second row
			for (int i = 0; i < wordLen; i++) {

				answerKeys[i] = new TextView(getActivity());

				answerKeys[i].setLayoutParams(params);
				answerKeys[i].setBackgroundResource(R.drawable.key);
				
				actionBarHome.applyAltFontText(getActivity(), answerKeys[i], shuffledLetters.get(i));
				if (prefs.getInt("screenWidth", 0) >= 600)
					answerKeys[i].setTextSize(30.0f);
				else
					answerKeys[i].setTextSize(20.0f);
				answerKeys[i].setTextColor(hostActivity.getResources().getColor(R.color.white));
				answerKeys[i].setGravity(Gravity.CENTER);
				answerKeys[i].setOnTouchListener(new KeyTouchListener());

				if (i < 10)
					questionRow1.addView(answerKeys[i]);
				else
					questionRow2.addView(answerKeys[i]);

				answerSlots[i] = new TextView(getActivity());

				answerSlots[i].setLayoutParams(params);
				answerSlots[i].setBackgroundResource(R.drawable.key_fill);
				// The expected letter is kept as invisible text for matching on drop
				answerSlots[i].setTextColor(hostActivity.getResources().getColor(android.R.color.transparent));
				answerSlots[i].setText("" + mCurrentWord.charAt(i));
				if (prefs.getInt("screenWidth", 0) >= 600)
					answerSlots[i].setTextSize(20.0f);
				answerSlots[i].setGravity(Gravity.CENTER);
				// The tag "false" marks an empty slot. A drop sets it to "true", so a filled slot
				// rejects any later drop.
				answerSlots[i].setTag("false");
				answerSlots[i].setOnDragListener(new SlotDragListener());

				if (i < 10)
					answerRow1.addView(answerSlots[i]);
				else
					answerRow2.addView(answerSlots[i]);
			}

			// A new Timer is made for each question because a cancelled java.util.Timer cannot
			// schedule tasks again.
			mQuestionSeconds = 1;
			timer = new Timer();
			
			// TimerTask runs on the timer's own thread, so the tick is posted to the UI thread.
			// The null check skips ticks after the fragment detaches. The first tick comes after
			// 500 ms, then one comes every second.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!paused && getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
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
	 * The tick shows the current value and then increments it, so the clock reads 1, 2, 3 and so
	 * on. If the index is already past the end, the tick goes on to the end-of-game path instead.
	 * Any exception is printed and ignored.
	 */
	private void onTimerTick() {
		try {
			if (questionIndex < totalQuestions) {
				timeText.setText("" + mQuestionSeconds);
				mQuestionSeconds++;
			} else
				nextQuestion();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On touch-down, a drag starts with the key view itself as the local state; the clip data
	 * stays empty because the drop handler compares the local state's text. Returning true
	 * consumes the down event.
	 */
	private final class KeyTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData clData = ClipData.newPlainText("", "");
				try {
					view.startDrag(clData, new View.DragShadowBuilder(view), view, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Every slot gets its own instance, and drag events reach all the slots. The handler returns
	 * true even for ACTION_DRAG_STARTED, so the slot keeps receiving the drop and end events.
	 */
	private class SlotDragListener implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {
			TextView draggedTV = (TextView) event.getLocalState();
			switch (event.getAction()) {
			// Every slot receives the start event, so the enlarged preview is set once for each
			// slot, always with the same dragged letter.
			case DragEvent.ACTION_DRAG_STARTED:
				actionBarHome.applyAltFontText(getActivity(), scaledCharText, (draggedTV != null) ? draggedTV.getText()
						.toString() : "");
				scaledCharText.setVisibility(View.VISIBLE);
				break;
			case DragEvent.ACTION_DROP:
				try {
					TextView droppedTV = (TextView) v;
					// A drop is accepted only when the slot is empty and its hidden letter
					// matches. With repeated letters, as in "papa", a "p" key fits either empty
					// "p" slot.
					if (droppedTV.getText().equals(draggedTV.getText())
							&& droppedTV.getTag() != null
							&& droppedTV.getTag().toString().equals("false")) {
						droppedTV.setText(draggedTV.getText());

						droppedTV.setBackgroundResource(R.drawable.key);
						droppedTV
								.setTextColor(hostActivity.getResources().getColor(R.color.white));
						if (prefs.getInt("screenWidth", 0) >= 600)
							droppedTV.setTextSize(30.0f);
						else
							droppedTV.setTextSize(20.0f);

						if (soundOn)
							soundPlayer.playSound(R.raw.right);

						droppedTV.setTypeface(Typeface.DEFAULT_BOLD);
						// Hiding the key stops it from being dragged a second time.
						draggedTV.setVisibility(View.INVISIBLE);
						droppedTV.setTag("true");

						correctCount++;
						if (correctCount > 0)
							shuffleButton.setVisibility(View.INVISIBLE);

						// When the word is finished, the index and total time advance and the
						// timer stops. The score then uses the elapsed seconds and the word
						// length. The next question is built one second later, and only if the
						// fragment is still attached.
						if (correctCount == mCurrentWord.length())

						{
							AppHelper.disableViews(parentLayout);
							questionIndex++;
							totalTime += mQuestionSeconds;
							timer.cancel();

							scorer.addScore(mQuestionSeconds, mCurrentWord.length());
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (isAdded()) nextQuestion();
								}
							}, 1000);
						}

					} else {
						// A mismatch, or a drop on a slot that is already filled, counts as one
						// wrong attempt. It shows the fading hint image and decays the score.
						wrongAttempts++;
						wrongAttemptsText.setText("" + wrongAttempts);
						hintImage.setVisibility(View.VISIBLE);
						
						if (soundOn)
							soundPlayer.playSound(R.raw.wrong);

						AppHelper.fadeOut(hintImage);

						scoreText.setText("" + Math.round(scorer.decay()));
					}

				} catch (Exception e) {
				}
				break;
			// The end event hides the enlarged letter, then falls into default, which only breaks.
			case DragEvent.ACTION_DRAG_ENDED:
				scaledCharText.setVisibility(View.INVISIBLE);

			default:
				break;
			}

			return true;
		}
	}

	@Override
	public void onAttach(Context context) {
		// The context is cast to Activity, so the host must be an Activity.
		this.hostActivity = (Activity) context;
		super.onAttach(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
