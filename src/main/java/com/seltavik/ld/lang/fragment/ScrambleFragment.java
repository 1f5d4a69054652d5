/*
 * Runs a timed word-unscramble quiz inside a support-library fragment. An AsyncTask loads up to 25
 * words for the chosen level, then loadQuestion lays out the current word's letters as shuffled
 * draggable keys above a row of hidden answer cells. KeyTouchListener starts a drag that carries
 * the touched key as local state, and KeyDragListener accepts a drop only when the key's letter
 * matches the cell's hidden letter, moving to the next word once every cell is filled. A single
 * 100-second countdown spans the whole game and ticks once a second on the UI thread unless paused
 * is set. When the words or the time run out, loadQuestion sends the score, wrong attempts and the
 * per-word answerLog to ScoreCardActivity and finishes the host activity.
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
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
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
public class ScrambleFragment extends android.support.v4.app.Fragment {

    /**
     * Game level read from the launching intent; 2 selects the hard word range and narrower keys,
     * while 1 or any other value selects the easy range.
     */
    private int level = 0;
    /**
     * Bounds passed to the database query that picks quiz words; set from integer resources in
     * onActivityCreated according to level.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Index of the word being played, and also its slot in answerLog; on timeout it jumps to
     * questionCount so that loadQuestion ends the game.
     */
    private int questionIndex = 0;
    /**
     * Number of cells filled correctly for the current word; reset for each word, and the word is
     * complete when it equals targetWord's length.
     */
    private int correctCount = 0;
    private int wrongAttempts = 0;
    /**
     * Remaining game time in seconds, shared by all words rather than reset per word; also passed
     * to the scorer when a word is solved.
     */
    private int secondsLeft;
    /**
     * Starts as the requested number of words and is replaced by the number the database actually
     * returned.
     */
    private int questionCount;
    /**
     * Checked by the timer task; while true, ticks are skipped, so the countdown stands still.
     */
    private boolean paused = false;
    /**
     * Separates the onResume that follows creation from later ones, which show the paused screen.
     */
    private boolean firstResume = true;
    private boolean soundOn = false;
    private float density;
    /**
     * Width in pixels of every key and answer cell.
     */
    private int keyWidth;

    private Activity activity;
    private ActionBarHomeActivity actionBarHome;

    private LinearLayout parentLayout, questionRowOne, answerRowOne, questionRowTwo, answerRowTwo;
    private LinearLayout.LayoutParams sp;

    private ImageView hintImage, transparentOverlay;
    private TextView questionText, wrongAttemptsText, questionNoText, timeText, scoreText, pausedText, wrongAttemptLabel, scoreLabel, timeLabel, wordLabel, scaledCharText, scrambleHintText;
    private Button shuffleButton, pauseButton, resumeButton, soundButton, skipButton;
    /**
     * Parallel arrays with one entry per letter of targetWord: keyViews hold the shuffled
     * draggable letters, and fillViews hold the answer cells, whose text is the correct letter
     * drawn in a transparent colour.
     */
    private TextView[] keyViews, fillViews;
    private ArrayList<WordItem> questions;
    /**
     * Letters of targetWord in their current shuffled order; keyViews[i] displays element i.
     */
    private ArrayList<String> shuffledLetters;
    /**
     * One entry per word, formatted as prompt|word|true or prompt|word|false, sent to the score
     * card as details.
     */
    private ArrayList<String> answerLog;
    private WordItem currentWord;

    private ScoreMeter scoreKeeper;
    private Timer countdownTimer;
    private HashMap<String, String> labels;

    /**
     * Prompt for the current word; it is only updated when the label contains the translation
     * identifier, otherwise the previous value is kept.
     */
    private String questionPrompt = "";
    private String targetWord = "";

    private LoadWordsTask loadTask = null;
    private ProgressDialog progressDialog;

    private SoundPlayer soundPlayer;
    private SharedPreferences sharedPrefs;
    private Editor prefsEditor;
    /**
     * Ensures the score card is launched at most once, even if the end-of-game branch is reached
     * more than once.
     */
    private boolean scoreCardOpened = false;

    /**
     * Inflates the layout without attaching it to the container; the views are looked up later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scramble, container, false);
    }

    /**
     * Binds all views, applies localized labels, derives the word range and key size from the
     * level, starts loading words and wires the pause, shuffle, resume, sound and skip buttons.
     * The body relies on onAttach having already set activity, because the level branch reads
     * resources through it before activity is reassigned further down.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Localized strings looked up by key for every label, toast and prompt in the game.
        labels = ActionBarHomeActivity.loadLanguageStrings();
        actionBarHome = new ActionBarHomeActivity();
        getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
        wrongAttemptsText = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(wrongAttempts + "");
        questionNoText = (TextView) getView().findViewById(R.id.tv_ques_no);
        timeText = (TextView) getView().findViewById(R.id.tv_time);
        scoreText = (TextView) getView().findViewById(R.id.tv_score);
        questionText = (TextView) getView().findViewById(R.id.tv_question);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        scrambleHintText = (TextView) getView().findViewById(R.id.tv_msg_scramble);

        wrongAttemptLabel = (TextView) getView().findViewById(R.id.tv_wrongatempt_txt);
        scoreLabel = (TextView) getView().findViewById(R.id.tv_score_text);
        timeLabel = (TextView) getView().findViewById(R.id.tv_time_txt);
        wordLabel = (TextView) getView().findViewById(R.id.tv_word_txt);

        shuffleButton = (Button) getView().findViewById(R.id.btn_shuffle);
        pauseButton = (Button) getView().findViewById(R.id.btn_pause);
        questionRowOne = (LinearLayout) getView().findViewById(R.id.ll_question);
        answerRowOne = (LinearLayout) getView().findViewById(R.id.ll_answer);
        questionRowTwo = (LinearLayout) getView().findViewById(R.id.ll_question1);
        answerRowTwo = (LinearLayout) getView().findViewById(R.id.ll_answer1);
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
        scrambleHintText.setText(labels.get("lblGameScrambleHint"));

        pausedText.setText(labels.get("lblGamePaused"));
        resumeButton.setText(labels.get("lblResume"));
        skipButton.setText(labels.get("lblGameSkip"));
        // Falls back to the default_level integer resource when the intent carries no level.
        level = getActivity().getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));

        answerLog = new ArrayList<String>();
        // All game preferences read here, including screenWidth and the sound settings, come from
        // this private preference file.
        sharedPrefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();

        // The game lasts 100 seconds and asks for at most 25 words; the same 100 is passed to the
        // score card as totalTime.
        secondsLeft = 100;
        questionCount = 25;

        /* Set lower and upper limits for questions according to game level. */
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

        // Converts dp to pixels with +0.5 rounding: for example, 30 dp at density 2.0 gives (int)
        // 60.5 = 60 px, and 50 dp at density 1.5 gives (int) 75.5 = 75 px.
        density = getActivity().getResources().getDisplayMetrics().density;
        // A stored screenWidth of 600 or more selects larger keys; an unset value reads as 0 and
        // gives the small sizes. Hard words get narrower keys than easy ones in both cases.
        if (sharedPrefs.getInt("screenWidth", 0) >= 600) {
            if (level == 2)
                keyWidth = (int) (40 * density + 0.5f);
            else
                keyWidth = (int) (50 * density + 0.5f);
        } else {
            if (level == 2)
                keyWidth = (int) (25 * density + 0.5f);
            else
                keyWidth = (int) (30 * density + 0.5f);
        }

        questions = new ArrayList<WordItem>();

        /* Initializing and setting up score box. */
        scoreKeeper = new ScoreMeter();

        /* Initializing sound player. */
        soundPlayer = new SoundPlayer(getActivity());

        /* Now start loading words asynchronously while showing a progress dialog. */
        loadTask = new LoadWordsTask();
        // execute runs onPreExecute on this thread before returning, and onPreExecute creates
        // progressDialog, so the cancel listener below can be attached right away; moving the
        // listener above this call would meet a null dialog.
        loadTask.execute();

        /* Set cancellable listener for progress dialog. */
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog abandons loading and closes the host activity.
                        loadTask.cancel(true);
                        getActivity().finish();
                    }
                });

        // Refreshes activity from the fragment's current host; until here it holds the value set
        // in onAttach.
        activity = ScrambleFragment.this.getActivity();

        /* Set click listener for pause button. */
        pauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Freezes the board and stops the timer ticks; pausedText stays hidden here,
                // unlike on the paused screen that onResume shows.
                AppHelper.disableViews(parentLayout);
                paused = true;
                transparentOverlay.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });

        /* Shuffle button click listener. */
        shuffleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppHelper.disableViews(parentLayout);

                // Only the key labels are rewritten from the reshuffled list; the answer cells and
                // the visibility of the keys are left as they are.
                Collections.shuffle(shuffledLetters);

                for (int i = 0; i < shuffledLetters.size(); i++) {
                    actionBarHome.applyAltFontText(getActivity(), keyViews[i], shuffledLetters.get(i));
                }

                Toast.makeText(getActivity(), labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
                AppHelper.enableViews(parentLayout);
                // Each shuffle costs points: the score shown is the rounded value returned by
                // decay.
                scoreText.setText(Math.round(scoreKeeper.decay()) + "");
            }
        });

        /* Resume button click listener. */
        resumeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                transparentOverlay.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                // Clearing paused lets the next timer tick count down again.
                paused = false;
                AppHelper.enableViews(parentLayout);
            }
        });

        // Default sound setting from preferences, which is true when never set; the start sound
        // plays only when sound is on.
        if (sharedPrefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            soundPlayer.playSound(R.raw.gamestart);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When the game is relaunched from the score card, the one-shot flag is cleared and the
        // sound choice carried in the intent overrides the preference just applied.
        if (sharedPrefs.getBoolean("activity_call_by_scorecard", false)) {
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

        // Toggling only changes soundOn and the icon; the choice is not written back to
        // preferences but is passed to the score card when the game ends.
        soundButton.setOnClickListener(new OnClickListener() {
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

        skipButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppHelper.disableViews(parentLayout);

                // Overwrites the true entry written when the word loaded, so a skipped word is
                // logged as not answered.
                answerLog.set(questionIndex, questionPrompt + "|" + targetWord + "|" + "false");

                questionIndex++;
                scoreText.setText(Math.round(scoreKeeper.decay()) + "");
                // Skipping also costs points through decay; then the next word is shown, or the
                // score card if this was the last word.
                loadQuestion();
            }
        });
    }

    @Override
    public void onStart() {
        // Re-enables the board each time the fragment becomes visible.
        AppHelper.enableViews(parentLayout);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while the fragment is not in the foreground.
        paused = true;
    }

    @Override
    public void onResume() {
        // The first resume follows creation and leaves the board alone; every later resume shows
        // the paused screen and keeps the board disabled until the resume button is pressed.
        if (firstResume)
            firstResume = false;
        else {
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
        // Stops the timer so it posts no more ticks after the fragment is gone.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void onAttach(Context context) {
        // Set before onActivityCreated runs, which reads resources through this reference.
        this.activity = (Activity) context;
        super.onAttach(context);
    }

    /**
     * Shows the word at questionIndex, or ends the game once questionIndex reaches questionCount;
     * called after loading, after a solved word, on skip and on timeout.
     */
    private void loadQuestion() {
        if (questionIndex >= questionCount) {
            /* All questions have been played, show score card. */
            if (activity != null) {
                // Cancelling the timer here stops further ticks once the game is over.
                AppHelper.disableViews(parentLayout);
                countdownTimer.cancel();
                Intent goToScoreCard = new Intent(activity, ScoreCardActivity.class);
                goToScoreCard.putExtra("totalQuestions", questionCount);
                goToScoreCard.putExtra("level", level);
                // totalTime is fixed at 100, matching the starting secondsLeft rather than the
                // time actually used.
                goToScoreCard.putExtra("totalTime", 100);
                goToScoreCard.putExtra("score", scoreKeeper.getValue());
                goToScoreCard.putExtra("wrongAttempts", wrongAttempts);
                goToScoreCard.putExtra("details", answerLog);
                goToScoreCard.putExtra("praticular_game_sound_set", soundOn);
                goToScoreCard.putExtra("selCategory", 1);
                goToScoreCard.putExtra("selGame", 4);
                if (!scoreCardOpened) {
                    scoreCardOpened = true;
                    // The host activity is finished right after the launch, and onActivityResult
                    // below does nothing with request 709.
                    startActivityForResult(goToScoreCard, 709);
                    activity.finish();
                }
            }
        } else {
            // Restores the shuffle button, which the first correct drop of the previous word hid.
            shuffleButton.setVisibility(View.VISIBLE);

            hintImage.setVisibility(View.INVISIBLE);

            scaledCharText.setVisibility(View.INVISIBLE);

            /* Clear previously added views if any. */
            questionRowOne.removeAllViews();
            answerRowOne.removeAllViews();
            questionRowTwo.removeAllViews();
            answerRowTwo.removeAllViews();

            AppHelper.enableViews(parentLayout);

            // All keys and cells share one layout: keyWidth wide, full row height, with a 5 px
            // right margin.
            sp = new LinearLayout.LayoutParams(keyWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            sp.setMargins(0, 0, 5, 0);

            correctCount = 0;

            /* Load current question and answers. */
            currentWord = questions.get(questionIndex);
            // The answer is lower-cased, so the keys and the hidden cell letters are all lower
            // case.
            targetWord = currentWord.getWord().toLowerCase();
            int wordLength = targetWord.length();
            String lotQuestionsText = labels.get("lblGuessTheWordQuestion");

            // The label is a template: its translation identifier is replaced by an opening quote
            // and the translation, and a closing quote and period are appended to the end of the
            // whole text.
            if (lotQuestionsText.contains(getString(R.string.translation_identifier)))
                questionPrompt = lotQuestionsText.replace(getString(R.string.translation_identifier), "'" + currentWord.getTranslation()) + "'.";

            // Each word is first logged as answered; skip and timeout later overwrite the entry
            // with false. Inserting at questionIndex keeps entry i aligned with word i.
            answerLog.add(questionIndex, questionPrompt + "|" + targetWord + "|" + "true");

            /* Initialize key views. */
            keyViews = new TextView[wordLength];
            fillViews = new TextView[wordLength];

            /* Load and show question and score texts. */
            questionText.setText(questionPrompt);
            questionNoText.setText((questionIndex + 1) + "");
            scoreText.setText(Math.round(scoreKeeper.getValue()) + "");

            /* Shuffle and display the letters of current word. */
            shuffledLetters = new ArrayList<String>();
            // Keys show the word's letters in random order; if the shuffle happens to return the
            // original order, the word appears unscrambled.
            for (int i = 0; i < wordLength; i++)
                shuffledLetters.add(targetWord.charAt(i) + "");

            Collections.shuffle(shuffledLetters);

            for (int i = 0; i < wordLength; i++) {
                keyViews[i] = new TextView(getActivity());
                keyViews[i].setLayoutParams(sp);
                keyViews[i].setBackgroundResource(R.drawable.key);
                actionBarHome.applyAltFontText(getActivity(), keyViews[i], shuffledLetters.get(i));
                // Wide screens use 20 sp text on keys and cells.
                if (sharedPrefs.getInt("screenWidth", 0) >= 600)
                    keyViews[i].setTextSize(20);
                keyViews[i].setTextColor(activity.getResources().getColor(R.color.white));
                keyViews[i].setGravity(Gravity.CENTER);
                keyViews[i].setOnTouchListener(new KeyTouchListener());
                // Letters 0 to 9 go in the first row and the rest in the second, so a 12-letter
                // word puts 10 keys above and 2 below.
                if (i < 10)
                    questionRowOne.addView(keyViews[i]);
                else
                    questionRowTwo.addView(keyViews[i]);

                fillViews[i] = new TextView(getActivity());
                fillViews[i].setLayoutParams(sp);
                fillViews[i].setBackgroundResource(R.drawable.key_fill);
                // Each cell holds its correct letter in a transparent colour; KeyDragListener
                // compares dropped keys against this hidden text.
                fillViews[i].setTextColor(activity.getResources().getColor(
                        android.R.color.transparent));
                fillViews[i].setText(targetWord.charAt(i) + "");
                if (sharedPrefs.getInt("screenWidth", 0) >= 600)
                    fillViews[i].setTextSize(20);
                fillViews[i].setGravity(Gravity.CENTER);
                // The tag false marks an empty cell; a correct drop sets it to true, so the cell
                // cannot be filled twice.
                fillViews[i].setTag("false");
                fillViews[i].setOnDragListener(new KeyDragListener());
                if (i < 10)
                    answerRowOne.addView(fillViews[i]);
                else
                    answerRowTwo.addView(fillViews[i]);
            }
        }
    }

    /**
     * Listens to drag events and performs actions depending on the answer
     * guessed.
     *
     * @see OnDragListener
     */
    private class KeyDragListener implements OnDragListener {
        /**
         * Every answer cell receives each drag event; the dragged key arrives as local state from
         * KeyTouchListener.
         */
        public boolean onDrag(View v, DragEvent event) {
            View view = (View) event.getLocalState();
            TextView answerCell = (TextView) view;
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    try {

                        TextView droppedCell = (TextView) v;
                        // A drop counts only when the key's letter equals the cell's hidden letter
                        // and the cell is still empty. For repeated letters, such as the two o's
                        // in door, either o key fits either o cell.
                        if (droppedCell.getText().equals(answerCell.getText())
                                && droppedCell.getTag() != null
                                && droppedCell.getTag().toString().equals("false")) {
                            droppedCell.setText(answerCell.getText());
                            droppedCell.setBackgroundResource(R.drawable.key);
                            droppedCell.setTextColor(activity.getResources().getColor(R.color.white));
                            if (soundOn)
                                soundPlayer.playSound(R.raw.right);
                            droppedCell.setTypeface(Typeface.DEFAULT_BOLD);
                            // Hides the used key, so each key can be placed only once.
                            answerCell.setVisibility(View.INVISIBLE);
                            droppedCell.setTag("true");

                            correctCount++;

                            // Shuffle button is hidden once any correct character has been dropped.
                            if (correctCount > 0) {
                                shuffleButton.setVisibility(View.INVISIBLE);
                            }

                            /* Check if all characters for current word have
                             * been dropped correctly. */
                            if (correctCount == targetWord.length()) {
                                /* We have a winner! */
                                AppHelper.disableViews(parentLayout);
                                questionIndex++;
                                // Scores the solved word from the remaining seconds and the word
                                // length.
                                scoreKeeper.addScore(secondsLeft, targetWord.length());
                                // Waits one second so the completed word stays visible; the
                                // isAdded check skips loading if the fragment has been removed in
                                // the meantime.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (isAdded()) loadQuestion();
                                    }
                                }, 1000);
                            }
                        } else {
                            // Any other drop, whether a wrong letter or a drop on a filled cell,
                            // counts as a wrong attempt, flashes the hint image and costs points
                            // through decay.
                            wrongAttempts++;
                            wrongAttemptsText.setText(wrongAttempts + "");

                            hintImage.setVisibility(View.VISIBLE);
                            if (soundOn)
                                soundPlayer.playSound(R.raw.wrong);
                            AppHelper.fadeOut(hintImage);
                            scoreText.setText(Math.round(scoreKeeper.decay()) + "");
                        }
                    } catch (Exception e) {
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    /* user have moved view on screen */
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    /* user have stopped drag event */
                    scaledCharText.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    /* user have move drag on screen */
                    break;
                // Shows an enlarged copy of the dragged letter; ACTION_DRAG_ENDED hides it again.
                case DragEvent.ACTION_DRAG_STARTED:
                    /* displays character being dragged */
                    String keyText = (answerCell != null) ? answerCell.getText().toString() : "";
                    actionBarHome.applyAltFontText(getActivity(), scaledCharText, keyText);
                    scaledCharText.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps the cell
            // registered for the drag so that it later receives ACTION_DROP.
            return true;
        }
    }

    /**
     * Starts a drag as soon as a key is pressed, passing the key view itself as local state so
     * that KeyDragListener can read its letter and hide it; the clip data is empty because only
     * the local state is used.
     */
    private final class KeyTouchListener implements OnTouchListener {
        public boolean onTouch(View view, MotionEvent touchEvent) {
            if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                try {
                    DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    view.startDrag(data, shadowBuilder, view, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Consumes ACTION_DOWN; every other touch action is passed on.
                return true;
            } else
                return false;
        }
    }

    /**
     * Updates the countdown on each timer tick and ends the game when time runs out.
     *
     * @see Timer
     * @see TimerTask
     */
    private void tickCountdown() {
        // Displays secondsLeft and then decrements it. From the start of 100 the screen shows 100,
        // 99 and so on; secondsLeft reaches 0 after the tick that shows 1, so the next tick takes
        // the timeout branch.
        try {
            if (secondsLeft > 0) {
                timeText.setText(secondsLeft + "");
                secondsLeft--;

                // Sound notification is played during the last 10 seconds.
                if (soundOn) {
                    // Because this check follows the decrement, the clock sound plays on the ticks
                    // that show 10 down to 1.
                    if (secondsLeft < 10)
                        soundPlayer.playSound(R.raw.clock_sound);
                }

            } else {
                // Time is up: mark the current question as not answered.
                answerLog.set(questionIndex, questionPrompt + "|" + targetWord + "|" + "false");
                AppHelper.disableViews(parentLayout);
                timeText.setText("");
                // Jumping questionIndex to questionCount makes loadQuestion take its end-of-game
                // branch.
                questionIndex = questionCount;
                scoreText.setText(Math.round(scoreKeeper.decay()) + "");
                loadQuestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads words from database asynchronously while showing a progress dialog.
     *
     * @see AsyncTask
     * @see ProgressDialog
     */
    private class LoadWordsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread during execute; the dialog is created here, and the overlay
            // blocks the board until loading finishes.
            progressDialog = ProgressDialog.show(getActivity(), null, labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            transparentOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and only replaces questions and questionCount, which the UI
            // code reads from onPostExecute on.
            questions = LanguageDatabase.getInstance(getActivity()).getQuizWords(getActivity(), lowerLimit,
                    upperLimit, questionCount);
            // Fewer words than requested shorten the game; if none are returned, the first
            // loadQuestion goes straight to the score card.
            questionCount = questions.size();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // The timer is only created now, so the countdown does not run while words load;
            // clearing paused also undoes any pause set by onPause during loading.
            paused = false;
            transparentOverlay.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            countdownTimer = new Timer();
            // The first tick comes after 500 ms, then one per second. The TimerTask runs on the
            // timer's own thread, so each tick is posted to the UI thread, and ticks are dropped
            // while paused or when the fragment has no activity.
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused && ScrambleFragment.this.getActivity() != null) {
                        ScrambleFragment.this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                tickCountdown();
                            }
                        });
                    }
                }
            }, 500L, 1000L);

            /* Start the first question. */
            loadQuestion();
        }
    }

    /**
     * Only forwards to the superclass; the score card result is not processed here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
