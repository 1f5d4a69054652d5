/*
 * Drives the app under Robolectric through its word-browsing screens and checks what each screen
 * shows and what it opens next. Most tests first bring the app up with home() or launchWithAudio.
 * They then follow the app's own navigation: the intent from AppRunner.waitForNextActivity is
 * checked for its target class and passed to start, so every screen is a real activity that has
 * been set up and made visible. Text checks go through texts, which idles the main looper before
 * collecting the strings under the decor view. RecyclerView lists are measured and laid out by
 * hand first so that their rows exist.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.seltavik.ld.lang.activity.EditCatDialog;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.PotpurriActivity;
import com.seltavik.ld.lang.activity.PotpurriLanguageSelection;
import com.seltavik.ld.lang.activity.PotpurriTableActivity;
import com.seltavik.ld.lang.activity.SearchActivity;
import com.seltavik.ld.lang.activity.SecondActivity;
import com.seltavik.ld.lang.activity.StaplesActivity;
import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.activity.WordDialog;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.adapter.FullscreenImageDialog;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Browsing words: a category's words, one word in all languages, the word card, search, potpourri, staples, audio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WordsTest {

    /**
     * Looks up the activity class named by the intent's component by reflection, then builds it
     * with that same intent through setup and visible, so its views are attached to a window. A
     * class that is not found fails the test as an AssertionError instead of a checked exception.
     */
    static Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static List<String> texts(Activity a) {
        // Idling first runs whatever the screen has posted to the main thread, such as adapter
        // updates, so the texts read afterwards include rows that are filled in late.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    /** Starts the app up to its home screen with the storage permission the user grants. */
    static Activity home() throws Exception {
        // Both storage permissions are granted before launch, so the app finds them already
        // granted when it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return new AppRunner().launch(2, 15000);
    }

    @Test
    public void categoryOnHomeShowsItsWords() throws Exception {
        Activity home = home();
        assertEquals(HomePhoneActivity.class, home.getClass());
        ListView categories = home.findViewById(R.id.lv_categories);
        // Whether four rows fit depends on the w360dp-h640dp screen set on the class.
        assertTrue("several category rows fit on the home screen", categories.getChildCount() >= 4);
        tapRow(categories, 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordsActivity.class.getName(), next.getComponent().getClassName());
        Activity words = start(next);
        RecyclerView list = words.findViewById(R.id.lv_words);
        // A RecyclerView only creates row views during a layout pass, so without this measure and
        // layout at 720 by 4000 the list has no children and texts finds no words.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        List<String> shown = texts(words);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("one", "en", "ehn", "eleven")));
        // "onz" must be absent while "eleven" is shown, so the locked word's name appears without
        // its rendering.
        assertFalse("a locked word shows no rendering without a purchase", shown.contains("onz"));
        ImageView picture = list.getChildAt(0).findViewById(R.id.profile_image);
        // Polls at most 50 times, each time advancing the main looper by 100 ms and sleeping 20 ms
        // of real time so that background loading can deliver the image. That is about 5 s of
        // looper time in the worst case before the assertion decides.
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("the word's picture comes from storage before the picture pack",
                picture.getDrawable() != null && picture.isEnabled());
        // Taps the audio button of the row whose word is "eleven". If no laid-out row matches,
        // nothing is clicked and the dialog assertion below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_word)).getText().toString().equals("eleven")) {
                row.findViewById(R.id.btn_audio).performClick();
            }
        }
        // This is the most recent AlertDialog shown, or null if none was shown, which is why both
        // null and isShowing are checked.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("tapping a locked word offers the upgrade", offer != null && offer.isShowing());
    }

    @Test
    public void wordOpensInAllLanguages() throws Exception {
        home();
        // HomePhoneActivity.openWords: the words of a category as a list, each opening the word in all languages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class);
        intent.putExtra("source", "word");
        intent.putExtra("categoryId", 1);
        intent.putExtra("categoryName", "Numbers");
        Activity second = start(intent);
        // Position 1 is the second word of Numbers. The card title joins the category and the word
        // with " - ", giving "Numbers - two".
        tapRow((ListView) second.findViewById(R.id.lv_words), 1);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordActivity.class.getName(), next.getComponent().getClassName());
        List<String> shown = texts(start(next));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Numbers - two", "two", "de", "day")));
    }

    @Test
    public void searchFindsWordAndOpensItsCard() throws Exception {
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordsActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("categoryName", "Numbers");
        // clickMenuItem on the shadow delivers the search item to the activity's options-menu
        // handling, just as a toolbar tap would.
        shadowOf(start(intent)).clickMenuItem(R.id.action_search);
        Intent opened = AppRunner.waitForNextActivity(2000);
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        Activity search = start(opened);
        EditText field = search.findViewById(R.id.et_search_text);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field); // Robolectric reports the focus only as the test sets it
        field.setText("two");
        ListView results = search.findViewById(R.id.lv_searched_items);
        // Idles so the results produced for "two" are in the list before row 0 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(results, 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordDialog.class.getName(), next.getComponent().getClassName());
        Activity card = start(next);
        List<String> shown = texts(card);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("de", "day")));

        // Reuses the same search screen and results list. Row 0 is now "eleven", which is locked,
        // so the next screen is the upgrade offer instead of the word card.
        field.setText("eleven");
        tapRow(results, 0);
        next = AppRunner.waitForNextActivity(3000);
        assertEquals("a locked word opens the upgrade offer", NewUpgradeDialog.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wordAudioPlaysItsClipFromTheAudioPack() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        // Records every data source the MediaPlayer shadow is asked to play, in order. Each one is
        // reported as a 300 ms clip with no preparation delay, so playback starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new AppRunner().launchWithAudio();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0);
        // The clip for word id 2 is voice/2.mp3 under the folder stored as extractionPath in that
        // preference file.
        File two = new File(prefs.getString("extractionPath", "") + "voice/2.mp3");
        assertTrue("the downloaded audio pack holds the word's clip", two.exists());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDialog.class);
        intent.putExtra("categoryName", "Search - ");
        intent.putExtra("wordName", "two");
        intent.putExtra("wordId", 2);
        Activity card = start(intent);
        card.findViewById(R.id.btn_audio).performClick();
        // The expected source is built from the file's Uri the same way the shadow builds it, so
        // the equality holds only if the card played exactly that file.
        DataSource clip = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(two));
        assertEquals(clip, played.get(played.size() - 1));
        // The word in all languages plays the same clip, named by the legacy pair_val table.
        intent.setClass(RuntimeEnvironment.getApplication(), WordActivity.class);
        intent.putExtra("categoryName", "Numbers - ");
        // Cleared so that the final check counts only the clips played by WordActivity.
        played.clear();
        Activity word = start(intent);
        ListView rows = word.findViewById(R.id.lv_words);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.btn_audio).performClick();
        word.findViewById(R.id.tbtn_play).performClick();
        // The list must hold exactly two equal entries: one from the row's audio button and one
        // from the play button. A missing or extra playback fails the check.
        assertEquals(Arrays.asList(clip, clip), played);
    }

    /** Clicks the row at the given position of a list as the user taps it. */
    static void tapRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible position; for example, position 5 with first visible 3 gives child 2. The
        // item id from the adapter makes the click listener receive the same arguments a real tap
        // would.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps the first Potpourri category and returns its table once loaded. */
    static Activity openFirstPotpourriTable(Intent potpourriIntent) throws Exception {
        Activity potpourri = start(potpourriIntent);
        tapRow((ListView) potpourri.findViewById(R.id.lv_categories), 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(PotpurriTableActivity.class.getName(), next.getComponent().getClassName());
        Activity table = start(next);
        AppRunner.waitForNextActivity(2000);
        return table;
    }

    @Test
    public void potpourriShowsCategoryInChosenLanguages() throws Exception {
        home();
        Activity table = openFirstPotpourriTable(new Intent(RuntimeEnvironment.getApplication(), PotpurriActivity.class));
        // Before any language is chosen, the table does not show the "en" rendering.
        assertFalse(texts(table).contains("en"));
        shadowOf(table).clickMenuItem(R.id.language_selection);
        Intent choose = AppRunner.waitForNextActivity(2000);
        assertEquals(PotpurriLanguageSelection.class.getName(), choose.getComponent().getClassName());
        Activity selection = start(choose);
        ListView languages = selection.findViewById(R.id.lv_list);
        // Only rows that are currently laid out are searched, and the match ignores case. A
        // language below the visible rows would never be selected.
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equalsIgnoreCase("Haitian Creole")) {
                row.performClick();
            }
        }
        // Saving leads back to PotpurriActivity through a new intent, and the first category is
        // then reopened from it.
        selection.findViewById(R.id.btn_save).performClick();
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(PotpurriActivity.class.getName(), next.getComponent().getClassName());
        List<String> shown = texts(openFirstPotpourriTable(next));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Haitian Creole", "one", "en", "ehn")));
        assertFalse("locked words stay out of the table", shown.contains("eleven"));
    }

    @Test
    public void staplesOpenUserCategoryWords() throws Exception {
        home();
        Activity staples = start(new Intent(RuntimeEnvironment.getApplication(), StaplesActivity.class));
        assertTrue(texts(staples).contains("Essentials"));
        tapRow((ListView) staples.findViewById(R.id.lv_categories), 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordsActivity.class.getName(), next.getComponent().getClassName());
        Activity words = start(next);
        RecyclerView list = words.findViewById(R.id.lv_words);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        List<String> shown = texts(words);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("hello", "bonjou")));
    }

    @Test
    public void wordPictureOpensFullScreen() throws Exception {
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordsActivity.class);
        intent.putExtra("categoryId", 2);
        intent.putExtra("categoryName", "Colours");
        Activity words = start(intent);
        RecyclerView list = words.findViewById(R.id.lv_words);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first row's picture should add a FullscreenImageDialog under the tag
        // "dialog". Idling lets that fragment transaction commit before the lookup.
        list.getChildAt(0).findViewById(R.id.profile_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = ((FragmentActivity) words).getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(shown), shown instanceof FullscreenImageDialog && shown.isVisible());
        assertNotNull(shown.getView().findViewById(R.id.imgDisplay));
    }

    @Test
    public void userCategoryRenameRejectsExistingNames() throws Exception {
        home();
        // The test writes to the same UserDatabase singleton the app reads, so the category
        // inserted here appears in StaplesActivity.
        UserDatabase users = UserDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A quick list the user made earlier, with one word in it.
        users.insertUserCategory("My words", 0, "pkg_iLP_ldprodlangpkg");
        users.insertKeyTag(1, "pkg_iLP_ldprodlangpkg");
        // The new category's id is read back from the database instead of being assumed, and the
        // rename dialog receives it as categoryId.
        int id = users.getAllCategories("pkg_iLP_ldprodlangpkg").get(0).getId();
        // The list is expected to show the name as "My Words", although it was stored as "My
        // words".
        assertTrue(texts(start(new Intent(RuntimeEnvironment.getApplication(), StaplesActivity.class))).contains("My Words"));

        // Its context-menu entry "rename" (StaplesPhoneFragment) opens the dialog with the category's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCatDialog.class);
        intent.putExtra("categoryId", id);
        Activity dialog = start(intent);
        EditText name = dialog.findViewById(R.id.txt_new_catname);
        // "ESSENTIALS" differs from the existing "Essentials" only in case, and the dialog still
        // refuses it and stays open.
        name.setText("ESSENTIALS");
        dialog.findViewById(R.id.btn_rename).performClick();
        assertFalse("a name the package already uses is refused", dialog.isFinishing());
        // The surrounding spaces are expected to be trimmed: " Travel " is accepted, the dialog
        // finishes, and "Travel" is stored.
        name.setText(" Travel ");
        dialog.findViewById(R.id.btn_rename).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("Travel", users.getCategoriesWithWords("pkg_iLP_ldprodlangpkg").get(0).getName());
    }
}
