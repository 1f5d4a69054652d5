/*
 * Runs a timed word quiz in which each question shows nine shuffled option buttons and the player
 * must pick its three correct answers. onActivityCreated binds the views and starts DataLoadTask,
 * which builds the question list in the background using one of three query styles chosen by the
 * "selGame" extra. When loading succeeds, a one-second Timer counts down a single 100-second
 * budget for the whole game, and showNextQuestion displays the first question. Each shown question
 * appends a result entry to answerDetails; finding all three answers, skipping or running out of
 * time advances questionIndex until showNextQuestion passes the score, wrong attempts and entries
 * to ScoreCardActivity. The paused flag, set by the pause button and by onPause, stops timer ticks
 * from reaching the UI.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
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
import com.seltavik.ld.lang.model.Choice;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreMeter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ArmyGameFragment extends Fragment {
	/**
	 * level chooses which resource limits become lowerLimit and upperLimit, the range passed to
	 * every database query in DataLoadTask.
	 */
	private int level = 0, lowerLimit = 0, upperLimit = 0;
	/**
	 * questionIndex is the zero-based position in both questionSets and answerDetails.
	 * totalQuestions starts as the requested count and is replaced by the number actually loaded.
	 * timeLeft is seconds for the whole game, not per question. correctCount is reset to 0 for
	 * each question and advances the game at 3.
	 */
	private int questionIndex = 0, totalQuestions, timeLeft, correctCount = -1,
			wrongAttempts = 0, gameType = 0;
	/**
	 * paused is read by the Timer callback to decide whether a tick reaches the UI; firstResume
	 * lets onResume skip the pause overlay on the initial resume.
	 */
	private boolean paused = false, firstResume = true;
	private boolean soundOn = false;
	/**
	 * Kept between calls because the skip and timeout handlers rebuild the third game type's entry
	 * from it after showNextQuestion has set it.
	 */
	private String categoryText = "";
	/**
	 * Only replaced when the localized answer label contains the translation placeholder;
	 * otherwise the previous value, initially empty, is reused.
	 */
	private String answerPrefix = "";
	private Activity activity;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private ProgressDialog loadingDialog;
	private ActionBarHomeActivity actionBarHome;
	private HashMap<String, String> labels;
	private Button optionButtons[], skipButton, pauseButton, resumeButton,
			soundButton;
	private ImageView hintView, transparentView;
	private TextView questionView, questionNoView, timeView, scoreView,
			wrongAttemptsView, timeLabelView, wordView, scoreLabelView,
			wrongAttemptLabelView, pausedView;
	private Timer timer;
	private ScoreMeter scoreTracker;
	private SoundPlayer soundPlayer;
	private Question3 currentQuestion;
	private ArrayList<Question3> questionSets;
	/**
	 * Each entry has the form "description|answer1, answer2, answer3|flag", where the flag is
	 * "true" when the question is shown and "false" once it is skipped or times out.
	 */
	private ArrayList<String> answerDetails;
	private DataLoadTask loadTask = null;
	private LinearLayout parentLayout;
	/**
	 * Set once the score card has been launched, so later calls that reach the end of the game do
	 * not launch it again.
	 */
	private boolean finished = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_army, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Missing keys give null from the map, which string concatenation below would display as
		// "null".
		labels = ActionBarHomeActivity.loadLanguageStrings();
		actionBarHome = new ActionBarHomeActivity();

		// 0 selects quiz questions, 1 selects category questions, and any other value selects
		// translation questions; the same value picks the question text and entry format in
		// showNextQuestion.
		gameType = getActivity().getIntent().getIntExtra("selGame", 0);

		getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);

		wrongAttemptsView = (TextView) getView().findViewById(
				R.id.tv_wrong_attempts);
		wrongAttemptsView.setText(wrongAttempts + "");

		timeLabelView = (TextView) getView().findViewById(R.id.tv_time_txt);

		questionNoView = (TextView) getView().findViewById(R.id.tv_ques_no);
		timeView = (TextView) getView().findViewById(R.id.tv_time);
		scoreView = (TextView) getView().findViewById(R.id.tv_score);
		wordView = (TextView) getView().findViewById(R.id.tv_word_txt);
		scoreLabelView = (TextView) getView().findViewById(R.id.tv_score_text);
		wrongAttemptLabelView = (TextView) getView().findViewById(
				R.id.tv_wrongatempt_txt);

		questionView = (TextView) getView().findViewById(R.id.tv_question);
		questionView.setMovementMethod(new ScrollingMovementMethod());

		skipButton = (Button) getView().findViewById(R.id.btn_skip);
		pauseButton = (Button) getView().findViewById(R.id.btn_pause);
		parentLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
		pausedView = (TextView) getView().findViewById(R.id.tv_paused);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		transparentView = (ImageView) getView().findViewById(
				R.id.iv_transparent);

		soundButton = (Button) getView().findViewById(R.id.btn_sound);

		hintView = (ImageView) getView().findViewById(R.id.iv_hint);

		timeLabelView.setText(labels.get("lblGameTime") + ": ");
		wrongAttemptLabelView.setText(labels.get("lblGameWrongAtempt") + ": ");
		scoreLabelView.setText(labels.get("lblGameScore") + ": ");
		wordView.setText(labels.get("lblWord") + ": ");
		pausedView.setText(labels.get("lblGamePaused"));

		resumeButton.setText(labels.get("lblResume"));
		skipButton.setText(labels.get("lblGameSkip"));

		// Exactly nine buttons; showNextQuestion fills every one of them for each question.
		optionButtons = new Button[9];
		optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
		optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
		optionButtons[2] = (Button) getView().findViewById(R.id.btn_option2);
		optionButtons[3] = (Button) getView().findViewById(R.id.btn_option3);
		optionButtons[4] = (Button) getView().findViewById(R.id.btn_option4);
		optionButtons[5] = (Button) getView().findViewById(R.id.btn_option5);
		optionButtons[6] = (Button) getView().findViewById(R.id.btn_option6);
		optionButtons[7] = (Button) getView().findViewById(R.id.btn_option7);
		optionButtons[8] = (Button) getView().findViewById(R.id.btn_option8);

		// activity is set in onAttach, which runs before this method, so it is available here.
		level = activity.getIntent().getIntExtra("level",
				getResources().getInteger(R.integer.default_level));

		answerDetails = new ArrayList<String>();

		preferences = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		// The same 100 is sent to the score card as "totalTime".
		timeLeft = 100;
		// Requested count only; the category and translation loaders can return fewer, and
		// onLoadFinished then shrinks this value.
		totalQuestions = 25;

		// Level 2 uses the hard limits; level 1 and every other value use the easy limits.
		if (level == 1) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		} else if (level == 2) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		} else {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		}

		questionSets = new ArrayList<Question3>();

		scoreTracker = new ScoreMeter();
		soundPlayer = new SoundPlayer(getActivity());
		loadTask = new DataLoadTask();
		// AsyncTask.execute runs onPreExecute on this thread before returning, so loadingDialog
		// already exists when the cancel listener is attached below.
		loadTask.execute();

		// Cancelling the loading dialog stops the load and closes the whole screen rather than
		// starting a partial game.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loadTask.cancel(true);
				getActivity().finish();
			}
		});

		// Pausing shows the overlay and resume button but not the paused text, which only onResume
		// makes visible.
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.disableViews(parentLayout);
				paused = true;
				transparentView.setVisibility(ImageView.VISIBLE);
				resumeButton.setVisibility(Button.VISIBLE);
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transparentView.setVisibility(ImageView.INVISIBLE);
				pausedView.setVisibility(TextView.INVISIBLE);
				resumeButton.setVisibility(Button.INVISIBLE);
				paused = false;
				AppHelper.enableViews(parentLayout);
			}
		});

		// The saved sound setting defaults to on when it has never been stored.
		if (preferences.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			soundPlayer.playSound(R.raw.gamestart);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// When restarted from the score card, use the sound setting it passed back.
		if (preferences.getBoolean("activity_call_by_scorecard", false)) {
			preferencesEditor.putBoolean("activity_call_by_scorecard", false)
					.apply();
			if (getActivity().getIntent().getBooleanExtra(
					"praticular_game_sound_set", true)) {
				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				soundPlayer.playSound(R.raw.gamestart);
			} else {
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		// The toggle changes soundOn for this game only and does not write the preference; its
		// value is passed to the score card when the game ends.
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (soundOn) {
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Record the current question as missed.
				if (gameType == 0) {
					// Overwrites the entry that showNextQuestion added at this index, in the same
					// format but with a "false" flag, so the score card lists the question as
					// missed.
					answerDetails.set(
							questionIndex,
							answerPrefix
									+ currentQuestion.getAnswers().get(0).getLabel()
									+ ", "
									+ currentQuestion.getAnswers().get(1).getLabel()
									+ ", "
									+ currentQuestion.getAnswers().get(2).getLabel()
									+ "|"
									+ (Boolean.valueOf(false) ? "true"
											: "false"));
				} else if (gameType == 1)
					answerDetails
							.set(questionIndex,
									currentQuestion.getCriteria().get(0).getLabel()
											+ " words from '"
											+ currentQuestion.getTitle()
											+ "' category -|"
											+ currentQuestion.getAnswers().get(0).getLabel()
											+ ", "
											+ currentQuestion.getAnswers().get(1).getLabel()
											+ ", "
											+ currentQuestion.getAnswers().get(2).getLabel()
											+ "|"
											+ (Boolean.valueOf(false) ? "true"
													: "false"));
				else
					answerDetails.set(questionIndex, "'"
							+ currentQuestion.getTitle() + "' in " + categoryText
							+ " called |" + currentQuestion.getAnswers().get(0).getLabel()
							+ ", " + currentQuestion.getAnswers().get(1).getLabel() + ", "
							+ currentQuestion.getAnswers().get(2).getLabel() + "|"
							+ (Boolean.valueOf(false) ? "true" : "false"));
				AppHelper.disableViews(parentLayout);
				questionIndex++;
				// A skip costs points through the value that decay returns, and the next question
				// is shown at once.
				scoreView.setText(Math.round(scoreTracker.decay()) + "");
				showNextQuestion();
			}
		});
	}

	@Override
	public void onStart() {
		// Re-enables the game layout each time the fragment becomes visible, after
		// onActivityCreated has bound parentLayout.
		AppHelper.enableViews(parentLayout);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops timer ticks while the fragment is in the background; only the resume button clears
		// the flag again.
		paused = true;
	}

	@Override
	public void onResume() {
		// The first resume follows creation, where the loading flow manages the overlay; later
		// resumes show the paused overlay and lock the layout so the countdown does not restart
		// unnoticed.
		if (firstResume) {
			firstResume = false;
		} else {
			transparentView.setVisibility(ImageView.VISIBLE);
			pausedView.setVisibility(TextView.VISIBLE);
			resumeButton.setVisibility(Button.VISIBLE);
			AppHelper.disableViews(parentLayout);
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is only created when loading succeeds, so it is null if loading failed or never
		// finished.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onAttach(Context context) {
		// Stored before onActivityCreated runs, which reads the intent and resources through this
		// field.
		activity = (Activity) context;
		super.onAttach(context);
	}

	private void showNextQuestion() {

		// Reached when all questions are used, or when onTimerTick forces questionIndex to
		// totalQuestions after time runs out.
		if (questionIndex >= totalQuestions) {

			if (activity != null) {
				AppHelper.disableViews(parentLayout);
				timer.cancel();
				Intent intent = new Intent(activity, ScoreCardActivity.class);
				intent.putExtra("totalQuestions", totalQuestions);
				intent.putExtra("level", level);
				intent.putExtra("totalTime", 100);
				intent.putExtra("score", scoreTracker.getValue());
				intent.putExtra("wrongAttempts", wrongAttempts);
				intent.putExtra("details", answerDetails);

				intent.putExtra("praticular_game_sound_set", soundOn);
				intent.putExtra("selCategory", activity.getIntent()
						.getIntExtra("selCategory", 1));
				intent.putExtra("selGame",gameType);
				// Both a timeout and the delayed call from a third correct answer can arrive here,
				// so only the first launches the score card.
				if (finished == false) {
					finished = true;
					// The hosting activity is finished right after launching, so the score card
					// replaces this screen.
					startActivityForResult(intent, 709);
					activity.finish();
				}
			}

		} else {
			hintView.setVisibility(ImageView.INVISIBLE);
			AppHelper.enableViews(parentLayout);
			resetOptionStyles();
			// Counts correct picks for this question; OptionClickListener advances at 3.
			correctCount = 0;
			currentQuestion = questionSets.get(questionIndex);
			String questionText;
			if (gameType == 0) {
				categoryText = "'" + currentQuestion.getCriteria().get(0).getLabel() + "', '"
						+ currentQuestion.getCriteria().get(1).getLabel() + "' "
						+ labels.get("lblAnd") + " '"
						+ currentQuestion.getCriteria().get(2).getLabel() + "'";

				questionText = labels.get("lblArmyOfCategoriesQuestion")
						+ " - " + android.text.Html.fromHtml("<b>"
								+ categoryText + "");
				String answerChunk = labels
						.get("lblArmyOfCategoriesScoreCardAns");
				if (answerChunk
						.contains(getString(R.string.translation_identifier))) {
					answerChunk = answerChunk.replace(
							getString(R.string.translation_identifier),
							categoryText);
					answerPrefix = answerChunk + "|";
				}
				// Questions are shown in order and each appends one entry, so this index equals
				// the list size and the insert acts as an append that the skip and timeout
				// handlers later overwrite with set.
				answerDetails.add(questionIndex, answerPrefix
						+ currentQuestion.getAnswers().get(0).getLabel() + ", "
						+ currentQuestion.getAnswers().get(1).getLabel() + ", "
						+ currentQuestion.getAnswers().get(2).getLabel() + "|"
						+ (Boolean.valueOf(true) ? "true" : "false"));
			} else if (gameType == 1) {
				questionText = "Identify "
						+ currentQuestion.getCriteria().get(0).getLabel() + " words from '"
						+ currentQuestion.getTitle() + "' category.";
				String catColorString = currentQuestion.getCriteria().get(0).getLabel()
						+ " words from '" + currentQuestion.getTitle() + "' category";
				answerDetails.add(questionIndex, catColorString + " -|"
						+ currentQuestion.getAnswers().get(0).getLabel() + ", "
						+ currentQuestion.getAnswers().get(1).getLabel() + ", "
						+ currentQuestion.getAnswers().get(2).getLabel() + "|"
						+ (Boolean.valueOf(true) ? "true" : "false"));
			} else {
				categoryText = currentQuestion.getCriteria().get(0).getLabel() + ", "
						+ currentQuestion.getCriteria().get(1).getLabel() + " and "
						+ currentQuestion.getCriteria().get(2).getLabel();
				questionText = "What is " + currentQuestion.getTitle() + " called in "
						+ categoryText + "?";
				answerDetails.add(questionIndex, "'" + currentQuestion.getTitle()
						+ "' in " + categoryText + " called |"
						+ currentQuestion.getAnswers().get(0).getLabel() + ", "
						+ currentQuestion.getAnswers().get(1).getLabel() + ", "
						+ currentQuestion.getAnswers().get(2).getLabel() + "|"
						+ (Boolean.valueOf(true) ? "true" : "false"));
			}
			questionView.setText(questionText);
			questionNoView.setText((questionIndex + 1) + "");
			scoreView.setText(Math.round(scoreTracker.getValue()) + "");
			// The correct answers and the distractors are merged and shuffled so the answers land
			// on random buttons.
			ArrayList<Choice> allChoices = new ArrayList<Choice>();
			allChoices.addAll(currentQuestion.getAnswers());
			allChoices.addAll(currentQuestion.getDistractors());
			Collections.shuffle(allChoices);

			// Uses the first nine shuffled choices, so a question needs at least nine choices
			// combined or get throws IndexOutOfBoundsException; any beyond nine are not shown.
			for (int i = 0; i < 9; i++) {
				actionBarHome.applyAltFontText(getActivity(),
						optionButtons[i], allChoices.get(i).getLabel());
				// A fresh listener per button per question; it reads the shared currentQuestion
				// and correctCount.
				optionButtons[i].setOnClickListener(new OptionClickListener());
			}
		}
	}

	/*
	 * Handles timer update events.
	 */
	private void onTimerTick() {
		// Any exception is only printed, so one failing tick does not stop later ticks.
		try {
			// The value is shown before decrementing: a tick with timeLeft 1 shows 1 and leaves 0,
			// and the following tick takes the timeout branch.
			if (timeLeft > 0) {
				timeView.setText(timeLeft + "");
				timeLeft--;

				if (soundOn) {
					// Checked after the decrement, so the clock sound plays on the ticks that
					// display 10 down to 1.
					if (timeLeft < 10) {
						soundPlayer.playSound(R.raw.clock_sound);
					}
				}
			} else {
				// Time is up: record the current question as missed and end the game.
				if (gameType == 0) {
					answerDetails.set(
							questionIndex,
							answerPrefix
									+ currentQuestion.getAnswers().get(0).getLabel()
									+ ", "
									+ currentQuestion.getAnswers().get(1).getLabel()
									+ ", "
									+ currentQuestion.getAnswers().get(2).getLabel()
									+ "|"
									+ (Boolean.valueOf(false) ? "true"
											: "false"));
				} else if (gameType == 1)
					answerDetails
							.set(questionIndex,
									currentQuestion.getCriteria().get(0).getLabel()
											+ " words from '"
											+ currentQuestion.getTitle()
											+ "' category -|"
											+ currentQuestion.getAnswers().get(0).getLabel()
											+ ", "
											+ currentQuestion.getAnswers().get(1).getLabel()
											+ ", "
											+ currentQuestion.getAnswers().get(2).getLabel()
											+ "|"
											+ (Boolean.valueOf(false) ? "true"
													: "false"));
				else
					answerDetails.set(questionIndex, "'"
							+ currentQuestion.getTitle() + "' in " + categoryText
							+ " called |" + currentQuestion.getAnswers().get(0).getLabel()
							+ ", " + currentQuestion.getAnswers().get(1).getLabel() + ", "
							+ currentQuestion.getAnswers().get(2).getLabel() + "|"
							+ (Boolean.valueOf(false) ? "true" : "false"));
				AppHelper.disableViews(parentLayout);
				timeView.setText("");
				// Jumps straight to the end instead of the next question, so showNextQuestion
				// opens the score card.
				questionIndex = totalQuestions;
				scoreView.setText(Math.round(scoreTracker.decay()) + "");
				showNextQuestion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Loads the question sets from the database.
	 */
	private class DataLoadTask extends AsyncTask<Void, String, Void> {

		/**
		 * Counts category or translation lookups that returned null; the quiz path never changes
		 * it.
		 */
		int failureCount = 0;

		@Override
		/*
		 * Shows a dialog indicating that data is being loaded and covers the
		 * screen with a transparent image.
		 */
		protected void onPreExecute() {

			// Cancelable by the back key but not by touching outside, so only a deliberate cancel
			// triggers the listener set in onActivityCreated.
			loadingDialog = ProgressDialog
					.show(getActivity(), null,
							labels.get("msgDataLoading"),
							true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);

			// Covers the game screen while loading; onLoadFinished hides it only when enough
			// questions were loaded.
			transparentView.setVisibility(ImageView.VISIBLE);

			super.onPreExecute();
		}

		@Override
		/*
		 * Loads data from database to memory. Should be executed in a async
		 * task since loading data is an expensive operation.
		 */
		protected Void doInBackground(Void... params) {

			// The quiz path replaces the list with the database result instead of filling it
			// question by question.
			if (gameType == 0) {
				questionSets = LanguageDatabase.getInstance(getActivity())
						.getQuizQuestions(getActivity(), lowerLimit,
								upperLimit, totalQuestions);
			} else if (gameType == 1) {
				// Each iteration makes a single attempt and a failed one is not retried, so three
				// failures out of 25 leave 22 questions.
				for (int i = 0; i < totalQuestions; i++) {
					// currentQuestion serves here only as a working variable; showNextQuestion
					// assigns it again from questionSets before any question is shown.
					currentQuestion = LanguageDatabase.getInstance(
							getActivity()).getCategoryQuestion(
							lowerLimit,
							upperLimit);
					if (currentQuestion != null) {
						ArrayList<Choice> options = LanguageDatabase.getInstance(
								getActivity()).getRandomKeysOutsideCategory(
								currentQuestion.getCriteria().get(0).getId(),
								currentQuestion.getFilterKey());
						currentQuestion.setExtras(options);
						questionSets.add(currentQuestion);
					} else {
						failureCount++;

						// With 25 iterations, stopping at 20 failures abandons the rest of the
						// load; onLoadFinished already treats 10 or more failures as too few
						// questions.
						if (failureCount == 20) {
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < totalQuestions; i++) {
					currentQuestion = LanguageDatabase.getInstance(
							getActivity()).getTranslationQuestion(
							lowerLimit,
							upperLimit);
					if (currentQuestion != null) {

						// Comma-separated ids of the three answers.
						String filter = currentQuestion.getAnswers().get(0).getId() + ","
								+ currentQuestion.getAnswers().get(1).getId() + ","
								+ currentQuestion.getAnswers().get(2).getId();
						// The extra choices are drawn from keys other than the three answer ids,
						// so no duplicate of an answer becomes a distractor.
						ArrayList<Choice> options = LanguageDatabase
								.getInstance(getActivity())
								.getRandomKeysExcluding(filter);
						currentQuestion.setExtras(options);
						questionSets.add(currentQuestion);
					} else {
						failureCount++;

						if (failureCount == 20) {
							break;
						}
					}
				}
			}
			return null;
		}

		@Override
		/*
		 * Runs on the UI thread after the background computation finishes.
		 */
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		/*
		 * All UI updates after the load are handled in this method.
		 */
		protected void onLoadFinished(Void result) {
			loadingDialog.dismiss();
			paused = false;

			// Only the category and translation paths can reach 10; on this branch no timer starts
			// and no question is shown, so the game does not begin.
			if (failureCount >= 10) {
				AppHelper.showMessageAlert(labels.get("msgQuizLessQuestionAlert"),
						getActivity());
			} else {
				transparentView.setVisibility(ImageView.INVISIBLE);
				pausedView.setVisibility(TextView.INVISIBLE);
				resumeButton.setVisibility(Button.INVISIBLE);
				// The game length becomes the number of questions actually loaded, for example 22
				// after three failed lookups.
				totalQuestions = questionSets.size();
				timer = new Timer();
				// Timer callbacks run on a background thread, so each tick is posted to the UI
				// thread; the first tick comes after 500 ms and then one every 1000 ms.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// Ticks are dropped while paused or after the fragment is detached, so
						// timeLeft only counts down while the game is active.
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

				showNextQuestion();
			}
		}
	}

	/**
	 * Marks each clicked option right or wrong by comparing its text with the current question's
	 * three answer labels.
	 */
	private class OptionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			TextView clickedOption = (TextView) view;

			// Matching is case-insensitive on the button text, so a choice counts as correct
			// whenever its label equals any answer label apart from case.
			if (clickedOption.getText().toString()
					.equalsIgnoreCase(currentQuestion.getAnswers().get(0).getLabel())
					|| clickedOption.getText().toString()
							.equalsIgnoreCase(currentQuestion.getAnswers().get(1).getLabel())
					|| clickedOption.getText().toString()
							.equalsIgnoreCase(currentQuestion.getAnswers().get(2).getLabel())) {
				if (soundOn) {
					soundPlayer.playSound(R.raw.right);
				}
				correctCount++;
				clickedOption.setBackgroundResource(R.drawable.correct_option);
				clickedOption.setTextColor(activity.getResources().getColor(
						R.color.white));
				// Disabling the button stops a correct option from being counted twice.
				clickedOption.setEnabled(false);

				// Example: the third correct pick makes correctCount 3, the score grows from
				// timeLeft and the length of the question's title, and the next question appears
				// one second later.
				if (correctCount == 3) {
					AppHelper.disableViews(parentLayout);
					questionIndex++;
					scoreTracker.addScore(timeLeft, currentQuestion.getTitle()
							.length());

					// The delay leaves the green styling visible; isAdded avoids touching views if
					// the fragment was removed while waiting.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (isAdded()) showNextQuestion();
						}
					}, 1000);
				}
			} else {
				// Only counted while the button is still enabled, so each wrong option adds at
				// most one wrong attempt.
				if (clickedOption.isEnabled()) {
					wrongAttempts++;
				}
				clickedOption.setBackgroundResource(R.drawable.incorrect_option);
				clickedOption.setTextColor(activity.getResources().getColor(
						R.color.white));
				clickedOption.setEnabled(false);
				wrongAttemptsView.setText(wrongAttempts + "");
				hintView.setVisibility(ImageView.VISIBLE);
				if (soundOn) {
					soundPlayer.playSound(R.raw.wrong);
				}
				AppHelper.fadeOut(hintView);
				// Every wrong pick also lowers the score through decay, the same penalty as a
				// skip.
				scoreView.setText(Math.round(scoreTracker.decay()) + "");
			}
		}
	}

	/*
	 * Removes the highlighting of options.
	 */
	public void resetOptionStyles() {
		// Restores the outline and black text on all nine buttons, undoing the right and wrong
		// styling left from the previous question.
		for (int i = 0; i < optionButtons.length; i++) {
			optionButtons[i].setBackgroundResource(R.drawable.game_option_outline);
			optionButtons[i].setTextColor(activity.getResources().getColor(
					R.color.black));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; the request code 709 used to launch the score card is not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
