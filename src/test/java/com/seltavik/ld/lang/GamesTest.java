package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import com.seltavik.ld.lang.activity.GameActivity;
import com.seltavik.ld.lang.haitian.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The word games: from the games list through the level screen into each game and on to its score card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GamesTest {

    /** Opens the games list, taps the given entry of the given list and returns the level screen's intent. */
    static Intent tapGame(int listId, int child) throws Exception {
        new AppRunner().launch(2, 15000);
        Activity games = Robolectric.buildActivity(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().visible().get();
        ExpandableListView list = games.findViewById(listId);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, 0);
        return AppRunner.waitForNextActivity(2000);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static Activity explore(int listId, int child, boolean challenge) throws Exception {
        Intent levelIntent = tapGame(listId, child);
        System.out.println("LEVEL " + levelIntent + " " + levelIntent.getExtras());
        Activity level = start(levelIntent);
        System.out.println("LEVELTEXTS " + AppRunner.texts(level.getWindow().getDecorView()));
        level.findViewById(challenge ? R.id.btn_selecte_chanllenge : R.id.btn_selecte_game).performClick();
        level.findViewById(R.id.btn_start).performClick();
        Intent gameIntent = AppRunner.waitForNextActivity(2000);
        System.out.println("GAME " + gameIntent + " " + gameIntent.getExtras());
        Activity game = start(gameIntent);
        Intent next = AppRunner.waitForNextActivity(4000);
        System.out.println("NEXT " + next);
        System.out.println("GAMETEXTS " + AppRunner.texts(game.getWindow().getDecorView()));
        return game;
    }

    @Test public void e0() throws Exception { explore(R.id.elv_text, 0, false); }
    @Test public void e0c() throws Exception { explore(R.id.elv_text, 0, true); }
    @Test public void e1() throws Exception { explore(R.id.elv_text, 1, false); }
    @Test public void e1c() throws Exception { explore(R.id.elv_text, 1, true); }
    @Test public void e2() throws Exception { explore(R.id.elv_text, 2, false); }
    @Test public void e2c() throws Exception { explore(R.id.elv_text, 2, true); }
    @Test public void i0() throws Exception { explore(R.id.elv_image, 0, false); }
    @Test public void i0c() throws Exception { explore(R.id.elv_image, 0, true); }
    @Test public void i1() throws Exception { explore(R.id.elv_image, 1, false); }
    @Test public void i1c() throws Exception { explore(R.id.elv_image, 1, true); }
    @Test public void i2() throws Exception { explore(R.id.elv_image, 2, false); }
    @Test public void i2c() throws Exception { explore(R.id.elv_image, 2, true); }
}
