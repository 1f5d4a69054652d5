/*
 * Shows the end-of-game score card for a finished round, using the score, timing, answer details
 * and game ids passed in the launching Intent. onCreate reads the Intent, plays a sound when the
 * score places among the stored top scores, saves the score, fills the score panel and the answer
 * list, and picks a toolbar title from the category and game ids. The same two ids choose which
 * game screen the retry button relaunches. The share button writes a screenshot into an
 * app-specific folder and hands it to a chooser. The share folder, the screenshot naming pattern
 * and the top-score list are shared between onCreate, the click listeners and onResume.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.adapter.WordScoreAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.ImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageScoreCardActivity extends ActionBarHomeActivity {

    /**
     * finalScore is a float even though it arrives as an int extra, so it prints with a decimal
     * part, for example 12 shows as 12.0.
     */
    private float finalScore = 0, averageTime = 0;
    /**
     * selCategory and selGame come from the Intent and together pick the toolbar title, the
     * counter update and the retry target.
     */
    private int totalTime = 0, totalQuestions = 0, wrongAttempts = 0, selCategory=0, selGame = 0;
    private MediaPlayer mediaPlayer;
    private String gameTitle;
    private ListView answersList;
    private ArrayList<String> answerDetails;
    private HashMap<String,String> stringHashMap;
    private TextView scoreText,totalTimeView,averageTimeView,wrongAttemptsView;
    private ImageView shareButton, highScoreButton;
    private Button backButton;
    private LayoutInflater mInflater;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout scoreLayout,highScoreLayout,rootLayout,highScoreRow;
    /**
     * Loaded twice in onCreate, before and after the new score is saved; the high score listener
     * reads the second, post-insert list.
     */
    private ArrayList<Float> topScores;
    private TextView firstScoreView, secondScoreView, thirdScoreView;
    private  TextView goldTrophyView, bronzeTrophyView, silverTrophyView, answersTitleView, scoreDetailView, scoreLabelView,
            avgTimeLabelView, wrongAttemptsLabelView, totalTimeLabelView, highScoreView;
    private RelativeLayout goldTrophyLayout,silverTrophyLayout,bronzeTrophyLayout;
    private ImageView retryButton;
    /**
     * Set on the first retry tap so repeated taps start only one game screen; onResume clears it
     * when this screen becomes visible again.
     */
    private boolean retryInProgress;

    /**
     * The prefix and extension are used both to build each screenshot name and to match the files
     * deleteOldScreenshots removes, so changing one without the other leaves old files behind.
     */
    private String screenshotPrefix = "score_screenShot_";
    private String screenshotExtension = ".jpg";
    /**
     * Set once in onCreate; captureAndShare and deleteOldScreenshots both rely on it already being
     * assigned.
     */
    private File shareDir = null;
    private File screenshotFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // A zero screen width after initialize is treated as an app that has not been set up, so
        // the splash flow is started and this screen closes before any layout or Intent data is
        // touched.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        // Holds the counter_for_score_card count and the activity_call_by_scorecard flag written
        // further down.
        prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.setContentView(R.layout.activity_image_score_card);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_image_score_card);

        // Every visible label, the game title and the share texts below are looked up in this map
        // by key.
        stringHashMap = loadLanguageStrings();
        this.mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        answersList = (ListView) findViewById(R.id.lv_answers);
        answersTitleView = (TextView) findViewById(R.id.tv_Answers);
        scoreDetailView = (TextView) findViewById(R.id.tvScoredetail);

        scoreText = (TextView) findViewById(R.id.tv_score);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        totalTimeLabelView = (TextView) findViewById(R.id.tv_totaltime_text);
        totalTimeLabelView.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsLabelView = (TextView) findViewById(R.id.tv_wrongatempt_text);
        wrongAttemptsLabelView.setMovementMethod(new ScrollingMovementMethod());
        avgTimeLabelView = (TextView) findViewById(R.id.tv_avgtime_text);
        avgTimeLabelView.setMovementMethod(new ScrollingMovementMethod());
        scoreLabelView = (TextView) findViewById(R.id.tv_score_text);
        scoreLabelView.setMovementMethod(new ScrollingMovementMethod());
        averageTimeView = (TextView) findViewById(R.id.tv_average_time);
        averageTimeView.setMovementMethod(new ScrollingMovementMethod());
        wrongAttemptsView = (TextView) findViewById(R.id.tv_wrong_attempts);
        scoreLabelView.setMovementMethod(new ScrollingMovementMethod());

        retryButton = (ImageView) findViewById(R.id.btn_retry);
        retryButton.setVerticalScrollBarEnabled(true);
        highScoreLayout = (RelativeLayout) findViewById(R.id.rl3);
        scoreLayout = (RelativeLayout) findViewById(R.id.rl2);
        highScoreRow = (RelativeLayout) findViewById(R.id.rlhigh_Score);
        goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
        silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
        bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
        firstScoreView = (TextView) findViewById(R.id.tv_firstscore);
        secondScoreView = (TextView) findViewById(R.id.tv_secondscore);
        thirdScoreView = (TextView) findViewById(R.id.tv_thirdscore);

        highScoreButton = (ImageView) findViewById(R.id.btn_highscore);
        highScoreButton.setVerticalScrollBarEnabled(true);
        highScoreView = (TextView) findViewById(R.id.tvHighscore);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setScroller(new Scroller(this));
        backButton.setVerticalScrollBarEnabled(true);
        backButton.setMovementMethod(new ScrollingMovementMethod());
        shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setVerticalScrollBarEnabled(true);
        goldTrophyView = (TextView) findViewById(R.id.tv_goldTrophy);
        bronzeTrophyView = (TextView) findViewById(R.id.tv_bronzeTrophy);
        silverTrophyView = (TextView) findViewById(R.id.tv_silverTrophy);
        // Clearing the transformation method keeps the button label in the letter case of the
        // localized string instead of the button style's.
        backButton.setTransformationMethod(null);
        answersTitleView.setText(stringHashMap.get("lblGameScoreCardTitle"));
        scoreDetailView.setText(stringHashMap.get("lblScoreCard"));
        scoreLabelView.setText(stringHashMap.get("lblGameScore"));
        totalTimeLabelView.setText(stringHashMap.get("lblGameScoreCardTotalTime"));
        wrongAttemptsLabelView.setText(stringHashMap.get("lblGameWrongAtempt"));
        avgTimeLabelView.setText(stringHashMap.get("lblGameScoreCardAvgTime"));
        highScoreView.setText(stringHashMap.get("lblGameScoreCardHighScore"));
        backButton.setText(stringHashMap.get("lblGameScoreCardBack"));

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(this, R.raw.highscore);
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(100, 200);

        // All values default to zero when the extra is absent, which the sound and high score
        // logic below treats as no score.
        this.finalScore = getIntent().getIntExtra("score", 0);
        this.totalTime = getIntent().getIntExtra("totalTime", 0);
        this.totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
        this.wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
        selCategory = getIntent().getIntExtra("selCategory", 0);
        selGame = getIntent().getIntExtra("selGame", 0);
        // The answer details list is passed unchanged to WordScoreAdapter, which renders the
        // per-answer rows.
        answerDetails = getIntent().getStringArrayListExtra("details");
        // Read before the insert so the comparison below is made against the scores that existed
        // before this round.
        topScores = UserDatabase.getInstance(this).getTopHighScores(selCategory, selGame);

        // play the high score sound when the new score makes it into the top three
        if(topScores.size() ==0 && finalScore ==0)
        {}
        else
        if(topScores.size() ==1 && topScores.get(0) != finalScore && finalScore !=0)
            mediaPlayer.start();
        else if(topScores.size() ==2 && topScores.get(0) != finalScore && topScores.get(1) != finalScore && finalScore !=0)
            mediaPlayer.start();
        else if(topScores.size() >2 &&topScores.get(2) < finalScore)
            mediaPlayer.start();


        // A zero score is never stored, so a round scoring nothing leaves the stored top scores
        // unchanged.
        if(finalScore != 0) {
            UserDatabase.getInstance(this).insertHighScore(finalScore, selCategory, selGame);

        }

        // Re-read so the list shown by the high score button includes the score just inserted.
        topScores = UserDatabase.getInstance(this).getTopHighScores(selCategory, selGame);

        // With no stored scores the high score button and its row are hidden, so the high score
        // listener's empty case only applies if the list is empty.
        if(topScores.size() == 0)
        {
            highScoreButton.setVisibility(View.GONE);
            highScoreRow.setVisibility(View.GONE);
        }

        scoreText.setText("" + finalScore);

        totalTimeView.setText(totalTime + " s");
        // Float division, so 45 seconds over 10 questions gives 4.5, shown as "4.50 s"; with zero
        // questions the result is NaN or Infinity, and that value is what gets formatted.
        averageTime = totalTime / (float) totalQuestions;
        averageTimeView.setText(String.format("%.02f", averageTime) + " s");

        wrongAttemptsView.setText("" + wrongAttempts);

        //Get Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.custom_toolbar);


        // Built from the localized map as well, so row labels follow the same language as the rest
        // of the screen.
        answersList.setAdapter(new WordScoreAdapter(this, answerDetails, stringHashMap));

        // Only categories 0, 1 and 3 are matched; any other category, or a game id not listed
        // under its category, leaves gameTitle null when it reaches setupToolbar.
        switch (selCategory) {
            case 0: // regular games
                switch (selGame) {
                    case 0:
                        gameTitle = stringHashMap.get("lblGameArmyOfCategories");
                        break;
                    case 1:
                        gameTitle = stringHashMap.get("lblGameWordBattle");
                        break;
                    case 2:
                        gameTitle = stringHashMap.get("lblGameWarOfWords");
                        break;
                    case 13:
                        gameTitle = stringHashMap.get("lblGuessVisualForWord");
                        // Only game ids 13 and 10, in category 0 and category 1, increment this
                        // counter, each time their score card opens; apply writes it
                        // asynchronously.
                        prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1)).apply();
                        break;
                    case 10:
                        gameTitle = stringHashMap.get("lblVisualRoundQuiz");
                        prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1)).apply();
                        break;
                }
                break;
            case 1: // category challenge
                switch (selGame) {
                    case 0:
                        gameTitle = stringHashMap.get("lblChallengeArmyOfCategories");
                        break;
                    case 1:
                        gameTitle = stringHashMap.get("lblChallengeWordBattle");
                        break;
                    case 2:
                        gameTitle = stringHashMap.get("lblChallengeWarOfWords");
                        break;
                    case 3:
                        gameTitle = stringHashMap.get("lblChallengeGuessTheWord");
                        break;
                    case 4:
                        gameTitle = stringHashMap.get("lblChallengeScramble");
                        break;
                    case 13:
                        // The category challenge variants of games 13 and 10 reuse the regular
                        // title and append the category challenge label after a space.
                        gameTitle = stringHashMap.get("lblGuessVisualForWord") + " " + stringHashMap.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1)).apply();
                        break;
                    case 10:
                        gameTitle = stringHashMap.get("lblVisualRoundQuiz") + " " + stringHashMap.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", (prefs.getInt("counter_for_score_card", 0) + 1)).apply();
                        break;
                }

                break;

            case 3: // word games

                switch (selGame) {
                    case 3:
                        gameTitle = stringHashMap.get("lblGameGuessTheWord");
                        break;
                    case 4:
                        gameTitle = stringHashMap.get("lblGameScramble");
                        break;
                }
                break;
        }

        // Called after the switch, so the toolbar receives whatever title the category and game
        // pair produced.
        setupToolbar(gameTitle, true, mToolbar);

        // The high score panel replaces the score panel in place; the back button swaps them back.
        highScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                FirebaseEventTracker.getInstance(ImageScoreCardActivity.this).logEvent("High Score clicked.");
                scoreLayout.setVisibility(View.INVISIBLE);
                highScoreLayout.setVisibility(View.VISIBLE);

                // Math.round turns each float score into a whole number for display, so 87.6 shows
                // as 88.
                switch (topScores.size()) {
                    case 0:
                        firstScoreView.setText("");
                        secondScoreView.setText("");
                        thirdScoreView.setText("");
                        break;
                    // With one stored score only the gold entry stays visible; with two, only
                    // bronze is hidden.
                    case 1:
                        firstScoreView.setText("" + Math.round(topScores.get(0)));
                        silverTrophyLayout.setVisibility(View.GONE);
                        bronzeTrophyLayout.setVisibility(View.GONE);

                        break;
                    case 2:
                        firstScoreView.setText("" + Math.round(topScores.get(0)));
                        secondScoreView.setText("" + Math.round(topScores.get(1)));
                        bronzeTrophyLayout.setVisibility(View.GONE);
                        break;

                    // Three or more scores fill all three slots from the first three list entries;
                    // any further entries are not shown.
                    default:
                        firstScoreView.setText("" + Math.round(topScores.get(0)));
                        secondScoreView.setText("" + Math.round(topScores.get(1)));
                        thirdScoreView.setText("" + Math.round(topScores.get(2)));



                }
            }

        });
        // Only switches panels back; it does not close the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highScoreLayout.setVisibility(View.INVISIBLE);
                scoreLayout.setVisibility(View.VISIBLE);
            }

        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is offered only with a network connection; otherwise a localized alert
                // is shown and no screenshot is taken.
                if (AppHelper.isNetworkAvailable(ImageScoreCardActivity.this)) {
                    captureAndShare();
                } else {
                    AppHelper.showMessageAlert(stringHashMap.get("msgInternetErrorAlert"), ImageScoreCardActivity.this);
                }
            }
        });

        // The folder sits under the app's own external files area and is created once, including
        // any missing parent folders, before any share or cleanup runs.
        shareDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS),"score_screenshot_sharing_files/");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }

        // The retry target is chosen from the same category and game ids used for the title, with
        // fallbacks that differ by category.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!retryInProgress) {
                    retryInProgress = true;
                    FirebaseEventTracker.getInstance(ImageScoreCardActivity.this).logEvent("Game Retry button clicked. ");
                    Intent intent;
                    switch (selCategory) {
                        case 0: // regular games
                            // In regular games, ids 0, 1, 2 and any unlisted id all open
                            // WarOfWordsActivity; only 13 and 10 open the image based games.
                            switch (selGame) {
                                case 1:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 0:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 13:
                                    intent = new Intent(ImageScoreCardActivity.this, TextImagesGameActivity.class);
                                    break;
                                case 10:
                                    intent = new Intent(ImageScoreCardActivity.this, ImageGame.class);
                                    break;
                                default:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                            }
                            break;
                        case 1: // category challenge
                            // Category challenge shares the war of words target for ids 0 to 2,
                            // maps 3 and 4 to their own screens, and falls back to
                            // ScrambleActivity for unlisted ids.
                            switch (selGame) {
                                case 1:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 0:
                                    intent = new Intent(ImageScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 3:
                                    intent = new Intent(ImageScoreCardActivity.this, GuessTheWordActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                                case 13:
                                    intent = new Intent(ImageScoreCardActivity.this, TextImagesGameActivity.class);
                                    break;
                                case 10:
                                    intent = new Intent(ImageScoreCardActivity.this, ImageGame.class);
                                    break;
                                default:
                                    intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                            }
                            break;
                        case 3: // word games
                            switch (selGame) {
                                case 3:
                                    intent = new Intent(ImageScoreCardActivity.this, GuessTheWordActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                                default:
                                    intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                            }
                            break;

                        // Any category other than 0, 1 or 3 opens ScrambleActivity.
                        default:
                            intent = new Intent(ImageScoreCardActivity.this, ScrambleActivity.class);
                            break;
                    }

                    // The flag is written before the new screen starts, using apply, so it is
                    // stored when the launch happens.
                    prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
                    intent.putExtra("selCategory", selCategory);
                    intent.putExtra("selGame", selGame);
                    // The level comes from the Intent that opened this screen, with 1 when it is
                    // absent, so a retry replays the same level.
                    intent.putExtra("level", getIntent().getIntExtra("level", 1));
                    // The question count is forwarded, so the retried round is set up with the
                    // same number of questions.
                    intent.putExtra("totalQuestions", totalQuestions);
                    intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set",false));

                    startActivity(intent);
                    // Closing this screen means going back from the new game does not return to
                    // this score card.
                    finish();

                }
            }
        });


    }

    /**
     * Old screenshots are removed first, so after each share the folder holds only the newest
     * capture plus any file that did not match the naming pattern.
     */
    private void captureAndShare() {
        deleteOldScreenshots();
        try {
            // The current time in milliseconds makes each file name unique, for example
            // score_screenShot_1700000000000.jpg.
            screenshotFile =new File(shareDir.getAbsolutePath(),screenshotPrefix+System.currentTimeMillis()+screenshotExtension);
                // A NullPointerException from capturing or saving is caught here, and the share
                // step below still runs with the same File object.
                ImageSaver.saveBitmap(ImageSaver.takeScreenshot(this), screenshotFile.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        shareFile(screenshotFile);
    }

    /**
     * Only names that both start with the prefix and end with the extension are deleted; any
     * exception while listing or deleting is caught so callers continue.
     */
    private void deleteOldScreenshots(){
        try {
            // listFiles can return null for a folder that cannot be read, so it is checked before
            // the loop.
            if(shareDir.isDirectory() && shareDir.listFiles() != null)
                for (File file : shareDir.listFiles()) {
                    if (file.getName().startsWith(screenshotPrefix)  && file.getName().endsWith(screenshotExtension)) {
                        System.out.println("File deteted:" + file.getAbsolutePath());
                        file.delete();
                    }
                }

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned URI is placed in the share Intent as its stream, with read and write grant
     * flags set for the receiving app.
     */
    private void shareFile(File file) {
        Uri screenShotUri = null;
        // wrap File object into a content provider on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority string must match the FileProvider declared for the app, or
            // getUriForFile throws. Before API 24 a plain file URI is used instead.
            screenShotUri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.haitian.provider", file);
        } else {
            // A plain file URI is used on older versions.
            screenShotUri = Uri.fromFile(file);
        }

        System.out.println("uri :- " + screenShotUri);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // The wildcard image type lets any app that accepts images appear in the chooser.
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Learn Haitian Creole");
        // Every @ in the localized message becomes a space, then the float score and the store
        // link are appended with single spaces, so a score of 12 is sent as 12.0.
        shareIntent.putExtra(Intent.EXTRA_TEXT, stringHashMap.get("msgFBPostScore").replaceAll("@", " ") + " " + finalScore + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.haitian");

        // setFlags replaces any flags already on the Intent, and addFlags then adds write
        // permission next to read.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        shareIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
        // The chooser title also comes from the localized map.
        startActivity(Intent.createChooser(shareIntent, stringHashMap.get("lblSharingTitle")));
    }
    /**
     * Tracker failures are caught so the superclass onStart is always reached.
     */
    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Score Card");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    /**
     * Logs the screen and starts a tracker session while leaving; failures are caught so onStop
     * still completes.
     */
    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Score Card");
            FirebaseEventTracker.getInstance(this).startSession(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Runs on every return to this screen, such as after the share chooser closes, re-enabling
     * retry and removing screenshots made for earlier shares.
     */
    @Override
    protected void onResume() {
        retryInProgress = false;
        deleteOldScreenshots();
        super.onResume();
    }
}
