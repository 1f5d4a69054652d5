/*
 * Runs a timed picture quiz. A background task loads a set of words, each with wrong image
 * options; each question then shows a word and four shuffled images, and the player taps the
 * matching image or skips. A Timer created per question ticks one countdown that is shared across
 * the whole game, on the UI thread. When that countdown reaches zero, or after the last question,
 * the results gathered in answerDetails go to a score card screen. The paused flag gates the
 * countdown and is set and cleared by loading, the pause and resume buttons, lifecycle events and
 * image loading; images come from a local extraction folder or a remote store through Picasso.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Score, wrong attempts, the countdown and answerDetails span the whole game, while per-question
 * counters and option state are reset in showNextQuestion.
 */
public class TextImageGameFragment extends Fragment {

	/**
	 * Created anew for each question in showNextQuestion and cancelled when a question is
	 * answered, skipped or failed, or when the game ends.
	 */
	private Timer timer;
	private LinearLayout parentLayout;
	public boolean isReady = false;
	/**
	 * Set to 0 when an option image starts loading and to 1 when one loads; the resume button only
	 * re-enables input when it is 1.
	 */
	private int optionsReady = 1;
	/**
	 * 1 while a question can still be skipped; set to 0 on skip so repeated taps cannot advance
	 * twice before the next question sets it back.
	 */
	private int questionActive = 1;
	private TextView scoreText;
	private TextView wrongAttemptsText;
	private ImageView overlayView;
	private TextView pausedText;
	private int totalQuestions = 0;
	private int level = 0;
	private int lowerLimit = 0;
	private int upperLimit = 0;
	private TextView timeText;
	private SharedPreferences.Editor prefsEditor;
	private TextView questionText;
	/**
	 * Seconds left for the whole game; set to 100 once and not reset between questions.
	 */
	private int timeLeft = 1;
	private int questionIndex = 0;
	/**
	 * Correct taps on the current question; reset to 0 per question, and only the tap that makes
	 * it 1 records the answer and advances.
	 */
	private int correctInQuestion = -1;
	private int wrongAttempts = 0;
	private int timeScore = 0;
	private int gameId = 0;
	private int clickCount = 0;
	private boolean paused = false;
	private boolean firstResume = true;
	private boolean soundOn = true;
	private Activity activity;
	private QuestionLoaderTask loaderTask = null;
	private ArrayList<String> shownOptions;
	private ArrayList<Question> questions;
	private HashMap<String, String> labels;
	// Result record of each answered question, passed to the score card
	private ArrayList<String> answerDetails;
	// Question currently shown
	private Question currentQuestion;
	private SharedPreferences prefs;
	private ImageView[] optionViews;

	private String voicePath;
	private ActionBarHomeActivity actionBarActivity;
	/**
	 * Wrong taps on the current question; static, so it is shared by every instance of this
	 * fragment, and reset in showNextQuestion.
	 */
	private static int wrongAttemptsTotal;
	private ProgressDialog loadingDialog;
	private Button soundButton;
	private Button pauseButton;
	private Button skipButton;
	private Button resumeButton;
	private SoundPlayer soundPlayer;
	private ScoreTracker scoreTracker;
	/**
	 * Cleared on skip and set again when an option image finishes loading, so skip acts once per
	 * loaded question.
	 */
	private boolean canAnswer = true;
	/**
	 * Keeps the score card from being started twice, since both the countdown end and the delayed
	 * next-question calls can reach the final branch.
	 */
	private boolean scoreCardShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.text_images_game_fragment,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Positions match the entries of shownOptions, which the click listener uses to map a
		// tapped view to its image name.
		optionViews = new ImageView[4];
		labels = ActionBarHomeActivity.loadLanguageStrings();

		actionBarActivity = new ActionBarHomeActivity();
		questionText = (TextView) getView().findViewById(R.id.tv_question);

