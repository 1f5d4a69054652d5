/*
 * Runs a timed spelling game in which each question shows a translation and a row of hidden letter
 * tiles, and the player drags letters from a 26-letter keyboard onto the tiles to spell the word.
 * Setup in onActivityCreated reads the level and preferences, sizes the tiles and starts a
 * background load of random words; when loading finishes, a once-per-second timer starts and the
 * first question is shown. Drops, skips and timer expiry all update the score and a per-question
 * details list, then call showNextQuestion. That method either builds the next word's tiles or,
 * once questionIndex reaches totalQuestions, hands the results to the score card screen. A shared
 * paused flag, set by the pause button and by onPause, makes the timer skip its ticks.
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
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreMeter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game state lives in fields shared by the view callbacks, the timer and the loading task.
 * onTimerTick is posted to the UI thread, so game-state changes run on the main thread, except
 * loadQuestions, which writes wordItems and totalQuestions in the background.
 */
@SuppressLint("NewApi")
public class GuessWordFragment extends  Fragment {

    /**
     * questionIndex indexes both wordItems and details for the current question, and filledLetters
     * counts correctly placed tiles for the current word. secondsLeft is one countdown for the
     * whole game, not a per-question timer. totalQuestions starts at 25 and is reset to the number
     * of words actually loaded.
     */
    private int level = 0, lowerLimit = 0, upperLimit = 0, questionIndex = 0,
            secondsLeft, filledLetters = 0, wrongAttempts = 0, totalQuestions;
    /**
     * firstResume lets onResume skip the pause overlay on the first resume, because the loading
     * task manages the overlay at startup.
     */
    private boolean paused = false, firstResume = true, soundOn = false;
    private TextView wrongAttemptsView, questionNumberView, timeView,
            scoreView, questionView, pausedView, scaledCharView,
            timeLabelView, wrongAttemptLabelView, scoreLabelView,
            wordLabelView, scrambleHintView;
    /**
     * optionViews are the 26 draggable keyboard letters; answerTiles are the drop targets for the
     * current word and are rebuilt for each question.
     */
    private TextView[] optionViews, answerTiles;
    private LinearLayout answerLayout, answerLayout1, parentLayout;
    private Button skipButton, pauseButton, resumeButton, soundButton;
    private ImageView hintImage, transparentImage;
    /**
     * currentWord is upper-cased with Locale.US, and each answer tile holds one of its characters
     * as hidden text.
     */
    private String currentWord = "", currentQuestion = "";
    private Timer timer;
    private Activity activity;
    private float density;
    private int tileWidth;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ScoreMeter scoreKeeper;
    private WordItem currentItem;
    private ArrayList<WordItem> wordItems;
    private SoundPlayer soundPlayer;
    /**
     * Each entry has the form question|word|true-or-false|translation, one per question, and the
     * list is passed to the score card.
     */
    private ArrayList<String> details;
    private HashMap<String, String> labels;
    private ProgressDialog progressDialog;
    private GuessWordFragment.LoadTask loadTask = null;
    /**
     * Makes showNextQuestion launch the score card and finish the activity at most once, even if
     * the end condition is reached more than once.
     */
    private boolean scoreCardStarted = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guess_word, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // labels maps label keys to the localized strings used for every on-screen text set below.
        labels = ActionBarHomeActivity.loadLanguageStrings();
        getView().findViewById(R.id.tv_slash).setVisibility(View.INVISIBLE);
        wrongAttemptsView = (TextView) getView().findViewById(
                R.id.tv_wrong_attempts);
        wrongAttemptsView.setText(wrongAttempts + "");
        questionNumberView = (TextView) getView().findViewById(
                R.id.tv_ques_no);
        timeView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        timeLabelView = (TextView) getView().findViewById(R.id.tv_time_txt);
        scoreLabelView = (TextView) getView().findViewById(R.id.tv_score_text);
        wordLabelView = (TextView) getView().findViewById(R.id.tv_word_txt);

