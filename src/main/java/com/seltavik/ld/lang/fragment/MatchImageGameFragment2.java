/*
 * Runs a matching round in which five pictures must each be joined to the right word among six
 * shuffled options. A background task pulls six random items within the level's range, loadImages
 * fetches five pictures from local files or the network, and only when all five have loaded does
 * setupRound fill the options and start the clock or a one-time guided hint. Tapping a picture
 * enables the options; a correct option draws a connecting LineView and disables both views.
 * Shared fields such as selectedKey, matchedCount, drawnLines and paused link listeners, timer and
 * drawing, and reaching totalQuestions opens the score card.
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

import com.squareup.picasso.Picasso;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PointsCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the whole state of one round. Its fields are read and written by the listeners, the timer
 * callback and LineView, and doInBackground writes questions from a worker thread.
 */
public class MatchImageGameFragment2 extends Fragment {
    public static boolean sharedFlag;

    private RelativeLayout matchList;
    private ImageView[] imageViews;
    private TextView[] optionViews;
    private TextView timeView;
    private TextView scoreView;

    /**
     * Image name of the last tapped picture. It is null until a picture or the hint selects one,
     * and OptionClickListener ignores option taps while it is null.
     */
    private String selectedKey;
    private int selectedViewId;
    /**
     * selectedIndex indexes imageViews and imageNames for the chosen picture. selectedViewId is
     * that picture's view id, which is compared with lastSelectedId to reset the previous
     * highlight.
     */
    private int selectedIndex;

    /**
     * Set after a correct match so that the next picture tap does not reset the previous picture's
     * border, which must stay green.
     */
    private boolean keepSelection = false;

    /**
     * Target number of matches, read from the intent. The round ends when matchedCount equals it.
     */
    private int totalQuestions = 0;

    private LoadDataTask loadTask = null;
    /**
     * After setupRound shuffles this list, questions.get(j) is the word shown in optionViews[j].
     * setOptionsEnabled depends on that index pairing.
     */
    ArrayList<Question2> questions = null;
    /**
     * Image names in the order of imageViews, so a picture's index gives its name.
     */
    private ArrayList<String> imageNames;

    private PointsCounter scoreTracker;

    /**
     * Counts correct pairs, including the one made during the hint. Each new value is also passed
     * to scoreTracker.increment.
     */
    private int matchedCount = 0;
    /**
     * While true, timer ticks neither display nor advance elapsedSeconds. onPause sets it; the
     * resume button or a pending hint clears it.
     */
    private boolean paused = false;
    private ProgressDialog loadingDialog;
    private int elapsedSeconds;
    private Timer timer;

    private int wrongAttempts = 0;
    private int totalAttempts = 0;

    /**
     * True while a picture is selected and no correct word has been chosen for it yet. The resume
     * button restores the option state from it.
     */
    private boolean optionPicked = false;
    /**
     * Makes goToScoreCard finish and start the score card only once, even if several delayed
     * callbacks reach it.
     */
    private boolean finishing = false;
    private ImageView transparentView;
    private Button resumeButton;
    private Button soundButton;
    /**
     * The first onResume comes right after creation, so it must not show the pause overlay.
     */
    private boolean firstResume = true;
    private boolean soundOn = true;
    /**
     * The resume button only restores play when this is 1, its initial value.
     */
    private int gameState = 1;
    /**
     * Switches LineView.onDraw between recording the current line and only repainting stored
     * lines. It is cleared before each new match line and set on resume.
     */
    private boolean redrawing = false;
    private SoundPlayer soundPlayer;

    private float lineStartX, lineStartY, lineEndX, lineEndY;
    /**
     * Every match line recorded so far. Each LineView repaints all of them.
     */
    private ArrayList<LineSegment> drawnLines;
    private LineSegment currentLine;
    /**
     * Window-coordinate endpoints of the latest match line. They are computed before a LineView is
     * added, and that view reads them in onDraw.
     */
    private float startX, startY, endX, endY;
    private int viewWidth, viewHeight, viewX, viewY;
    private TextView wrongAttemptsView;
    /**
     * View id of the picture highlighted before the current one. Zero means there is no highlight
     * to reset.
     */
    private int lastSelectedId;
    private int totalTime;
    private String voicePath;
    /**
     * Item range passed to the database query, chosen from resources according to level.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    private int selectedGame = 0;
    /**
     * Successful picture loads in the current pass. setupRound runs when this reaches
     * imageViews.length.
     */
    private int loadedCount = 0;
    /**
     * True while the network error dialog is up. Picture callbacks and further error calls are
     * ignored during that time.
     */
    private boolean errorShown = false;
    private int level;
    private Activity activity;
    private HashMap<String, String> labels;

