/*
 * Runs a timed matching round in which five pictures must each be paired with the right word among
 * six text options, with a green line drawn for each correct pair. An AsyncTask loads the question
 * items from the database. The pictures are then loaded from local files or a remote base URL, and
 * the round starts only after all five report success; a missing network or a failed load opens a
 * retry dialog instead. Tapping a picture enables the unmatched options, and tapping an option
 * checks its text against that picture's word, then updates the score, the wrong-attempt count and
 * the sound. The 50-second countdown and the matching of totalQuestions pairs both end in
 * openScoreCard, which hands the results to the score card activity once.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.a.a.a.b_2;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PointsCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all game state in fields shared by the lifecycle methods, the inner listeners, the timer
 * and the line views, so changing one field's meaning affects several of them.
 */
public class MatchImageGameFragment extends Fragment {

    /**
     * Set after a correct match so the next picture tap does not reset the background of the
     * picture that was just turned green.
     */
    private boolean answerJustGiven = false;
    private int totalQuestions = 0;
    private int level;
    private int leftTime;
    private int totalTime;
    private DataLoadTask loadTask = null;
    /**
     * Filled by the background task; after startGame shuffles it, option i shows
     * questions.get(i)'s word, and setOptionsEnabled relies on that index pairing.
     */
    ArrayList<Question2> questions = null;
    private Timer countdownTimer;
    private TextView wrongAttemptsView;
    private TextView timeView;
    private TextView scoreView;
    /**
     * Counts matched pairs, including the pair matched during the first-time hint; the round ends
     * when it reaches totalQuestions, and timer expiry forces it to that value.
     */
    private int answeredCount = 0;
    private PointsCounter scoreCalculator;
    private Button resumeButton;
    private boolean paused = false;
    private int wrongAttempts = 0;
    private int totalAttempts = 0;
    /**
     * True while a picture is selected and the options may be tapped.
     */
    private boolean imageSelected = false;
    private boolean finished = false;
    private boolean firstResume = true;
    private SharedPreferences prefs;
    private boolean soundOn = true;
    private Button soundButton;
    /**
     * Word lookups use the picture's name rather than an index, because the questions list is
     * reshuffled after the pictures are assigned.
     */
    private String selectedImageName;
    private ArrayList<String> imageNames;
    private ImageView[] imageViews;
    private TextView matchedOptionView;
    private AlertDialog alertDialog;
    private int selectedViewId;
    private int resumeState = 1;
    /**
     * Switches every LineDrawView between drawing and recording the current line (false) and only
     * redrawing the stored lines (true).
     */
    private boolean replayingLines = false;
    private int selectedImageIndex;
    /**
     * Row range passed to the database query; set from resources according to the level.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    private RelativeLayout matchListLayout;
    /**
     * Every segment recorded so far, so that each LineDrawView can redraw all earlier matches.
     */
    private ArrayList<LineSegment> lines;
    /**
     * Window coordinates of the newest line, written by the click handlers just before a
     * LineDrawView is added, and overwritten while lines are replayed.
     */
    private float lineStartX;
    private float lineStartY;
    private float lineEndX;
    private float lineEndY;
    private float tempStartX;
    private float tempStartY;
    private float tempEndX;
    private float tempEndY;
    private LineSegment currentLine;
    private int locationX;
    private int locationY;
    private int viewWidth;
    private int viewHeight;
    private TextView[] optionViews;
    /**
     * Id of the picture currently highlighted in yellow, or 0 when none is highlighted; Android
     * resource ids are nonzero, so 0 cannot clash with a real view.
     */
    private int previousSelectedId;
    private ProgressDialog loadingDialog;
    private ImageView transparentView;
    private String voicePath;
    private int gameId = 0;
    private Animation zoomOutAnimation;
    /**
     * Number of pictures loaded so far in the current pass of loadImages.
     */
    private int loadedCount = 0;
    private HashMap<String, String> labels;
    /**
     * Set by the hint so that the next setOptionsEnabled(true) keeps the remaining options
     * disabled; that call then clears it.
     */
    private boolean hintActive = false;
    private SharedPreferences.Editor prefsEditor;
    private Activity activity;
    private SoundPlayer soundPlayer;
    public static boolean sMatchGameActive;
    /**
     * Keeps more than one error dialog from opening, and makes image-load callbacks ignore results
     * while a dialog is up.
     */
    private boolean errorDialogShown = false;
    private boolean pendingShow = false;
    /**
     * Resource id of the option that holds the first picture's answer, found by
     * findOptionViewByName for the hint.
     */
    private int optionViewId = 0;
    private b_2 showcase;
    private b_2.a_2 showcaseBuilder;
    private int hintStep = 1;
    /**
     * True from the start of the hint until the hint pair is matched; onResume uses it to skip the
     * pause overlay.
     */
    private boolean hintShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout and opens preferences; view lookups wait for onActivityCreated,
        // when getView() is available.
        View view = inflater.inflate(R.layout.fragment_match_image_game,
                container, false);
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Localized UI strings, looked up by key everywhere in this class.
        labels = ActionBarHomeActivity.loadLanguageStrings();

