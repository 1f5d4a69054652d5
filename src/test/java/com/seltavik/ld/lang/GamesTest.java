/*
 * Plays the word and picture games end to end under Robolectric. tapGame opens the games list from
 * a freshly started app and taps an entry, startFromLevel drives the level screen and starts the
 * game, and helpers such as spell, tapUntilAnswered and tapArmyUntilThreeRight answer the way a
 * player would. scoreCard then waits for the result screen and shows it. Every screen built
 * through start is kept in the static started map with its controller, so leave can pause, stop
 * and destroy it later; the map is cleared before each test. idle and nextStarted move the main
 * looper in small steps while also sleeping in real time, because games load in the background.
 * Right answers come from the shipped words file, read through translations.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.haitian.R;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The word games: from the games list through the level screen into each game and on to its score card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GamesTest {

    /**
     * Runs before each test to give the games' sounds a length and to forget screens left over
     * from an earlier test.
     */
    @Before
    public void playableSounds() {
        // The host plays the games' short sounds (raw/right, wrong, gamestart...) as 300 ms clips.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // started is static and outlives a test, so it is emptied here.
        started.clear();
    }

    /** Opens the games list from the started app, taps an entry of one of its lists; returns the started intent. */
    static Intent tapGame(int listId, int child) throws Exception {
        // Each call starts the app anew before the games list is built.
        new AppRunner().launch(2, 15000);
        Activity games = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().visible().get();
        // Screens at least 600 dp wide at their smallest side get the tablet fragment; the
        // assertion checks the matching fragment was added.
        boolean tablet = games.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        assertNotNull(((android.support.v4.app.FragmentActivity) games).getSupportFragmentManager()
                .findFragmentByTag(tablet ? "GameTabFragment" : "GamePhoneFragment"));
        ExpandableListView list = games.findViewById(listId);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Converts child index of group 0 to a flat position, which performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        if (listId == R.id.elv_image) {
            // Without the picture pack the list first offers its download; the user accepts it.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertEquals("Do you want to download the images?", shadowOf(dialog).getMessage().toString());
            // Accepting starts the picture pack download and then the level screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent level = AppRunner.waitForNextActivity(2000);
        if (listId == R.id.elv_image) {
            // The picture pack comes from the stand-in of its storage and unpacks where the picture games read.
            android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
            // Polls up to 15 s of real time, running AppRunner.idle every 50 ms, until the app
            // stores "complete" as true.
            for (long end = System.currentTimeMillis() + 15000; !prefs.getBoolean("complete", false)
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                AppRunner.idle();
            }
            // Fails if the picture pack did not finish within the wait.
            assertTrue("the picture pack was installed", prefs.getBoolean("complete", false));
        }
        return level;
    }

    /** The screens this test started, each with the controller that can close it as Android does. */
    static final Map<Activity, ActivityController<? extends Activity>> started = new HashMap<>();

    static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so any intent the app started can be
            // built; a class that is not an Activity throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            // Keeps the controller so leave can finish the activity's lifecycle later.
            started.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The player presses Back and confirms leaving; Android then closes the finished game. */
    static void leave(Activity game) {
        // Back shows a leave dialog; its positive button confirms.
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation must finish the game.
        assertTrue(game.isFinishing());
        // The game must have been built through start, or remove returns null; the controller then
        // takes it through pause, stop and destroy in that order.
        started.remove(game).pause().stop().destroy();
    }

    /** On the level screen: picks the mode (and for practice the number of words), taps Start; returns the game. */
    static Activity startFromLevel(Intent levelIntent, boolean challenge, int words) throws Exception {
        assertEquals(GameLevelActivity.class.getName(), levelIntent.getComponent().getClassName());
        Activity level = start(levelIntent);
        // Selects challenge or practice mode before Start.
        level.findViewById(challenge ? R.id.btn_selecte_chanllenge : R.id.btn_selecte_game).performClick();
        if (!challenge) {
            ((SeekBar) level.findViewById(R.id.sb_no_of_questions)).setProgress(words);
        }
        level.findViewById(R.id.btn_start).performClick();
        // Fails with a message when Start opened nothing within 2 s.
        Intent game = AppRunner.waitForNextActivity(2000);
        assertNotNull("no game started", game);
        Activity activity = start(game);
        // Gives the game 1.5 s to load and show its first question.
        idle(1500);
        return activity;
    }

    /** Lets the game's background loading, timers and delayed steps run for a while (the clock moves along). */
    static void idle(long millis) throws Exception {
        // Loops until millis of real time have passed; each pass moves the looper 20 ms and sleeps
        // 20 ms, so the looper moves at most millis and less when passes run long.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper with a moving clock until an activity is started; returns its intent. */
    static Intent nextStarted(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Takes the next activity the application started, oldest first.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Null when nothing with a component was started in time.
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drops the dragged letter tile on the given slot, as the drag-and-drop framework delivers it. */
    static void drop(View tile, View slot) {
        // DragEvent has no public constructor, so one is built and filled by reflection.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        // The slot's drag listener finds the dragged tile through the local state.
        ReflectionHelpers.setField(event, "mLocalState", tile);
        // The same event object is sent to the slot three times: drag started, then drop, then
        // drag ended.
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DRAG_STARTED);
        slot.dispatchDragEvent(event);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        slot.dispatchDragEvent(event);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DRAG_ENDED);
        slot.dispatchDragEvent(event);
    }

    static List<TextView> children(Activity a, int id) {
        List<TextView> out = new ArrayList<>();
        ViewGroup group = a.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so a group with any other child fails here.
            out.add((TextView) group.getChildAt(i));
        }
        return out;
    }

    /** Spells the word of the answer slots by dropping matching tiles; a first tile that fits no slot is a wrong drop. */
    static void spell(List<TextView> tiles, List<TextView> slots, boolean wrongFirst) {
        if (wrongFirst) {
            for (TextView tile : tiles) {
                // A wrong first drop is the first tile whose letter differs, ignoring case, from
                // the letter shown in slot 0.
                if (!tile.getText().toString().equalsIgnoreCase(slots.get(0).getText().toString())) {
                    drop(tile, slots.get(0));
                    break;
                }
            }
        }
        // The slots already show the letters expected; each slot gets the first visible tile with
        // exactly its text.
        for (TextView slot : slots) {
            for (TextView tile : tiles) {
                if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(slot.getText().toString())) {
                    drop(tile, slot);
                    // Stops at the first matching tile so each slot receives one tile.
                    break;
                }
            }
        }
    }

    /** The shipped words' translations, Haitian Creole to English and back, as a speaker of both knows them. */
    static Map<String, String> translations() throws Exception {
        Map<String, String> map = new HashMap<>();
        // The path is relative to the working directory.
        for (String line : Files.readAllLines(Paths.get("src/main/assets-src/words.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            // Skips comment lines and rows of four or fewer fields, then maps columns 2 and 3 both
            // ways; a word on several rows keeps the mapping of its last row.
            if (!line.startsWith("#") && f.length > 3) {
                map.put(f[3], f[2]);
                map.put(f[2], f[3]);
            }
        }
        return map;
    }

    /** Waits for the score card the game opens at its end and shows it. */
    static Activity scoreCard(Class<?> expected) throws Exception {
        // Waits up to 4 s for the card the game starts.
        Intent card = nextStarted(4000);
        assertNotNull("no score card", card);
        assertEquals(expected.getName(), card.getComponent().getClassName());
        return start(card);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletGamesListOpensTheLevelScreenOfTheTappedGame() throws Exception {
        // Child 1 of the text games list is Scramble, game 4.
        Intent level = tapGame(R.id.elv_text, 1);
        assertEquals(GameLevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(4, level.getIntExtra("selGame", -1));
        Activity levelScreen = start(level);
        // The level screen shows the game's name, both levels, both modes and Start.
        assertTrue(AppRunner.texts(levelScreen.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Scramble", "Beginner", "Expert", "Practice", "Challenge", "Start")));
    }

    /**
     * Guess the Word is offered for English targets, whose words the A-Z tiles spell; a Haitian Creole word with
     * an accented letter cannot be spelled, so the player skips it. Spells the first word the tiles can.
     */
    static void spellOrSkip(Activity game, boolean wrongFirst) throws Exception {
        List<TextView> tiles = new ArrayList<>();
        // The tiles a to z are found by resource name, tv_option_ followed by the letter.
        for (char c = 'a'; c <= 'z'; c++) {
            tiles.add(game.findViewById(game.getResources().getIdentifier("tv_option_" + c, "id", game.getPackageName())));
        }
        // Tries at most five questions before failing.
        for (int question = 0; question < 5; question++) {
            List<TextView> slots = children(game, R.id.ll_answer);
            boolean spellable = true;
            for (TextView slot : slots) {
                // A word is spellable only if every slot holds a single letter A to Z.
                spellable &= slot.getText().toString().matches("[A-Z]");
            }
            if (spellable) {
                spell(tiles, slots, wrongFirst);
                return;
            }
            // Skips the word and gives the next question 300 ms to appear.
            game.findViewById(R.id.btn_skip).performClick();
            idle(300);
        }
        throw new AssertionError("no spellable word");
    }

    @Test
    public void armyOfCategoriesPracticeCountsWrongPicksAndEndsOnScoreCard() throws Exception {
        // Practice with two words, so the game ends after the second question.
        Activity game = startFromLevel(tapGame(R.id.elv_text, 0), false, 2);
        assertTrue(text(game, R.id.tv_question), text(game, R.id.tv_question).startsWith("Which words belong to the category"));
        // Pausing must lay the cover over the whole board and show Resume.
        game.findViewById(R.id.btn_pause).performClick();
        View cover = game.findViewById(R.id.iv_transparent);
        Rect covered = new Rect();
        Rect board = new Rect();
        cover.getGlobalVisibleRect(covered);
        game.findViewById(R.id.ll_parent).getGlobalVisibleRect(board);
        // The cover's visible rectangle must contain the board's.
        assertTrue("while paused the cover hides the board", cover.isShown() && covered.contains(board));
        View resume = game.findViewById(R.id.btn_resume);
        assertTrue("Resume is on the screen while paused", resume.isShown() && resume.getGlobalVisibleRect(new Rect()));
        resume.performClick();
        // Finds the first question's three right words and keeps the wrong taps.
        int wrong = tapArmyUntilThreeRight(game);
        // Skip is tapped after the three right words, and after 1.2 s the second question shows.
        game.findViewById(R.id.btn_skip).performClick();
        idle(1200);
        assertEquals("2", text(game, R.id.tv_ques_no));
        wrong += tapArmyUntilThreeRight(game);
        // The card's wrong attempts must equal the wrong taps of both questions.
        Activity card = scoreCard(ScoreCardActivity.class);
        assertEquals(String.valueOf(wrong), text(card, R.id.tv_wrong_attempts));
        assertTrue(text(card, R.id.tv_score), Integer.parseInt(text(card, R.id.tv_score)) > 0);
    }

    @Test
    public void scramblePracticeTakesLettersDroppedInOrder() throws Exception {
        Activity game = startFromLevel(tapGame(R.id.elv_text, 1), false, 1);
        assertTrue(text(game, R.id.tv_question).startsWith("Guess the word for '"));
        List<TextView> slots = children(game, R.id.ll_answer);
        // The easy level gives words of 4 to 6 letters, one slot each.
        assertTrue(slots.size() >= 4 && slots.size() <= 6);
        // The tiles sit in ll_question; the wrong first drop gives the one wrong attempt checked
        // next.
        spell(children(game, R.id.ll_question), slots, true);
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        Activity card = scoreCard(ScoreCardActivity.class);
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        assertTrue(Integer.parseInt(text(card, R.id.tv_score)) > 0);
    }

    @Test
    public void wordMatchHintMatchesOnePairThenRightAndWrongPicksScore() throws Exception {
        Activity game = startFromLevel(tapGame(R.id.elv_text, 2), false, 5);
        Map<String, String> dict = translations();
        // The hint already matches the first pair, so four words remain to match.
        followHint(game);
        int[] words = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] options = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        for (int w = 0; w < words.length; w++) {
            TextView word = game.findViewById(words[w]);
            word.performClick();
            String answer = dict.get(word.getText().toString());
            TextView right = null;
            TextView wrong = null;
            for (int o : options) {
                TextView option = game.findViewById(o);
                if (option.getText().toString().equals(answer)) {
                    right = option;
                } else if (option.isEnabled() && wrong == null) {
                    wrong = option;
                }
            }
            if (w == 1) {
                wrong.performClick(); // a wrong pick costs 20 points
                // 50 from the first word minus 20 for the wrong pick.
                assertEquals("30", text(game, R.id.tv_score));
                assertEquals("1", text(game, R.id.tv_wrong_attempts));
            }
            right.performClick(); // a right one earns 50
            if (w == 0) {
                assertEquals("50", text(game, R.id.tv_score));
            }
        }
        // 50, then 30, then 80, 130 and 180 as the remaining right picks add 50 each.
        assertEquals("180", text(game, R.id.tv_score));
        Activity card = scoreCard(MatchScoreCardActivity.class);
        assertTrue(AppRunner.texts(card.getWindow().getDecorView()).toString(), AppRunner.texts(card.getWindow().getDecorView()).contains("180"));
    }

    @Test
    public void guessTheWordPracticeSpellsTheTranslationFromLetterTiles() throws Exception {
        // The list offers Guess the Word (game 3) when the target is English; it starts the level screen so.
        new AppRunner().launch(2, 15000);
        // Opens the level screen directly with game 3, as the list does for that target.
        Intent level = new Intent(RuntimeEnvironment.getApplication(), GameLevelActivity.class).putExtra("selGame", 3);
        Activity game = startFromLevel(level, false, 5);
        assertTrue(text(game, R.id.tv_question).startsWith("Guess the word for '"));
        // One wrong drop, then the first spellable word is spelled.
        spellOrSkip(game, true);
        assertEquals("1", text(game, R.id.tv_wrong_attempts));
        // Starts from the question now shown, waits out the delay after each answer and skips the
        // rest up to five.
        for (int i = Integer.parseInt(text(game, R.id.tv_ques_no)); i < 5; i++) {
            idle(1200);
            game.findViewById(R.id.btn_skip).performClick();
        }
        Activity card = scoreCard(ScoreCardActivity.class);
        assertEquals("1", text(card, R.id.tv_wrong_attempts));
        assertTrue(Integer.parseInt(text(card, R.id.tv_score)) > 0);
    }

    /** Taps the given views in turn until the counter view shows the question number moved on or the game ended. */
    static int tapUntilAnswered(Activity game, int[] ids) throws Exception {
        // Counts taps; a wrong tap raises the wrong counter, so after a right tap the counter no
        // longer equals the tap count.
        int taps = 0;
        for (int id : ids) {
            View option = game.findViewById(id);
            // Hidden or disabled options are passed over and not counted.
            if (option.getVisibility() != View.VISIBLE || !option.isEnabled()) {
                continue;
            }
            option.performClick();
            taps++;
            // The counter must start at 0; one wrong tap leaves it at "1" equal to taps 1, then a
            // right second tap leaves "1" against taps 2 and returns.
            if (!text(game, R.id.tv_wrong_attempts).equals(String.valueOf(taps))) {
                return taps; // the right one: no wrong attempt added
            }
        }
        // All options were tapped without a right one.
        return taps;
    }

    @Test
    public void visualRoundPracticeScoresByTheTryThatFindsTheWord() throws Exception {
        // Child 0 of the picture list is Visual Round; tapGame also installs the picture pack
        // first.
        Intent level = tapGame(R.id.elv_image, 0);
        Activity game = startFromLevel(level, false, 1);
        assertTrue(text(game, R.id.tv_question).endsWith("Which word matches the picture?"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.image_word).getVisibility());
        tapUntilAnswered(game, new int[] {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4});
        Activity card = scoreCard(com.seltavik.ld.lang.activity.ImageScoreCardActivity.class);
        // Found at the first try earns 100, at the second 75, at the third 50; three wrong picks end the question with none.
        int[] points = {100, 75, 50, 0};
        // The card's wrong attempts pick the expected points; one wrong tap expects 75.
        assertEquals(points[Integer.parseInt(text(card, R.id.tv_wrong_attempts))], Float.parseFloat(text(card, R.id.tv_score)), 0);
    }

    @Test
    public void guessThePicturePracticeScoresByTheTryThatFindsThePicture() throws Exception {
        // Child 2 of the picture list is Guess the Picture.
        Intent level = tapGame(R.id.elv_image, 2);
        Activity game = startFromLevel(level, false, 1);
        assertTrue(text(game, R.id.tv_question), text(game, R.id.tv_question).startsWith("1. Choose the picture for '"));
        tapUntilAnswered(game, new int[] {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4});
        Activity card = scoreCard(com.seltavik.ld.lang.activity.ImageScoreCardActivity.class);
        int[] points = {100, 75, 50, 0};
        assertEquals(points[Integer.parseInt(text(card, R.id.tv_wrong_attempts))], Float.parseFloat(text(card, R.id.tv_score)), 0);
    }

    @Test
    public void imageMatchPracticeHintThenLinksEachPictureToItsWord() throws Exception {
        Intent level = tapGame(R.id.elv_image, 1);
        Activity game = startFromLevel(level, false, 5);
        followHint(game);
        int[] pictures = {R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] words = {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f};
        int wrong = 0;
        // For each picture, tap it, then tap enabled words in turn until a tap leaves the wrong
        // counter unchanged.
        for (int picture : pictures) {
            assertTrue("pictures can be tapped", game.findViewById(picture).isEnabled());
            for (int word : words) {
                game.findViewById(picture).performClick();
                // A disabled word is already matched and is skipped.
                if (!game.findViewById(word).isEnabled()) {
                    continue;
                }
                game.findViewById(word).performClick();
                // The counter rising to wrong + 1 means the pick was wrong; otherwise the picture
                // is matched.
                if (text(game, R.id.tv_wrong_attempts).equals(String.valueOf(wrong + 1))) {
                    wrong++;
                } else {
                    break;
                }
            }
        }
        String score = text(game, R.id.tv_score);
        Activity card = scoreCard(MatchScoreCardActivity.class);
        // The card shows the same score and wrong count as the game had at its end.
        assertEquals(score, text(card, R.id.tv_score));
        assertEquals(String.valueOf(wrong), text(card, R.id.tv_wrong_attempts));
    }

    /** The first match game shows a hint over the first item, then over its match; tapping each goes on. */
    static void followHint(Activity game) throws Exception {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Two hint steps: one over the first item, one over its match.
        for (int step = 0; step < 2; step++) {
            View hint = null;
            // Looks for the hint among the window's top views; if several are there, the last one
            // is taken.
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof c.a.a.a.b_2) hint = decor.getChildAt(i);
            }
            assertNotNull("hint " + step, hint);
            hint.performClick();
            // Lets the next hint step appear.
            idle(100);
        }
    }

    /** The score card as the Scramble practice opens it at its end. */
    static Activity scrambleCard(float score) {
        // totalTime 14 over 7 questions is shown as 2.00 s per question; the score is shown
        // without its fraction.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreCardActivity.class)
                .putExtra("totalQuestions", 7).putExtra("level", 2).putExtra("totalTime", 14).putExtra("score", score)
                .putExtra("wrongAttempts", 2).putExtra("details", new ArrayList<>(java.util.Arrays.asList("Guess the word for 'five'.|senk|true")))
                .putExtra("praticular_game_sound_set", true).putExtra("selCategory", 3).putExtra("selGame", 4);
        return start(intent);
    }

    @Test
    public void scoreCardKeepsTheTopThreeScoresOfTheGameAndRetryReplaysIt() throws Exception {
        new AppRunner().launch(2, 15000);
        // Far above what the other tests' games may have stored for this game.
        Activity first = scrambleCard(80000.6f);
        assertEquals("80000", text(first, R.id.tv_score));
        assertEquals("2.00 s", text(first, R.id.tv_average_time));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_newrecord).getVisibility());
        // Two higher scores push 80000 to third place.
        scrambleCard(100000f);
        scrambleCard(90000f);
        // 50 stays below the top three, so no new record is shown.
        Activity last = scrambleCard(50f);
        assertTrue(last.findViewById(R.id.iv_newrecord).getVisibility() != View.VISIBLE);
        last.findViewById(R.id.btn_highscore).performClick();
        // The high scores are listed highest first.
        assertEquals("100000", text(last, R.id.tv_firstscore));
        assertEquals("90000", text(last, R.id.tv_secondscore));
        assertEquals("80000", text(last, R.id.tv_thirdscore));

        last.findViewById(R.id.btn_retry).performClick();
        // Retry starts Scramble again with the card's level, question count and category.
        Intent retry = nextStarted(1000);
        assertEquals(com.seltavik.ld.lang.activity.ScrambleActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(2, retry.getIntExtra("level", 0));
        assertEquals(7, retry.getIntExtra("totalQuestions", 0));
        assertEquals(3, retry.getIntExtra("selCategory", 0));
    }

    @Test
    public void scoreCardsShareTheirScreenshotReadableThroughTheFileProvider() throws Exception {
        new AppRunner().launch(2, 15000);
        // The word games' card shows the score as a whole number.
        Activity wordCard = scrambleCard(80f);
        // The picture games' card, as the Visual Round practice opens it.
        Activity pictureCard = start(new Intent(RuntimeEnvironment.getApplication(), com.seltavik.ld.lang.activity.ImageScoreCardActivity.class)
                .putExtra("totalQuestions", 1).putExtra("level", 1).putExtra("totalTime", 3).putExtra("score", 75)
                .putExtra("wrongAttempts", 1).putExtra("details", new ArrayList<>(java.util.Arrays.asList("five|5.mp3|five.png|true|senk")))
                .putExtra("selCategory", 0).putExtra("selGame", 10));
        // Both card kinds must share through the same file provider.
        for (Activity card : new Activity[] {wordCard, pictureCard}) {
            card.findViewById(R.id.btn_share).performClick();
            // The share tap starts a chooser whose wrapped intent is the send intent.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            android.net.Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.seltavik.ld.lang.haitian.provider", shot.getAuthority());
            // The text carries the score, 80 for the word card and 75.0 for the picture card,
            // between spaces.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).matches(".* (80|75\\.0) .*"));
            // The send intent must grant read access to the screenshot's URI.
            assertTrue("the receiving app may read the screenshot", (send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The URI must open through the content resolver and give at least one byte.
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shot)) {
                assertTrue(in.read() >= 0);
            }
        }
    }

    static Intent levelFor(int game) {
        // A level screen intent for the game with no games list involved.
        return new Intent(RuntimeEnvironment.getApplication(), GameLevelActivity.class).putExtra("selGame", game);
    }

    /** Taps the nine words in turn until the three right ones are found; returns the wrong taps. */
    static int tapArmyUntilThreeRight(Activity game) {
        int wrong = 0;
        int right = 0;
        String counted = text(game, R.id.tv_wrong_attempts);
        // Stops after three right words or nine taps, whichever comes first.
        for (int i = 0; i < 9 && right < 3; i++) {
            View option = game.findViewById(game.getResources().getIdentifier("btn_option" + i, "id", game.getPackageName()));
            // Every option tapped must still be enabled.
            assertTrue("option " + i + " can be tapped", option.isEnabled());
            option.performClick();
            // A changed counter marks the tap as wrong, and the new value becomes the baseline.
            if (!text(game, R.id.tv_wrong_attempts).equals(counted)) {
                counted = text(game, R.id.tv_wrong_attempts);
                wrong++;
            } else {
                right++;
            }
        }
        // Fails unless all three right words were found among the nine.
        assertEquals(3, right);
        return wrong;
    }

    @Test
    public void challengesScoreTheFirstAnswerAndGoOnToTheNextQuestion() throws Exception {
        // Installs the picture pack before the picture games below are started.
        tapGame(R.id.elv_image, 0);
        Map<String, String> dict = translations();

        // Challenge mode, so the word count argument is not used.
        Activity army = startFromLevel(levelFor(0), true, 0);
        tapArmyUntilThreeRight(army);
        idle(1200);
        // After the answer and its delay the challenge shows question 2.
        assertEquals("2", text(army, R.id.tv_ques_no));
        assertTrue(Integer.parseInt(text(army, R.id.tv_score)) > 0);
        army.finish();

        Activity scramble = startFromLevel(levelFor(4), true, 0);
        assertTrue(text(scramble, R.id.tv_question).startsWith("Guess the word for '"));
        // Spells with no wrong drop so the first answer scores.
        spell(children(scramble, R.id.ll_question), children(scramble, R.id.ll_answer), false);
        idle(1200);
        assertEquals("2", text(scramble, R.id.tv_ques_no));
        assertTrue(Integer.parseInt(text(scramble, R.id.tv_score)) > 0);
        scramble.finish();

        Activity guess = startFromLevel(levelFor(3), true, 0);
        spellOrSkip(guess, false);
        // The question that was spelled; after the delay the next one must follow.
        String spelled = text(guess, R.id.tv_ques_no);
        idle(1200);
        assertEquals(String.valueOf(Integer.parseInt(spelled) + 1), text(guess, R.id.tv_ques_no));
        assertTrue(Integer.parseInt(text(guess, R.id.tv_score)) > 0);
        guess.finish();

        Activity match = startFromLevel(levelFor(12), true, 0);
        followHint(match);
        TextView word = match.findViewById(R.id.image2);
        word.performClick();
        for (int o : new int[] {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f}) {
            TextView option = match.findViewById(o);
            // Taps only the option whose text is the translation of the tapped word.
            if (option.getText().toString().equals(dict.get(word.getText().toString()))) {
                option.performClick();
            }
        }
        // One right match in a match challenge earns 50.
        assertEquals("50", text(match, R.id.tv_score));
        match.finish();

        Activity visual = startFromLevel(levelFor(10), true, 0);
        tapUntilAnswered(visual, new int[] {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4});
        idle(1500);
        assertTrue(text(visual, R.id.tv_question), text(visual, R.id.tv_question).startsWith("2. "));
        visual.finish();

        Activity picture = startFromLevel(levelFor(13), true, 0);
        tapUntilAnswered(picture, new int[] {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4});
        idle(1500);
        assertTrue(text(picture, R.id.tv_question), text(picture, R.id.tv_question).startsWith("2. "));
        picture.finish();

        Activity pictures = startFromLevel(levelFor(11), true, 0);
        followHint(pictures);
        pictures.findViewById(R.id.image2).performClick();
        for (int o : new int[] {R.id.tv_option_a, R.id.tv_option_b, R.id.tv_option_c, R.id.tv_option_d, R.id.tv_option_e, R.id.tv_option_f}) {
            // Taps enabled options paired with image2 until a right pick brings the score to 50.
            if (pictures.findViewById(o).isEnabled() && !text(pictures, R.id.tv_score).equals("50")) {
                pictures.findViewById(o).performClick();
                pictures.findViewById(R.id.image2).performClick();
            }
        }
        // Any right match leaves a positive score.
        assertTrue(text(pictures, R.id.tv_score), Integer.parseInt(text(pictures, R.id.tv_score)) > 0);
    }

    @Test
    public void leavingRightAfterAnAnswerLeavesTheGameClosed() throws Exception {
        // Installs the picture pack, which Visual Round and Guess the Picture need.
        tapGame(R.id.elv_image, 0);
        int[] options = {R.id.btn_option0, R.id.btn_option1, R.id.btn_option3, R.id.btn_option4};
        // Army of Categories, Scramble, Guess the Word, Visual Round and Guess the Picture, practice then challenge.
        for (int game : new int[] {0, 4, 3, 10, 13}) {
            for (boolean challenge : new boolean[] {false, true}) {
                // Five words in practice; challenges ignore the count.
                Activity screen = startFromLevel(levelFor(game), challenge, 5);
                if (game == 0) {
                    tapArmyUntilThreeRight(screen);
                } else if (game == 4) {
                    spell(children(screen, R.id.ll_question), children(screen, R.id.ll_answer), false);
                } else if (game == 3) {
                    spellOrSkip(screen, false);
                } else {
                    tapUntilAnswered(screen, options);
                }
                // The next question is due a second after the answer; by then the game is closed.
                leave(screen);
                idle(1200);
                // After the delay for the next question, nothing may be started within 200 ms
                // more.
                assertNull(nextStarted(200));
            }
        }
    }

    /** The word length of a game word, as the levels count it (letters, spaces included). */
    static void assertLevelLength(String word, int lower, int upper) {
        // Both bounds are inclusive.
        assertTrue(word + " outside " + lower + "-" + upper, word.length() >= lower && word.length() <= upper);
    }

    @Test
    public void bothLevelsFindAFullChallengeForEveryWordGameInTheShippedWords() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        android.content.res.Resources res = home.getResources();
        com.seltavik.ld.lang.utils.LanguageDatabase db = com.seltavik.ld.lang.utils.LanguageDatabase.getInstance(home);
        // The two levels' length bounds, taken from the app's integer resources.
        int[][] levels = {
            {res.getInteger(R.integer.easy_lower_limit), res.getInteger(R.integer.easy_upper_limit)},
            {res.getInteger(R.integer.hard_lower_limit), res.getInteger(R.integer.hard_upper_limit)}};
        // Runs the database calls on one worker thread so a query that never finishes fails the
        // test after 60 s instead of hanging it.
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            for (int[] lv : levels) {
                final int lo = lv[0];
                final int up = lv[1];
                // The challenges ask for 25 questions; the match games for six pairs. The random picks of
                // wrong options repeat until three rows come back, so they must finish.
                pool.submit(() -> {
                    // A challenge needs 25 questions at each level.
                    assertEquals(25, db.getQuizQuestions(home, lo, up, 25).size());
                    for (com.seltavik.ld.lang.model.WordItem w : db.getQuizWords(home, lo, up, 25)) {
                        assertLevelLength(w.getWord(), lo, up);
                    }
                    assertEquals(25, db.getQuizWords(home, lo, up, 25).size());
                    assertEquals(25, db.getRandomWords(home, lo, up, 25).size());
                    List<com.seltavik.ld.lang.model.Question> pictures = db.getRandomSetImages(lo, up, home, 25);
                    assertEquals(25, pictures.size());
                    for (com.seltavik.ld.lang.model.Question q : pictures) {
                        assertLevelLength(q.getWord(), lo, up);
                        // Each picture question needs three other target words and three other
                        // image URLs.
                        assertEquals(3, db.getRandomTargetWords(lo, up, q.getWordId(), home).size());
                        assertEquals(3, db.getRandomImageUrls(lo, up, q.getWordId(), (android.support.v4.app.FragmentActivity) home).size());
                    }
                    assertEquals(6, db.getRandomImageItems(lo, up, home, 6).size());
                    assertEquals(6, db.getRandomWordPairs(lo, up, home, 6).size());
                    // Returning null makes the lambda a Callable, so get rethrows the assertion
                    // failures it raises, wrapped in an ExecutionException.
                    return null;
                }).get(60, java.util.concurrent.TimeUnit.SECONDS);
            }
        } finally {
            // Interrupts the worker if a call was still running when the wait ended.
            pool.shutdownNow();
        }
    }
}
