/*
 * Lets the player set up a round before a game opens: difficulty level, practice or challenge
 * mode, and how many questions. It then launches the game screen chosen by the incoming selGame
 * extra. onCreate fills every label from the language map and shows or hides controls to suit the
 * game id. It also wires click and seek bar listeners that write into the shared fields level,
 * categoryId and questionCount, which startGame copies into the launch intent. A counter kept in
 * shared preferences goes up on every visit and decides when the start button shows an
 * interstitial first; in that case the ad's close callback starts the game.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * this class is responsible for selecting level while starting the game.
 */

public class GameLevelActivity extends ActionBarHomeActivity {
    private TextView easyLevelText;
    private TextView hardLevelText;
    private TextView modeText;
    private TextView selectedCountText;
    private TextView messageText;
    private Button easyButton;
    private Button hardButton;
    private Button startButton;
    private Button practiceButton;
    private Button challengeButton;
    private SharedPreferences prefs;
    /**
     * Editor reused for every write of the interstitial counter; each write is committed
     * synchronously with commit().
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Language strings keyed by label name; every visible text on this screen is read from here.
     */
    private HashMap<String, String> labels;
    private String gameTitle;
    private Toolbar toolbar;
    private Map<String, String> trackingParams;
    private String categoryName;
    private SeekBar questionsSeekBar;
    /**
     * Sent as totalQuestions; starts at 5 and follows the seek bar, so it can reach 0, which hides
     * the start button.
     */
    private int questionCount = 0;
    /**
     * Set on the first start tap so further taps do nothing until onResume clears it.
     */
    private boolean clickLocked;
    /**
     * Sent as selCategory: the incoming extra at first, then 0 after practice is tapped, 1 after
     * challenge, and forced to 2 for games 5, 6 and 8.
     */
    private int categoryId = 0;
    private int gameId = 0;
    /**
     * 1 for beginner and 2 for expert; beginner stays in effect if neither button is tapped.
     */
    private int level = 1;
    /**
     * In-memory copy of the for_quiz_interstitial_counter preference.
     */
    private int interstitialCounter = 0;
    private InterstitialAd interstitialAd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.initialize();
        // When the helper reports screenWidthUnused as zero, the splash path takes over and this
        // screen closes before any view is built.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }

        // Same preference file HelpActivity reads; here it holds the ad counter and the remove-ads
        // flag.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

        setContentView(R.layout.activity_game_level);

        labels = loadLanguageStrings();
        setupBannerAds(this, R.id.adViewLayout, R.id.adView,
                R.id.adViewRevMobBanner);

        messageText = (TextView) findViewById(R.id.tv_msg_game);
        selectedCountText = (TextView) findViewById(R.id.tv_sel_questions);
        easyButton = (Button) findViewById(R.id.btn_level_easy);
        hardButton = (Button) findViewById(R.id.btn_level_hard);
        startButton = (Button) findViewById(R.id.btn_start);
        practiceButton = (Button) findViewById(R.id.btn_selecte_game);
        challengeButton = (Button) findViewById(R.id.btn_selecte_chanllenge);
        hardLevelText = (TextView) findViewById(R.id.tv_hard_level_txt);
        easyLevelText = (TextView) findViewById(R.id.tv_easy_level_txt);
        modeText = (TextView) findViewById(R.id.tv_mode);
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        questionsSeekBar = (SeekBar) findViewById(R.id.sb_no_of_questions);

        // Clears the buttons' default text transformation so the beginner and expert labels keep
        // their own casing.
        easyButton.setTransformationMethod(null);
        hardButton.setTransformationMethod(null);

        messageText.setText(labels.get("lblSelectGameLevelText"));
        easyLevelText.setText(labels.get("lblGameBegineerLevelAplabetsCount"));
        hardLevelText.setText(labels.get("lblGameExpertLevelAlphabetsCount"));
        easyButton.setText(labels.get("lblGameDifficultyBeginner"));
        hardButton.setText(labels.get("lblGameDifficultyExpert"));
        startButton.setText(labels.get("lblGameLevelStart"));
        practiceButton.setText(labels.get("lblPractice"));
        challengeButton.setText(labels.get("lblGameCategoryChallenge"));
        modeText.setText(labels.get("lblGameMode"));