        // Records in shared preferences that this challenge has been entered.
        prefsEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE", true).apply();

        // Five pictures against six options; these array lengths bound every loop in the class, so
        // the layout must provide exactly these ids.
        imageViews = new ImageView[5];
        optionViews = new TextView[6];
        imageNames = new ArrayList<String>();

        matchListLayout = (RelativeLayout) getView().findViewById(R.id.match_list);
        transparentView = (ImageView) getView().findViewById(R.id.iv_transparent);
        imageViews[0] = (ImageView) getView().findViewById(R.id.image1);
        imageViews[1] = (ImageView) getView().findViewById(R.id.image2);
        imageViews[2] = (ImageView) getView().findViewById(R.id.image3);
        imageViews[3] = (ImageView) getView().findViewById(R.id.image4);
        imageViews[4] = (ImageView) getView().findViewById(R.id.image5);
        optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
        optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
        optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
        optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
        optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
        optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);
        wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsView.setText("" + wrongAttempts);
        timeView = (TextView) getView().findViewById(R.id.tv_time);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        scoreView.setText("0");
        resumeButton = (Button) getView().findViewById(R.id.btn_resume);
        soundButton = (Button) getView().findViewById(R.id.btn_sound);

        activity = getActivity();
        zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);

        resumeButton.setText(labels.get("lblResume"));

        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        // Falls back to 10 when the intent has no selGame extra; the value is passed on to the
        // score card.
        gameId = getActivity().getIntent().getIntExtra("selGame", 10);
        lines = new ArrayList<LineSegment>();
        totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions",
                getResources().getInteger(R.integer.default_questions));
        level = getActivity().getIntent().getIntExtra("level",
                getResources().getInteger(R.integer.default_level));
        // Base folder where downloaded picture files are looked for before the remote fallback is
        // used.
        voicePath = prefs.getString("extractionPath", "") + "voice/";

        // Only level 2 uses the hard range; level 1 and any other value use the easy range.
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

        scoreCalculator = new PointsCounter();
        soundPlayer = new SoundPlayer(getContext());


        // execute() runs onPreExecute synchronously on this thread, so loadingDialog already
        // exists when its cancel listener is set just below.
        loadTask = new DataLoadTask();
        loadTask.execute();

        // Cancelling the loading dialog stops the query and closes the whole activity instead of
        // leaving an empty board.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                activity.finish();
            }
        });

        // Removes the pause overlay shown by onResume, unpauses the timer, and switches the line
        // views to replay so they redraw stored lines without recording new ones.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                if (resumeState == 1) {
                    paused = false;
                    replayingLines = true;
                    AppHelper.enableViews(matchListLayout);
                    setOptionsEnabled(imageSelected);
                }
            }
        });

        // Starts from the global game-sound preference.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When returning from the score card, the one-shot flag is cleared and the sound state
        // passed back in the intent overrides the preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();

            if (getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggles sound only for this session; the preference is not written.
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
    }

    /**
     * Runs the database query off the UI thread and shows a cancellable progress dialog while it
     * runs.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Asks for as many items as there are option views, so that startGame and
                // setOptionsEnabled can index questions from 0 to 5.
                questions = LanguageDatabase.getInstance(activity).getRandomImageItems(lowerLimit, upperLimit, activity, (optionViews.length));

            } catch (Exception e) {

                // Any failure leaves questions null, and onLoadFinished then closes the activity.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        /**
         * Runs on the UI thread after the query; image loading starts only when items were
         * returned.
         */
        protected void onLoadFinished(Void result) {

            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (questions == null) {
                activity.finish();
                return;
            }
            startOrShowError();
        }

    }

    /**
     * Selects a picture, highlights it in yellow, and enables the options that are still
     * unmatched.
     */
    private class ImageClickListener implements View.OnClickListener {

        public void onClick(View v) {


            imageSelected = true;
            // A new selection stops replay mode so the next LineDrawView records its line.
            replayingLines = false;
            setOptionsEnabled(imageSelected);
            v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));

            // Maps the tapped view back to its index to find the picture name in imageNames.
            for (int i = 0; i < imageViews.length; i++) {
                if (v.getId() == imageViews[i].getId()) {
                    selectedImageName = imageNames.get(i);
                    selectedImageIndex = i;
                    selectedViewId = v.getId();
                    break;
                }

            }

            // Resets the old picture's yellow border only when the selection really changed; after
            // a correct match previousSelectedId is 0, so the next tap just records the new id.
            if (previousSelectedId == 0) {
                previousSelectedId = selectedViewId;

            } else if (previousSelectedId != selectedViewId) {
                if (!answerJustGiven) {
                    for (int i = 0; i < imageViews.length; i++) {
                        if (previousSelectedId == imageViews[i].getId()) {
                            imageViews[i].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                            break;
                        }
                    }
                    previousSelectedId = selectedViewId;
                }
            }
            // The flag applies only to the first tap after a match.
            answerJustGiven = false;

        }

    }

    /**
     * Checks the tapped option against the word of the selected picture; on success it draws a
     * connecting line and locks both views, on failure it flashes red and deducts points.
     */
    private class OptionClickListener implements View.OnClickListener {

        public void onClick(final View v) {

            String correctAnswer = null;
            String clickedAnswer = null;
            int viewId = 0;
            int[] location = new int[2];

            // The correct word is found by matching the selected picture's name against the items.
            for (int i = 0; i < questions.size(); i++) {

                Question2 optionResponse = questions.get(i);

                if (selectedImageName.equals(optionResponse.getImageName())) {
                    correctAnswer = optionResponse.getWord();

                    break;
                }
            }

            for (int i = 0; i < optionViews.length; i++) {

                if (v.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    viewId = i;

                    break;
                }
            }
            System.out.println("answer: " + correctAnswer + "  clickedAnswer: " + clickedAnswer);

            // Throws if clickedAnswer is null, which happens only if the tapped view is not one of
            // the six options.
            if (clickedAnswer.equals(correctAnswer)) {

                // The line starts at the right edge of the picture, three quarters of its height
                // above its top: a picture at window (100, 400) with width 200 and height 120
                // gives a start of (300, 400 - (120 - 30)) = (300, 310); the integer division
                // drops the remainder of viewHeight / 4.
                imageViews[selectedImageIndex].getLocationInWindow(location);

                locationX = location[0];
                locationY = location[1];
                viewWidth = imageViews[selectedImageIndex].getWidth();
                viewHeight = imageViews[selectedImageIndex].getHeight();

                lineStartX = locationX + viewWidth;
                lineStartY = locationY - (viewHeight - (viewHeight / 4));

                optionViews[viewId].getLocationInWindow(location);

                locationX = location[0];
                locationY = location[1];
                viewWidth = optionViews[viewId].getWidth();
                viewHeight = optionViews[viewId].getHeight();

                // The line ends at the option's left edge, one full height above its top: an
                // option at (500, 420) with height 80 gives (500, 340).
                lineEndX = locationX;
                lineEndY = locationY - viewHeight;
                // Record mode must be on before the new LineDrawView draws, or its line would not
                // be drawn or stored.
                replayingLines = false;
                imageViews[selectedImageIndex].setAnimation(null);
                optionViews[viewId].setEnabled(false);
                imageViews[selectedImageIndex].setEnabled(false);
                imageViews[selectedImageIndex].setClickable(false);
                matchListLayout.addView(new LineDrawView(activity));

                if (soundOn) {
                    soundPlayer.playSound(R.raw.right);
                }
                optionViews[viewId].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                imageViews[selectedImageIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                optionViews[viewId].setTextColor(activity.getResources().getColor(R.color.white));

                // Marks the matched item by its word so that setOptionsEnabled keeps that option
                // disabled from now on.
                for (int i = 0; i < questions.size(); i++) {

                    Question2 optionResponse = questions.get(i);

                    if (clickedAnswer.equals(optionResponse.getWord())) {

                        optionResponse.setMatched(true);
                        break;
                    }
                }

                // A correct answer counts as an attempt as well as a match, and options are
                // disabled until another picture is selected.
                totalAttempts++;
                imageSelected = false;
                answeredCount++;
                setOptionsEnabled(imageSelected);
                answerJustGiven = true;
                previousSelectedId = 0;
                // The increment is given the running match count, so the points for a match can
                // depend on how many pairs are already done.
                scoreCalculator.increment(answeredCount);
                scoreView.setText(Math.round(scoreCalculator.getValue()) + "");

            } else {

                // Flashes red for 100 ms and then restores the normal border; the option stays
                // enabled for another try.
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                    }
                }, 100);

                if (soundOn) {
                    soundPlayer.playSound(R.raw.wrong);
                }
                totalAttempts++;
                scoreCalculator.decrement();
                scoreView.setText(Math.round(scoreCalculator.getValue()) + "");
                wrongAttempts += 1;
                wrongAttemptsView.setText(wrongAttempts + "");

            }

            // After the last match, waits one second before leaving so the final line and sound
            // can play; isAdded skips the call if the fragment has been detached by then.
            if (answeredCount == totalQuestions) {
                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        if (isAdded()) openScoreCard();
                    }
                }, 1000);
            }
        }
    }

    /**
     * First-time tutorial that walks the player through matching the first picture against its
     * answer; the round's countdown starts only once that pair is done.
     */
    private void showFirstHint() {

        showcaseBuilder = new b_2.a_2(activity);
        showcaseBuilder.a(labels.get("lblImageHintFirst"));
        showcaseBuilder.a(b_2.c_2.center);
        showcaseBuilder.a(b_2.b_3.outside);
        showcaseBuilder.a(imageViews[0]);

        // Tapping the first image points to its answer; tapping that answer matches the pair and starts the timer.
        showcaseBuilder.a(new b_2.d() {

            @Override
            public void a(View view) {
                // When the reported view is the first picture, the hint text changes, the picture
                // is highlighted, and the hint is rebuilt to target the picture's answer option.
                if (view.getId() == R.id.image1) {

                    showcaseBuilder.a(labels.get("lblHintSecond"));

                    imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));

                    // The picture name comes from imageNames, and findOptionViewByName also marks
                    // that item matched and stores the option's id in optionViewId.
                    selectedImageName = imageNames.get(0);

                    View optionView = findOptionViewByName(selectedImageName);

                    showcaseBuilder.a(optionView).a();

                } else if (view.getId() == optionViewId) {

                    // Uses the same geometry as a normal match, so the hint's line lines up with
                    // the lines drawn later.
                    int[] location = new int[2];
                    imageViews[0].getLocationInWindow(location);

                    locationX = location[0];
                    locationY = location[1];
                    viewWidth = imageViews[0].getWidth();
                    viewHeight = imageViews[0].getHeight();

                    lineStartX = locationX + viewWidth;
                    lineStartY = locationY - (viewHeight - (viewHeight / 4));

                    matchedOptionView = (TextView) getView().findViewById(optionViewId);

                    matchedOptionView.getLocationInWindow(location);

                    locationX = location[0];
                    locationY = location[1];
                    viewWidth = matchedOptionView.getWidth();
                    viewHeight = matchedOptionView.getHeight();

                    lineEndX = locationX;
                    lineEndY = locationY - viewHeight;

                    // setOptionsEnabled(true) with hintActive set disables every unmatched option
                    // until the player selects a picture; the answer option itself is disabled
                    // just before.
                    imageViews[0].setAnimation(null);
                    matchedOptionView.setEnabled(false);
                    hintActive = true;
                    setOptionsEnabled(true);

                    // The hint pair counts toward answeredCount but not toward score or attempts.
                    answeredCount++;

                    imageViews[0].setEnabled(false);
                    imageViews[0].setClickable(false);
                    matchListLayout.addView(new LineDrawView(activity));

                    matchedOptionView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                    imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                    matchedOptionView.setTextColor(activity.getResources().getColor(R.color.white));
                    // The countdown starts only here when the hint runs, so the tutorial does not
                    // use up game time.
                    startCountdown();

                    hintShowing = false;

                    return;
                }

                // For any other view, the hint is built and shown again so the tutorial continues.
                showcase = showcaseBuilder.a();
                showcase.b();
            }
        });

        showcase = showcaseBuilder.a();
        showcase.b();
    }

    /**
     * Returns the option view whose text equals the word for the given picture name, or null when
     * no option holds it; as a side effect it marks that item matched and records the option's id.
     */
    private View findOptionViewByName(String name) {

        String correctAnswer = null;

        for (int i = 0; i < questions.size(); i++) {

            Question2 optionResponse = questions.get(i);

            if (name.equals(optionResponse.getImageName())) {
                correctAnswer = optionResponse.getWord();
                optionResponse.setMatched(true);
                break;
            }
        }

        View optionView = null;

        for (int i = 0; i < optionViews.length; i++) {

            if (optionViews[i].getText().toString().equals(correctAnswer)) {

                optionView = optionViews[i];
                // The index is converted to a resource id because the hint callback compares view
                // ids.
                selectOptionViewId(i);

                break;
            }

        }

        return optionView;
    }

    /**
     * Maps an option index from 0 to 5 to its layout id; any other index falls back to the first
     * option.
     */
    private void selectOptionViewId(int index) {

        switch (index) {

            case 0:

                optionViewId = R.id.tv_option_a;

                break;

            case 1:

                optionViewId = R.id.tv_option_b;

                break;

            case 2:

                optionViewId = R.id.tv_option_c;

                break;

            case 3:

                optionViewId = R.id.tv_option_d;

                break;

            case 4:

                optionViewId = R.id.tv_option_e;

                break;

            case 5:

                optionViewId = R.id.tv_option_f;

                break;

            default:

                optionViewId = R.id.tv_option_a;

                break;
        }
    }

    /**
     * Stops the countdown and passes the results, the sound state and the selection extras to the
     * score card activity.
     */
    private void openScoreCard() {
        if (countdownTimer != null)
            countdownTimer.cancel();
        int score = Math.round(scoreCalculator.getValue());
        Intent i = new Intent(activity, MatchScoreCardActivity.class);
        i.putExtra("totalQuestions", totalQuestions);
        i.putExtra("totalTime", totalTime);
        i.putExtra("leftTime", leftTime);
        i.putExtra("score", score);
        i.putExtra("wrongAttempts", wrongAttempts);
        i.putExtra("totalAttempts", totalAttempts);
        i.putExtra("praticular_game_sound_set", soundOn);
        i.putExtra("level", level);
        i.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
        i.putExtra("selGame", gameId);

        // The finished flag lets the timer expiry and the last match both call this, while the
        // score card is started and the activity finished only once.
        if (!finished) {
            finished = true;
            activity.finish();
            startActivity(i);
        }
    }

    /**
     * Images are loaded when the network is up or when the "complete" preference is set; otherwise
     * the retry dialog is shown.
     */
    private void startOrShowError() {
        if (AppHelper.isNetworkAvailable(activity)) {
            loadImages();
        } else if (prefs.getBoolean("complete", false)) {
            loadImages();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Runs after all five pictures have loaded: it fills the options, sets the time budget, and
     * then shows the hint once or starts the countdown.
     */
    private void startGame() {

        System.out.println(" timer start count ");

        // The shuffle happens after the pictures were assigned from the first five items, so the
        // option order does not follow the picture order.
        Collections.shuffle(questions);
        for (int i = 0; i < optionViews.length; i++) {
            final Question2 question = questions.get(i);
            optionViews[i].setText(question.getWord());
        }

        // A fixed 50 seconds for every level.
        totalTime = 50;
        leftTime = totalTime;

        // The hint runs only on the first play; the preference is cleared before it is shown, so
        // it does not come back.
        if (prefs.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", true)) {
            prefsEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_CHALLENGE", false).apply();
            showFirstHint();
            hintShowing = true;
        } else {
            startCountdown();
        }


    }

    /**
     * Ticks once per second after a 500 ms delay; each tick decrements leftTime while the game is
     * not paused.
     */
    private void startCountdown() {

        countdownTimer = new Timer();

        // TimerTask runs on a background thread, so all view and game-state changes are posted to
        // the UI thread.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {

            public void run() {

                // Ticks that come while paused are skipped, so time away from the screen is not
                // counted.
                if (!paused && activity != null) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                // Shows the value before decrementing, so the display runs from 50
                                // down to 1 and the tick after that ends the round.
                                if (leftTime > 0) {
                                    timeView.setText(leftTime + "");
                                    leftTime -= 1;

                                    if (soundOn) {
                                        // The clock sound plays from the tick that shows 10, when
                                        // leftTime drops to 9, through the tick that shows 1.
                                        if (leftTime < 10) {
                                            soundPlayer.playSound(R.raw.clock_sound);
                                        }
                                    }
                                } else {
                                    // Forcing answeredCount to the total marks the round as over
                                    // before the score card opens.
                                    answeredCount = totalQuestions;
                                    openScoreCard();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 500, 1000);

    }

    /**
     * With true, enables each option whose item is not yet matched and attaches a new click
     * listener to it, unless hintActive asks for all options to stay disabled; with false,
     * disables every option.
     */
    private void setOptionsEnabled(boolean imageSelected) {

        if (imageSelected) {

            for (int i = 0; i < optionViews.length; i++) {

                // Relies on option i showing questions.get(i)'s word, which startGame sets up.
                if (!questions.get(i).isMatched()) {

                    if (hintActive) {
                        optionViews[i].setEnabled(false);
                        optionViews[i].setClickable(false);
                    } else {
                        optionViews[i].setEnabled(true);
                        optionViews[i].setOnClickListener(new OptionClickListener());
                    }

                } else {
                    optionViews[i].setEnabled(false);
                    optionViews[i].setClickable(false);
                }
            }
            // hintActive only affects this single call.
            hintActive = false;

        } else {

            for (int i = 0; i < optionViews.length; i++) {

                optionViews[i].setEnabled(false);
                optionViews[i].setClickable(false);
            }
        }
    }

    /**
     * Re-enables the board each time the fragment starts.
     */
    public void onStart() {

        AppHelper.enableViews(matchListLayout);
        super.onStart();
    }

    /**
     * The paused flag stops the countdown until the resume button, or the hint branch in onResume,
     * clears it.
     */
    public void onPause() {

        super.onPause();
        paused = true;
    }

    /**
     * Stores the activity before super.onAttach so that it is set before any other lifecycle
     * callback runs.
     */
    public void onAttach(Context activity) {
        this.activity = (Activity) activity;
        super.onAttach(activity);
    }

    /**
     * Every resume after the first covers the board with the overlay and resume button and
     * disables the list, so play continues only after an explicit tap.
     */
    public void onResume() {

        if (firstResume) {
            firstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);

            AppHelper.disableViews(matchListLayout);
        }

        // During the tutorial the overlay is skipped and the game unpauses at once so the hint
        // stays usable.
        if (hintShowing) {
            transparentView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            paused = false;
            setOptionsEnabled(true);
            AppHelper.enableViews(matchListLayout);
        }
        super.onResume();

    }

    /**
     * Cancels the countdown so its thread does not keep posting updates after the fragment is
     * gone.
     */
    public void onDestroy() {

        super.onDestroy();
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    /**
     * Plain holder for one drawn line's endpoints, stored in lines so that later views can redraw
     * it.
     */
    private class LineSegment {
        private float startX;
        private float startY;
        private float endX;
        private float endY;

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

    }

    /**
     * Assigns the first five items to the picture views, records their names and click listeners,
     * and loads each picture from the local file or else from the remote base URL.
     */
    private void loadImages() {
        loadedCount = 0;
        for (int i = 0; i < imageViews.length; i++) {
            // Rechecks the network before each picture and stops the loop with the error dialog if
            // it is down and the "complete" preference is not set.
            if (!AppHelper.isNetworkAvailable(activity) && !prefs.getBoolean("complete", false)) {
                showErrorDialog();
                break;
            }
            Question2 question = questions.get(i);
            System.out.println(question.getImageName());
            imageNames.add(question.getImageName());
            imageViews[i].setOnClickListener(new ImageClickListener());
            // A picture file under voicePath is used when it exists, so downloaded content needs
            // no network.
            File localImageFile = new File(voicePath + question.getImageName());
            if (localImageFile.exists()) {
                Picasso.with(getActivity())
                        .load(localImageFile)
                        .into(imageViews[i], new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!errorDialogShown) {
                                    loadedCount++;
                                    // The game starts only when all five loads have succeeded;
                                    // with a count of 4, the fifth success reaches 5 and calls
                                    // startGame.
                                    if (loadedCount >= imageViews.length) {
                                        startGame();
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed load opens the retry dialog unless one is already
                                // showing.
                                if (!errorDialogShown) {
                                    showErrorDialog();
                                }
                            }
                        });
            } else {
                // Spaces in the picture name are escaped as %20 before being put in the URL.
                Picasso.with(getActivity())
                        .load("http://storage.googleapis.com/sample-bucket/" + question.getImageName().replaceAll(" ", "%20"))
                        .into(imageViews[i], new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!errorDialogShown) {
                                    loadedCount++;
                                    if (loadedCount >= imageViews.length) {
                                        startGame();
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                if (!errorDialogShown) {
                                    showErrorDialog();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shows a modal dialog whose OK button closes the activity and whose retry button runs the
     * network check and image load again; the flag prevents stacked dialogs.
     */
    private void showErrorDialog() {
        if (!errorDialogShown) {
            System.out.print("BMP is null");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            TextView alertTitle = new TextView(getActivity());
            alertTitle.setText("HEY !");
            alertTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_action_bar));
            alertTitle.setPadding(10, 10, 10, 10);
            alertTitle.setGravity(Gravity.CENTER);
            alertTitle.setTextColor(Color.WHITE);
            alertTitle.setTextSize(20);

            // set title
            alertDialogBuilder.setCustomTitle(alertTitle);

            // set dialog message
            alertDialogBuilder
                    .setMessage(labels.get("msgInternetErrorAlert"))
                    .setCancelable(false)
                    .setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is cleared before finishing or retrying so a later failure
                            // can show the dialog again.
                            errorDialogShown = false;
                            getActivity().finish();
                        }
                    })
                    .setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            errorDialogShown = false;

                            startOrShowError();

                        }
                    });

            // create alert dialog
            alertDialog = alertDialogBuilder.show();

            // Set after show() so that image callbacks arriving while the dialog is open are
            // ignored.
            errorDialogShown = true;

            // The message view exists only after the dialog has been shown, which is why the
            // centering is applied here and not on the builder.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            // show it
            alertDialog.show();

        }
    }

    /**
     * Transparent overlay view added to the list layout for each match; each one draws every
     * stored line and, in record mode, the newest one too.
     */
    private class LineDrawView extends View {
        Paint p;

        @SuppressLint("ResourceAsColor")
        public LineDrawView(Context context) {
            super(context);
            p = new Paint();
            p.setColor(Color.parseColor("#009E63"));
            p.setStrokeWidth(10);

        }

        /**
         * In record mode, draws the stored lines and the current coordinates, then appends the
         * current line to lines, so each draw in this mode stores one more segment.
         */
        protected void onDraw(Canvas canvas) {
            if (!replayingLines) {
                super.onDraw(canvas);
                for (int i = 0; i < lines.size(); i++) {
                    tempStartX = lines.get(i).getStartX();
                    tempStartY = lines.get(i).getStartY();
                    tempEndX = lines.get(i).getEndX();
                    tempEndY = lines.get(i).getEndY();
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(tempStartX, tempStartY, tempEndX, tempEndY, p);
                }

                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, p);

                currentLine = new LineSegment();
                currentLine.setStartX(lineStartX);
                currentLine.setStartY(lineStartY);
                currentLine.setEndX(lineEndX);
                currentLine.setEndY(lineEndY);

                lines.add(currentLine);
            } else {
                // Replay mode draws only the stored segments and copies each into the current-line
                // fields, which then hold the last segment's coordinates.
                for (int i = 0; i < lines.size(); i++) {
                    lineStartX = lines.get(i).getStartX();
                    lineStartY = lines.get(i).getStartY();
                    lineEndX = lines.get(i).getEndX();
                    lineEndY = lines.get(i).getEndY();
                    System.out.println(" coodinates :" + lineStartX + " " + lineStartY + " " + lineEndX + " " + lineEndY);
                    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, p);
                }


            }


        }
    }
}
