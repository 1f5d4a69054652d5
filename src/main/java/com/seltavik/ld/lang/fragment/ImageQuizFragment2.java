/*
 * Runs a picture vocabulary quiz. A background task loads a set of questions. Each question then
 * shows a picture and four word buttons, and the player picks the word that names the picture.
 * showQuestion drives the flow: it resets per-question state, fills the buttons, starts loadImage
 * and a one-second timer, and opens the score card with the collected results once questionIndex
 * reaches totalQuestions. Answer controls stay hidden and the timer stays paused until the picture
 * loads, either from the local voice folder or from a remote server. The paused flag is shared by
 * the timer, the lifecycle callbacks, the pause and resume buttons, the error dialog and the image
 * callbacks.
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

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ImageScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreTracker;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageQuizFragment2 extends Fragment {

    private ArrayList<Question> questions;
    private Timer timer;

    /**
     * 1 once the current picture has loaded, 0 from loadImage until Picasso reports success; the
     * resume button only unpauses the quiz while this is 1.
     */
    private int imageReady = 1; //boolean to check if image ready/loaded

    /**
     * Set to 1 when a question is shown and to 0 by a skip, so a question can be skipped at most
     * once.
     */
    private int questionActive = 1; //initialized to true

    private int totalQuestions = 0;
    private int level = 0;
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Starts at 1 for each question and grows by one per unpaused tick. Its value when the
     * question ends is added to totalTime. For example, after two ticks (showing 1 and 2) it holds
     * 3, and 3 is added.
     */
    private int elapsedSeconds = 1;
    private int questionIndex = 0;
    /**
     * Reset to 0 for each question. The first correct click makes it 1, and that is what ends the
     * question.
     */
    private int correctClicks = -1;
    /**
     * Static, so it is shared across instances of this fragment. It is reset to 0 for each
     * question, and three wrong picks end the question.
     */
    private static int wrongStreak;
    private int wrongAttempts = 0;
    private int totalTime = 0;
    private int selectedGame = 0;
    /**
     * Counts every option click on the current question, wrong and right. It is passed to
     * awardPoints on the correct click, so two wrong picks followed by the right one pass 3.
     */
    private int clickCount = 0;

    private TextView questionText;
    private TextView scoreText;
    private TextView timerText;
    private TextView pausedText;
    private TextView wrongAttemptsText;
    private Button skipButton;
    private Button soundButton;
    private Button pauseButton;
    private Button resumeButton;
    private Button[] optionButtons;
    private LinearLayout containerLayout;
    private ImageView transparentView;

    public boolean loading = false;
    /**
     * While true, timer ticks are dropped, so elapsedSeconds does not advance.
     */
    private boolean paused = false;
    /**
     * Lets onResume tell the first resume after creation apart from a return from the background.
     */
    private boolean firstResume = true;
    private boolean soundOn = true;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LoadQuestionsTask loadTask = null;
    private SoundPlayer soundPlayer;

    private ImageView wordImage;
    private String voicePath;


    private HashMap<String, String> labels;

    private Activity activity;
    private ProgressDialog progressDialog;

    private ScoreTracker scoreCounter;
    /**
     * One pipe-separated record per finished question, inserted at that question's index:
     * word|audio|image|true or false|translation.
     */
    private ArrayList<String> answerDetails;
    private ActionBarHomeActivity actionBarHelper;

    /**
     * Cleared by a skip and set again only when the next picture has loaded, which blocks repeated
     * skips while an image is loading.
     */
    private boolean canSkip = true;
    /**
     * Guards against starting the score card twice if showQuestion runs again after the last
     * question.
     */
    private boolean scoreCardOpened = false;
    /**
     * True while the image error dialog is showing; image callbacks that arrive during that time
     * are ignored.
     */
    private boolean errorShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_image, container, false);
        return rootView;
    }

    /**
     * Binds the views, reads the quiz settings from the intent and preferences, starts loading
     * questions, and wires the sound, pause, resume and skip buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        optionButtons = new Button[4];
        labels = ActionBarHomeActivity.loadLanguageStrings();
        actionBarHelper = new ActionBarHomeActivity();

        Intent intent = getActivity().getIntent();
        // Without a selGame extra the game defaults to 10, the value for which questions are
        // loaded and skips are recorded.
        selectedGame = intent.getIntExtra("selGame", 10);

        // There is only a default branch, so every selGame value gets this same setup.
        switch (selectedGame) {
            default:

                questionText = (TextView) getView().findViewById(R.id.tv_question);
                wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
                wrongAttemptsText.setText("" + wrongAttempts);
                timerText = (TextView) getView().findViewById(R.id.tv_time);
                scoreText = (TextView) getView().findViewById(R.id.tv_score);
                skipButton = (Button) getView().findViewById(R.id.btn_skip);
                soundButton = (Button) getView().findViewById(R.id.btn_sound);
                pauseButton = (Button) getView().findViewById(R.id.btn_pause);
                transparentView = (ImageView) getView().findViewById(R.id.iv_transparent);
                pausedText = (TextView) getView().findViewById(R.id.tv_paused);
                resumeButton = (Button) getView().findViewById(R.id.btn_resume);
                wordImage = (ImageView) getView().findViewById(R.id.image_word);

                containerLayout = (LinearLayout) getView().findViewById(R.id.ll_parent);

                optionButtons[0] = (Button) getView().findViewById(R.id.btn_option0);
                optionButtons[1] = (Button) getView().findViewById(R.id.btn_option1);
                optionButtons[2] = (Button) getView().findViewById(R.id.btn_option3);
                optionButtons[3] = (Button) getView().findViewById(R.id.btn_option4);

                resumeButton.setText(labels.get("lblResume"));
                pausedText.setText(labels.get("lblGamePaused"));

                // This is the same preferences file that LanguageFragment reads.
                prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();

                totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions", getResources().getInteger(R.integer.default_questions));
                level = getActivity().getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));
                voicePath = prefs.getString("extractionPath", "") + "voice/";

                // Level 1 uses the easy word range and level 2 the hard one; any other level falls
                // back to easy. The range bounds both the question query and the wrong-option
                // query.
                if (level == 1) {
                    lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                    upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                } else if (level == 2) {
                    lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
                    upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
                } else {
                    lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
                    upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
                }
                // The lookups above already use activity, which onAttach set before this method
                // runs.
                activity = getActivity();
                questions = new ArrayList<Question>();
                scoreCounter = new ScoreTracker();
                answerDetails = new ArrayList<String>();
                soundPlayer = new SoundPlayer(getActivity());
                // execute runs onPreExecute synchronously on this thread, so progressDialog exists
                // before the cancel listener is attached below.
                loadTask = new LoadQuestionsTask();
                loadTask.execute();
                // Cancelling the loading dialog stops the task and closes the screen instead of
                // leaving an empty quiz.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        loadTask.cancel(true);
                        getActivity().finish();
                    }
                });
                // Game sound defaults to on when the preference has never been stored.
                if (prefs.getBoolean("sp_set_game_sound", true)) {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                } else {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                }
                // When the quiz is reopened from the score card, the intent's per-game sound
                // choice overrides the preference once. The flag is cleared so that later launches
                // use the preference again.
                if (prefs.getBoolean("activity_call_by_scorecard", false)) {
                    prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
                    boolean gameSoundSetting = getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true);
                    if (gameSoundSetting) {
                        soundOn = true;
                        soundButton.setBackgroundResource(R.drawable.btn_sound_on);
                    } else {
                        soundOn = false;
                        soundButton.setBackgroundResource(R.drawable.btn_sound_off);
                    }
                }
                // Toggles sound for this session only; the preference is not written.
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

                // Pausing disables the whole layout and covers it with the overlay and the resume
                // button; the timer stops through the paused flag.
                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.disableViews(containerLayout);
                        paused = true;
                        transparentView.setVisibility(View.VISIBLE);
                        resumeButton.setVisibility(View.VISIBLE);
                    }
                });

                // Hides the overlay, but unpauses only if the picture is ready. Otherwise the
                // image callback unpauses later through showAnswerControls, so the timer cannot
                // run during a load.
                resumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transparentView.setVisibility(View.INVISIBLE);
                        pausedText.setVisibility(View.INVISIBLE);
                        resumeButton.setVisibility(View.INVISIBLE);
                        if (imageReady == 1) {
                            paused = false;
                            AppHelper.enableViews(containerLayout);
                        }
                    }
                });

                // A skip records the question as failed (game 10 only), adds its time, stops its
                // timer and moves on. canSkip and questionActive both keep a second tap from
                // skipping twice.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(canSkip){
                        canSkip = false;
                        hideAnswerControls();
                        if (questionActive == 1) {
                            if (selectedGame == 10) {
                                answerDetails.add(questionIndex, currentQuestion.getWord() + "|" + currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName() + "|false|" + currentQuestion.getTranslation());
                            }
                            hideAnswerControls();
                            totalTime = totalTime + elapsedSeconds;
                            timer.cancel();
                            timerText.setText("");
                            questionActive = 0;
                            questionIndex = questionIndex + 1;
                            showQuestion();
                        }
                       }
                    }
                });
                break;
        }
    }


    /**
     * Stops timer ticks while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * containerLayout is already bound here, because onActivityCreated runs before onStart.
     */
    @Override
    public void onStart() {
        AppHelper.enableViews(containerLayout);
        super.onStart();
    }

    /**
     * The first resume is left to the load task. Each later resume shows the paused overlay and
     * disables the layout, so the player must tap resume to continue.
     */
    @Override
    public void onResume() {
        if (firstResume) {
            firstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            pausedText.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViews(containerLayout);
        }
        super.onResume();
    }

    /**
     * Cancels the timer so its thread stops posting ticks after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        this.activity = (Activity) context;
        super.onAttach(context);
    }


    private Question currentQuestion;

    /**
     * Either ends the quiz or shows question questionIndex. It is called after loading, after a
     * skip, one second after an answer or a third wrong pick, from a late tick, and from the retry
     * button.
     */
    private void showQuestion() {
        if (questionIndex >= totalQuestions) {
            // activity is null before onAttach; in that case nothing is launched.
            if (activity != null) {
                AppHelper.disableViews(containerLayout);
                if (timer != null) {
                    timer.cancel();
                }
                wrongAttemptsText.setText("" + wrongAttempts);
                Intent intent = new Intent(activity, ImageScoreCardActivity.class);
                intent.putExtra("totalQuestions", totalQuestions);
                intent.putExtra("level", level);
                intent.putExtra("totalTime", totalTime);
                intent.putExtra("score", scoreCounter.getPoints());
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", answerDetails);
                intent.putExtra("praticular_game_sound_set", soundOn);
                // The category from the launching intent (0 if absent) is passed through to the
                // score card.
                Intent callerIntent = activity.getIntent();
                intent.putExtra("selCategory", callerIntent.getIntExtra("selCategory", 0));
                intent.putExtra("selGame", selectedGame);
                // activity is finished right after the score card starts, so the quiz screen does
                // not stay on the back stack.
                if (!scoreCardOpened) {
                    scoreCardOpened = true;
                    startActivity(intent);
                    activity.finish();
                }
            }
        } else {
            // Per-question state is reset here, so each question starts with a fresh click count
            // and wrong streak.
            hideAnswerControls();
            correctClicks = 0;
            wrongStreak = 0;
            clickCount = 0;
            resetOptionStyles();
            currentQuestion = null;
            currentQuestion = questions.get(questionIndex);
            String message = labels.get("lblImageBasedQuizQuestion");
            int currentQuestionNumber = questionIndex + 1;
            String currentQuestionnumberString = "" + currentQuestionNumber;
            message = (currentQuestionnumberString + ". " + message);
            questionText.setText(message);
            // getPoints is a double and is shown rounded; for example, 12.5 is displayed as 13.
            double d = scoreCounter.getPoints();
            long l = Math.round(d);
            scoreText.setText(l + "");
            // The correct word and its wrong options are shuffled together. The loop below reads
            // four entries, so each question needs at least three wrong options.
            ArrayList<String> olOptions = new ArrayList<String>();
            olOptions.add(currentQuestion.getWord());
            olOptions.addAll(currentQuestion.getWrongOptions());
            Collections.shuffle(olOptions);
            System.out.println("size of OlOptions " + olOptions.size());
            questionActive = 1;
            for (int i = 0; i < 4; i++) {
                actionBarHelper.applyAltFontText(getActivity(), optionButtons[i], olOptions.get(i));
                optionButtons[i].setOnClickListener(new OptionClickListener());
            }
            elapsedSeconds = 1;
            // A fresh Timer is needed for each question, because a cancelled java.util.Timer
            // cannot schedule new tasks.
            timer = new Timer();
            // loadImage hides the controls and sets paused, so the timer created here does not
            // count until the picture is shown.
            loadImage();
            // Ticks start after 500 ms and repeat every 1000 ms on the timer thread. They are
            // posted to the UI thread because onTick updates a view, and they are dropped when the
            // fragment has no activity.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused) {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTick();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 500, 1000);
        }
    }

    /**
     * Shows a progress dialog, builds the question list off the UI thread, and then either starts
     * the first question or warns that too few questions could be loaded.
     */
    private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Any value of 1 or more makes onLoadFinished show the warning instead of starting the
         * quiz.
         */
        int missingCount = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (selectedGame == 10) {

                    System.out.println("lower Limit " + lowerLimit);
                    System.out.println("Upper Limit " + upperLimit);
                    // Asks for totalQuestions random picture questions within the level's word
                    // range.
                    questions = LanguageDatabase.getInstance(getActivity()).getRandomSetImages(lowerLimit, upperLimit, getActivity(), totalQuestions);
                    int i = 0;
                    // The loop expects at least totalQuestions entries. An index past the end
                    // throws, and the catch below counts that as missing.
                    while (i < totalQuestions) {
                        if (questions.get(i) != null) {
                            // Wrong options are fetched per question using its word id and the
                            // same word range.
                            ArrayList<String> options = LanguageDatabase.getInstance(getActivity()).getRandomTargetWords(lowerLimit, upperLimit, questions.get(i).getWordId(), (Context) getActivity());
                            questions.get(i).setWrongOptions(options);
                            System.out.println("Size of questions arraylist" + questions.size());
                            i++;
                        } else {
                            // a missing question is counted again on each pass until the limit is hit
                            missingCount++;
                            if (missingCount == 20) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A load failure is counted as missing, so the quiz does not start on a partial
                // list.
                missingCount++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground. The overlay blocks the layout while
         * questions load.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null, labels.get("msgDataLoading"), true);
            // The dialog can be cancelled with back, which triggers the cancel listener, but not
            // by touching outside it.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            transparentView.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * If anything was missing, only an alert is shown and the overlay stays up. Otherwise the
         * overlay is removed and the first question starts.
         */
        protected void onLoadFinished(Void aVoid) {
            progressDialog.dismiss();
            paused = false;
            if (missingCount >= 1) {
                AppHelper.showMessageAlert(labels.get("msgQuizLessQuestionAlert"), getActivity());
            } else {
                transparentView.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                showQuestion();
            }
        }
    }

    /**
     * While questions remain, each tick shows elapsedSeconds and then increments it. The first
     * tick shows 1 and leaves 2. A tick that arrives after the last question advances the index
     * and calls showQuestion, which opens the score card.
     */
    private void onTick() {
        try {
            if (questionIndex < totalQuestions) {
                timerText.setText("" + (elapsedSeconds));
                elapsedSeconds = elapsedSeconds + 1;
            } else {
                questionIndex = questionIndex + 1;
                showQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance is attached to each option button per question. It handles the right and wrong
     * picks and ends the question after one correct pick or three wrong ones.
     */
    private class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickCount = clickCount + 1;
            System.out.println("Button count = " + clickCount);
            Button clickedButton = (Button) view;
            // The button text is compared to the answer word ignoring case.
            if ((clickedButton.getText().toString()).equalsIgnoreCase(currentQuestion.getWord())) {
                if (soundOn) {
                    soundPlayer.playSound(R.raw.right);
                }
                correctClicks++;
                clickedButton.setBackgroundResource(R.drawable.right_answer_box);
                clickedButton.setEnabled(false);
                // Records a true result, locks the layout, adds the time and awards points by
                // click count. The next question follows after one second, and only if the
                // fragment is still added.
                if (correctClicks == 1) {
                    answerDetails.add(questionIndex, currentQuestion.getWord() + "|" + currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName() + "|true|" + currentQuestion.getTranslation());
                    AppHelper.disableViews(containerLayout);
                    questionIndex = questionIndex + 1;
                    totalTime = totalTime + elapsedSeconds;
                    timer.cancel();
                    scoreCounter.awardPoints(clickCount);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) showQuestion();
                        }
                    }, 1000L);
                }
            } else {
                // Only a still-enabled button adds to the counters, so each wrong option counts
                // once per question.
                if (clickedButton.isEnabled()) {
                    wrongAttempts++;
                    wrongStreak++;
                }
                clickedButton.setBackgroundResource(R.drawable.wrong_answer_box);
                clickedButton.setEnabled(false);
                wrongAttemptsText.setText("" + wrongAttempts);
                if (soundOn) {
                    soundPlayer.playSound(R.raw.wrong);
                }
                // With four buttons and one right answer, three wrong picks means every wrong
                // option was chosen. The question is recorded as failed and advances after one
                // second without points.
                if (wrongStreak == 3) {
                    answerDetails.add(questionIndex, currentQuestion.getWord() + "|" + currentQuestion.getAudioFileName() + "|" + currentQuestion.getImageName() + "|false|" + currentQuestion.getTranslation());
                    AppHelper.disableViews(containerLayout);
                    questionIndex = questionIndex + 1;
                    totalTime = totalTime + elapsedSeconds;
                    timer.cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) showQuestion();
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Restores the default blue background that right and wrong picks replace.
     */
    public void resetOptionStyles() {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setBackgroundResource(R.drawable.game_button_blue);
        }
    }

    /**
     * Sets paused as well, so the timer stops while the controls are hidden between questions.
     */
    public void hideAnswerControls() {
        skipButton.setClickable(false);
        skipButton.setEnabled(false);
        skipButton.setVisibility(View.INVISIBLE);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.INVISIBLE);
        }
        wordImage.setVisibility(View.INVISIBLE);
        paused = true;
        pauseButton.setEnabled(false);
    }

    /**
     * The inverse of hideAnswerControls. It is called once the picture has loaded, which also lets
     * the timer run.
     */
    public void showAnswerControls() {
        skipButton.setClickable(true);
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.VISIBLE);
        }
        wordImage.setVisibility(View.VISIBLE);
        paused = false;
        pauseButton.setEnabled(true);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }


    /**
     * Shown when the picture cannot load. OK closes the screen. Retry cancels the timer and calls
     * showQuestion again without advancing, which reloads the same picture.
     */
    private void showErrorDialog() {
        if (!errorShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

                    /* Create and show title bar */
            TextView title = new TextView(getActivity());
            title.setText("HEY !");
            title.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_action_bar));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            b.setCustomTitle(title);

            b.setMessage(labels.get("msgInternetErrorAlert"));
            b.setCancelable(false);
            b.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorShown = false;
                    dialog.dismiss();
                    getActivity().finish();
                }
            });

            b.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    errorShown = false;
                    timer.cancel();
                    showQuestion();
                }
            });
            AlertDialog alert = b.show();
            // Setting errorShown makes late image callbacks do nothing, and paused stops the timer
            // while the dialog is up.
            errorShown = true;
            paused = true;
            // Centers the message text, which the builder gives no option for.
            TextView tv1 = (TextView) alert.findViewById(android.R.id.message);
            tv1.setGravity(Gravity.CENTER);
            alert.show();

        }
    }

    /**
     * Loads the current picture, first from the extracted voice folder and otherwise from the
     * remote server. The answer controls are shown only on success.
     */
    private void loadImage() {
        hideAnswerControls();
        // Marked not ready until a Picasso callback succeeds; the resume button checks this.
        imageReady = 0;
        File file = new File(voicePath + currentQuestion.getImageName());
        if (file.exists()) {
            Picasso
                    .with(getActivity())
                    .load(file)
                    .into(wordImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!errorShown) {
                                imageReady = 1;
                                showAnswerControls();
                                AppHelper.enableViews(containerLayout);
                                canSkip = true;
                            }
                        }

                        @Override
                        public void onError() {
                            if (!errorShown) {
                                showErrorDialog();
                            }
                        }
                    });
        } else {
            // No local file, so the picture is fetched by name, with spaces encoded as %20.
            Picasso
                    .with(getActivity())
                    .load("http://images.example/quiz/" + currentQuestion.getImageName().replaceAll(" ", "%20"))
                    .into(wordImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!errorShown) {
                                imageReady = 1;
                                showAnswerControls();
                                AppHelper.enableViews(containerLayout);
                                canSkip = true;
                            }
                        }

                        @Override
                        public void onError() {
                            if (!errorShown) {
                                showErrorDialog();
                            }
                        }
                    });
        }
    }
}