        challengeButton.setBackgroundResource(R.drawable.roundedbutton2);
        practiceButton.setBackgroundResource(R.drawable.roundedbutton_green);

        // Each visit raises the stored counter by one and re-reads it. For example, a stored 2
        // becomes 3, which makes this visit's start tap eligible for an interstitial.
        interstitialCounter = prefs.getInt("for_quiz_interstitial_counter", 0);
        prefsEditor = prefs.edit();
        prefsEditor.putInt("for_quiz_interstitial_counter",
                ++interstitialCounter);
        prefsEditor.commit();
        interstitialCounter = prefs.getInt("for_quiz_interstitial_counter", 0);

        // An ad is requested only when a network is available; otherwise interstitialAd2 stays
        // null and start goes straight to the game.
        if (AppHelper.isNetworkAvailable(this))
            interstitialAd2 = getInterstitialAd();

        if (AppHelper.isNetworkAvailable(this) && interstitialAd2 != null)
            interstitialAd2.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Once a shown interstitial is closed the game starts here, which is why the
                    // start handler does not call startGame right after show().
                    startGame();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }
            });

        // Both extras default to 0, which startGame maps to WarOfWordsActivity.
        categoryId = getIntent().getIntExtra("selCategory", 0);
        gameId = getIntent().getIntExtra("selGame", 0);
        questionCount = 5;

        // The audio and pronunciation games offer no practice or challenge choice, so the mode
        // controls are hidden and categoryId is fixed at 2.
        if (gameId == 5 || gameId == 6 || gameId == 8) {
            practiceButton.setVisibility(View.GONE);
            modeText.setVisibility(View.GONE);
            questionCount = 5;
            categoryId = 2;
            challengeButton.setVisibility(View.GONE);
        }

        // The matching games always use 5 questions, so the count selector and its texts are
        // hidden.
        if (gameId == 11 || gameId == 12) {
            messageText.setVisibility(View.GONE);
            questionCount = 5;
            questionsSeekBar.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.GONE);
        }

        System.out.println("select game : " + gameId);

        // Picks the toolbar title; ids without a case here leave gameTitle unchanged.
        switch (gameId) {
            case 0:
                gameTitle = labels.get("lblGameArmyOfCategories");
                break;
            case 3:
                gameTitle = labels.get("lblGameGuessTheWord");
                break;
            case 4:
                gameTitle = labels.get("lblGameScramble");
                break;
            case 5:
                gameTitle = labels.get("lblAudioGameSoundChamp");
                break;
            case 6:
                gameTitle = labels.get("lblAudioGameSoundDIce");
                break;
            case 8:
                gameTitle = labels.get("lblPronounceGameText");
                break;
            case 10:
                gameTitle = labels.get("lblVisualRoundQuiz");
                break;
            case 11:
                gameTitle = labels.get("lblIMageMatch");
                break;
            case 12:
                gameTitle = labels.get("lblWordMatch");
                break;
            case 13:
                gameTitle = labels.get("lblGuessVisualForWord");
                break;

        }

        setupToolbar(gameTitle, true, toolbar);

        // The level buttons act as a toggle pair: the tapped one turns green and the other goes
        // back to the default background.
        easyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                level = 1;
                hardButton
                        .setBackgroundResource(R.drawable.roundedbutton2);
                easyButton
                        .setBackgroundResource(R.drawable.roundedbutton_green);
            }
        });

        hardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                level = 2;
                hardButton
                        .setBackgroundResource(R.drawable.roundedbutton_green);
                easyButton
                        .setBackgroundResource(R.drawable.roundedbutton2);
            }
        });

        practiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Practice brings back the question selector. For games 11 and 12 it hides the
                // selector again and resets the count to 5, because those games use a fixed count.
                categoryId = 0;
                messageText.setVisibility(View.VISIBLE);
                challengeButton
                        .setBackgroundResource(R.drawable.roundedbutton2);
                practiceButton
                        .setBackgroundResource(R.drawable.roundedbutton_green);
                selectedCountText.setVisibility(View.VISIBLE);
                questionsSeekBar.setVisibility(View.VISIBLE);

                switch (gameId) {
                    case 0:
                        gameTitle = labels
                                .get("lblGameArmyOfCategories");
                        break;
                    case 3:
                        gameTitle = labels.get("lblGameGuessTheWord");
                        break;
                    case 4:
                        gameTitle = labels.get("lblGameScramble");
                        break;
                    case 10:
                        gameTitle = labels.get("lblVisualRoundQuiz");
                        break;
                    case 11:
                        gameTitle = labels.get("lblIMageMatch");
                        messageText.setVisibility(View.GONE);
                        questionsSeekBar.setVisibility(View.GONE);
                        selectedCountText.setVisibility(View.GONE);
                        questionCount = 5;
                        break;
                    case 12:
                        gameTitle = labels.get("lblWordMatch");
                        messageText.setVisibility(View.GONE);
                        questionsSeekBar.setVisibility(View.GONE);
                        selectedCountText.setVisibility(View.GONE);
                        questionCount = 5;
                        break;
                    case 13:
                        gameTitle = labels.get("lblGuessVisualForWord");
                        break;
                }
                setupToolbar(gameTitle, true, toolbar);
            }
        });

        challengeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Challenge hides the question selector. Games 11 and 12 reset the count to 5,
                // while other games keep whatever count was last chosen.
                categoryId = 1;
                messageText.setVisibility(View.GONE);
                selectedCountText.setVisibility(View.GONE);
                questionsSeekBar.setVisibility(View.GONE);
                practiceButton
                        .setBackgroundResource(R.drawable.roundedbutton2);
                challengeButton
                        .setBackgroundResource(R.drawable.roundedbutton_green);

                switch (gameId) {
                    case 0:
                        gameTitle = labels
                                .get("lblChallengeArmyOfCategories");
                        break;
                    case 3:
                        gameTitle = labels
                                .get("lblChallengeGuessTheWord");
                        break;
                    case 4:
                        gameTitle = labels.get("lblChallengeScramble");
                        break;
                    case 10:
                        gameTitle = labels.get("lblVisualRoundQuiz");
                        break;
                    case 11:
                        gameTitle = labels.get("lblIMageMatch");
                        questionCount = 5;
                        break;
                    case 12:
                        gameTitle = labels.get("lblWordMatch");
                        questionCount = 5;
                        break;
                    case 13:
                        gameTitle = labels.get("lblGuessVisualForWord");
                        break;
                }

                setupToolbar(gameTitle, true, toolbar);
            }
        });

        // Set by hand because setProgress below runs before the listener is attached, so no
        // callback updates this text at first.
        selectedCountText
                .setText(labels.get("lblGameLevelNoOfWordsSelected")
                        + ":- " + questionCount);
        questionsSeekBar.setProgress(questionCount);

        questionsSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Dragging the bar to 0 makes the start button invisible, so no round can
                        // be launched with zero questions.
                        questionCount = progress;
                        if (questionCount == 0) {
                            startButton.setVisibility(View.INVISIBLE);
                        } else {
                            startButton.setVisibility(View.VISIBLE);
                        }
                        selectedCountText
                                .setText(labels
                                        .get("lblGameLevelNoOfWordsSelected")
                                        + ":- " + questionCount);
                    }
                });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against a double tap launching the game or the ad twice.
                if (!clickLocked) {
                    clickLocked = true;

                    // The ad path is taken only when a network is available, the remove-ads flag
                    // is unset and the counter is at least 3. Every other branch starts the game
                    // at once.
                    if (AppHelper.isNetworkAvailable(GameLevelActivity.this)) {
                        if (!prefs.getBoolean("to_check_remove_ads_inapp",
                                false)) {
                            if (interstitialCounter >= 3) {
                                try {
                                    if (interstitialAd2 != null) {
                                        if (interstitialAd2.isLoaded()) {
                                            // After show(), the game start is left to onAdClosed.
                                            // The stored counter is reset to 0, so the third
                                            // following visit qualifies again (1, 2, 3).
                                            interstitialAd2.show();
                                            prefsEditor
                                                    .putInt(
                                                            "for_quiz_interstitial_counter",
                                                            0);
                                            prefsEditor.commit();

                                        } else {

                                            // When the ad is not ready, another is requested and
                                            // the stored counter is raised once more. The game
                                            // then starts without waiting for the ad.
                                            interstitialAd2 = getInterstitialAd(); // load ad
                                            interstitialCounter = prefs.getInt(
                                                    "for_quiz_interstitial_counter",
                                                    0);

                                            prefsEditor
                                                    .putInt(
                                                            "for_quiz_interstitial_counter",
                                                            ++interstitialCounter);
                                            prefsEditor.commit();

                                            startGame();
                                        }
                                    } else {
                                        startGame();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                startGame();
                            }

                        } else {
                            startGame();
                        }
                    } else {
                        startGame();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Tracker exceptions are caught and printed so super.onStart always runs.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker
                    .getInstance(this)
                    .logSelectContent("Game level selection page",
                            categoryName + "-" + gameTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Maps gameId to a game screen: 0, 1 and 2 share WarOfWordsActivity, and unknown ids fall back
     * to ScrambleActivity. It passes mode, game, level and question count as extras, then finishes
     * so back does not return here.
     */
    public void startGame() {
        Intent intent;

        switch (gameId) {
            case 0:
                intent = new Intent(GameLevelActivity.this,
                        WarOfWordsActivity.class);
                break;
            case 1:
                intent = new Intent(GameLevelActivity.this,
                        WarOfWordsActivity.class);
                break;
            case 2:
                intent = new Intent(GameLevelActivity.this,
                        WarOfWordsActivity.class);
                break;
            case 3:
                intent = new Intent(GameLevelActivity.this,
                        GuessTheWordActivity.class);
                break;
            case 4:
                intent = new Intent(GameLevelActivity.this,
                        ScrambleActivity.class);
                break;
            case 5:
                intent = new Intent(GameLevelActivity.this,
                        AudioGameSample1.class);
                break;
            case 6:
                intent = new Intent(GameLevelActivity.this,
                        AudioGameSample2.class);
                break;
            case 8:
                intent = new Intent(GameLevelActivity.this,
                        AudioSpeechGame.class);
                break;
            case 10:
                intent = new Intent(GameLevelActivity.this, ImageGame.class);
                break;
            case 11:
                intent = new Intent(GameLevelActivity.this,
                        ImageMatchGame.class);
                break;
            case 12:
                intent = new Intent(GameLevelActivity.this,
                        TextMatchGame.class);
                break;
            case 13:
                intent = new Intent(GameLevelActivity.this,
                        TextImagesGameActivity.class);
                break;
            default:
                intent = new Intent(GameLevelActivity.this,
                        ScrambleActivity.class);

        }

        intent.putExtra("selCategory", categoryId);
        intent.putExtra("selGame", gameId);
        intent.putExtra("level", level);
        intent.putExtra("totalQuestions", questionCount);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        // Tracker exceptions are caught and printed so super.onStop always runs.
        try {
            FirebaseEventTracker.getInstance(this).logEventWithParams(
                    "Game level selection page", trackingParams);
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Clears the start lock each time the screen returns to the foreground, for example after
        // an interstitial is dismissed.
        clickLocked = false;
        super.onResume();
    }

}