        scrambleHintView = (TextView) getView().findViewById(R.id.tv_msg_scramble);
        wrongAttemptLabelView = (TextView) getView().findViewById(
                R.id.tv_wrongatempt_txt);
        questionView = (TextView) getView().findViewById(R.id.tv_question);
        questionView.setMovementMethod(new ScrollingMovementMethod());
        skipButton = (Button) getView().findViewById(R.id.btn_skip);
        pauseButton = (Button) getView().findViewById(R.id.btn_pause);
        answerLayout = (LinearLayout) getView().findViewById(
                R.id.ll_answer);
        answerLayout1 = (LinearLayout) getView().findViewById(
                R.id.ll_answer1);
        parentLayout = (LinearLayout) getView().findViewById(
                R.id.ll_parent);
        pausedView = (TextView) getView().findViewById(R.id.tv_paused);
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        transparentImage = (ImageView) getView().findViewById(
                R.id.iv_transparent);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);
        hintImage = (ImageView) getView().findViewById(R.id.iv_hint);
        scaledCharView = (TextView) getView().findViewById(R.id.tv_scaled_char);
        timeLabelView.setText(labels.get("lblGameTime") + ": ");
        wrongAttemptLabelView.setText(labels.get("lblGameWrongAtempt") + ": ");
        scoreLabelView.setText(labels.get("lblGameScore") + ": ");
        wordLabelView.setText(labels.get("lblWord") + ": ");
        scrambleHintView.setText(labels.get("lblGameScrambleHint"));
        pausedView.setText(labels.get("lblGamePaused"));
        resumeButton.setText(labels.get("lblResume"));
        skipButton.setText(labels.get("lblGameSkip"));
        // Indexes 0 to 25 hold the tiles with ids a to z; each gets a touch listener further down
        // that starts a drag.
        optionViews = new TextView[26];
        optionViews[0] = (TextView) getView().findViewById(
                R.id.tv_option_a);
        optionViews[1] = (TextView) getView().findViewById(
                R.id.tv_option_b);
        optionViews[2] = (TextView) getView().findViewById(
                R.id.tv_option_c);
        optionViews[3] = (TextView) getView().findViewById(
                R.id.tv_option_d);
        optionViews[4] = (TextView) getView().findViewById(
                R.id.tv_option_e);
        optionViews[5] = (TextView) getView().findViewById(
                R.id.tv_option_f);
        optionViews[6] = (TextView) getView().findViewById(
                R.id.tv_option_g);
        optionViews[7] = (TextView) getView().findViewById(
                R.id.tv_option_h);
        optionViews[8] = (TextView) getView().findViewById(
                R.id.tv_option_i);
        optionViews[9] = (TextView) getView().findViewById(
                R.id.tv_option_j);
        optionViews[10] = (TextView) getView().findViewById(
                R.id.tv_option_k);
        optionViews[11] = (TextView) getView().findViewById(
                R.id.tv_option_l);
        optionViews[12] = (TextView) getView().findViewById(
                R.id.tv_option_m);
        optionViews[13] = (TextView) getView().findViewById(
                R.id.tv_option_n);
        optionViews[14] = (TextView) getView().findViewById(
                R.id.tv_option_o);
        optionViews[15] = (TextView) getView().findViewById(
                R.id.tv_option_p);
        optionViews[16] = (TextView) getView().findViewById(
                R.id.tv_option_q);
        optionViews[17] = (TextView) getView().findViewById(
                R.id.tv_option_r);
        optionViews[18] = (TextView) getView().findViewById(
                R.id.tv_option_s);
        optionViews[19] = (TextView) getView().findViewById(
                R.id.tv_option_t);
        optionViews[20] = (TextView) getView().findViewById(
                R.id.tv_option_u);
        optionViews[21] = (TextView) getView().findViewById(
                R.id.tv_option_v);
        optionViews[22] = (TextView) getView().findViewById(
                R.id.tv_option_w);
        optionViews[23] = (TextView) getView().findViewById(
                R.id.tv_option_x);
        optionViews[24] = (TextView) getView().findViewById(
                R.id.tv_option_y);
        optionViews[25] = (TextView) getView().findViewById(
                R.id.tv_option_z);

        activity = getActivity();
        // level comes from the launching intent, falling back to a resource default; it selects
        // both the word range and the tile size below.
        level = this.getActivity()
                .getIntent()
                .getIntExtra("level",
                        getResources().getInteger(R.integer.default_level));
        details = new ArrayList<String>();
        prefs = this.getActivity().getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Total game time in seconds. showNextQuestion sends a hard-coded 100 as totalTime, so the
        // two values must change together.
        secondsLeft = 100;
        totalQuestions = 25;
        for (int i = 0; i < optionViews.length; i++)
            optionViews[i]
                    .setOnTouchListener(new GuessWordFragment.DragStartTouchListener());
        // Level 2 uses the hard range, while level 1 and any other value use the easy range; the
        // limits are passed to getRandomWords.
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
        // Tile width in pixels is dp times density, rounded by adding 0.5 and truncating. Example:
        // with a stored screenWidth of 720 (at least 600), level 2 and density 2.0, 40 × 2.0 + 0.5
        // = 80.5 gives 80 px. A narrow screen at level 1 with density 1.5 gives 30 × 1.5 + 0.5 =
        // 45.5, so 45 px.
        density = this.getActivity().getResources().getDisplayMetrics().density;
        if (prefs.getInt("screenWidth", 0) >= 600) {
            if (level == 2) {
                tileWidth = (int) (40 * density + 0.5f);
            } else {
                tileWidth = (int) (50 * density + 0.5f);
            }
        } else {
            if (level == 2) {
                tileWidth = (int) (25 * density + 0.5f);
            } else {
                tileWidth = (int) (30 * density + 0.5f);
            }
        }
        wordItems = new ArrayList<WordItem>();
        scoreKeeper = new ScoreMeter();
        soundPlayer = new SoundPlayer(this.getActivity());
        // execute() runs onPreExecute synchronously on this thread, and that is where
        // progressDialog is created. This is why the cancel listener can be attached on the next
        // line; attaching it before execute() would dereference a null dialog.
        loadTask = new GuessWordFragment.LoadTask();
        loadTask.execute();
        // Cancelling the loading dialog cancels the word load and closes the activity, so the game
        // never starts without its words.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                loadTask.cancel(true);
                GuessWordFragment.this.getActivity().finish();
            }
        });
        // Pausing only sets the flag and shows the overlay; the timer keeps firing, but its task
        // skips ticks while paused is true.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AppHelper.disableViews(parentLayout);
                paused = true;
                transparentImage.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
            }
        });
        // Undoes both this button's pause and the overlay shown by onResume, re-enabling the views
        // and letting the timer count again.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                transparentImage.setVisibility(View.INVISIBLE);
                pausedView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                paused = false;
                AppHelper.enableViews(parentLayout);
            }
        });

        // Sound defaults to on when the preference is missing.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);

            soundPlayer.playSound(R.raw.gamestart);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the activity is reopened from the score card, the flag is cleared at once so it
        // applies only to this launch, and the sound choice carried in the intent overrides the
        // preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            editor.putBoolean("activity_call_by_scorecard", false).apply();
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
        // Toggling only flips soundOn. The in-game clock, wrong and right sounds each check it
        // before playing.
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

        // Skipping overwrites the current details entry with false, advances the index and applies
        // a score decay. showNextQuestion then re-enables the views disabled here, or ends the
        // game if this was the last question.
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.disableViews(parentLayout);
                details.set(questionIndex, currentQuestion + "|"
                        + currentWord + "|false|" + currentItem.getTranslation());
                questionIndex++;
                scoreView.setText(Math.round(scoreKeeper.decay()) + "");
                showNextQuestion();
            }
        });

    }
    /**
     * Re-enables the game views each time the fragment starts; onResume, which runs afterwards,
     * may disable them again behind the pause overlay.
     */
    @Override
    public void onStart() {
        AppHelper.enableViews(parentLayout);
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Makes the timer task skip ticks while the fragment is in the background; only the resume
        // button clears the flag again.
        paused = true;
    }

    @Override
    public void onResume() {
        // On every resume after the first, shows the paused overlay and disables the views, so
        // time stays stopped until the player presses resume.
        if (firstResume)
            firstResume = false;
        else {

            transparentImage.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViews(parentLayout);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any scheduled ticks that would otherwise touch views after the fragment
        // is destroyed.
        if (timer != null)
            timer.cancel();
    }


    @Override
    public void onAttach(Context context) {
        // Caches the host early; showNextQuestion checks this field before launching the score
        // card, and onActivityCreated assigns it again.
        activity = (Activity) context;
        super.onAttach(context);
    }

    /**
     * Either ends the game or builds the question at questionIndex. It is called once after
     * loading, then after each completed word, skip or timeout.
     */
    private void showNextQuestion() {

        // Timer expiry forces this branch by setting questionIndex to totalQuestions, and an empty
        // word load makes it true on the very first call.
        if (questionIndex >= totalQuestions) {
            if (activity != null) {
                AppHelper.disableViews(parentLayout);
                timer.cancel();
                Intent intent = new Intent(activity, ScoreCardActivity.class);
                intent.putExtra("totalQuestions", totalQuestions);
                intent.putExtra("level", level);
                intent.putExtra("totalTime", 100);
                intent.putExtra("score", scoreKeeper.getValue());
                intent.putExtra("wrongAttempts", wrongAttempts);
                intent.putExtra("details", details);
                intent.putExtra("praticular_game_sound_set", soundOn);
                intent.putExtra("selCategory", 1);
                intent.putExtra("selGame", 3);
                if (!scoreCardStarted) {
                    scoreCardStarted = true;
                    startActivityForResult(intent, 709);
                    // The activity is finished right after the score card is launched, so the
                    // score card replaces this screen.
                    activity.finish();
                }

            }
        } else {
            hintImage.setVisibility(View.INVISIBLE);
            scaledCharView.setVisibility(View.INVISIBLE);
            // Both rows are cleared so tiles from the previous word do not remain.
            answerLayout.removeAllViews();
            answerLayout1.removeAllViews();
            AppHelper.enableViews(parentLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 5, 0);
            filledLetters = 0;
            currentItem = wordItems.get(questionIndex);
            currentWord = currentItem.getWord().toUpperCase(Locale.US);
            int wordLength = currentWord.length();
            String templateQuestion = labels.get("lblGuessTheWordQuestion");
            // The marker is replaced by an opening quote plus the translation, and the closing
            // quote and period are appended to the end of the whole string. The quotes therefore
            // wrap only the translation when the marker ends the template.
            if (templateQuestion.contains(getString(R.string.translation_identifier))) {
                currentQuestion = templateQuestion.replace(getString(R.string.translation_identifier),"'"+currentItem.getTranslation()) + "'.";
            }

            // Each question is first recorded as correct; a skip or timeout later overwrites the
            // same index with false. Indexes grow one at a time, so add here appends.
            details.add(questionIndex, currentQuestion + "|" + currentWord
                    + "|true|" + currentItem.getTranslation());
            answerTiles = new TextView[wordLength];
            questionView.setText(currentQuestion);
            questionNumberView.setText((questionIndex + 1) + "");
            scoreView.setText(Math.round(scoreKeeper.getValue()) + "");
            for (int i = 0; i < wordLength; i++) {
                answerTiles[i] = new TextView(this.getActivity());
                answerTiles[i].setLayoutParams(params);
                answerTiles[i]
                        .setBackgroundResource(R.drawable.key_fill);
                // The letter is stored as the tile's text but drawn transparent, so the drop check
                // can compare against it while the player sees an empty tile.
                answerTiles[i].setTextColor(activity.getResources().getColor(android.R.color.transparent));
                answerTiles[i].setText(currentWord.charAt(i) + "");
                if (prefs.getInt("screenWidth", 0) >= 600) {
                    answerTiles[i].setTextSize(20);
                }
                answerTiles[i].setGravity(17);
                // Tag "false" marks an unfilled tile; the drop handler accepts a letter only on a
                // tile still tagged "false".
                answerTiles[i].setTag("false");
                answerTiles[i]
                        .setOnDragListener(new GuessWordFragment.LetterDragListener());
                // the first ten tiles fill the first row, the rest go to the second
                if (i < 10)
                    answerLayout.addView(answerTiles[i]);
                else
                    answerLayout1.addView(answerTiles[i]);

            }
        }
    }


    /**
     * Runs on the UI thread about once a second. It shows the remaining seconds and then
     * decrements, so starting from 100 the ticks show 100 down to 1 and the following tick ends
     * the game. The clock sound plays when the decremented value is below 10, that is, on the
     * ticks that display 10 through 1. At zero, the current question is marked false and
     * questionIndex jumps to totalQuestions, so showNextQuestion opens the score card.
     */
    private void onTimerTick() {
        try {
            if (secondsLeft > 0) {
                timeView.setText(secondsLeft + "");
                secondsLeft--;
                if (soundOn && secondsLeft < 10)
                    soundPlayer.playSound(R.raw.clock_sound);
            } else {
                details.set(questionIndex, currentQuestion + "|"
                        + currentWord + "|false|" + currentItem.getTranslation());
                AppHelper.disableViews(parentLayout);
                timeView.setText("");
                questionIndex = totalQuestions;
                scoreView.setText(Math.round(scoreKeeper.decay()) + "");
                showNextQuestion();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On touch-down, starts a drag that passes the touched letter view as the drag's local state,
     * which is how the drop handler learns the letter; the clip data stays empty. Returning true
     * consumes the touch-down, and other actions return false.
     */
    private final class DragStartTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                ClipData data = ClipData.newPlainText("", "");
                try {
                    view.startDrag(data, new View.DragShadowBuilder(view),
                            view, 0);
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
     * Attached to every answer tile, so each tile receives drag start and end events; each drag
     * start shows the enlarged letter preview and each drag end hides it.
     */
    private class LetterDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // The local state is the keyboard letter view passed to startDrag; at drag start a
            // null state shows an empty preview.
            TextView dragged = (TextView) (View) event.getLocalState();

            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    scaledCharView.setText(dragged != null ? dragged
                            .getText().toString() : "");
                    scaledCharView.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    try {
                        TextView current = (TextView) view;
                        // A drop counts as wrong if the letter differs from the tile's hidden
                        // letter or the tile is already filled. With repeated letters, such as the
                        // two L tiles in LLAMA, an L may go on either L tile, because each tile
                        // checks only its own letter.
                        if (!current.getText().equals(dragged.getText())
                                || current.getTag() == null
                                || !current.getTag().toString().equals("false")) {
                            wrongAttempts++;
                            wrongAttemptsView.setText(wrongAttempts + "");
                            hintImage.setVisibility(View.VISIBLE);
                            if (soundOn)
                                soundPlayer.playSound(R.raw.wrong);
                            AppHelper.fadeOut(hintImage);
                            scoreView.setText(Math.round(scoreKeeper.decay()) + "");

                        } else {
                            current.setText(dragged.getText());
                            current.setBackgroundResource(R.drawable.key);
                            current.setTextColor(activity.getResources().getColor(R.color.white));
                            if (soundOn)
                                soundPlayer.playSound(R.raw.right);
                            current.setTypeface(Typeface.DEFAULT_BOLD);
                            current.setTag("true");
                            // The word is complete when filledLetters equals its length; a
                            // five-letter word needs five correct drops. The index advances and
                            // the score is added at once using the remaining seconds. The next
                            // question follows 1000 ms later so the last letter stays visible, and
                            // isAdded skips it if the fragment has detached in the meantime.
                            filledLetters++;
                            if (filledLetters == currentWord.length()) {
                                AppHelper.disableViews(parentLayout);
                                questionIndex++;
                                scoreKeeper.addScore(secondsLeft,
                                        currentWord.length());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) showNextQuestion();
                                    }
                                }, 1000);

                            }

                        }
                    } catch (Exception e) {
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    scaledCharView.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning true for every event, including drag start, keeps the tile receiving the
            // later drop and drag-end events.
            return true;
        }
    }
    /**
     * onPreExecute shows a cancellable loading dialog and overlay on the UI thread, doInBackground
     * loads the words off the main thread, and onPostExecute starts the timer and the first
     * question.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),
                    null, labels.get("msgDataLoading"), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            transparentImage.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadQuestions(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showGame(result);
        }

        protected Void loadQuestions(Void... params) {
            wordItems = LanguageDatabase.getInstance(getActivity())
                    .getRandomWords(getActivity(),lowerLimit, upperLimit, totalQuestions);
            // totalQuestions follows the number of words actually returned, so a short result
            // shortens the game and an empty one goes straight to the score card.
            totalQuestions = wordItems.size();
            return null;
        }

        protected void showGame(Void result) {
            progressDialog.dismiss();
            paused = false;
            transparentImage.setVisibility(View.INVISIBLE);
            pausedView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            // The timer is created only after the words load, so no time counts down during
            // loading. The fixed-rate schedule first fires after 500 ms, then every 1000 ms on the
            // timer's own thread. It skips ticks while paused or detached and posts its work to
            // the UI thread because onTimerTick changes views.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!paused && getActivity() != null) {
                        getActivity().runOnUiThread(
                                new Runnable() {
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

    /**
     * Adds no handling of its own and only forwards to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
