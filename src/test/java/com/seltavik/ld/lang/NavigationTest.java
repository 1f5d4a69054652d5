/*
 * Launches the app to its home activity and checks that screens open from it. Each drawer entry is
 * clicked in turn, and the class name of the activity it starts is compared; the target screens
 * themselves are never built. In a tablet-sized configuration, HomeTabActivity and
 * StapleWordActivity are built directly and their action bars are checked.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.activity.HomeTabActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.PotpurriActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.activity.SwitchLingo;
import com.seltavik.ld.lang.haitian.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The home screen's drawer opens the app's other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NavigationTest {

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        // Parallel arrays: the entry at each index must start the class at the same index, so an
        // added entry needs its class at the same position.
        int[] entries = { R.id.game, R.id.potpourri, R.id.switch_lingo, R.id.setting, R.id.bepro };
        Class<?>[] screens = { GameActivity.class, PotpurriActivity.class, SwitchLingo.class, SettingsActivity.class,
                NewUpgradeDialog.class };
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            // Each pass takes one intent from the application's queue of started activities, so an
            // entry that started two activities would pair later entries with the wrong intent.
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    /** The tablet home that Staples returns to, and a staple category's screen (which nothing starts), open. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void homeTabAndStapleWordScreensOpenWithTheirActionBar() throws Exception {
        // The launch runs the app's start-up before the two screens are built directly with their
        // own intents.
        new AppRunner().launch(2, 15000);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Built with the clear-top and single-top flags that an intent returning to this screen
        // would carry.
        AppCompatActivity tab = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().visible().get();
        assertNotNull(tab.getSupportActionBar());
        AppCompatActivity staple = Robolectric.buildActivity(StapleWordActivity.class, new Intent(app, StapleWordActivity.class)
                .putExtra("categoryId", 10).putExtra("categoryName", "Essentials")).setup().visible().get();
        assertEquals("Essentials", staple.getSupportActionBar().getTitle());
        assertEquals(2, staple.getSupportActionBar().getTabCount());
    }
}
