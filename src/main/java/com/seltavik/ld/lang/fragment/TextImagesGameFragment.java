/*
 * Runs a timed picture quiz: each question shows a word and four images, and the player must tap
 * the image that matches it. A background task loads the questions and their wrong image options
 * from LanguageDatabase, and then showNextQuestion drives each round. Each image comes from local
 * storage or, failing that, from a remote bucket through Picasso. A shared Timer counts seconds
 * only while isPaused is false, and hideQuestionControls/showQuestionControls toggle that flag
 * around image loading. Answers feed ScoreTracker and a details list, and after the last question
 * both go to ImageScoreCardActivity.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * A game starts in onActivityCreated, which runs QuestionLoadTask; its onPostExecute calls
 * showNextQuestion. Answer, skip and timer paths then advance questionIndex and call
 * showNextQuestion again until it reaches totalQuestions.
 */
public class TextImagesGameFragment extends Fragment {
    private Button skipButton, soundButton, pauseButton, resumeButton;
    private Activity activity;
    private SoundPlayer soundPlayer;
    public boolean isActive = false;
    /**
     * Wrong taps over the whole game; shown in wrongText and sent to the score card.
     */
    private int wrongAttempts;
    private Timer questionTimer;
    private HashMap<String, String> labels;
    private ProgressDialog progressDialog;
    private ImageView overlayView;
    private TextView pausedText;
    /**
     * Set to 0 when an option image starts loading and to 1 when any image load succeeds.
     */
    private int imagesLoaded = 1;
    /**
     * Set to 1 by showNextQuestion and to 0 by skip; resume only unpauses while it is 1.
     */
    private int questionActive = 1;//Flag to check whether its a live question and answer can be accepted
    private ArrayList<Question> questionList;
    private int totalQuestions = 0, level = 0, lowerLimit = 0, upperLimit = 0;
    /**
     * Starts at 1 for each question; onTimerTick shows it and then increments it.
     */
    private int secondsElapsed = 1;
    private int questionIndex = 0;
    /**
     * Counts correct taps on the current question; reset to 0 per question, so the first correct
     * tap makes it 1 and ends the question.
     */
    private int consecutiveCorrect = -1;
    /**
     * Wrong taps on the current question only, reset in showNextQuestion; reaching 3 ends the
     * question as failed.
     */
    private static int wrongAttemptsTotal;
    /**
     * Folder under the extraction path where option images are first looked for by file name.
     */
    private String voicePath;
    private TextView questionText, wrongText,
            timeText, scoreText;
    /**
     * Four option slots; index i here lines up with optionAnswers index i for the current
     * question.
     */
    private ImageView[] optionViews;
    private Question currentQuestion;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ScoreTracker scoreCalculator;
    private int totalTime = 0;
    private int selectedGame = 0;
    private ActionBarHomeActivity actionBarActivity;
    private LinearLayout answerLayout;
    /**
     * Taps on the current question, passed to ScoreTracker.awardPoints when the answer is correct.
     */
    private int clickCount = 0;
    /**
     * One entry per question at its index, as
     * word|translation|imageName|true-or-false|translation, sent to the score card.
     */
    private ArrayList<String> details;
    private boolean isPaused = false;
    /**
     * Lets the first onResume after creation pass without showing the pause overlay.
     */
    private boolean skipFirstResume = true;
    private boolean soundEnabled = true;
    private QuestionLoadTask loadTask = null;
    /**
     * Blocks repeated skip taps; cleared by skip and set again when an option image loads.
     */
    private boolean answerEnabled = true;
    /**
     * Answers for the four slots of the live question; null between an accepted answer and the
     * next question, so late taps are ignored.
     */
    private ArrayList<String> optionAnswers;
    /**
     * Guards against starting the score card twice when more than one path reaches the end of the
     * quiz.
     */
    private boolean scoreCardLaunched = false;
    /**
     * Keeps a failing load of several option images from opening more than one error dialog.
     */
    private boolean errorDialogShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.text_images_game_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout ids skip option2, so slot 2 is btn_option3 and slot 3 is btn_option4.
        optionViews = new ImageView[4];
        labels = ActionBarHomeActivity.loadLanguageStrings();
        actionBarActivity = new ActionBarHomeActivity();
        questionText = (TextView) getView().findViewById(R.id.tv_question);
        wrongText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongText.setText("" + wrongAttempts);
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);

        skipButton = (Button) getView().findViewById(R.id.btn_skip);

        soundButton = (Button) getView().findViewById(R.id.btn_sound);

        pauseButton = (Button) getView().findViewById(R.id.btn_pause);

        overlayView = (ImageView) getView().findViewById(R.id.iv_transparent);
        pausedText = (TextView) getView().findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);

        answerLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);
        optionViews[0] = (ImageView) getView().findViewById(R.id.btn_option0);
        optionViews[1] = (ImageView) getView().findViewById(R.id.btn_option1);
        optionViews[2] = (ImageView) getView().findViewById(R.id.btn_option3);
        optionViews[3] = (ImageView) getView().findViewById(R.id.btn_option4);

        resumeButton.setText(labels.get("lblResume"));

        pausedText.setText(labels.get("lblGamePaused"));

        // Only game 13 loads questions in QuestionLoadTask.
        selectedGame = getActivity().getIntent().getIntExtra("selGame", 0);

        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        totalQuestions = getActivity()
                .getIntent()
                .getIntExtra(
                        "totalQuestions",
                        getResources().getInteger(
                                R.integer.default_questions));

        level = getActivity().getIntent().getIntExtra("level",
                getResources().getInteger(R.integer.default_level));

        // With no stored extraction path this becomes the relative "voice/" folder, so local files
        // are usually missing and images load remotely.
        voicePath = prefs.getString("extractionPath", "")
                + "voice/";

        // activity was already set in onAttach, so it can be read before the reassignment below.
        // Level 2 uses the hard limits; level 1 and any other value use the easy limits.
        if (level == 1) {
            lowerLimit = activity.getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(
                    R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else {
            lowerLimit = activity.getResources().getInteger(
                    R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(
                    R.integer.easy_upper_limit);
        }

        activity = getActivity();
        questionList = new ArrayList<Question>();
        scoreCalculator = new ScoreTracker();
        details = new ArrayList<String>();
        soundPlayer = new SoundPlayer(getActivity());

        // execute() runs onPreExecute synchronously, which creates progressDialog, so the cancel
        // listener below can be attached to it right away.
        loadTask = new QuestionLoadTask();
        loadTask.execute();

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog stops the load and closes the screen rather than
                // starting a partial game.
                loadTask.cancel(true);
                getActivity().finish();
            }
        });

        // The global sound preference sets the starting state; the block below can then override
        // it.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundEnabled = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundEnabled = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When the score card relaunched this screen, the one-shot flag is cleared and the sound
        // choice passed in the intent replaces the global preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundEnabled = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundEnabled = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggles sound for this game only; the preference is not written, but the state is handed
        // to the score card.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundEnabled) {
                    soundEnabled = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                } else {
                    soundEnabled = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing freezes the timer through isPaused and blocks the answers behind the
                // overlay until Resume is tapped.
                AppHelper.disableViews(answerLayout);
                isPaused = true;
                overlayView.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // If the question already ended, pressing Resume leaves the game paused, so the
                // timer stays stopped.
                if (questionActive == 1) {
                    isPaused = false;
                    AppHelper.enableViews(answerLayout);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip counts only once per question; answerEnabled turns back on when the next
                // question's images load.
                if (answerEnabled) {
                    answerEnabled = false;
                    hideQuestionControls();
                    if (questionActive == 1) {
                        /* Record the skipped question in the score card details */
                        if (selectedGame == 13) {
                            details.add(questionIndex, currentQuestion.getWord() + "|"
                                    + currentQuestion.getTranslation() + "|"
                                    + currentQuestion.getImageName()
                                    + "|false|"
                                    + currentQuestion.getTranslation());
                        }

                        hideQuestionControls();

                        // The seconds spent are added to the total before the timer is cancelled,
                        // so a skipped question still counts toward totalTime.
                        totalTime = totalTime + secondsElapsed;
                        questionTimer.cancel();
                        timeText.setText("");
                        // Marks the question as no longer live before moving on, so Resume cannot
                        // unpause between questions.
                        questionActive = 0;
                        questionIndex++;
                        showNextQuestion();
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops timer ticks while the fragment is in the background; onResume then shows the pause
        // overlay.
        isPaused = true;
    }

    @Override
    public void onStart() {
        AppHelper.enableViews(answerLayout);
        super.onStart();
    }

    @Override
    public void onResume() {
        // The first resume follows creation and is left alone. Later resumes return from the
        // background, so the game stays paused until Resume is tapped.
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            overlayView.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViews(answerLayout);
        }

        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer runs on its own thread, so it is cancelled here to stop it posting ticks after the
        // fragment is gone.
        if (questionTimer != null) {
            questionTimer.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host activity for use in onActivityCreated and showNextQuestion.
        this.activity = (Activity) context;
        super.onAttach(context);
    }

    /**
     * Loads the questions off the UI thread while a cancellable progress dialog is shown.
     * missingCount records any load trouble, and any value above zero stops the game from
     * starting.
     */
    private class QuestionLoadTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Counts missing entries and exceptions; 20 misses stop the load loop.
         */
        int missingCount = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // The overlay hides the game screen while loading and is removed only on a clean load.
            overlayView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Fetches totalQuestions random questions within the level limits, then fills each with
         * wrong image options for its word id. Any exception is caught and counted as a miss, for
         * example when the database returns fewer entries than totalQuestions and get(i) runs past
         * the end.
         */
        protected Void doInBackground(Void... params) {
            try {
                if (selectedGame == 13) {
                    int i = 0;
                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    questionList = LanguageDatabase
                            .getInstance(getActivity())
                            .getRandomSetImages(lowerLimit, upperLimit,
                                    getActivity(), totalQuestions);
                    // A missing entry does not advance the index; it only counts towards the miss limit
                    while (i < totalQuestions) {
                        if (questionList.get(i) != null) {
                            ArrayList<String> textAndID = LanguageDatabase
                                    .getInstance(getActivity())
                                    .getRandomImageUrls(
                                            lowerLimit,
                                            upperLimit,
                                            questionList.get(i).getWordId(),
                                            getActivity());
                            questionList.get(i).setWrongOptions(textAndID);
                            System.out.println("Size of questions arraylist1  "
                                    + questionList.size());
                            i++;
                            continue;
                        }
                        missingCount++;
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
            onQuestionsLoaded(result);
        }

        protected void onQuestionsLoaded(Void results) {
            // Runs on the UI thread after loading. A single miss shows the short-quiz alert and no
            // question is shown.
            progressDialog.dismiss();

            // Clears the pause set during loading, so the timer of the first question can tick.
            isPaused = false;

            if (missingCount >= 1) {
                AppHelper.showMessageAlert(labels.get("msgQuizLessQuestionAlert"), getActivity());
            } else {
                overlayView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                System.out.println("Size of questions arraylist"
                        + questionList.size());
                showNextQuestion();
            }
        }
    }

    private void showNextQuestion() {
        // End of quiz: the timer is stopped, and the totals, details list and sound choice are
        // passed to the score card before this activity closes.
        if (questionIndex >= totalQuestions) {
            if (activity != null) {
                AppHelper.disableViews(answerLayout);
                if (questionTimer != null) {
                    questionTimer.cancel();
                }
                wrongText.setText("" + wrongAttempts);

                Intent launchScoreCard = new Intent(activity,
                        ImageScoreCardActivity.class);
                launchScoreCard.putExtra("totalQuestions", totalQuestions);
                launchScoreCard.putExtra("level", level);
                launchScoreCard.putExtra("totalTime", totalTime);
                launchScoreCard.putExtra("score", scoreCalculator.getPoints());
                launchScoreCard.putExtra("wrongAttempts", wrongAttempts);
                launchScoreCard.putExtra("details", details);
                launchScoreCard.putExtra("praticular_game_sound_set", soundEnabled);
                launchScoreCard.putExtra("selCategory", activity.getIntent()
                        .getIntExtra("selCategory", 0));
                launchScoreCard.putExtra("selGame", selectedGame);

                // Both the timer tick path and the answer path can land here, so only the first
                // call starts the score card.
                if (!scoreCardLaunched) {
                    scoreCardLaunched = true;
                    startActivity(launchScoreCard);
                    activity.finish();
                }

            }

        } else {
            // Controls stay hidden and the timer paused until an option image loads; per-question
            // counters and borders are reset first.
            hideQuestionControls();
            consecutiveCorrect = 0;
            wrongAttemptsTotal = 0;
            clickCount = 0;

            String formattedText = "";

            resetOptionBorders();

            currentQuestion = null;

            if (questionList.size() != 0) {
                currentQuestion = questionList.get(questionIndex);
            }

            String label = labels.get("lblTextImageGameQuestionText");
            System.out.println("lblTextImageGameQuestionText : " + label);
            // The question text is built only when the label holds the translation identifier.
            // That identifier is replaced by the quoted word, with the 1-based number in front and
            // a full stop after, so index 2 gives "3. " followed by the label, the quoted word and
            // a full stop. A label without the identifier leaves the question text empty.
            if (label.contains(getString(R.string.translation_identifier))) {
                formattedText = (questionIndex + 1)
                        + ". "
                        + label.replace(
                        getString(R.string.translation_identifier),
                        "'" + currentQuestion.getWord() + "'") + ".";

            }

            questionText.setText(formattedText);

            scoreText.setText("" + Math.round(scoreCalculator.getPoints()));

            // The correct image name joins the wrong options and the list is shuffled. The loop
            // below reads the first four entries, so at least three wrong options are needed.
            ArrayList<String> olOptions = new ArrayList<>();
            olOptions.add(currentQuestion.getImageName());
            olOptions.addAll(currentQuestion.getWrongOptions());
            Collections.shuffle(olOptions);
            System.out.println("size of OlOptions " + olOptions.size());
            questionActive = 1;

            // Filled by loadOptionImage in slot order, so optionAnswers.get(i) is the image shown
            // in optionViews[i].
            optionAnswers = new ArrayList<>();

            for (int i = 0; i < 4; i++) {
                loadOptionImage(optionViews[i],
                        olOptions.get(i));
                optionViews[i].setOnClickListener(new AnswerClickListener());
            }

            // The first tick comes 500 ms after start and then every second. Ticks are posted to
            // the UI thread and skipped while paused or detached.
            secondsElapsed = 1;

            /*
             * Timer to keep track of seconds elapsed
             */
            questionTimer = new Timer();
            questionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused && getActivity() != null) {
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

    private class AnswerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A null list means this question is already decided, so the tap is ignored.
            if (optionAnswers != null) {

                clickCount++;
                System.out.println("Button count = " + clickCount);

                String usersAnswer = null;
                ImageView btn = (ImageView) v;

                // The tapped view is matched to its slot by id, which gives the image name shown
                // there.
                for (int i = 0; i < optionViews.length; i++) {
                    if (btn.getId() == optionViews[i].getId()) {
                        usersAnswer = optionAnswers.get(i);
                        break;
                    }
                }

                // Reread from the list because a retry or a new question may have changed
                // currentQuestion.
                currentQuestion = questionList.get(questionIndex);

                String correctAnswer = currentQuestion.getImageName();

                if (usersAnswer.equals(correctAnswer)) {

                    if (soundEnabled) {
                        soundPlayer.playSound(R.raw.right);
                    }

                    ImageView correctAnswerButton = (ImageView) v;

                    // The correct image is disabled after its tap, so this count reaches 1 only
                    // once per question; that tap records success and ends the question.
                    consecutiveCorrect++;

                    correctAnswerButton
                            .setBackgroundResource(R.drawable.right_answer_box);
                    correctAnswerButton.setEnabled(false);

                    if (consecutiveCorrect == 1) {
                        details.add(questionIndex, currentQuestion.getWord() + "|"
                                + currentQuestion.getTranslation() + "|"
                                + currentQuestion.getImageName() + "|true|"
                                + currentQuestion.getTranslation());
                        AppHelper.disableViews(answerLayout);

                        this.btnPostClickActions(true);

                    }

                } else {
                    // A disabled view adds no count, and the view is disabled below, so each wrong
                    // image counts once.
                    if (v.isEnabled()) {
                        wrongAttempts++;
                        wrongAttemptsTotal++;
                    }

                    ImageView btn1 = (ImageView) v;
                    btn1.setBackgroundResource(R.drawable.wrong_answer_box);
                    btn1.setEnabled(false);
                    wrongText.setText("" + wrongAttempts);
                    if (soundEnabled) {
                        soundPlayer.playSound(R.raw.wrong);
                    }

                    // The third distinct wrong image records the question as failed and ends it.
                    // Only four images are shown, so this happens when every wrong choice has been
                    // tried.
                    if (wrongAttemptsTotal == 3) {

                        details.add(questionIndex,
                                currentQuestion.getWord()
                                        + "|"
                                        + currentQuestion.getTranslation()
                                        + "|"
                                        + currentQuestion.getImageName()
                                        + "|false|"
                                        + currentQuestion.getTranslation());
                        AppHelper.disableViews(answerLayout);

                        this.btnPostClickActions(false);

                    }
                }
            }
        }

        /**
         * Ends the current question. Clearing optionAnswers blocks more taps, and the index moves
         * on at once. Time is added and the timer stopped. The next question appears after one
         * second, which leaves the right or wrong border visible in the meantime.
         */
        private void btnPostClickActions(boolean answeredCorrectly) {
            optionAnswers = null;

            questionIndex++;
            totalTime = totalTime + secondsElapsed;
            questionTimer.cancel();

            // Points are only awarded for a correct answer
            if (answeredCorrectly) {
                // awardPoints gets the tap count, so a correct first tap passes 1 and a correct
                // answer after two wrong taps passes 3.
                scoreCalculator.awardPoints(clickCount);
            }

            Handler postDelayHandler = new Handler();

            postDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the fragment was detached during the delay, the next question is not
                    // shown.
                    if (isAdded()) showNextQuestion();
                }
            }, 1000);

        }
    }

    private void onTimerTick() {
        try {
            // The current second is shown and then incremented, so after three ticks the display
            // reads 3 and secondsElapsed is 4. That 4 is what gets added to totalTime.
            if (questionIndex < totalQuestions) {
                timeText.setText("" + secondsElapsed);
                secondsElapsed++;
            } else {
                // If a tick arrives after the last question, the index is pushed past the end and
                // showNextQuestion goes to the score card path.
                questionIndex++;
                showNextQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the right and wrong highlight left on each option by the previous question.
     */
    public void resetOptionBorders() {
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setBackgroundResource(R.drawable.custom_border);
        }

    }

    /**
     * Besides hiding skip and the options, this pauses the timer and disables pause, so no time is
     * counted while images load.
     */
    public void hideQuestionControls() {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.INVISIBLE);
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setVisibility(View.INVISIBLE);
        }
        isPaused = true;
        pauseButton.setEnabled(false);
    }

    /**
     * Undoes hideQuestionControls; it is called when an option image loads, which restarts the
     * timer.
     */
    public void showQuestionControls() {
        skipButton.setClickable(true);
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setVisibility(View.VISIBLE);
        }
        isPaused = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when an option image fails to load; it pauses the timer until the player chooses. OK
     * closes the screen. Retry calls showNextQuestion without moving the index, so the same
     * question reloads its images and starts a fresh timer.
     */
    private void showNetworkErrorDialog() {
        if (!errorDialogShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    getActivity());
            TextView title = new TextView(getActivity());
            title.setText("HEY !");
            title.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            dialogBuilder.setCustomTitle(title);
            dialogBuilder.setMessage(labels.get("msgInternetErrorAlert"));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorDialogShown = false;
                    isPaused = false;
                    dialog.dismiss();
                    getActivity().finish();
                }
            });

            dialogBuilder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorDialogShown = false;
                    isPaused = false;
                    // The running timer is cancelled first because showNextQuestion creates a new
                    // one.
                    questionTimer.cancel();
                    showNextQuestion();
                }
            });

            AlertDialog alertDialog = dialogBuilder.show();
            // Set right after showing, so the failure callbacks of the other images skip the
            // dialog and the success callbacks do not reveal the controls behind it.
            errorDialogShown = true;
            isPaused = true;
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alertDialog.show();
        }
    }

    /**
     * Adds the answer for this slot, then loads the image from voicePath plus the name if that
     * file exists, or else from the remote bucket with spaces encoded as %20. Each call hides the
     * controls; the first successful load shows them again and enables answers.
     */
    private void loadOptionImage(final ImageView imageView, final String id) {
        hideQuestionControls();
        imagesLoaded = 0;

        optionAnswers.add(id);

        File imageFile = new File(voicePath + id);

        if (imageFile.exists()) {
            Picasso.with(getActivity())
                    .load(imageFile).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // While the error dialog is open, a late success leaves the controls hidden
                    // and the timer paused.
                    if(!errorDialogShown) {
                        imagesLoaded = 1;
                        showQuestionControls();
                        AppHelper.enableViews(answerLayout);
                        answerEnabled = true;
                    }
                }

                @Override
                public void onError() {
                    if(!errorDialogShown) {
                        showNetworkErrorDialog();
                    }
                }
            });
        } else {
            Picasso.with(getActivity())
                    .load("http://storage.googleapis.com/sample_bucket/" + id.replaceAll(" ", "%20")).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if(!errorDialogShown) {
                        imagesLoaded = 1;
                        showQuestionControls();
                        AppHelper.enableViews(answerLayout);
                        answerEnabled = true;
                    }
                }

                @Override
                public void onError() {
                    if(!errorDialogShown) {
                        showNetworkErrorDialog();
                    }
                }
            });
        }
    }

}
