/*
 * Runs a timed picture quiz. A background task loads a set of questions from the language database
 * and gives each one its wrong options. Each question then shows a picture and four shuffled word
 * buttons. A correct tap, a third wrong tap in a row, the skip button and the countdown each add a
 * pipe-separated result record to answerDetails and move questionIndex on. nextQuestion either
 * shows the next question or, once the index reaches totalQuestions, opens the score-card activity
 * with the totals and records. The shared paused flag stops the timer. Pausing, lifecycle pauses,
 * image loading and the error dialog set it, and a finished image load or the resume button clears
 * it.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageQuizFragment extends Fragment {

	private TextView questionText, scoreText, pausedText;
	private Button[] optionButtons;
	private Button btnPause, btnSkip, btnSound, btnResume;
	private TextView wrongText, timerText;
	private ScoreTracker scoreManager;
	private Timer timer;
	private ArrayList<Question> questions;
	private ArrayList<String> answerDetails;
	private Question currentQuestion;
	private Activity activity;
	/**
	 * Static, so every instance of the fragment shares this value. nextQuestion resets it to 0 for
	 * each question.
	 */
	private static int consecutiveWrong;
	private SoundPlayer soundPlayer;
	private ActionBarHomeActivity actionBarHome;

	/**
	 * Cleared when skip is pressed and set again only when the next picture has loaded, so
	 * repeated taps on skip move on one question at a time.
	 */
	private boolean canAnswer = true;
	private int totalQuestions = 0;
	private int level = 0;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	/**
	 * Seconds left for the whole quiz, not for each question. onActivityCreated sets it to 100 and
	 * each timer tick lowers it by one.
	 */
	private int timeLeft = 1;
	private int questionIndex = 0;
	/**
	 * nextQuestion sets this to 0, so the first correct tap makes it 1 and records the question
	 * only once.
	 */
	private int correctInQuestion = -1;
	private int wrongAttempts = 0;
	private int pendingCount = 0;
	private int gameType = 0;
	private int clickCount = 0;
	private boolean paused = false;
	private boolean firstResume = true;
	private boolean soundOn = true;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private LoadQuestionsTask loadTask = null;
	private HashMap<String, String> labels;
	private ImageView overlay, wordImage;
	private Bitmap bitmap;
	private String voicePath;
	private ProgressDialog progressDialog;
	private boolean scoreCardOpened = false;
	private boolean errorShown = false;
	public boolean isDataReady = false;
	private LinearLayout rootLayout;
	/**
	 * Set to 0 while the current picture loads and to 1 once it has shown. The resume button
	 * unpauses only when this is 1, so resuming during a load leaves the timer stopped.
	 */
	private int state = 1;

	/**
	 * Compares the tapped button's text with the question word, ignoring case. A correct tap turns
	 * the button green and disables it. A wrong tap turns it red, disables it and updates the
	 * wrong-attempt counter.
	 */
	private class OptionClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {

			++clickCount;
			System.out.println("Button count = "+ clickCount);
			Button b = (Button) view;
			if (b.getText().toString().equalsIgnoreCase(currentQuestion.getWord())) {
				if (soundOn) {
					soundPlayer.playSound(R.raw.right);
				}
				++correctInQuestion;
				b.setBackgroundResource(R.drawable.right_answer_box);
				b.setEnabled(false);

				// On the first correct tap the question is recorded as answered, every view is
				// locked and points are awarded from the number of taps. The next question then
				// appears after one second, but only if the fragment is still attached.
				if (correctInQuestion == 1) {

					// Every record uses the layout word|audio file|image|true or false|translation
					// and is inserted at the current questionIndex.
					answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
							+ currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName()
							+ "|true|" + currentQuestion.getTranslation());
					AppHelper.disableViews(rootLayout);
					++questionIndex;
					scoreManager.awardPoints(clickCount);
					// Waiting for 1000 ms
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (isAdded()) nextQuestion();

						}
					}, 1000);
				}
			} else {
				// Only a tap on a button that is still enabled counts toward wrongAttempts and the
				// streak.
				if (b.isEnabled()) {
					++wrongAttempts;
					++consecutiveWrong;
				}
				b.setBackgroundResource(R.drawable.wrong_answer_box);
				b.setEnabled(false);

				wrongText.setText(wrongAttempts + "");
				if (soundOn) {
					soundPlayer.playSound(R.raw.wrong);
				}

				// There is one correct option and three wrong ones. Three misses in a row, such as
				// tapping every wrong option, record the question as failed and move on after one
				// second without awarding points.
				if (consecutiveWrong == 3) {

					answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
							+ currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName()
							+ "|false|" + currentQuestion.getTranslation());
					AppHelper.disableViews(rootLayout);
					++questionIndex;

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (isAdded()) nextQuestion();

						}
					}, 1000);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_image, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Four slots, because nextQuestion fills exactly four buttons from the shuffled options.
		optionButtons = new Button[4];

		labels = ActionBarHomeActivity.loadLanguageStrings();
		actionBarHome = new ActionBarHomeActivity();

		// Defaults to 10 when the intent has no value. Only type 10 loads questions and records
		// skipped questions.
		gameType = getActivity().getIntent().getIntExtra("selGame", 10);
		switch (gameType) {

		default:

			questionText = (TextView) getView().findViewById(
					R.id.tv_question);
			wrongText = (TextView) getView()
					.findViewById(R.id.tv_wrong_attempts);
			wrongText.setText(wrongAttempts + "");
			timerText = (TextView) getView().findViewById(R.id.tv_time);
			scoreText = (TextView) getView().findViewById(R.id.tv_score);

			btnSkip = (Button) getView().findViewById(R.id.btn_skip);
			btnSound = (Button) getView().findViewById(R.id.btn_sound);
			btnPause = (Button) getView().findViewById(R.id.btn_pause);
			overlay = (ImageView) getView().findViewById(
					R.id.iv_transparent);
			pausedText = (TextView) getView().findViewById(
					R.id.tv_paused);
			btnResume = (Button) getView().findViewById(R.id.btn_resume);
			wordImage = (ImageView) getView().findViewById(R.id.image_word);
			rootLayout = (LinearLayout) getView().findViewById(
					R.id.ll_parent);

			optionButtons[0] = (Button) getView().findViewById(
					R.id.btn_option0);
			optionButtons[1] = (Button) getView().findViewById(
					R.id.btn_option1);
			optionButtons[2] = (Button) getView().findViewById(
					R.id.btn_option3);
			optionButtons[3] = (Button) getView().findViewById(
					R.id.btn_option4);

			btnResume.setText(labels.get("lblResume"));
			pausedText.setText(labels.get("lblGamePaused"));
			level = getActivity().getIntent().getIntExtra(
					"level",
					getResources().getInteger(
							R.integer.default_level));
			// The 100 seconds are shared by all 25 questions.
			totalQuestions = 25;
			timeLeft = 100;

			prefs = getActivity().getSharedPreferences(
					"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			voicePath = prefs.getString("extractionPath", "") + "voice/";

			// Level 2 uses the hard range. Level 1 and any other value use the easy range. The
			// range bounds are passed to every database query for questions and wrong options.
			if (level == 1) {
				lowerLimit = activity.getResources().getInteger(
						R.integer.easy_lower_limit);
				upperLimit = activity.getResources().getInteger(
						R.integer.easy_upper_limit);
			} else if (level == 2) {
				lowerLimit = activity.getResources().getInteger(
						R.integer.hard_lower_limit);
				upperLimit = getResources().getInteger(
						R.integer.hard_upper_limit);
			} else {
				lowerLimit = activity.getResources().getInteger(
						R.integer.easy_lower_limit);
				upperLimit = activity.getResources().getInteger(
						R.integer.easy_upper_limit);
			}

			questions = new ArrayList<Question>();
			scoreManager = new ScoreTracker();
			answerDetails = new ArrayList<String>();
			soundPlayer = new SoundPlayer(getActivity());

			// execute runs onPreExecute on this thread before it returns, so progressDialog
			// already exists when the cancel listener is attached below. Cancelling the dialog
			// cancels the load and closes the activity.
			loadTask = new LoadQuestionsTask();
			loadTask.execute();

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							loadTask.cancel(true);
							getActivity().finish();

						}
					});

			activity = getActivity();
			if (prefs.getBoolean("sp_set_game_sound", true)) {
				soundOn = true;
				btnSound.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundOn = false;
				btnSound.setBackgroundResource(R.drawable.btn_sound_off);
			}

			// When this flag is set, the sound choice carried in the intent overrides the stored
			// preference. The flag is then cleared so that later launches use the preference
			// again.
			if (prefs.getBoolean("activity_call_by_scorecard", false)) {
				prefsEditor.putBoolean("activity_call_by_scorecard",
						false).apply();

				if (getActivity()
						.getIntent()
						.getBooleanExtra("praticular_game_sound_set",
								true)) {
					soundOn = true;
					btnSound.setBackgroundResource(R.drawable.btn_sound_on);
				} else {
					soundOn = false;
					btnSound.setBackgroundResource(R.drawable.btn_sound_off);
				}
			}

			btnSound.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (soundOn) {
						soundOn = false;
						btnSound.setBackgroundResource(R.drawable.btn_sound_off);
					} else {
						soundOn = true;
						btnSound.setBackgroundResource(R.drawable.btn_sound_on);
					}

				}
			});

			// Pausing disables the views and stops the timer through the paused flag. Unlike
			// onResume, it does not show pausedText.
			btnPause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.disableViews(rootLayout);
					paused = true;
					overlay.setVisibility(View.VISIBLE);
					btnResume.setVisibility(View.VISIBLE);

				}
			});

			btnResume.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					overlay.setVisibility(View.INVISIBLE);
					pausedText.setVisibility(View.INVISIBLE);
					btnResume.setVisibility(View.INVISIBLE);
					if (state == 1) {
						paused = false;
						AppHelper.enableViews(rootLayout);
					}

				}
			});

			// Skip hides the controls, stops the timer and, for game type 10, records the question
			// as failed. It then moves on at once, with no delay. The next picture load sets
			// canAnswer again.
			btnSkip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (canAnswer) {
						canAnswer = false;
						lockControls();
						if (gameType == 10) {
							answerDetails.add(questionIndex, currentQuestion
									.getWord()
									+ "|"
									+ currentQuestion.getAudioFileName()
									+ "|"
									+ currentQuestion.getImageName()
									+ "|" + "false|" + currentQuestion.getTranslation());
						}

						AppHelper.disableViews(rootLayout);
						++questionIndex;
						nextQuestion();
					}

				}
			});
			break;
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops timer ticks while the fragment is not in front.
		paused = true;
	}

	@Override
	public void onStart() {
		AppHelper.enableViews(rootLayout);
		super.onStart();
	}

	@Override
	public void onResume() {
		// The first onResume follows creation and is passed over. Any later resume shows the
		// paused overlay and disables the views, so the player has to press resume to go on.
		if (firstResume) {
			firstResume = false;
		} else {
			overlay.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			btnResume.setVisibility(View.VISIBLE);
			AppHelper.disableViews(rootLayout);

		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its thread no longer posts ticks once the fragment is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onAttach(Context cntxt) {

		// Kept here so that it is already set when onActivityCreated reads resources through it.
		this.activity = (Activity) cntxt;
		super.onAttach(cntxt);
	}

	private void nextQuestion() {

		// At the end the timer is cancelled and the totals and records go to the score card.
		// scoreCardOpened makes sure the score card starts only once, even if a tap and the timer
		// both reach the end.
		if (questionIndex >= totalQuestions) {

			if (activity != null) {
				AppHelper.disableViews(rootLayout);
				if (timer != null) {
					timer.cancel();
				}
				wrongText.setText(wrongAttempts + "");
				Intent intent = new Intent(activity, ImageScoreCardActivity.class);
				intent.putExtra("totalQuestions", totalQuestions);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", 100);
				intent.putExtra("score", scoreManager.getPoints());
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", answerDetails);
				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory", activity.getIntent()
						.getIntExtra("selCategory", 0));
				intent.putExtra("selGame", gameType);
				if (!scoreCardOpened) {
					scoreCardOpened = true;
					startActivity(intent);
					activity.finish();
				}
			}

		} else {
			// Clears the per-question counters before the new question is shown.
			correctInQuestion = 0;
			consecutiveWrong = 0;
			clickCount = 0;
			resetOptionBackgrounds();
			currentQuestion = questions.get(questionIndex);
			String str = labels.get("lblImageBasedQuizQuestion");
			// For example, questionIndex 0 puts "1. " in front of the label.
			str = questionIndex + 1 + ". " + str;
			questionText.setText(str);
			scoreText.setText(Math.round(scoreManager.getPoints()) + "");
			// The correct word and its wrong options are shuffled and the first four are placed on
			// the buttons, so each question needs at least three wrong options. A new listener is
			// attached to every button for each question.
			ArrayList<String> randomOption = new ArrayList<String>();
			randomOption.add(currentQuestion.getWord());
			randomOption.addAll(currentQuestion.getWrongOptions());
			Collections.shuffle(randomOption);
			System.out.println("size of OlOptions "+ randomOption.size());
			for (int i = 0; i < 4; i++) {
				actionBarHome.applyAltFontText(getActivity(),
						optionButtons[i], randomOption.get(i));
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}
			// Controls stay hidden and the timer stays stopped until this picture loads.
			loadWordImage();
		}
	}

	private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Any nonzero value makes onPostExecute show the fewer-questions alert instead of starting
		 * the quiz.
		 */
		int missingCount = 0;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(getActivity(), null,
					labels.get("msgDataLoading"), true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			overlay.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (gameType == 10) {
					int i = 0;
					System.out.println("lower Limit "+lowerLimit);
					System.out.println("Upper Limit "+ upperLimit);
					
					// Gets totalQuestions random picture questions in the level's range. The loop
					// below then gives each question its wrong words, leaving out the question's
					// own word id.
					questions = LanguageDatabase
							.getInstance(getActivity())
							.getRandomSetImages(
									lowerLimit,
									upperLimit,
									getActivity(),
									totalQuestions);
					// A missing entry is counted without moving on; loading stops after 20 misses
					while (i < totalQuestions) {
						if (questions.get(i) != null) {

							ArrayList<String> tmp = LanguageDatabase.getInstance(getActivity()).getRandomTargetWords(lowerLimit, upperLimit, questions.get(i).getWordId(), getActivity());
							questions.get(i).setWrongOptions(tmp);
							System.out.println("Size of questions arraylist"+questions.size());
							i++;
							continue;
						}
						++missingCount;
						if (missingCount == 20) {
							return null;
						}
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				missingCount++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
			// Clears the pause flag set earlier, so the timer can run once it is started below.
			paused = false;
			if (missingCount >= 1) {
				AppHelper.showMessageAlert(
						(labels.get("msgQuizLessQuestionAlert")),
						getActivity());
			} else {
				overlay.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				btnResume.setVisibility(View.INVISIBLE);
				startTimer();
				nextQuestion();
			}

		}

	}

	/**
	 * The first tick comes after 500 ms and then one every 1000 ms. Ticks run on the timer's
	 * thread and are dropped while paused or detached. Otherwise onTimerTick is posted to the UI
	 * thread, because it changes views.
	 */
	private void startTimer() {

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (!paused && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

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
	 * Shows the value and then lowers it. For example, 10 is shown, drops to 9 and plays the clock
	 * sound, so the shown values 10 down to 1 each play it. At 0 the current question is recorded
	 * as failed and the index jumps to totalQuestions, so nextQuestion ends the quiz.
	 */
	private void onTimerTick() {

		try {
			if (timeLeft > 0) {
				timerText.setText(timeLeft + "");
				--timeLeft;
				if (soundOn) {
					if (timeLeft < 10) {
						soundPlayer.playSound(R.raw.clock_sound);
					}
				}
			} else {

				answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
						+ currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName()
						+ "|false|" + currentQuestion.getTranslation());
				questionIndex = totalQuestions;
				nextQuestion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores the neutral background, because answer taps leave buttons green or red.
	 */
	public void resetOptionBackgrounds() {

		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
		}
	}

	/**
	 * Used while a picture loads. It hides the options and the picture, stops the timer and
	 * disables pause and skip. unlockControls undoes each step.
	 */
	public void lockControls() {

		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setVisibility(View.INVISIBLE);
		}
		wordImage.setVisibility(View.INVISIBLE);
		paused = true;
		btnPause.setEnabled(false);
		btnSkip.setEnabled(false);
	}

	public void unlockControls() {
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setVisibility(View.VISIBLE);
		}
		wordImage.setVisibility(View.VISIBLE);
		paused = false;
		btnPause.setEnabled(true);
		btnSkip.setEnabled(true);
	}

	/**
	 * errorShown allows only one dialog at a time, and the timer is paused while it is shown. OK
	 * closes the activity. Retry restarts the timer and calls nextQuestion with an unchanged
	 * index, so the same question loads again.
	 */
	private void showLoadError() {

		if (!errorShown) {
			System.out
					.print("BMP is null");

			Builder builder = new Builder(getActivity());

			TextView titleView = new TextView(getActivity());
			titleView.setText("HEY !");
			titleView.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.bg_action_bar));
			titleView.setPadding(10, 10, 10, 10);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(20);

			builder.setCustomTitle(titleView);
			builder.setMessage(labels.get("msgInternetErrorAlert"));
			builder.setCancelable(false);
			builder.setNegativeButton(labels.get("lblOkAlert"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							errorShown = false;
							dialog.dismiss();
							getActivity().finish();

						}
					});
			builder.setPositiveButton(labels.get("lblGameScoreCardRetry"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							errorShown = false;
							timer.cancel();
							startTimer();
							nextQuestion();

						}
					});

			// The message view can be found and centered only after the dialog has been shown.
			AlertDialog dialog = builder.show();
			errorShown = true;
			paused = true;
			TextView messageView = (TextView) dialog
					.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
			dialog.show();

		}
	}

	/**
	 * Sets state to 0 and loads the picture from the file under voicePath if it exists, or else
	 * from the network with spaces in the name encoded as %20. Success sets state to 1, unlocks
	 * the controls and allows answers. Failure opens the error dialog. Both callbacks do nothing
	 * while the dialog is already showing.
	 */
	private void loadWordImage() {

		lockControls();
		state = 0;
		File file = new File(voicePath + currentQuestion.getImageName());
		if (file.exists()) {
			Picasso.with(getActivity()).load(file)
					.into(wordImage, new Callback() {

						@Override
						public void onSuccess() {
							if (!errorShown) {
								state = 1;
								unlockControls();
								AppHelper.enableViews(rootLayout);
								canAnswer = true;
							}
						}

						@Override
						public void onError() {
							if (!errorShown) {
								showLoadError();
							}
						}

					});
		} else {
			Picasso.with(getActivity())
					.load("http://storage.googleapis.com/edutainment_ventures/"
							+ currentQuestion.getImageName().replaceAll(" ", "%20"))
					.into(wordImage, new Callback() {

						@Override
						public void onSuccess() {
							if (!errorShown) {
								state = 1;
								unlockControls();
								AppHelper.enableViews(rootLayout);
								canAnswer = true;
							}
						}

						@Override
						public void onError() {
							if (!errorShown) {
								showLoadError();
							}
						}

					});
		}
	}

}
