/*
 * Launches the app under a phone and a tablet width, then checks which home activity it lands on
 * and that the shipped category names are shown.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SingleTabActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app started from its launcher extracts its databases and ends on the home screen of the device's width. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneStartsOnPhoneHomeWithShippedCategories() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        // At 360 dp wide the launch must end on the phone home, HomePhoneActivity.
        assertEquals(HomePhoneActivity.class, home.getClass());
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Numbers"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletStartsOnTabletHomeWithShippedCategories() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        // At 800 dp wide the launch must end on SingleTabActivity, which shows British spellings
        // such as "Colours".
        assertEquals(SingleTabActivity.class, home.getClass());
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Numbers", "Colours", "Animals")));
    }
}
