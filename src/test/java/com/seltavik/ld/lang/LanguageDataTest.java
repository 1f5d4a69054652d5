/*
 * Launches the app once so its splash extracts the bundled databases into the files directory,
 * then reads them through LanguageDatabase for the Numbers words and UserDatabase for the UI
 * labels.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped databases, once the splash has extracted them, give a category's words and the labels. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDataTest {

    @Test
    public void extractedDatabasesGiveCategoryWordsInBaseAndTargetLanguage() throws Exception {
        new AppRunner().launch(2, 15000);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new File(context.getFilesDir(), "userDB.db").exists());
        // The language database lies in a folder named after its package, the same name
        // FavouritesTest passes as DB.
        assertTrue(new File(context.getFilesDir(), "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db").exists());

        // The first Numbers word comes back with its name, its translation and its phonetic
        // spelling.
        ArrayList<Word> words = LanguageDatabase.getInstance(context).getWordsByCategoryName(context, "Numbers", 0);
        assertEquals("one", words.get(0).getName());
        assertEquals("en", words.get(0).getTranslation());
        assertEquals("ehn", words.get(0).getPhonetic());

        // Labels come back keyed by their label names, such as the settings label.
        HashMap<String, String> labels = UserDatabase.getInstance(context).getStringValues(null);
        assertTrue(labels.containsKey("lblSettings"));
    }
}
