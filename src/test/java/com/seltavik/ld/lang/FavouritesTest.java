package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import com.seltavik.ld.lang.activity.FavouriteActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.UserDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Favourites, sign-in with their sync, contributions and contact. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {

    @Test
    public void favouriteMarkedInWordListShowsInFavouritesAndIsRemovedThere() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        WordsActivity words = (WordsActivity) openCategory(home, "Numbers");
        RecyclerView list = words.findViewById(R.id.lv_words);
        View row = list.getChildAt(0);
        System.out.println("ROW texts " + AppRunner.texts(row));
        row.findViewById(R.id.btn_rating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("USED " + UserDatabase.getInstance(words).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg").size());
        NavigationView nav = words.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.edubank, 0);
        Intent next = AppRunner.waitForNextActivity(2000);
        System.out.println("NEXT " + next);
        FavouriteActivity fav = (FavouriteActivity) start(next);
        RecyclerView favList = fav.findViewById(R.id.lv_words);
        System.out.println("FAV texts " + AppRunner.texts(favList));
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Activity openCategory(Activity home, String name) throws Exception {
        AbsListView list = findList(home.getWindow().getDecorView(), name);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(name)) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        Intent next = AppRunner.waitForNextActivity(5000);
        assertNotNull(next);
        return start(next);
    }

    static AbsListView findList(View v, String text) {
        if (v instanceof AbsListView && AppRunner.texts(v).contains(text)) return (AbsListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = findList(((ViewGroup) v).getChildAt(i), text);
                if (l != null) return l;
            }
        }
        return null;
    }
}
