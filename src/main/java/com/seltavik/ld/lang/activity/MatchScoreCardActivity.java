/*
 * Shows the result of a finished game round: it reads the score, timing and attempt counts from
 * the launching intent, turns the score into a star rating and trophy, fills the localized labels
 * and sets the toolbar title from the category and game numbers. Shared preferences carry
 * challenge flags in from the game screens and carry a score-card counter and a retry marker back
 * out. The share button saves a screenshot into an app-specific folder, clearing earlier ones
 * first, and hands it to a share chooser. The retry button maps the same category and game numbers
 * to a game activity and restarts it with the original settings.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.ImageSaver;

import java.io.File;
import java.util.HashMap;

public class MatchScoreCardActivity extends ActionBarHomeActivity {

    private ImageView firstStar, secondStar, thirdStar, trophyImage, shareImage, retryImage;

    private LayoutInflater inflater1;
    private HashMap<String, String> labels;
    private TextView totalTimeText, totalTimeLabelText, wrongAttemptLabelText, totalAttemptLabelText,
            averageTimeLabelText, scoreLabelText, wrongAttemptsText, totalAttemptsText, shareText, retryText;
    private LinearLayout shareLayout, retryLayout;
    /**
     * Score as a share of maxScore, times 100; it picks the star and trophy band.
     */
    private float percentage;
    private RelativeLayout rootLayout;
    private float averageTime = 0;
    private TextView scoreText, scoreDetailText, averageTimeText;
    private int totalTime = 0, totalQuestions = 0, wrongAttempts = 0, totalAttempts = 0,
            selCategory = 0, selGame = 0, score = 0;
    /**
     * Score that counts as 100 percent, so a score of 250 earns all three stars.
     */
    private float maxScore = 250.0F;
    private String gameTitle;
    private SharedPreferences preferences;
    /**
     * Seconds left on the clock when a match challenge ended; it stays 0 unless a challenge flag
     * was set.
     */
    private int leftTime = 0;
    /**
     * Set by the first retry click so repeated taps start only one game; onResume clears it again.
     */
    private boolean retryPressed;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Prefix and suffix are shared by shareScore, which names new screenshots with them, and
     * deleteOldScreenshots, which removes only files matching both.
     */
    private String screenshotPrefix = "score_screenShot_";
    private String screenshotSuffix = ".jpg";

    /**
     * Folder for shared screenshots, created in onCreate; screenshotFile is the newest image
     * written there.
     */
    private File shareDirectory = null;
    private File screenshotFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // When AppHelper.screenWidthUnused is still 0 after initialize, the splash is started and
        // this screen finishes before any view is bound. The return keeps the listener setup below
        // from running on unbound views.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        } else {
            // Same preference file the game screens use for the challenge flags and counters read
            // and written below.
            preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                    MODE_PRIVATE);
            prefsEditor = preferences.edit();
            setContentView(R.layout.activity_match_score_card);
            setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
            // Every label text set below, plus the share and alert messages, is looked up in this
            // key-to-text map.
            labels = loadLanguageStrings();
            rootLayout = (RelativeLayout) findViewById(R.id.rl_match_score_card);
            inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            firstStar = (ImageView) findViewById(R.id.star1);
            secondStar = (ImageView) findViewById(R.id.star2);
            thirdStar = (ImageView) findViewById(R.id.star3);
            trophyImage = (ImageView) findViewById(R.id.im_awarded);
            scoreDetailText = (TextView) findViewById(R.id.tvScoredetail);
            scoreText = (TextView) findViewById(R.id.tv_score);

            totalTimeText = (TextView) findViewById(R.id.tv_total_time);

            totalTimeLabelText = (TextView) findViewById(R.id.tv_totaltime_text);
            // A scrolling movement method lets text longer than its view be scrolled instead of
            // cut off.
            totalTimeLabelText.setMovementMethod(new ScrollingMovementMethod());

            wrongAttemptLabelText = (TextView) findViewById(R.id.tv_wrongatempt_text);
            wrongAttemptLabelText.setMovementMethod(new ScrollingMovementMethod());

            totalAttemptLabelText = (TextView) findViewById(R.id.tv_totalattempt_text);
            totalAttemptLabelText.setMovementMethod(new ScrollingMovementMethod());

            averageTimeLabelText = (TextView) findViewById(R.id.tv_avgtime_text);
            averageTimeLabelText.setMovementMethod(new ScrollingMovementMethod());

            scoreLabelText = (TextView) findViewById(R.id.tv_score_text);
            scoreLabelText.setMovementMethod(new ScrollingMovementMethod());

            averageTimeText = (TextView) findViewById(R.id.tv_average_time);
            averageTimeText.setMovementMethod(new ScrollingMovementMethod());

            wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
            totalAttemptsText = (TextView) findViewById(R.id.tv_total_attempt);
            scoreLabelText.setMovementMethod(new ScrollingMovementMethod());

            retryLayout = (LinearLayout) findViewById(R.id.ll_retry);
            retryImage = (ImageView) findViewById(R.id.im_retry);
            retryText = (TextView) findViewById(R.id.tv_retry);

            shareLayout = (LinearLayout) findViewById(R.id.ll_share);
            shareImage = (ImageView) findViewById(R.id.im_share);
            shareText = (TextView) findViewById(R.id.tv_share);

            scoreDetailText.setText(labels.get("lblScoreCard"));
            scoreLabelText.setText(labels.get("lblGameScore"));
            totalTimeLabelText.setText(labels.get("lblGameScoreCardTotalTime"));
            wrongAttemptLabelText.setText(labels.get("lblGameWrongAtempt"));
            totalAttemptLabelText.setText(labels.get("lblGameTotalAtempt"));
            averageTimeLabelText.setText(labels.get("lblGameScoreCardAvgTime"));
            shareText.setText(labels.get("lblScoreCardShare"));
            retryText.setText(labels.get("lblGameScoreCardRetry"));

            // Each value defaults to 0 when the launching intent lacks it.
            score = getIntent().getIntExtra("score", 0);
            totalTime = getIntent().getIntExtra("totalTime", 0);
            totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
            wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
            totalAttempts = getIntent().getIntExtra("totalAttempts", 0);
            selCategory = getIntent().getIntExtra("selCategory", 0);
            selGame = getIntent().getIntExtra("selGame", 0);

            // leftTime is read only for match challenges, where a round can end with time still on
            // the clock.
            if (preferences.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false)
                    || preferences.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false)) {
                leftTime = getIntent().getIntExtra("leftTime", 0);
            }
            // Worked example: a score of 150 gives 150 / 250 * 100 = 60, which lands in the 50 to
            // 80 band: two active stars and the rank 2 trophy. A score of 75 gives exactly 30, so
            // all stars stay inactive and the trophy is hidden.
            percentage = (score / maxScore) * 100;
            // Each band includes its upper edge, so 30, 50 and 80 fall into the lower band. A
            // percentage below 0 or above 100 matches no branch, and the stars and trophy keep
            // their layout defaults.
            if ((0 <= percentage) && (percentage <= 30)) {
                firstStar.setImageResource(R.drawable.star_deactive);
                secondStar.setImageResource(R.drawable.star_deactive);
                thirdStar.setImageResource(R.drawable.star_deactive);
                trophyImage.setVisibility(View.GONE);
            } else if ((30 < percentage) && (percentage <= 50)) {
                firstStar.setImageResource(R.drawable.star_active);
                secondStar.setImageResource(R.drawable.star_deactive);
                thirdStar.setImageResource(R.drawable.star_deactive);
                trophyImage.setImageResource(R.drawable.rank3_trophy);
            } else if ((50 < percentage) && (percentage <= 80)) {
                firstStar.setImageResource(R.drawable.star_active);
                secondStar.setImageResource(R.drawable.star_active);
                thirdStar.setImageResource(R.drawable.star_deactive);
                trophyImage.setImageResource(R.drawable.rank2_trophy);
            } else if ((80 < percentage) && (percentage <= 100)) {
                firstStar.setImageResource(R.drawable.star_active);
                secondStar.setImageResource(R.drawable.star_active);
                thirdStar.setImageResource(R.drawable.star_active);
                trophyImage.setImageResource(R.drawable.rank1_trophy);
            }

            // Challenge flags are reset so the next ordinary round is not treated as a challenge.
            // The editor writes them only when a later apply on it runs, such as the counter
            // update for games 11 and 12 or the retry click.
            if ((preferences.getBoolean("FROM_IMAGE_MATCH_CHALLENGE", false))
                    || (preferences.getBoolean("FROM_TEXT_MATCH_CHALLENGE", false))) {
                prefsEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", false);
                prefsEditor.putBoolean("FROM_IMAGE_MATCH_CHALLENGE", false);
                // Average covers only the time actually played: totalTime 120, leftTime 20 and 10
                // questions give 10.00 s. With 0 questions the float division yields infinity or
                // NaN instead of throwing.
                averageTime = (float) (totalTime - leftTime) / (float) totalQuestions;
            }else{
                averageTime = (float) totalTime / (float) totalQuestions;
            }
            scoreText.setText("" + score);
            totalTimeText.setText(totalTime + " s");
            // The format prints two decimals, so an average of 10 is shown as 10.00 s.
            averageTimeText.setText((String.format("%.02f", averageTime)) + " s");
            wrongAttemptsText.setText("" + wrongAttempts);
            totalAttemptsText.setText("" + totalAttempts);

            Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
            // Categories 0 and 1 choose between plain and challenge titles for the same game
            // numbers; any other category or unlisted game leaves gameTitle null.
            switch (selCategory) {
                case 0:
                    if (selGame == 0) {
                        gameTitle = labels.get("lblGameArmyOfCategories");
                    } else if (selGame == 1) {
                        gameTitle = labels.get("lblGameWordBattle");
                    } else if (selGame == 2) {
                        gameTitle = labels.get("lblGameWarOfWords");
                    } else if (selGame == 10) {
                        gameTitle = labels.get("lblImageBasedQuiz");
                    } else if (selGame == 11) {
                        gameTitle = labels.get("lblIMageMatch");
                        // Games 11 and 12 add one to counter_for_score_card each time their score
                        // card opens, in either category, and apply it at once.
                        prefsEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                    } else if (selGame == 12) {
                        gameTitle = labels.get("lblWordMatch");
                        prefsEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                    }
                    break;
                case 1:
                    if (selGame == 0) {
                        gameTitle = labels.get("lblChallengeArmyOfCategories");
                    } else if (selGame == 1) {
                        gameTitle = labels.get("lblChallengeWordBattle");
                    } else if (selGame == 2) {
                        gameTitle = labels.get("lblChallengeWarOfWords");
                    } else if (selGame == 3) {
                        gameTitle = labels.get("lblChallengeGuessTheWord");
                    } else if (selGame == 4) {
                        gameTitle = labels.get("lblChallengeScramble");
                    } else if (selGame == 10) {
                        gameTitle = labels.get("lblChallengeImageBasedQuiz");
                    } else if (selGame == 11) {
                        // Match game challenge titles join the plain game title and the challenge
                        // label with a space.
                        gameTitle = labels.get("lblIMageMatch") + " " + labels.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                    } else if (selGame == 12) {
                        gameTitle = labels.get("lblWordMatch") + " " + labels.get("lblGameCategoryChallenge");
                        prefsEditor.putInt("counter_for_score_card", preferences.getInt("counter_for_score_card", 0) + 1);
                        prefsEditor.apply();
                    }
                    break;
            }
            setupToolbar(gameTitle, true, toolbar);
            // Folder under the app-specific external files area; mkdirs creates it and any missing
            // parents on first use.
            shareDirectory = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                    "score_screenshot_sharing_files/");
            if (!shareDirectory.exists()) {
                shareDirectory.mkdirs();
            }
        }
        // Sharing needs a network connection; without one, the localized internet error alert is
        // shown instead.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(MatchScoreCardActivity.this)) {

                    shareScore();
                } else {
                    AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), MatchScoreCardActivity.this);
                }
            }
        });
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!retryPressed) {
                    retryPressed = true;
                    Intent intent = null;
                    FirebaseEventTracker.getInstance(MatchScoreCardActivity.this).logEvent("Game Retry button clicked. ");
                    // Category and game numbers choose the activity to restart. Unlisted games
                    // fall back to WarOfWordsActivity in category 0 and to ScrambleActivity in
                    // every other case.
                    switch (selCategory) {
                        case 0:
                            switch (selGame) {
                                case 0:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 1:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 10:
                                    intent = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                                    break;
                                case 11:
                                    intent = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                                    break;
                                case 12:
                                    intent = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                                    break;
                                default:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                            }
                            break;
                        case 1:
                            switch (selGame) {
                                case 0:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 1:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 2:
                                    intent = new Intent(MatchScoreCardActivity.this, WarOfWordsActivity.class);
                                    break;
                                case 3:
                                    intent = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                                case 10:
                                    intent = new Intent(MatchScoreCardActivity.this, ImageGame.class);
                                    break;
                                case 11:
                                    intent = new Intent(MatchScoreCardActivity.this, ImageMatchGame.class);
                                    break;
                                case 12:
                                    intent = new Intent(MatchScoreCardActivity.this, TextMatchGame.class);
                                    break;
                                default:
                                    intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                            }
                            break;
                        case 3:
                            switch (selGame) {
                                case 3:
                                    intent = new Intent(MatchScoreCardActivity.this, GuessTheWordActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                                default:
                                    intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                                    break;
                            }
                            break;
                        default:
                            intent = new Intent(MatchScoreCardActivity.this, ScrambleActivity.class);
                            break;
                    }
                    // This marker tells the started game it was opened from a score card; the
                    // apply also writes any pending challenge-flag resets.
                    prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
                    intent.putExtra("selCategory", selCategory);
                    intent.putExtra("selGame", selGame);
                    // Level and sound setting are passed through from the intent that opened this
                    // screen, so the retried game starts with the same setup; level defaults to 1.
                    intent.putExtra("level", getIntent().getIntExtra("level", 1));
                    intent.putExtra("totalQuestions", totalQuestions);
                    intent.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));
                    startActivity(intent);
                    // Finishing removes the score card, so pressing back in the new game does not
                    // return here.
                    MatchScoreCardActivity.this.finish();
                }
            }
        });
    }

    /**
     * Clears earlier screenshots first, so at most one matching screenshot remains in the folder.
     * It then names the new file with the current time in milliseconds and saves a capture of this
     * screen to it. A NullPointerException while capturing or saving is only logged, and shareFile
     * is still called with the file.
     */
    private void shareScore() {
        deleteOldScreenshots();
        try {
            screenshotFile = new File(shareDirectory.getAbsolutePath(), screenshotPrefix + System.currentTimeMillis() + screenshotSuffix);
            ImageSaver.saveBitmap(ImageSaver.takeScreenshot(this), screenshotFile.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        shareFile(screenshotFile);
    }

    /**
     * Deletes only files whose names carry both the screenshot prefix and suffix, leaving other
     * files alone. Any exception, such as a missing folder, is logged and swallowed so shareScore
     * and onResume carry on. Because onResume also calls it, the shared image is removed once the
     * user comes back to this screen.
     */
    private void deleteOldScreenshots() {
        try {
            if (shareDirectory.isDirectory() && shareDirectory.listFiles() != null) {

                for (File child : shareDirectory.listFiles()) {

                    if (child.getName().startsWith(screenshotPrefix) && child.getName().endsWith(screenshotSuffix)) {
                        System.out.println("File deteted:" + child.getAbsolutePath());
                        child.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android N onward the file is exposed through the FileProvider authority, which must
     * match the manifest declaration. Earlier versions use a plain file URI.
     */
    private void shareFile(File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.haitian.provider", file);
        } else
            uri = Uri.fromFile(file);
        System.out.println("uri :- " + uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Learn Haitian Creole");
        // The share text is the localized post message with every @ turned into a space, followed
        // by the score and this app's store link.
        intent.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ")
                + " " + score + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.haitian");
        // setFlags replaces any earlier flags, so it has to come before addFlags. Together they
        // let the app picked in the chooser open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, labels.get("lblSharingTitle")));
    }

    @Override
    protected void onStart() {
        // Tracker failures are logged and swallowed so the lifecycle call below always runs.
        try {
            FirebaseEventTracker.getInstance(MatchScoreCardActivity.this).initialize(this);
            FirebaseEventTracker.getInstance(MatchScoreCardActivity.this).logEvent("Score Card");

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // When the screen stops, its view is logged and the tracker session restarted, with
            // errors swallowed as in onStart.
            FirebaseEventTracker.getInstance(MatchScoreCardActivity.this).logScreen("Score Card");
            FirebaseEventTracker.getInstance(MatchScoreCardActivity.this).startSession(MatchScoreCardActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Coming back to this screen re-enables the retry button and removes screenshots left from
        // an earlier share.
        retryPressed = false;
        deleteOldScreenshots();
        super.onResume();
    }
}
