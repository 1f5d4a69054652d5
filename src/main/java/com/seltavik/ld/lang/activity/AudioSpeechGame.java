/*
 * Runs a speaking quiz. A background task loads a random set of words, and each word is then shown
 * as a question asking the user to say it in the target language. Tapping the microphone image
 * starts or stops a SpeechRecognizer session, and the top result is compared to the word while
 * ignoring case. Each answer or skip updates the score, wrong attempts and elapsed time, is
 * recorded in answerDetails, and moves to the next question; after the last one the totals go to
 * the score card activity. The isPaused, listening and recognizerBusy flags are shared by the
 * per-question timer, the lifecycle callbacks and the recognizer callbacks so they stay in step.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PointsCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AudioSpeechGame extends ActionBarHomeActivity  implements RecognitionListener {
    public boolean pending = false;
    /**
     * Number of questions in this round, taken from the intent or a default resource;
     * onLoadFinished lowers it to the number of words actually loaded, and nextQuestion ends the
     * game once questionIndex reaches it.
     */
    private int totalQuestions = 0;
    private int level = 0;
    /**
     * Bounds of the word range handed to getRandomSetWordsGrouped; onCreate picks them from the
     * level.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Seconds counted for the current question. nextQuestion resets it to 1 and each timer tick
     * increments it after displaying it, so answering before the first tick adds 1 to totalTime.
     */
    private int secondsElapsed = 1;
    /**
     * Zero-based position of the current question, which is also the index where its answer record
     * is inserted into answerDetails.
     */
    private int questionIndex = 0;
    private int lastIndex = -1;
    private int wrongAttempts = 0;
    private int totalTime = 0;
    private int selGame = 0;
    private int spareCount = 0;
    private TextView timeText;
    private Animation blinkAnimation = null;
    private TextView wrongAttemptsText;
    private SoundPlayer soundPlayer;
    private TextView scoreText;
    private Timer questionTimer;
    private TextView questionText;
    private Button skipButton;
    private Button soundButton;
    private Button pauseButton;
    private ImageView overlayImage;
    private TextView pausedText;
    /**
     * While true the timer task skips its tick, so no time is counted for the question; set by the
     * pause button, onPause, onResume and the permission flow.
     */
    private boolean isPaused = false;
    private Button resumeButton;
    /**
     * Starts true so the first onResume after onCreate does not show the paused overlay.
     */
    private boolean skipNextResume = true;
    private ArrayList<Question> questions;
    private Question currentQuestion;
    private PointsCounter scoreCounter;
    private boolean soundOn = true;
    /**
     * One "word|audio|true" or "word|audio|false" entry per answered or skipped question, sent to
     * the score card as "details".
     */
    private ArrayList<String> answerDetails;
    private TextView answerText;
    private TextView yourAnswerText;
    private String spareText1 = "";
    private String spareText2 = "";
    private String spareText3 = "";
    /**
     * Guards nextQuestion so the score card is started and this activity finished only once, even
     * if the end is reached again from a timer tick.
     */
    private boolean finishing = false;
    private LoadQuestionsTask loadTask = null;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private ScrollView answerScroller;
    private ImageView wrongAttemptImage;
    private ImageView trophyImage;
    private ImageView insideImage;
    private ImageView outsideImage;
    private Intent recognizerIntent = null;
    private SpeechRecognizer speechRecognizer = null;
    private int correctCount = 0;
    /**
     * True while a recognition session started by toggleListening is meant to be running; a tap on
     * the microphone flips it, and pause, skip and some errors clear it.
     */
    private static boolean listening;
    private static final int PERMISSION_REQUEST_CODE_FOR_MIC = 503;
    /**
     * Set just before recognition starts or after a permission grant, so the onPause and onResume
     * caused by the system recognizer or permission dialog do not pause the game; cleared once the
     * recognizer reports ready, speech, a result or an error.
     */
    private static boolean recognizerBusy;
    /**
     * Static, so a grant lasts for later instances in the same process; only
     * onRequestPermissionsResult sets it.
     */
    private static boolean micPermissionGranted;
    private static int unusedCount;
    /**
     * Localized texts keyed by label name, loaded in onCreate before any view or dialog reads
     * them.
     */
    private static HashMap<String, String> labels;
    /**
     * Built once in onCreate by filling the "@" placeholders of two label texts; voiceMatchMessage
     * is the text of the dialog shown on a network error.
     */
    private String voiceMatchTag = null;
    private String voiceMatchMessage = null;


    /**
     * initialize variables
     * @param savedInstanceState the savedInstance state variable
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // When the helper's screen width is still 0, the activity hands off to the splash start
        // and finishes; returning here keeps the rest of onCreate from running.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.activity_audio_speech_game);
        // Must load before the labels.get calls below, which would otherwise fail on a null map.
        labels = loadLanguageStrings();
        setupBannerAds(this, R.id.adViewLayout, R.id.adView,
                R.id.adViewRevMobBanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        String title = labels.get("lblPronounceGameText");
        setupToolbar(title, true, toolbar);
        questionText = (TextView) findViewById(R.id.tv_question);
        wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
        wrongAttemptsText.setText(wrongAttempts + "");
        timeText = (TextView) findViewById(R.id.tv_time);

        scoreText = (TextView) findViewById(R.id.tv_score);
        skipButton = (Button) findViewById(R.id.btn_skip);
        soundButton = (Button) findViewById(R.id.btn_sound_on);
        pauseButton = (Button) findViewById(R.id.btn_pause);
        overlayImage = (ImageView) findViewById(R.id.iv_transparent);
        pausedText = (TextView) findViewById(R.id.tv_paused);
        resumeButton = (Button) findViewById(R.id.btn_resume);
        yourAnswerText = (TextView) findViewById(R.id.txt_answer);
        answerText = (TextView) findViewById(R.id.edit_txt_answer);
        answerScroller = (ScrollView) findViewById(R.id.scroller_speech_answer);
        wrongAttemptImage = (ImageView) findViewById(R.id.img_wrong_atempt);
        trophyImage = (ImageView) findViewById(R.id.img_time);
        trophyImage = (ImageView) findViewById(R.id.img_trophy);
        insideImage  = (ImageView) findViewById(R.id.inside_imageview) ;
        outsideImage = (ImageView) findViewById(R.id.outside_imageview) ;

        answerText.setHint(labels.get("lblAnswerText"));
        yourAnswerText.setText(labels.get("lblYourAnswerText"));
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink) ;
        applyFontText(this,resumeButton, labels.get("lblResume"));
        applyFontText(this,pausedText, labels.get("lblGamePaused"));

        Intent intentData = getIntent();
        // The caller may pass totalQuestions, level and selGame; integer resources supply the
        // defaults for the first two, and selGame falls back to 0.
        totalQuestions = intentData.getIntExtra("totalQuestions",
                getResources().getInteger(R.integer.default_questions));
        level = intentData.getIntExtra("level",
                getResources().getInteger(R.integer.default_level));
        selGame = intentData.getIntExtra("selGame", 0);

        // Level 1 uses the easy range and level 2 the hard range; any other value, such as 0 or 3,
        // falls back to the easy range.
        if (level == 1) {
            lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
        } else if (level == 2) {
            lowerLimit = getResources().getInteger(R.integer.hard_lower_limit);
            upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
        } else {
            lowerLimit = getResources().getInteger(R.integer.easy_lower_limit);
            upperLimit = getResources().getInteger(R.integer.easy_upper_limit);
        }
        // The tag replaces "@" in its label with the plain phrase, and the message then replaces
        // "@" with the tag in single quotes.
        voiceMatchTag = labels.get("lblAccessWithVoiceMatchTag").replace("@","Voice Match");
        voiceMatchMessage = labels.get("lblAccessWithVoiceMatchMsg").replace("@" , "'" + voiceMatchTag + "'");
        System.out.println("errorNetworkMsg : " + voiceMatchMessage);
        questions = new ArrayList<>();
        scoreCounter = new PointsCounter();
        scoreText.setText("0");
        answerDetails = new ArrayList<>();
        soundPlayer = new SoundPlayer(this);
        // execute runs onPreExecute on this thread before it returns, which is where
        // progressDialog is created for the cancel listener below.
        loadTask = new LoadQuestionsTask();
        loadTask.execute();

        // Cancelling the loading dialog with the back key cancels the load task and closes the
        // game.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                loadTask.cancel(true);
                finish();
            }
        });
        // The activity itself is the listener, so every recognizer callback below runs against
        // this instance's state.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        // Sound starts from the stored game-sound preference, which defaults to on.
        if (prefs.getBoolean("sp_set_game_sound", true)) {
            soundOn = true;
            soundButton.setBackgroundResource(R.drawable.btn_sound_on);
        } else {
            soundOn = false;
            soundButton.setBackgroundResource(R.drawable.btn_sound_off);
        }
        // When the game is opened again from the score card, the one-shot flag is cleared and the
        // sound choice carried in the intent overrides the stored preference.
        if (prefs.getBoolean("activity_call_by_scorecard", false)) {
            prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
            if (getIntent().getBooleanExtra("praticular_game_sound_set", true)) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.btn_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.btn_sound_off);
            }
        }
        // The toggle changes sound only for this session and is not written back to the
        // preferences; the score card gets the current value through nextQuestion.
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
        // Pausing stops time counting through isPaused, covers the game with the overlay and
        // resume button, and cancels any running recognition so no answer can arrive while paused.
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                overlayImage.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
                listening = false ;
                insideImage.clearAnimation();
                speechRecognizer.cancel();
            }
        });
        // The running timer task starts counting again on its next tick once isPaused is false; no
        // new timer is needed.
        resumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlayImage.setVisibility(View.INVISIBLE);
                pausedText.setVisibility(View.INVISIBLE);
                resumeButton.setVisibility(View.INVISIBLE);
                isPaused = false;
                answerText.setText("");
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A skip is stored as a wrong answer in the details but does not raise
                // wrongAttempts or lower the score.
                listening = false ;
                // Records the skipped question as wrong in "word|audio|false" form, at the
                // same index the score card reads by question order.
                answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
                        + currentQuestion.getAudioFileName() + "|false");
                totalTime = totalTime + secondsElapsed;
                questionTimer.cancel();
                timeText.setText("");
                speechRecognizer.cancel();
                insideImage.clearAnimation();
                // The index must move on before nextQuestion so it loads the following word or,
                // after the last one, opens the score card.
                questionIndex++;
                answerText.setHint(labels.get("lblAnswerText"));
                answerText.setText("");
                nextQuestion();
            }
        });

        // Recognition needs a network connection here. Without the microphone permission the tap
        // only requests it, and after a grant the user has to tap again to start listening.
        outsideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppHelper.isNetworkAvailable((Context)AudioSpeechGame.this)) {
                    if (micPermissionGranted) {
                        toggleListening(view);
                    } else {
                        ActivityCompat.requestPermissions(AudioSpeechGame.this, new String[]{android.Manifest.permission.RECORD_AUDIO},
                                PERMISSION_REQUEST_CODE_FOR_MIC);
                    }
                } else {
                    Toast toast  = Toast.makeText(getApplicationContext(),labels.get("msgInternetErrorAlert"),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

    }

    /**
     * Starts a session when none is active and otherwise cancels it, clearing the answer box
     * either way. The intent is kept in recognizerIntent so describeError can restart listening
     * with the same settings.
     */
    private void toggleListening(View v) {
        if(!listening)
        {
            listening = true;
            LanguageDatabase languageDatabase = LanguageDatabase.getInstance(getApplicationContext());
            // The language sent to the recognizer is the ISO code stored in the language database
            // for the saved target language id, which defaults to 0.
            int targetSelectedId = prefs.getInt("target_language_id" ,0);
            String languageCode = languageDatabase.getIsoCode(targetSelectedId);
            System.out.println("lang code : " + languageCode);
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            // Asks the recognizer for a minimum input length of 60000 milliseconds before it may
            // end the session.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS,60000);
            try {
                // Set before startListening so the pause and resume that the recognizer can cause
                // leave the game running.
                recognizerBusy = true;
                Toast toast = Toast.makeText(this, labels.get("lblSpeakNowMsg"),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0,110);
                toast.show();
                blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink) ;
                answerText.setHint(labels.get("lblAnswerText"));
                answerText.setText("");
                speechRecognizer.startListening(recognizerIntent);
                insideImage.startAnimation(blinkAnimation);
            }
            catch (ActivityNotFoundException ex) {

            }
        } else
        {
            // Stopping clears the answer box, so a partly shown result is not kept.
            listening = false ;
            speechRecognizer.cancel();
            insideImage.clearAnimation();
            answerText.setHint(labels.get("lblAnswerText"));
            answerText.setText("");
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught and printed so they cannot stop the activity from
        // starting.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent(" Speech Audio Quiz Sound Champ");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Pauses the game when the activity goes to the background, unless speech recognition is starting
     */
    @Override
    public void onPause() {
        super.onPause();
        // When recognition is starting, the pause is expected and the game keeps running;
        // otherwise the game is paused and any active listening is cancelled.
        if (recognizerBusy) {
            isPaused = false;
        } else {
            isPaused = true;
            speechRecognizer.cancel();
            listening = false;
            insideImage.clearAnimation();
        }
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen(" Speech Audio Quiz Sound Champ ");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {e.printStackTrace();
        }

        super.onStop();
    }

    /**
     *  Shows the paused screen when returning to the game, except on the first resume or after speech recognition
     */
    @Override
    public void onResume() {
        // Later resumes show the full paused screen so the user must tap resume; a resume that
        // follows recognizer or permission activity only consumes recognizerBusy.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            if (!recognizerBusy) {
                overlayImage.setVisibility(View.VISIBLE);
                pausedText.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.VISIBLE);
                isPaused = true;
            } else {
                recognizerBusy = false;
            }
        }
        super.onResume();
    }

    /**
     * Stops the timer and releases the speech recognizer
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its thread from posting more ticks to a destroyed activity,
        // and destroy releases the recognizer's connection.
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    /**
     * Shows the next question, or opens the score card once all questions are done
     */
    private void nextQuestion() {
        // End of round: the totals, rounded score, sound choice and answer details are passed to
        // the score card, along with the category id that this game received.
        if (questionIndex >= totalQuestions) {
            if (questionTimer != null) {
                questionTimer.cancel();
            }
            wrongAttemptsText.setText(wrongAttempts + "");
            int score = Math.round(scoreCounter.getValue());
            Intent intent = new Intent(this, AudioQuizScoreCardActivity.class);
            intent.putExtra("totalQuestions", totalQuestions);
            intent.putExtra("level", level);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("score", score);
            intent.putExtra("praticular_game_sound_set", soundOn);
            intent.putExtra("wrongAttempts", wrongAttempts);
            intent.putExtra("details", answerDetails);
            intent.putExtra("selCategory",
                    getIntent().getIntExtra("selCategory", 0));
            intent.putExtra("selGame", selGame);
            // finish is called before startActivity, so the game is not left on the back stack
            // under the score card.
            if (!finishing) {
                finishing = true;
                finish();
                startActivity(intent);
            }
        } else {
            // The skip button is turned back on here after checkAnswer disabled it during the
            // answer delay.
            skipButton.setEnabled(true);
            skipButton.setClickable(true);
            currentQuestion = questions.get(questionIndex);
            // In the question label, "@" becomes the word with its first letter capitalized and
            // "#" becomes the target language name, each in single quotes.
            String message = labels.get("lblAudioSpeechQuestionMsg");
            if (message != null) {
                message = message.replace("@", "'" + AppHelper.capitalizeFirstLetter(currentQuestion.getWord()) + "'")
                        .replace("#", "'" + AppHelper.capitalize(AppHelper.toTitleCase(prefs.getString("target_language_name", "")).toString()) + "'");
            }
            if (isPaused) {
                isPaused = false;
            }
            // For example, questionIndex 0 gives a question text starting with "1. " and ending
            // with ".".
            String question = (questionIndex + 1) + ". "
                    + message + "." ;
            answerText.setHint(labels.get("lblAnswerText"));
            answerText.setTextColor(getResources().getColor(R.color.black));
            questionText.setText(question);
            listening = false ;
            // Each question gets a new timer, since the previous one was cancelled by checkAnswer
            // or skip. The first tick comes after 500 ms and then one every 1000 ms, so the
            // display reads 1 at about half a second, 2 at one and a half seconds, and so on.
            secondsElapsed = 1;
            questionTimer = new Timer();
            // The tick runs on the timer thread, so tickTimer is posted to the UI thread because
            // it changes views.
            questionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused) {
                        if (AudioSpeechGame.this != null) {
                            AudioSpeechGame.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tickTimer();
                                }
                            });
                        }
                    }
                }
            }, 500, 1000);
        }
    }

    private void checkAnswer(String answerTxt)
    {

        // Disabling skip during the 500 ms answer delay keeps a skip from adding a second record
        // for the same question.
        skipButton.setEnabled(false);
        skipButton.setClickable(false);
        answerText.setText(answerTxt);
        // The whole recognized phrase must equal the word apart from case: "Bonjou" matches
        // "bonjou", but an extra word or extra punctuation makes it wrong.
        if (answerTxt.equalsIgnoreCase(currentQuestion.getWord())) {
            if (soundOn) {
                soundPlayer.playSound(R.raw.right);
            }
            answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
                    + currentQuestion.getAudioFileName() + "|true");
            questionIndex++;
            totalTime = totalTime + secondsElapsed;
            questionTimer.cancel();
            timeText.setText("");
            // correctCount counts all correct answers so far and is never reset, so the first,
            // second and third correct answers pass 1, 2 and 3 to the points counter.
            correctCount++;
            scoreCounter.increment(correctCount);
            scoreText.setText(Math.round(scoreCounter.getValue()) + "");
            answerScroller.setBackgroundResource(R.drawable.speech_correct_answer);
            answerText.setTextColor(getResources().getColor(R.color.white));
            // The correct-answer border and white text stay for 500 ms before the box is reset and
            // the next question is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerText.setText("");
                    answerScroller.setBackgroundResource(R.drawable.speech_answer_border);
                    nextQuestion();
                }
            }, 500);

        } else {
            // A wrong answer raises wrongAttempts, lowers the score through decrement, and shows
            // the wrong-answer border for the same 500 ms.
            wrongAttempts++;
            wrongAttemptsText.setText(wrongAttempts + "");
            answerDetails.add(questionIndex, currentQuestion.getWord() + "|"
                    + currentQuestion.getAudioFileName() + "|false");
            if (soundOn) {
                soundPlayer.playSound(R.raw.wrong);
            }
            questionIndex++;
            totalTime = totalTime + secondsElapsed;
            questionTimer.cancel();
            timeText.setText("");
            scoreCounter.decrement();
            scoreText.setText(Math.round(scoreCounter.getValue()) + "");
            answerScroller.setBackgroundResource(R.drawable.speech_wrong_border);
            answerText.setTextColor(getResources().getColor(R.color.white));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerText.setText("");
                    answerScroller.setBackgroundResource(R.drawable.speech_answer_border);
                    nextQuestion();
                }
            }, 500);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the microphone request code is handled; an empty result array means the request was
        // cancelled and is treated as a denial.
        if (requestCode == PERMISSION_REQUEST_CODE_FOR_MIC) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The hint to tap the microphone is shown only on the first grant, while the
                // static flag is still false.
                if (!micPermissionGranted) {
                    Toast toast =  Toast.makeText(this, labels.get("lblClickMikemsg"),Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 110);
                    toast.show();
                }
                micPermissionGranted = true;
                // Makes the onResume that follows the permission dialog skip the paused screen.
                recognizerBusy = true;
            } else {
                // Without the microphone permission the game cannot be played, so the activity
                // closes.
                Toast toast = Toast.makeText(this, labels.get("lblRecordPermissionMessage"),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                // Permission denied, finish the activity
                finish();
            }
        }
    }

    /**
     * Procedure to perform on increment of gameTimer
     */
    private void tickTimer() {
        try {
            // While questions remain, the current count is shown and then incremented.
            if (questionIndex < totalQuestions) {
                timeText.setText(((secondsElapsed)) + "");
                secondsElapsed++;
            } else {
                // When the timer still runs after the last question, moving the index and calling
                // nextQuestion ends the round; finishing keeps the score card from opening twice.
                questionIndex++;
                nextQuestion();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Once the recognizer is ready, later lifecycle pauses are real ones again.
        recognizerBusy = false;
    }

    @Override
    public void onBeginningOfSpeech() {
        // Speech starting clears the pause, so time counting resumes even if a lifecycle pause
        // happened during startup.
        isPaused = false;
        recognizerBusy = false;
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

        // describeError may restart listening or stop it. Here its message is only printed, and
        // the flags are cleared so the next lifecycle pause is handled normally.
        String errorMessage = describeError(error);
        isPaused = false;
        recognizerBusy = false;
        System.out.println("error msg" + errorMessage);

    }
    @Override
    public void onResults(Bundle results) {
        // Only the first entry, the recognizer's top hypothesis, is checked; other hypotheses are
        // ignored.
        ArrayList<String> matches  = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        recognizerBusy = false;
        insideImage.clearAnimation();
        // checkAnswer moves to the next question, so each result decides the current question.
        checkAnswer(matches.get(0));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }
    /**
     * Asks for confirmation before leaving the game
     */
    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by touching outside it, so the user must choose; Yes
        // closes the game without a score card.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                AudioSpeechGame.this.finish();
                            }
                        })
                .setNegativeButton(labels.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        })
                .setCancelable(false).show();
    }

    /**
     * Returns a message for a recognizer error and restarts listening for the recoverable ones
     */
    public String describeError(int errorType) {

        String errorDescp = "";

        // Most errors restart listening at once with the intent kept by toggleListening. Network
        // errors, recognizer-busy errors and speech timeouts end the session instead.
        switch (errorType) {
            // A restart after an error starts a new recognizer session while listening stays true.
            case SpeechRecognizer.ERROR_AUDIO:

                errorDescp = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_CLIENT:

                errorDescp = labels.get("msgError");
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:

                errorDescp = "Insufficient permissions";
                speechRecognizer.startListening(recognizerIntent);
                break;
            // A network error during listening stops the session, pauses the timer and opens the
            // voice settings dialog; without an active session it only returns the message.
            case SpeechRecognizer.ERROR_NETWORK:
                errorDescp = labels.get("msgInternetErrorAlert");
                if(listening) {
                    listening = false;
                    insideImage.clearAnimation();
                    isPaused = true ;
                    showVoiceMatchDialog();
                }
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:

                errorDescp = "Network timeout";
                speechRecognizer.startListening(recognizerIntent);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:

                errorDescp = labels.get("lblNoMatchMsg");

                speechRecognizer.startListening(recognizerIntent);
                break;
            // A busy recognizer ends this session instead of retrying, which could report busy
            // again.
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:

                errorDescp = labels.get("lblAlreadyBusy");
                if(listening)
                {
                    listening = false ;
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();
                }
                break;
            case SpeechRecognizer.ERROR_SERVER:

                errorDescp = "error from server";
                speechRecognizer.startListening(recognizerIntent);
                break;
            // When no speech arrives in time, the message is put in the answer box as feedback and
            // listening stops until the next tap.
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:

                errorDescp = labels.get("lblNoVoiceInPut");
                if(listening) {
                    listening = false;
                    answerText.setText(errorDescp);
                    insideImage.clearAnimation();
                    speechRecognizer.cancel();
                }
                break;
            // Any other error code restarts listening, as the recoverable cases above do.
            default:
                errorDescp = "Didn't understand, please try again.";
                speechRecognizer.startListening(recognizerIntent);
                break;
        }

        return errorDescp;
    }

    /**
     * Explains how to enable Voice Match and offers to open the device settings
     */
    private void showVoiceMatchDialog() {
        // OK cancels recognition and opens the system settings screen with the voice settings path
        // in the message; the game stays paused until speech starts again. Cancel ends the game.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder
                .setMessage(voiceMatchMessage + "\nGoogle > Search,Assistant & Voice > Voice > Voice Match")
                .setPositiveButton(labels.get("lblOkAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                speechRecognizer.cancel();
                                // A plain action string is used rather than a settings constant,
                                // and it opens the top settings screen.
                                Intent intent = new Intent("android.settings.SETTINGS");
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(labels.get("lblCancelAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The recognizer is destroyed before finishing; onDestroy then
                                // calls destroy on it again.
                                speechRecognizer.destroy();
                                dialog.cancel();
                                AudioSpeechGame.this.finish();
                            }
                        })
                .setCancelable(false).show();
    }
    /**
     * Loading Question from list Asynchronously
     */
    private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {
        int counter = 0;

        @Override
        protected void onPreExecute() {
            // The loading dialog is cancelable with the back key only, which triggers the cancel
            // listener set in onCreate.
            if (getApplicationContext() != null) {
                progressDialog = ProgressDialog.show(AudioSpeechGame.this, null,
                        labels.get("msgDataLoading"), true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            // The overlay covers the game until onLoadFinished hides it.
            overlayImage.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and assigns the questions field, which is read back on the
            // main thread only after onPostExecute.
            try {
                System.out.println("lower Limit " + lowerLimit);
                System.out.println("Upper Limit " + upperLimit);
                // On failure questions keeps its empty list, and the query may also return fewer
                // than totalQuestions; onLoadFinished handles both before nextQuestion runs.
                questions = LanguageDatabase.getInstance(AudioSpeechGame.this).getRandomSetWordsGrouped(
                        lowerLimit, upperLimit, AudioSpeechGame.this, totalQuestions);
                System.out.println("question array list size : " + questions.size());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(Void param) {
            // The dialog is dismissed first so it never stays open over the error toast or the
            // game.
            progressDialog.dismiss();
            if (questions == null || questions.isEmpty()) {
                Toast.makeText(AudioSpeechGame.this, labels.get("msgError"), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // For example, if 10 questions were requested and 7 words came back, the round uses 7,
            // so the end check in nextQuestion and questions.get both stay in range.
            if (questions.size() < totalQuestions) {
                totalQuestions = questions.size();
            }
            // Without the permission the game is paused and the request is shown; the first
            // question is still loaded below.
            if (!micPermissionGranted) {
                isPaused = true;
                ActivityCompat.requestPermissions(AudioSpeechGame.this, new String[]{android.Manifest.permission.RECORD_AUDIO},
                        PERMISSION_REQUEST_CODE_FOR_MIC);

            }
            if (micPermissionGranted) {
                isPaused = false;
            }
            // The overlay from onPreExecute is hidden along with any paused-screen views before
            // the first question starts.
            overlayImage.setVisibility(View.INVISIBLE);
            pausedText.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            // Shows question 1 and starts its timer; questionIndex is still 0 at this point.
            nextQuestion();
        }
    }
}
