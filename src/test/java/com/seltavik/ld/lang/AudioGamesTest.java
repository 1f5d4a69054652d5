/*
 * Drives the app's audio games under Robolectric the way a user does, from the games list through
 * the level screen into a game and on to its score card. A media-info provider installed before
 * each test records every data source the shadow media player is given. downloadVoiceFiles maps
 * each downloaded voice file back to its base and target words from the masterword table. Together
 * these let the assertions tell which word the user just heard by looking at the last recorded
 * clip. openGame drives the level screen and waits until the game shows a question, and open
 * builds each score card from the intent the game started. JUnit makes a new instance per test, so
 * the record and both maps start empty; a test that reads the maps must call downloadVoiceFiles
 * first.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.seltavik.ld.lang.activity.AudioGameSample1;
import com.seltavik.ld.lang.activity.AudioGameSample2;
import com.seltavik.ld.lang.activity.AudioQuizScoreCardActivity;
import com.seltavik.ld.lang.activity.AudioSpeechGame;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio games (Sound Champ, Sound Dice, pronunciation) and their score card, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AudioGamesTest {
    /**
     * The four answer views of Sound Champ in slot order; playDiceClips also taps them to play
     * Sound Dice clips, pairing index i here with index i of DICE_SELECTS.
     */
    private static final int[] CHAMP_OPTIONS = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4};
    /**
     * The Sound Dice select labels; slot i is revealed once the clip behind CHAMP_OPTIONS[i] has
     * been played.
     */
    private static final int[] DICE_SELECTS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};

    /**
     * The Robolectric application, used for intents, shared preferences and the language database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();
    /** Every clip the device's media player was asked to play, in order. */
    private final List<DataSource> played = new ArrayList<>();
    /** The base-language word each placed voice file belongs to. */
    private final Map<DataSource, String> wordOfClip = new HashMap<>();
    /** The voice file of each target-language word (lower case). */
    private final Map<String, DataSource> clipOfTargetWord = new HashMap<>();

    /**
     * Runs before each test, so every test starts from an app already started through AppRunner
     * and a fresh clip record.
     */
    @Before
    public void setUp() throws Exception {
        // The device's media framework: it plays any clip it is given for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // Records the clip before answering, so wordOfLastClip sees it as soon as the game
            // sets the source.
            played.add(ds);
            // A 300 ms duration with no preparation delay, so a clip has finished after the looper
            // moves 300 ms.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // Each test begins from the app already started through AppRunner.
        runner.launch(2, 8000);
    }

    /** Opens the games list once the target's audio is installed and expands its audio games. */
    private ExpandableListView audioGames() throws Exception {
        // The audio entries are asserted only after the audio pack is installed, so the download
        // runs before the games screen is built.
        downloadVoiceFiles();
        Activity games = Robolectric.buildActivity(GameActivity.class, new Intent(context, GameActivity.class))
                .setup().visible().get();
        ExpandableListView list = games.findViewById(R.id.elv_audio);
        // tap addresses children by packed positions in group 0, so that group must be expanded
        // first.
        list.expandGroup(0);
        // Runs the work the expansion posted, so the list holds the child rows before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * performItemClick takes a flat list position, so the child index of group 0 is converted
     * first; with group 0 expanded at the top, child 1 sits at flat position 2, after the group
     * header at 0 and child 0 at 1.
     */
    private static Intent tap(ExpandableListView list, int child) throws Exception {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        // Returns the intent of the activity the tap started, waiting up to 2000 ms for it.
        return AppRunner.waitForNextActivity(2000);
    }

    @Test
    public void gamesMenuOffersPronounceFirstOnceTheTargetsAudioIsInstalled() throws Exception {
        ExpandableListView list = audioGames();
        // Three audio entries; the first opens the level screen for game 8, the pronunciation
        // game.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        Intent level = tap(list, 0);
        assertEquals(GameLevelActivity.class.getName(), level.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the comparison with 8.
        assertEquals(8, level.getIntExtra("selGame", 0));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletGamesMenuStartsTheSoundGameOfTheTappedEntry() throws Exception {
        ExpandableListView list = audioGames();
        // After the pronunciation game come Sound Champ (game 5) and Sound Dice (game 6), as on a phone.
        assertEquals(5, tap(list, 1).getIntExtra("selGame", 0));
        assertEquals(6, tap(list, 2).getIntExtra("selGame", 0));
    }

    @Test
    public void soundChampCountsAWrongAndARightPickAndEndsOnTheScoreCard() throws Exception {
        downloadVoiceFiles();
        // Two easy questions, so one right-first and one right-after-a-wrong answer make the whole
        // game.
        Activity game = openGame(5, AudioGameSample1.class, 2, false);
        assertEquals("1. Listen and choose the right word.", text(game, R.id.tv_question));
        // The word of the clip played when the question appeared is the right answer.
        String right = wordOfLastClip();
        View wrong = champOption(game, right, false);
        wrong.performClick();
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        // A wrong option is disabled after it is picked, so champOption will not return it again.
        assertFalse(wrong.isEnabled());
        champOption(game, right, true).performClick();
        // The move to the next question is delayed, so the looper is moved 1100 ms past it.
        idle(1100);
        assertTrue(text(game, R.id.tv_question).startsWith("2. "));
        // The first question was found on the second try, which earns 75.
        assertEquals("75", text(game, R.id.tv_score));
        String second = wordOfLastClip();
        champOption(game, second, true).performClick();
        idle(1100);

        // The card must list the total 175.0, which is 75 plus 100 for the second question found
        // on the first try, along with one wrong attempt and both words.
        Activity card = open(AppRunner.waitForNextActivity(3000), AudioQuizScoreCardActivity.class);
        List<String> texts = AppRunner.texts(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("175.0", "1", right, second)));
    }

    @Test
    public void soundDicePlaysTheFourClipsAndSelectsTheMatchingOne() throws Exception {
        downloadVoiceFiles();
        Activity game = openGame(6, AudioGameSample2.class, 2, false);
        String question = text(game, R.id.tv_question);
        assertTrue(question, question.startsWith("1. Listen and choose the meaning of '"));
        // Plays all four clips and returns the slot whose clip is the asked word; the select
        // labels show only after their clip was played.
        int right = playDiceClips(game);
        // Takes the slot after the right one, wrapping round, so it is always wrong; right slot 3
        // gives slot 0.
        TextView wrong = (TextView) game.findViewById(DICE_SELECTS[(right + 1) % 4]);
        wrong.performClick();
        // A wrong select changes its own label instead of being disabled.
        assertEquals("Wrong", wrong.getText().toString());
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        TextView select = (TextView) game.findViewById(DICE_SELECTS[right]);
        select.performClick();
        assertEquals("Right answer", select.getText().toString());
        idle(1100);
        assertTrue(text(game, R.id.tv_question).startsWith("2. "));
        // A right answer on the second try earns 75, as in Sound Champ.
        assertEquals("75", text(game, R.id.tv_score));
        // The second question is answered on the first try, so the total becomes 175.
        game.findViewById(DICE_SELECTS[playDiceClips(game)]).performClick();
        idle(1100);

        Activity card = open(AppRunner.waitForNextActivity(3000), AudioQuizScoreCardActivity.class);
        assertTrue(AppRunner.texts(card.getWindow().getDecorView()).contains("175.0"));
    }

    @Test
    public void pronunciationGameChecksWhatTheRecognizerHeard() throws Exception {
        downloadVoiceFiles();
        AudioSpeechGame game = (AudioSpeechGame) openGame(8, AudioSpeechGame.class, 2, false);
        // The game may ask for the microphone as it opens; the grant is delivered before any
        // listening starts.
        allowMicrophone(game);
        String word = saidWord(text(game, R.id.tv_question));
        // The returned intent is the one the game gave the recognizer, so its language extra can
        // be checked.
        Intent listening = speak(game, word);
        assertEquals("ht-HT", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A heard text equal to the asked word scores 50.
        assertEquals("50", text(game, R.id.tv_score));
        // Moves the looper past the delay before the next question.
        idle(600);
        assertTrue(text(game, R.id.tv_question).startsWith("2. "));
        // The word said twice does not match, so it counts as one wrong attempt and the score
        // drops from 50 to 30.
        speak(game, word + " " + word);
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        assertEquals("30", text(game, R.id.tv_score));
        idle(600);

        Intent cardIntent = AppRunner.waitForNextActivity(3000);
        // A default of -1 tells a missing score extra apart from a real 0.
        assertEquals(30, cardIntent.getIntExtra("score", -1));
        Activity card = open(cardIntent, AudioQuizScoreCardActivity.class);
        assertTrue(AppRunner.texts(card.getWindow().getDecorView()).contains("30.0"));
        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        // Clears the record so only the clip of the replay below is left in it.
        played.clear();
        // Builds row 0 straight from the adapter and taps its sound icon.
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_sound).performClick();
        assertEquals("the answer's replay plays the word said",
                Collections.singletonList(clipOfTargetWord.get(word.toLowerCase())), played);
    }

    @Test
    public void scoreCardKeepsHighScoresReplaysAnswersRetriesAndShares() throws Exception {
        downloadVoiceFiles();
        // A single question, so one right pick ends the game with 100.
        Activity game = openGame(5, AudioGameSample1.class, 1, false);
        String word = wordOfLastClip();
        // Keeps the exact clip heard, to compare it with what the score card's replay plays.
        DataSource clip = played.get(played.size() - 1);
        champOption(game, word, true).performClick();
        idle(1100);
        Activity card = open(AppRunner.waitForNextActivity(3000), AudioQuizScoreCardActivity.class);

        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        // Row 0 is built from the adapter, as in the pronunciation test.
        View row = answers.getAdapter().getView(0, null, answers);
        assertEquals(word, ((TextView) row.findViewById(R.id.correctword)).getText().toString());
        played.clear();
        row.findViewById(R.id.iv_sound).performClick();
        // The replay must play exactly the clip heard in the game and nothing else.
        assertEquals(Collections.singletonList(clip), played);

        card.findViewById(R.id.btn_highscore).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl3).getVisibility());
        // Other games may already have stored high scores, so 100 only has to appear among the
        // three shown.
        assertTrue(Arrays.asList(text(card, R.id.tv_firstscore), text(card, R.id.tv_secondscore),
                text(card, R.id.tv_thirdscore)).contains("100"));
        // Back returns from the high-score panel rl3 to the panel rl2.
        card.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl2).getVisibility());

        card.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser whose wrapped intent is the ACTION_SEND carrying the text and
        // the screenshot.
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("100.0"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Retry starts the same game again with the same question count and category.
        card.findViewById(R.id.btn_retry).performClick();
        Intent retry = shadowOf(card).getNextStartedActivity();
        assertEquals(AudioGameSample1.class.getName(), retry.getComponent().getClassName());
        assertEquals(1, retry.getIntExtra("totalQuestions", 0));
        assertEquals(2, retry.getIntExtra("selCategory", 0));
    }

    // ---- the rules the games rest on ----

    @Test
    public void missingAudioShowsAMessageInTheGameAndOnTheScoreCard() throws Exception {
        // No voice files are downloaded here, so the game finds no audio for its question.
        Activity game = openGame(5, AudioGameSample1.class, 1, false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message for the missing audio", alert);
        assertEquals("The audio is missing.", shadowOf(alert).getMessage().toString());
        // The negative button dismisses the message so the game can be played on.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Skipping the only question ends the game and opens the score card.
        game.findViewById(R.id.btn_skip).performClick();
        Activity card = open(AppRunner.waitForNextActivity(3000), AudioQuizScoreCardActivity.class);
        ListView answers = (ListView) card.findViewById(R.id.lv_answers);
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.iv_sound).performClick();
        // The replay of an answer without audio shows a toast with the app's missing-audio message
        // instead of playing.
        assertEquals(AppHelper.audioNotFoundMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreQuestionsThanTheLevelHasWordsSaysSo() throws Exception {
        // 100 questions at the hard level exceed the words the level has.
        openGame(5, AudioGameSample1.class, 100, true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no message for the short word list", alert);
        assertEquals("There are not enough words for this game.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void eachLevelDrawsWordsOfItsLength() throws Exception {
        downloadVoiceFiles();
        // Runs the easy level first and then the hard one.
        for (boolean hard : new boolean[] {false, true}) {
            Activity game = openGame(5, AudioGameSample1.class, 1, hard);
            for (int id : CHAMP_OPTIONS) {
                int length = text(game, id).length();
                // Easy options have 4 to 6 letters and hard options at least 7.
                assertTrue(text(game, id), hard ? length >= 7 : length >= 4 && length <= 6);
            }
            // Closes the easy game before the hard one is opened.
            game.finish();
        }
    }

    @Test
    public void threeWrongPicksFailAQuestionAndEveryWrongPickCounts() throws Exception {
        downloadVoiceFiles();
        Activity champ = openGame(5, AudioGameSample1.class, 2, false);
        String right = wordOfLastClip();
        // Counts the clips played so far, so the sound a wrong pick plays can be counted.
        int before = played.size();
        champOption(champ, right, false).performClick();
        assertEquals("a wrong pick plays the wrong sound", before + 1, played.size());
        // Turns the sound off, so the next two wrong picks must play nothing.
        champ.findViewById(R.id.btn_sound_on).performClick();
        champOption(champ, right, false).performClick();
        champOption(champ, right, false).performClick();
        assertEquals("the sound is off", before + 1, played.size());
        // All three wrong picks count even though the sound was off for two of them.
        assertEquals("3", text(champ, R.id.tv_wrong_attempts));
        // Three wrong picks end the question; after the delay the game moves to question 2.
        idle(1100);
        assertTrue(text(champ, R.id.tv_question).startsWith("2. "));
        // A question failed by three wrong picks earns nothing.
        assertEquals("0", text(champ, R.id.tv_score));

        Activity dice = openGame(6, AudioGameSample2.class, 2, false);
        int first = playDiceClips(dice);
        for (int i = 1; i < 4; i++) {
            // Picks the three slots other than the right one; right slot 2 gives slots 3, 0 and 1.
            dice.findViewById(DICE_SELECTS[(first + i) % 4]).performClick();
        }
        assertEquals("3", text(dice, R.id.tv_wrong_attempts));
        idle(1100);
        assertTrue(text(dice, R.id.tv_question).startsWith("2. "));
        int second = playDiceClips(dice);
        // The slot after the first question's right slot, or the one after that if it is the new
        // right slot; first 0 and second 1 give slot 2.
        int wrongAgain = (first + 1) % 4 == second ? (first + 2) % 4 : (first + 1) % 4;
        dice.findViewById(DICE_SELECTS[wrongAgain]).performClick();
        // Wrong attempts add up across questions, so the count is 3 plus 1.
        assertEquals("4", text(dice, R.id.tv_wrong_attempts));
        assertEquals("0", text(dice, R.id.tv_score));
    }

    @Test
    public void pronunciationScoreStaysAtZeroAndANetworkErrorOffersTheSettings() throws Exception {
        AudioSpeechGame game = (AudioSpeechGame) openGame(8, AudioSpeechGame.class, 2, false);
        allowMicrophone(game);
        String word = saidWord(text(game, R.id.tv_question));
        // The asked word with a trailing "?" is not a match, so no points are added.
        speak(game, word + "?");
        assertEquals("0", text(game, R.id.tv_score));
        idle(600);

        // Taps the microphone again so that a new recognizer session can report the error.
        game.findViewById(R.id.outside_imageview).performClick();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("Voice Match"));
        // The positive button of the Voice Match message opens the device settings.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Activities started earlier in the test remain queued, so they are drained until the
        // settings intent appears or the queue is empty.
        do {
            started = shadowOf(game).getNextStartedActivity();
        } while (started != null && !"android.settings.SETTINGS".equals(started.getAction()));
        assertNotNull("the settings were not opened", started);
    }

    // ---- helpers ----

    /** Opens the level screen for the game as the game list does, picks the question count (and the hard level) and starts. */
    private Activity openGame(int selGame, Class<? extends Activity> expected, int questions, boolean hard)
            throws Exception {
        // The same extra the games list puts on the level screen's intent.
        Intent level = new Intent(context, GameLevelActivity.class).putExtra("selGame", selGame);
        Activity levelScreen = Robolectric.buildActivity(GameLevelActivity.class, level).setup().visible().get();
        ((SeekBar) levelScreen.findViewById(R.id.sb_no_of_questions)).setProgress(questions);
        if (hard) {
            levelScreen.findViewById(R.id.btn_level_hard).performClick();
        }
        levelScreen.findViewById(R.id.btn_start).performClick();
        // Fails unless the started screen is the expected game.
        Activity game = open(AppRunner.waitForNextActivity(3000), expected);
        // The game loads its questions in the background, so the looper is moved in 50 ms steps
        // for up to 15 s of real time until a question shows; after the deadline the game is
        // returned as it is.
        long end = System.currentTimeMillis() + 15000;
        while (text(game, R.id.tv_question).isEmpty() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return game;
    }

    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        // Fails with a clear message when nothing was started, before the component is read.
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /**
     * The user's first choice makes the app download the target's audio pack; notes the word of each clip it put under
     * <extractionPath>voice/.
     */
    private void downloadVoiceFiles() throws Exception {
        runner.chooseNativeLanguageAndAwaitAudio();
        // The app's preference file holds the folder the audio pack was unpacked into.
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        File voice = new File(prefs.getString("extractionPath", "") + "voice/");
        // Makes sure the database is open before its static database field is used.
        LanguageDatabase.getInstance(context);
        // The columns are named by the current base and target languages; each cell holds
        // pipe-separated key=value segments.
        Cursor c = LanguageDatabase.database.rawQuery("select [" + AppHelper.baseLanguageName
                + "], [" + AppHelper.targetLanguageName + "] from masterword", null);
        while (c.moveToNext()) {
            // The voice file's name is the value of the target cell's third segment.
            File file = new File(voice, segment(c.getString(1), 2));
            assertTrue(file + " was downloaded", file.exists());
            DataSource source = DataSource.toDataSource(context, Uri.fromFile(file));
            // The clip is tied to the base word, the first segment's value, since that is the word
            // Sound Champ shows among its options.
            wordOfClip.put(source, segment(c.getString(0), 0));
            // Keyed by the lower-cased target word so the pronunciation test can look up the clip
            // of the word it said.
            clipOfTargetWord.put(segment(c.getString(1), 0).toLowerCase(), source);
        }
        c.close();
    }

    private static String segment(String cell, int index) {
        // Returns the text after the first '=' of the segment, up to any next '='; for a cell
        // k0=v0|k1=v1|k2=v2, index 2 gives v2.
        return cell.split("\\|")[index].split("=")[1];
    }

    /** The word of the voice clip played last: what the user heard. */
    private String wordOfLastClip() {
        // Scans from the newest clip backwards, passing over sounds that belong to no word, such
        // as the right and wrong effects.
        for (int i = played.size() - 1; i >= 0; i--) {
            if (wordOfClip.containsKey(played.get(i))) {
                return wordOfClip.get(played.get(i));
            }
        }
        // Fails when no played clip belongs to a word.
        throw new AssertionError("no word was played");
    }

    private static View champOption(Activity game, String word, boolean matching) {
        for (int id : CHAMP_OPTIONS) {
            TextView option = (TextView) game.findViewById(id);
            // Returns the first enabled option whose text equals the word ignoring case when
            // matching is true, or differs from it when false; disabled options, which were
            // already picked wrong, are skipped.
            if (option.isEnabled() && option.getText().toString().equalsIgnoreCase(word) == matching) {
                return option;
            }
        }
        throw new AssertionError("no option " + (matching ? "" : "other than ") + word);
    }

    /** Plays the four clips of a Sound Dice question and returns the slot whose clip is the asked word's. */
    private int playDiceClips(Activity game) {
        String question = text(game, R.id.tv_question);
        // Takes the text between the first and last apostrophe; "1. Listen and choose the meaning
        // of 'w'." gives w.
        String word = question.substring(question.indexOf('\'') + 1, question.lastIndexOf('\''));
        int right = -1;
        for (int i = 0; i < 4; i++) {
            // Tapping slot i plays its clip and should reveal the select label of the same slot.
            game.findViewById(CHAMP_OPTIONS[i]).performClick();
            assertEquals(View.VISIBLE, game.findViewById(DICE_SELECTS[i]).getVisibility());
            if (word.equals(wordOfLastClip())) {
                right = i;
            }
            // Moves the looper past the 300 ms clip set in setUp before the next slot is tapped.
            idle(400);
        }
        // Fails if none of the four clips was the asked word.
        assertTrue("no clip of " + word, right >= 0);
        return right;
    }

    private static void allowMicrophone(Activity game) {
        // Only acts when the game asked for a permission; otherwise the game already has the
        // microphone.
        if (shadowOf(game).getLastRequestedPermission() != null) {
            // The request must carry the game's code, which the answer below repeats.
            assertEquals(503, shadowOf(game).getLastRequestedPermission().requestCode);
            shadowOf(game).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // The grant alone does not reach the game, so its result callback is called with the
            // same code and a granted result.
            game.onRequestPermissionsResult(503, new String[] {Manifest.permission.RECORD_AUDIO},
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
    }

    /** The word the question asks to say: "N. Say 'word' in 'language'." */
    private static String saidWord(String question) {
        // Ends at the last "' in '", so an apostrophe inside the word is kept; "1. Say 'w' in
        // 'L'." gives w.
        return question.substring(question.indexOf('\'') + 1, question.lastIndexOf("' in '"));
    }

    /** Taps the microphone and lets the device's recognizer report what it heard, through the listener the game registered. */
    private static Intent speak(Activity game, String heard) {
        game.findViewById(R.id.outside_imageview).performClick();
        // The game's tap created or reused this recognizer, the latest one the shadow knows.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
        assertNotNull("the game did not start listening", listening);
        Bundle results = new Bundle();
        // Reports a single recognition result holding the given text.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(recognizer).triggerOnResults(results);
        // Runs what the game posted after the result, so score and counters are current on return.
        shadowOf(Looper.getMainLooper()).idle();
        return listening;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock at once without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
