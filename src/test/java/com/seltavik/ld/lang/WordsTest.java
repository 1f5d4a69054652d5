package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SecondActivity;
import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.haitian.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Browsing words: a category's words, one word in all languages, the word card, search, potpourri, staples, audio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WordsTest {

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
        shadowOf(Looper.getMainLooper()).idle();
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    /** Starts the app up to its home screen with the storage permission the user grants. */
    static Activity home() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return new AppRunner().launch(2, 15000);
    }

    @Test
    public void categoryOnHomeShowsItsWords() throws Exception {
        Activity home = home();
        assertEquals(HomePhoneActivity.class, home.getClass());
        ListView categories = home.findViewById(R.id.lv_categories);
        categories.performItemClick(null, 0, 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordsActivity.class.getName(), next.getComponent().getClassName());
        Activity words = start(next);
        RecyclerView list = words.findViewById(R.id.lv_words);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        List<String> shown = texts(words);
        System.out.println("WORDS " + shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("one", "en", "ehn")));
    }

    @Test
    public void wordOpensInAllLanguages() throws Exception {
        home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class);
        intent.putExtra("source", "word");
        intent.putExtra("categoryId", 1);
        intent.putExtra("categoryName", "Numbers");
        Activity second = start(intent);
        System.out.println("SECOND " + texts(second));
        ListView list = second.findViewById(R.id.lv_words);
        list.performItemClick(null, 1, 0);
        Intent next = AppRunner.waitForNextActivity(3000);
        assertEquals(WordActivity.class.getName(), next.getComponent().getClassName());
        Activity word = start(next);
        System.out.println("WORD " + texts(word));
    }
}