    /**
     * Layout id of the hinted word, set through selectOptionId. The hint callback compares the
     * tapped view's id with it.
     */
    private int correctOptionId = 0;
    /**
     * One-shot flag. The next setOptionsEnabled(true) disables every option instead of enabling
     * the unmatched ones, then clears the flag.
     */
    private boolean disableOptions = false;
    private Animation zoomOutAnimation;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int passCount = 1;
    /**
     * True from the start of the hint until its pair is matched. While true, onResume skips the
     * pause overlay.
     */
    private boolean hintPending = false;
    private c.a.a.a.b_2.a_2 vBuilder;
    private c.a.a.a.b_2 vShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_match_image_game,container, false);
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // The editor is kept for the flag writes in onActivityCreated and setupRound.
        prefsEditor = prefs.edit();

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Label map used for every user-facing string below, looked up by key such as lblResume.
        labels = ActionBarHomeActivity.loadLanguageStrings();

        // There are five pictures but six words, so one word on screen has no picture.
        imageViews = new ImageView[5];
        optionViews = new TextView[6];

        imageNames = new ArrayList<>();

        matchList = (RelativeLayout)getView().findViewById(R.id.match_list);
        transparentView = (ImageView)getView().findViewById(R.id.iv_transparent);

        imageViews[0] = (ImageView)getView().findViewById(R.id.image1);
        imageViews[1] = (ImageView)getView().findViewById(R.id.image2);
        imageViews[2] = (ImageView)getView().findViewById(R.id.image3);
        imageViews[3] = (ImageView)getView().findViewById(R.id.image4);
        imageViews[4] = (ImageView)getView().findViewById(R.id.image5);

        optionViews[0] = (TextView)getView().findViewById(R.id.tv_option_a);
        optionViews[1] = (TextView)getView().findViewById(R.id.tv_option_b);
        optionViews[2] = (TextView)getView().findViewById(R.id.tv_option_c);
        optionViews[3] = (TextView)getView().findViewById(R.id.tv_option_d);
        optionViews[4] = (TextView)getView().findViewById(R.id.tv_option_e);
        optionViews[5] = (TextView)getView().findViewById(R.id.tv_option_f);

        wrongAttemptsView = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsView.setText(""+wrongAttempts);

        timeView = (TextView)getView().findViewById(R.id.tv_time);
        scoreView = (TextView)getView().findViewById(R.id.tv_score);
        scoreView.setText("0");

        resumeButton = (Button)getView().findViewById(R.id.btn_resume);
        soundButton = (Button)getView().findViewById(R.id.btn_sound);

        activity = getActivity();
        zoomOutAnimation = AnimationUtils.loadAnimation(activity,R.anim.zoomout);

        resumeButton.setText(labels.get("lblResume"));

        for(int i=0; i<optionViews.length; i++){
            // Lets long words scroll inside their option text views.
            optionViews[i].setMovementMethod(new ScrollingMovementMethod());
        }

        // Game id, which is only forwarded to the score card.
        selectedGame = getActivity().getIntent().getIntExtra("selGame", 10);

        drawnLines = new ArrayList<>();

        totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions", getResources().getInteger(R.integer.default_questions));
        level = getActivity().getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));

        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // loadImages looks for each picture in this voice/ folder before going to the network.
        voicePath = prefs.getString("extractionPath", "") + "voice/";

        // Level 2 uses the hard range. Level 1 and any other value use the easy range.
        if(level == 1) {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        } else if(level == 2) {
            lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else {
            lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
        }

        scoreTracker = new PointsCounter();

        soundPlayer = new SoundPlayer(getContext());

        // execute runs onPreExecute on this thread before it returns, so loadingDialog already
        // exists when the next statement sets its cancel listener.
        loadTask = new LoadDataTask();
        loadTask.execute();

        // Backing out of the loading dialog cancels the query and closes the screen.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                activity.finish();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes down the overlay that onResume shows when the user returns to the screen.
                transparentView.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);

                if(gameState ==1) {
                    paused = false;
                    // No new match has happened, so LineView must repaint the stored lines without
                    // recording another one.
                    redrawing = true;
                    AppHelper.enableViews(matchList);
                    // Options come back only if a picture was selected before the pause.
                    setOptionsEnabled(optionPicked);
                }
            }
        });

        // Starts from the saved sound setting, which counts as true when unset.
        if(prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }

        // When this launch was flagged by the score card, the sound state carried in the intent
        // wins. The flag is cleared so that later launches use the saved setting again.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            boolean isSoundOn = getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true);
            if(isSoundOn){
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }

        // Toggles sound for this round only. The preference is not written here.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(soundOn) {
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
     * Walks the player through the first pair on the first picture, using the vBuilder and vShow
     * fields. The callback gets the tapped view and picks the next step by its id.
     */
    private void showHints() {
        vBuilder = new c.a.a.a.b_2.a_2(activity);
        vBuilder.a(labels.get("lblImageHintFirst"));
        vBuilder.a(c.a.a.a.b_2.c_2.center);
        vBuilder.a(c.a.a.a.b_2.b_3.outside);
        vBuilder.a(imageViews[0]);
        vBuilder.a(new c.a.a.a.b_2.d() {
            @Override
            public void a(View view) {
                // Tap on the first picture: mark it selected, then look up its correct word.
                // findOptionForKey also sets correctOptionId and marks the pair matched before the
                // word is tapped.
                if(view.getId() == R.id.image1) {
                    vBuilder.a(labels.get("lblHintSecond"));

                    imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));

                    selectedKey = imageNames.get(0);
                    View v = findOptionForKey(selectedKey);

                    vBuilder.a(v).a();

                } else if(view.getId() == correctOptionId) {

                    // To get location and coordinates for image.
                    int[] startPosition = new int[2];
                    // Tap on the correct word completes the pair the way OptionClickListener does,
                    // but with no sound, score, attempt count or end-of-round check.
                    imageViews[0].getLocationInWindow(startPosition);

                    viewX = startPosition[0];
                    viewY = startPosition[1];
                    viewWidth = imageViews[0].getWidth();
                    viewHeight = imageViews[0].getHeight();

                    // The line starts at the picture's right edge. Example: top y=400 and height
                    // 100 give startY = 400 - (100 - 25) = 325.
                    startX = viewX + viewWidth;
                    startY = viewY - (viewHeight - viewHeight / 4);

                    // To get location and coordinates for related word
                    TextView word = (TextView) getView().findViewById(correctOptionId);
                    int[] endPosition = new int[2];
                    word.getLocationInWindow(endPosition);

                    viewX = endPosition[0];
                    viewY = endPosition[1];
                    viewWidth = word.getWidth();
                    viewHeight = word.getHeight();

                    // The line ends at the word's left edge, one word-height above its top.
                    endX = viewX;
                    endY = viewY - viewHeight;

                    // To end the animation
                    imageViews[0].setAnimation(null);

                    // To make word and image uninteractive ( disable )
                    word.setEnabled(false);

                    // With disableOptions set, this call disables all six options, so play waits
                    // for a picture tap.
                    disableOptions = true;
                    setOptionsEnabled(true);

                    // Increase Matched Count
                    matchedCount++;

                    imageViews[0].setEnabled(false);
                    imageViews[0].setClickable(false);
                    LineView lineDrawing = new LineView(activity);
                    matchList.addView(lineDrawing);

                    word.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                    imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));

                    word.setTextColor(activity.getResources().getColor(R.color.white));
                    // The clock starts only after the hinted pair, because setupRound skipped
                    // startTimer on this path.
                    startTimer();

                    hintPending = false;
                    return;
                }
                // Any other view id falls through to rebuilding vShow from vBuilder and calling it
                // again, as at the start.
                vShow = vBuilder.a();
                vShow.b();
            }
        });
        vShow = vBuilder.a();
        vShow.b();
    }

    /**
     * Returns the option showing the word for an image name, taking the first hit on duplicates.
     * It marks that question matched and sets correctOptionId. It returns null if no question has
     * the name or no option shows its word.
     */
    private View findOptionForKey(String key) {
        TextView requiredView = null;
        String answer = null;
        for(int i=0; i<questions.size(); i++) {
            Question2 question = questions.get(i);
            if(key.equals(question.getImageName())) {
                answer = question.getWord();
                question.setMatched(true);
                break;
            }
        }

        for(int i=0; i<optionViews.length; i++) {
            if(optionViews[i].getText().toString().equals(answer)) {
                requiredView = optionViews[i];
                selectOptionId(i);
                break;
            }
        }
        return requiredView;
    }

    /**
     * Maps an option index to its layout id. Indexes outside 0 to 5 fall back to option a.
     */
    private void selectOptionId(int index) {
        switch (index){
            case 0: correctOptionId = R.id.tv_option_a; break;
            case 1: correctOptionId = R.id.tv_option_b; break;
            case 2: correctOptionId = R.id.tv_option_c; break;
            case 3: correctOptionId = R.id.tv_option_d; break;
            case 4: correctOptionId = R.id.tv_option_e; break;
            case 5: correctOptionId = R.id.tv_option_f; break;
            default: correctOptionId = R.id.tv_option_a;
        }
    }
    /**
     * Stops the clock and copies the elapsed count into totalTime. If no timer was ever started,
     * totalTime stays 0.
     */
    private void goToScoreCard() {
        if(timer != null) {
            totalTime = elapsedSeconds;
            timer.cancel();
        }
        int score = Math.round(scoreTracker.getValue());

        Intent intent = new Intent(activity, MatchScoreCardActivity.class);
        intent.putExtra("totalQuestions", totalQuestions);
        intent.putExtra("level", level);
        intent.putExtra("totalTime", totalTime);
        intent.putExtra("score", score);
        intent.putExtra("wrongAttempts", wrongAttempts);
        intent.putExtra("totalAttempts", totalAttempts);
        // Sound state goes out under the same key that onActivityCreated reads back.
        intent.putExtra("praticular_game_sound_set", soundOn);
        intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory",0));
        intent.putExtra("selGame", selectedGame);
        // Only the first call closes this screen and opens the score card.
        if(!finishing) {
            finishing = true;
            activity.finish();
            startActivity(intent);
        }
    }

    /**
     * Loads pictures if the network is up or the complete preference is set. Otherwise the error
     * dialog offers retry or exit. The dialog's retry button calls this again.
     */
    private void tryLoadImages() {
        if(AppHelper.isNetworkAvailable((Context)activity)) {
            loadImages();
        } else {
            if(prefs.getBoolean("complete", false) ) {
                loadImages();
            } else {
                showNetworkError();
            }
        }
    }

    private void setupRound() {
        // Needs at least six questions, since each option reads questions.get(i). Shuffling only
        // reorders the words among options. Pictures are already bound to names in imageNames, and
        // answers are looked up by name, so pairs stay correct.
        Collections.shuffle(questions);

        for(int i=0; i<optionViews.length; i++){
            Question2 question = questions.get(i);
            System.out.println("match quiz question: "+question.getWord());
            optionViews[i].setText(question.getWord());
        }

        // Starts at 1 so the first tick displays 1.
        elapsedSeconds = 1;

        // The hint is shown only while this preference is true. It is cleared before the hint
        // starts, so later rounds start the timer directly.
        if(prefs.getBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", true)) {
            prefsEditor.putBoolean("HINT_CALL_FOR_IMAGE_MATCH_GAME", false).apply();
            showHints();
            hintPending = true;
        } else {
            startTimer();
        }
    }

    /**
     * Ticks every 1000 ms after a 500 ms delay on the Timer's own thread. The UI update is posted
     * to the main thread, where elapsedSeconds is shown and then incremented. goToScoreCard and
     * onDestroy cancel the timer.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!paused){
                    if(activity != null){
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                timeView.setText(""+elapsedSeconds);
                                elapsedSeconds++;
                            }
                        });
                    }
                }
            }
        };

        timer.scheduleAtFixedRate(timerTask, 500, 1000);
    }

    /**
     * true makes each unmatched option tappable with a fresh listener and keeps matched ones off;
     * false turns all six off. setOnClickListener also makes a view clickable again after an
     * earlier setClickable(false).
     */
    private void setOptionsEnabled(boolean flag) {
        if (flag) {
            for (int j = 0; j < optionViews.length; j++) {
                if (!questions.get(j).isMatched()) {
                    if(disableOptions) {
                        optionViews[j].setEnabled(false);
                        optionViews[j].setClickable(false);
                    } else {
                        optionViews[j].setEnabled(true);
                        optionViews[j].setOnClickListener(new OptionClickListener());
                    }
                } else {
                    optionViews[j].setEnabled(false);
                    optionViews[j].setClickable(false);
                }
            }
            // Reset so that the disable-all request applies to one call only.
            disableOptions = false;
        } else {
            for (int j = 0; j < optionViews.length; j++) {
                optionViews[j].setEnabled(false);
                optionViews[j].setClickable(false);
            }
        }
    }

    @Override
    public void onStart() {
        // Re-enables the board each time the fragment starts.
        AppHelper.enableViews(matchList);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Freezes the clock. The overlay and resume button appear in onResume.
        paused = true;
    }

    @Override
    public void onAttach(Context context) {
        // Stored early so the activity reference is set before onActivityCreated runs.
        activity =(Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Every resume after the first shows the overlay and locks the board until the resume
        // button is tapped.
        if(firstResume){
            firstResume = false;
        } else {
            transparentView.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            AppHelper.disableViews(matchList);
        }

        // During the hint the overlay is taken down at once, and play resumes without the resume
        // button.
        if(hintPending) {
            transparentView.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);

            paused = false;
            setOptionsEnabled(true);
            AppHelper.enableViews(matchList);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops timer ticks once the fragment is destroyed.
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs the database query off the main thread behind a loading dialog, then hands over to
     * tryLoadImages on the main thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Back can cancel the dialog but a touch outside it cannot. The cancel itself is
            // handled by the listener set in onActivityCreated.
            loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading"), true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                LanguageDatabase db = LanguageDatabase.getInstance(activity);
                // Asks for as many items as there are option slots (six); only the first five get
                // images. On a database failure questions stays null and the screen closes.
                questions = db.getRandomImageItems(lowerLimit, upperLimit, activity, optionViews.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            loadingDialog.dismiss();
            // A null list means the query threw or returned nothing usable, so the screen closes.
            if (questions == null) {
                activity.finish();
                return;
            }
            tryLoadImages();
        }
    }

    /**
     * Checks the tapped word against the selected picture. A correct pick draws the line, scores
     * and locks both views; a wrong pick flashes red and deducts.
     */
    private class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String answer = null;
            String clickedAnswer = null;
            int[] startPosition = new int[2];
            int[] endPosition = new int[2];

            // No picture has been selected yet, so there is nothing to compare.
            if(selectedKey == null) {
                return;
            }

            // Correct word for the selected picture. It stays null if no question has that image
            // name.
            for(int i=0; i<questions.size(); i++) {
                Question2 question = questions.get(i);
                if(selectedKey.equals(question.getImageName())) {
                    answer = question.getWord();
                    break;
                }
            }

            // Index and text of the tapped option. This listener is only attached to option views.
            int clickedOption = 0;
            for(int i=0; i<optionViews.length; i++) {
                if(v.getId() == optionViews[i].getId()) {
                    clickedAnswer = optionViews[i].getText().toString();
                    clickedOption = i;
                    break;
                }
            }

            System.out.println("answer: "+answer+"  clickedAnswer: "+clickedAnswer);

            // Same geometry as in the hint: start at the picture's right edge, end at the word's
            // left edge.
            if(clickedAnswer.equals(answer)) {

                // To get location and coordinates for image.
                imageViews[selectedIndex].getLocationInWindow(startPosition);

                viewX = startPosition[0];
                viewY = startPosition[1];
                viewWidth = imageViews[selectedIndex].getWidth();
                viewHeight = imageViews[selectedIndex].getHeight();

                startX = viewX + viewWidth;
                startY = viewY - (viewHeight - viewHeight / 4);

                // To get location and coordinates for related word
                optionViews[clickedOption].getLocationInWindow(endPosition);

                viewX = endPosition[0];
                viewY = endPosition[1];
                viewWidth = optionViews[clickedOption].getWidth();
                viewHeight = optionViews[clickedOption].getHeight();

                endX = viewX;
                endY = viewY - viewHeight;

                // Lets the new LineView record this line when it first draws.
                redrawing = false;

                // To end the animation
                imageViews[selectedIndex].setAnimation(null);

                // To make word and image uninteractive ( disable )
                optionViews[clickedOption].setEnabled(false);
                imageViews[selectedIndex].setEnabled(false);
                imageViews[selectedIndex].setClickable(false);
                LineView lineDrawing = new LineView(activity);
                matchList.addView(lineDrawing);

                if(soundOn)
                    soundPlayer.playSound(R.raw.right);

                optionViews[clickedOption].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
                imageViews[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));

                optionViews[clickedOption].setTextColor(activity.getResources().getColor(R.color.white));

                // Marks the matched question by word. With duplicate words, the first one is
                // marked.
                for (int m = 0; m < questions.size(); m++) {
                    Question2 question = questions.get(m);
                    if(clickedAnswer.equals(question.getWord())) {
                        question.setMatched(true);
                        break;
                    }
                }

                totalAttempts++;
                matchedCount++;

                // Options go off until another picture is tapped.
                optionPicked = false;
                setOptionsEnabled(optionPicked);

                // The matched picture keeps its green border on the next picture tap. Zero in
                // lastSelectedId means no highlight to reset.
                keepSelection = true;
                lastSelectedId = 0;
                // The running match count goes to the counter, and the rounded value is displayed.
                scoreTracker.increment(matchedCount);

                scoreView.setText(""+ Math.round(scoreTracker.getValue()));
            } else {

                // Wrong pick: the option flashes red for 100 ms, then returns to the plain border.
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    public void run() {
                        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                    }
                }, 100);

                if(soundOn)
                    soundPlayer.playSound(R.raw.wrong);

                totalAttempts++;

                // Each miss lowers the score and counts as both an attempt and a wrong attempt.
                scoreTracker.decrement();
                scoreView.setText(""+ Math.round(scoreTracker.getValue()));

                wrongAttempts++;
                wrongAttemptsView.setText(""+wrongAttempts);
            }

            // Checked after every option tap. The one-second delay lets the last line show, and
            // isAdded skips the switch if the fragment is gone.
            if(matchedCount == totalQuestions) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        if (isAdded()) goToScoreCard();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Example: tap image1 with lastSelectedId 0, which records image1. Tap image2: image1 reverts
     * to the plain border and image2 is recorded. After a correct match lastSelectedId is 0, so
     * the green picture is left alone.
     */
    private class ImageClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            optionPicked = true;
            redrawing = false;
            setOptionsEnabled(optionPicked);
            v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));

            for(int m=0; m<imageViews.length; m++){
                if(v.getId() == imageViews[m].getId()){
                    selectedKey = imageNames.get(m);
                    selectedIndex = m;
                    selectedViewId = v.getId();
                    break;
                }
            }

            if(lastSelectedId==0)
                lastSelectedId = selectedViewId;
            else if(lastSelectedId!=selectedViewId && !keepSelection){
                for(int p=0; p<imageViews.length;p++){
                    if(lastSelectedId == imageViews[p].getId()){
                        imageViews[p].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
                        break;
                    }
                }
                lastSelectedId = selectedViewId;
            }
            // keepSelection protects only the first picture tap after a match.
            keepSelection = false;
        }
    }

    /**
     * Queues all five pictures and counts successes. If connectivity is lost mid-loop, it shows
     * the error and stops queuing.
     */
    private void loadImages() {
        loadedCount = 0;
        for(int index=0; index<imageViews.length; index++) {
            if(AppHelper.isNetworkAvailable((Context)activity)
                    || prefs.getBoolean("complete", false)){
                final Question2 question =  questions.get(index);
                System.out.println(question.getImageName());
                // Names are added in view order, which ImageClickListener relies on.
                imageNames.add(question.getImageName());
                imageViews[index].setOnClickListener(new ImageClickListener());
                // A local copy under voicePath is used when present. Otherwise the picture comes
                // from remote storage, with spaces encoded as %20.
                final File f = new File(voicePath+ question.getImageName());
                if (f.exists()) {
                    Picasso.with(getActivity())
                            .load(f)
                            .into(imageViews[index], new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // Results that arrive while an error dialog is showing are
                                    // ignored. setupRound runs once the fifth success is counted.
                                    if(!errorShown){
                                        loadedCount++;
                                        if(loadedCount >= imageViews.length) {
                                            setupRound();
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    if(!errorShown) {
                                        showNetworkError();
                                    }
                                }
                            });
                } else {
                    Picasso.with(getActivity())
                            .load("http://storage.googleapis.com/example-assets/" + question.getImageName().replaceAll(" ", "%20"))
                            .into(imageViews[index], new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if(!errorShown){
                                        loadedCount++;
                                        if(loadedCount >= imageViews.length) {
                                            setupRound();
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    if(!errorShown) {
                                        showNetworkError();
                                    }
                                }
                            });
                }
            } else {
                // The error is shown once and no more pictures are queued.
                showNetworkError();
                break;
            }
        }
    }

    /**
     * Shows at most one error dialog at a time. OK closes the screen and retry calls
     * tryLoadImages. The dialog can only be closed with a button.
     */
    private void showNetworkError() {
        if(!errorShown){
            System.out.print("BMP is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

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
            builder.setNegativeButton(labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    getActivity().finish();
                }
            });
            builder.setPositiveButton(labels.get("lblGameScoreCardRetry"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorShown = false;
                    tryLoadImages();
                }
            });
            AlertDialog b = builder.show();
            // Set after the dialog is shown and cleared by both buttons.
            errorShown = true;
            TextView messageText = (TextView) b.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            b.show();
        }
    }

    /**
     * Endpoints of one match line, kept in drawnLines so that later draws can repaint it.
     */
    private class LineSegment{
        private float startX,startY,endX,endY;

        public void setStartX(float x){
            startX=x;
        }
        public void setStartY(float y){
            startY=y;
        }
        public void setEndX(float x){
            endX=x;
        }
        public void setEndY(float y){
            endY=y;
        }

        public float getStartX(){
            return startX;
        }
        public float getStartY(){
            return startY;
        }
        public float getEndX(){
            return endX;
        }
        public float getEndY(){
            return endY;
        }
    }

    // Draws all matched lines; outside a redraw it also records the current line
    private class LineView extends View{
        Paint paint = new Paint();
        @SuppressLint("ResourceAsColor")
        public LineView(Context context) {
            super(context);
            // Green lines, 10 pixels wide.
            paint.setColor(Color.parseColor("#009E63"));
            paint.setStrokeWidth(10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Not redrawing: paint every stored line plus the current start and end fields, then
            // store the current line. Each draw in this mode appends a segment.
            if(!redrawing){
                super.onDraw(canvas);
                for(int i=0;i<drawnLines.size();i++){
                    lineStartX = drawnLines.get(i).getStartX();
                    lineStartY = drawnLines.get(i).getStartY();
                    lineEndX = drawnLines.get(i).getEndX();
                    lineEndY = drawnLines.get(i).getEndY();

                    System.out.println(" coodinates :"+startX+" "+startY+" "+endX+" "+endY);
                    canvas.drawLine(lineStartX,lineStartY,lineEndX,lineEndY,paint);
                }
                canvas.drawLine(startX,startY,endX,endY,paint);
                currentLine = new LineSegment();
                currentLine.setStartX(startX);
                currentLine.setStartY(startY);
                currentLine.setEndX(endX);
                currentLine.setEndY(endY);


                drawnLines.add(currentLine);
            } else {
                // Redraw mode only repaints stored lines. Afterwards the start and end fields hold
                // the last stored segment.
                for(int j=0;j<drawnLines.size();j++){
                    startX = drawnLines.get(j).getStartX();
                    startY = drawnLines.get(j).getStartY();
                    endX = drawnLines.get(j).getEndX();
                    endY = drawnLines.get(j).getEndY();
                    System.out.println(" coodinates :"+startX+" "+startY+" "+endX+" "+endY);
                    canvas.drawLine(startX,startY,endX,endY,paint);
                }
            }
        }
    }
}