		wrongAttemptsText = (TextView) getView().findViewById(
				R.id.tv_wrong_attempts);
		wrongAttemptsText.setText("" + wrongAttempts);
		timeText = (TextView) getView().findViewById(R.id.tv_time);
		scoreText = (TextView) getView().findViewById(R.id.tv_score);
		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		overlayView = (ImageView) getView().findViewById(R.id.iv_transparent);
		pausedText = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);

		optionViews[0] = (ImageView) getView().findViewById(R.id.btn_option0);
		optionViews[1] = (ImageView) getView().findViewById(R.id.btn_option1);
		optionViews[2] = (ImageView) getView().findViewById(R.id.btn_option3);
		optionViews[3] = (ImageView) getView().findViewById(R.id.btn_option4);

		resumeButton.setText(labels.get("lblResume"));
		pausedText.setText(labels.get("lblGamePaused"));
		// gameId picks the branch in QuestionLoaderTask, where only 13 loads questions, and
		// decides whether a skip is recorded.
		gameId = getActivity().getIntent().getIntExtra("selGame", 0);
		prefs = getActivity().getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0);
		prefsEditor = prefs.edit();
		// totalQuestions is both the number of questions asked and the count requested from the
		// database; timeLeft 100 matches the totalTime extra sent to the score card.
		totalQuestions = 25;
		timeLeft = 100;
		level = getActivity().getIntent().getIntExtra("level",
				getResources().getInteger(R.integer.default_level));

		// Local images are looked up in the "voice/" folder under the stored extraction path
		// before any remote fetch.
		voicePath = prefs.getString("extractionPath", "") + "voice/";
		// Level 1 or any unknown level uses the easy limits and level 2 the hard ones; the limits
		// bound the database queries. The activity field used here was set in onAttach, since the
		// assignment from getActivity() comes later.
		if (level == 1) { // Level = 1 EASY
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		} else if (level == 2) { // Level = 2 HARD
			lowerLimit = activity.getResources().getInteger(
					R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		} else { // Default Level = 1 EASY
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		}

		activity = getActivity();
		questions = new ArrayList<Question>();
		scoreTracker = new ScoreTracker();
		answerDetails = new ArrayList<String>();
		soundPlayer = new SoundPlayer(getActivity());

		// execute() runs onPreExecute at once on this thread, which creates loadingDialog, so the
		// cancel listener can be attached right after.
		loaderTask = new QuestionLoaderTask();
		loaderTask.execute();

		// Cancelling the loading dialog with the back key stops the loader and closes the screen;
		// touches outside do not cancel it.
		loadingDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loaderTask.cancel(true);
				getActivity().finish();

			}
		});

		// The game sound preference defaults to on. If the score card relaunched this screen, a
		// one-shot flag is cleared and the sound choice carried in the intent overrides the
		// preference.
		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			if (getActivity().getIntent().getBooleanExtra(
					"praticular_game_sound_set", true)) {
				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		// Toggles sound for this session only; the choice is not saved to preferences but is
		// passed to the score card.
		soundButton.setOnClickListener(new OnClickListener() {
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

		// Pausing disables every view under the parent layout, and paused stops the countdown
		// ticks while the overlay and resume button cover the game.
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.disableViews(parentLayout);
				paused = true;

				overlayView.setVisibility(View.VISIBLE);
				resumeButton.setVisibility(View.VISIBLE);
			}
		});

		resumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overlayView.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);

				// Input returns only if an option image has loaded; otherwise the image load
				// callback re-enables it.
				if (optionsReady == 1) {
					paused = false;
					AppHelper.enableViews(parentLayout);
				}

			}
		});

		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// canAnswer blocks taps until the next images load, and questionActive blocks
				// repeats within this question.
				if (canAnswer) {
					canAnswer = false;
					disableOptions();
					if (questionActive == 1) { // Do not allow multiple
												// increments by way of multiple
												// clicks
						if (gameId == 13) {
							// The skipped question is recorded as failed, in the same
							// word|audio|image|false|translation form used elsewhere, at its
							// question index.
							answerDetails.add(questionIndex, currentQuestion
									.getWord()
									+ "|"
									+ currentQuestion.getAudioFileName()
									+ "|"
									+ currentQuestion.getImageName()
									+ "|false|"
									+ currentQuestion.getTranslation());
						}
						disableOptions();
						// The remaining seconds are added to timeScore but are not reset, so they
						// carry into the next question.
						timeScore = timeScore + timeLeft;
						timer.cancel();
						timeText.setText("");
						questionActive = 0;
						questionIndex = questionIndex + 1;
						showNextQuestion();
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops countdown ticks while the screen is hidden; onResume then shows the paused
		// overlay.
		paused = true;
	}

	@Override
	public void onStart() {
		AppHelper.enableViews(parentLayout);

		super.onStart();
	}

	@Override
	public void onResume() {
		// The first resume follows setup and must not pause; every later resume shows the paused
		// overlay and waits for the resume button.
		if (firstResume) {
			firstResume = false;
		} else {
			overlayView.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			AppHelper.disableViews(parentLayout);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timer threads outlive the fragment, so any running timer is cancelled here.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onAttach(Context activity) {
		// Kept in a field because onActivityCreated reads it for level limits before it is
		// assigned there.
		this.activity = (Activity) activity;
		super.onAttach(activity);
	}

	private void showNextQuestion() {

		// Once questionIndex reaches totalQuestions, after the last answer or when the countdown
		// forces it there, the results go to the score card and this activity finishes.
		if (questionIndex >= totalQuestions) { // Show Scorecard only when last
												// question is answered
			if (activity != null) {
				AppHelper.disableViews(parentLayout);
				if (timer != null) {
					timer.cancel();
				}
				wrongAttemptsText.setText("" + wrongAttempts);

				Intent intent = new Intent(activity, ImageScoreCardActivity.class);
				intent.putExtra("totalQuestions", totalQuestions);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", 100);
				intent.putExtra("score", scoreTracker.getPoints());
				intent.putExtra("wrongAttempts", wrongAttempts);
				// answerDetails holds one entry per recorded question, in order, each as
				// word|audio|image|true-or-false|translation.
				intent.putExtra("details", answerDetails);
				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory",
						activity.getIntent().getIntExtra("selCategory", 0));
				intent.putExtra("selGame", gameId);

				if (!(scoreCardShown)) {
					scoreCardShown = true;
					startActivity(intent);
					activity.finish();
				}
			}
		} else {

			// disableOptions sets paused, so the countdown stops until an option image loads and
			// enableOptions clears it.
			disableOptions();
			correctInQuestion = 0;
			wrongAttemptsTotal = 0;
			clickCount = 0;

			String question = "";

			resetOptionBorders();
			currentQuestion = null;
			// With an empty list currentQuestion stays null.
			if (questions.size() != 0) {
				currentQuestion = questions.get(questionIndex);
			}

			String begining1 = labels.get("lblTextImageGameQuestionText");
			System.out.println("lblTextImageGameQuestionText : " + begining1);
			// The label is a template holding a placeholder, which is replaced with the quoted
			// word and prefixed by the 1-based number; for example, index 0 gives "1. ", then the
			// template with 'word' inserted, then a period. If the placeholder is missing, the
			// question text stays empty.
			if (begining1.contains(getString(R.string.translation_identifier))) {

				question = (questionIndex + 1)
						+ ". "
						+ begining1.replace(
								getString(R.string.translation_identifier), "'"
										+ currentQuestion.getWord() + "'") + ".";
			}
			questionText.setText(question);

			scoreText.setText("" + Math.round(scoreTracker.getPoints()));

			// The correct image and the wrong options are shuffled together; the loop below reads
			// four entries, so at least three wrong options are needed.
			String answerOption = currentQuestion.getImageName();
			ArrayList<String> OlOptions = new ArrayList<String>();
			OlOptions.add(answerOption);
			OlOptions.addAll(currentQuestion.getWrongOptions());
			Collections.shuffle(OlOptions);
			System.out.println("size of OlOptions " + OlOptions.size());
			questionActive = 1;
			shownOptions = new ArrayList<String>();

			// Each load adds its name to shownOptions in view order, so shownOptions.get(i) is the
			// image on optionViews[i].
			for (int i = 0; i < 4; i++) {
				loadOptionImage(optionViews[i], OlOptions.get(i));
				optionViews[i].setOnClickListener(new OptionClickListener());
			}

			// The first tick comes after 500 ms, then one every second. Ticks are dropped while
			// paused or detached, and the work is posted to the UI thread because it touches
			// views.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!paused && (getActivity() != null)) {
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

	}

	private void onTimerTick() {
		try {
			// Shows the value, then decrements it. From 10, the clock sound plays as timeLeft
			// drops to 9 and on each later tick, so it plays for the ten shown values 10 to 1; the
			// next tick finds 0.
			if (timeLeft > 0) {
				timeText.setText("" + timeLeft);
				timeLeft = timeLeft - 1;
				if (soundOn && timeLeft < 10) {
					soundPlayer.playSound(R.raw.clock_sound);
				}
			} else {

				// At zero the current question is recorded as failed and questionIndex jumps to
				// totalQuestions, so the next call ends the game at once and the questions not
				// reached get no entry.
				answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
						+ currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName()
						+ "|false|" + currentQuestion.getTranslation());
				questionIndex = totalQuestions;
				showNextQuestion();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private class QuestionLoaderTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Counts failed loads; any value above zero makes onLoadFinished show an alert instead of
		 * starting.
		 */
		int nullQuestionCount = 0;

		public QuestionLoaderTask() {
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work and cancelable only by the back key; the overlay
			// hides the game until loading succeeds.
			loadingDialog = ProgressDialog.show(getActivity(), null,
					labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			overlayView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				switch (gameId) {

				case 13: // Visual quiz/ text-images game

					System.out.println("lower Limit " + lowerLimit);
					System.out.println("Upper Limit " + upperLimit);
					
					//  Loading  questions
					questions = LanguageDatabase.getInstance(getActivity())
							.getRandomSetImages(lowerLimit, upperLimit, getActivity(),
									totalQuestions);
					// A null question increments the counter and decrements i, so the same index
					// is checked again. Since the list does not change, one null entry repeats
					// until the count reaches 20 and loading stops.
					for (int i = 0; i < totalQuestions; i++) {

						if (questions.get(i) != null) {
							ArrayList<String> imagesList = LanguageDatabase.getInstance(getActivity())
									.getRandomImageUrls(lowerLimit, upperLimit,
											questions.get(i).getWordId(), getActivity());
							// Each question gets its own wrong images, fetched by its word id
							// within the level limits.
							questions.get(i).setWrongOptions(imagesList);
							System.out.println("Size of questions arraylist1  "
									+ questions.size());
						} else {
							nullQuestionCount = nullQuestionCount + 1;
							if (nullQuestionCount == 20) {  //If there are 20 cases of invalid words then quit
								return null;
							}
							i--;
						}
						
					}

					break;
				default:
					break;
				}
			} catch (Exception e) {
				// An exception also counts as a failed load, so the game does not start with
				// partial data.
				e.printStackTrace();
				nullQuestionCount++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		protected void onLoadFinished(Void result) {
			loadingDialog.dismiss();
			paused = false;
			// A single failure is enough to stop the start; the loading overlay stays up behind
			// the alert.
			if (nullQuestionCount >= 1) {
				AppHelper.showMessageAlert(labels.get("msgQuizLessQuestionAlert"),
						getActivity());
			} else {
				overlayView.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				System.out.println("Size of questions arraylist"
						+ questions.size());

				showNextQuestion();

			}

		}
	}

	/**
	 * Restores the neutral border on all four options after the previous question's right and
	 * wrong marks.
	 */
	public void resetOptionBorders() {
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setBackgroundResource(R.drawable.custom_border);
		}
	}

	/**
	 * Hides the options and skip button and sets paused, which also stops the countdown; called at
	 * each question start and before every image load.
	 */
	public void disableOptions() {
		skipButton.setClickable(false);
		skipButton.setEnabled(false);
		skipButton.setVisibility(View.INVISIBLE);
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setVisibility(View.INVISIBLE);
		}
		paused = true;
		pauseButton.setEnabled(false);

	}

	/**
	 * Reverses disableOptions; reached from an image load success, which also lets the countdown
	 * run again.
	 */
	public void enableOptions() {
		skipButton.setClickable(true);
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setVisibility(View.VISIBLE);
		}
		paused = false;
		pauseButton.setEnabled(true);
		skipButton.setEnabled(true);
		skipButton.setVisibility(View.VISIBLE);
	}

	private boolean errorDialogShown = false;

	/**
	 * Only one error dialog shows at a time, tracked by errorDialogShown, and it pauses the
	 * countdown. OK finishes the screen. Retry cancels the timer and calls showNextQuestion with
	 * questionIndex unchanged, so the same question is rebuilt with a new shuffle and new image
	 * loads.
	 */
	private void showNetworkErrorDialog() {
		if (!errorDialogShown) {
			System.out.print("BMP is null");
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			TextView ll = new TextView(getActivity());
			String name = "HEY !";
			ll.setText(name);
			ll.setBackgroundColor(getActivity().getResources().getColor(
					R.color.bg_action_bar));
			ll.setPadding(10, 10, 10, 10);
			ll.setGravity(Gravity.CENTER);
			ll.setTextColor(Color.WHITE);
			ll.setTextSize(20);

			alert.setCustomTitle(ll);

			alert.setMessage(labels.get("msgInternetErrorAlert"));
			alert.setCancelable(false);
			alert.setNegativeButton(labels.get("lblOkAlert"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							errorDialogShown = false;
							dialog.dismiss();
							getActivity().finish();
						}
					});
			alert.setPositiveButton(labels.get("lblGameScoreCardRetry"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							errorDialogShown = false;
							timer.cancel();
							showNextQuestion();
						}
					});
			AlertDialog dialog = alert.show();
			errorDialogShown = true;
			paused = true;

			// The message view exists only after show(), so it can only be centred after the
			// dialog is displayed.
			TextView messageText = (TextView) dialog
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);

			dialog.show();
		}
	}

	/**
	 * Marks options as not ready and adds the name to shownOptions before the asynchronous load;
	 * the Picasso callbacks run later on the UI thread.
	 */
	private void loadOptionImage(final ImageView imageView, String name) {
		disableOptions();

		optionsReady = 0;
		shownOptions.add(name);

		// Use the extracted local image when present, else fetch it remotely
		File path = new File(voicePath + name);
		// A file under voicePath is loaded from disk; otherwise the name is fetched from a remote
		// storage base, with spaces encoded as %20.
		if (path.exists()) {
			Picasso.with(getActivity()).load(path)
					.into(imageView, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {
							// While the error dialog is up, a late success must not re-enable
							// input or restart the countdown.
							if (!errorDialogShown) {
								optionsReady = 1;
								enableOptions();
								AppHelper.enableViews(parentLayout);
								canAnswer = true;
							}
						}

						@Override
						public void onError() {
							if (!errorDialogShown) {
								showNetworkErrorDialog();
							}
						}
					});
		} else {
			Picasso.with(getActivity())
					.load("http://storage.googleapis.com/example_bucket/"
							+ name.replaceAll(" ", "%20"))
					.into(imageView, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {
							if (!errorDialogShown) {
								optionsReady = 1;
								enableOptions();
								AppHelper.enableViews(parentLayout);
								canAnswer = true;
							}
						}

						@Override
						public void onError() {
							if (!errorDialogShown) {
								showNetworkErrorDialog();
							}
						}
					});
		}
	}

	private class OptionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// shownOptions is set to null once the question is finished, so taps during the
			// one-second delay before the next question are ignored.
			if (shownOptions != null) {
				clickCount = clickCount + 1;
				System.out.println("Button count = " + clickCount);

				String clickedOption = null;
				ImageView clickedImage = (ImageView) v;
				// Find the option shown on the clicked view
				for (int i = 0; i < optionViews.length; i++) {
					if (clickedImage.getId() == optionViews[i].getId()) {
						clickedOption = shownOptions.get(i);
						break;
					}
				}
				if (clickedOption.equals(currentQuestion.getImageName())) {
					if (soundOn) {
						soundPlayer.playSound(R.raw.right);
					}
					correctInQuestion = correctInQuestion + 1;
					clickedImage
							.setBackgroundResource(R.drawable.right_answer_box);
					clickedImage.setEnabled(false);
					// Only the first correct tap records the answer and awards points from the
					// clicks made on this question. It then schedules the next question after one
					// second, if the fragment is still attached.
					if (correctInQuestion == 1) {
						answerDetails.add(questionIndex, currentQuestion.getWord()
								+ "|" + currentQuestion.getAudioFileName() + "|"
								+ currentQuestion.getImageName() + "|true|"
								+ currentQuestion.getTranslation());
						AppHelper.disableViews(parentLayout);
						shownOptions = null;
						questionIndex = questionIndex + 1;
						timeScore = timeScore + timeLeft;
						timer.cancel();

						// clickCount counts every tap on this question, including the correct one;
						// two wrong taps and then the right one pass 3.
						scoreTracker.awardPoints(clickCount);

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) showNextQuestion();
							}
						}, 1000);
					}

				} else { 
					// The enabled check counts each wrong image once, because the view is disabled
					// right after it is tapped.
					if (clickedImage.isEnabled()) {
						wrongAttempts = wrongAttempts + 1;
						wrongAttemptsTotal = wrongAttemptsTotal + 1;
					}
					clickedImage
							.setBackgroundResource(R.drawable.wrong_answer_box);
					clickedImage.setEnabled(false);
					wrongAttemptsText.setText("" + wrongAttempts);

					if (soundOn) {
						soundPlayer.playSound(R.raw.wrong);
					}
					
					//  Move to next question after three wrong attempts
					if (wrongAttemptsTotal == 3) {
						// With four options there are three wrong images, so this branch runs when
						// all three have been tapped; the question is then recorded as failed and
						// the next one follows after one second.
						answerDetails.add(questionIndex, currentQuestion.getWord()
								+ "|" + currentQuestion.getAudioFileName() + "|"
								+ currentQuestion.getImageName() + "|false|"
								+ currentQuestion.getTranslation());
						AppHelper.disableViews(parentLayout);
						questionIndex = questionIndex + 1;
						shownOptions = null;
						timeScore = timeScore + timeLeft;
						timer.cancel();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) showNextQuestion();
							}
						}, 1000);
					}
				}
			}
		}
	}

}
