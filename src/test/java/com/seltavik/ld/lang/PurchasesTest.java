package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.haitian.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Be Pro purchases and restores, switching languages, rewarded-video unlocks and the settings screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PurchasesTest {

    @After
    public void forgetPurchases() {
        IabHelper.clearPurchases();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the app just started (as the host would) and shows it. */
    private static <T extends Activity> T follow(Intent intent, Class<T> expected) throws Exception {
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /** Taps a drawer entry of the current screen and returns the activity it starts. */
    private static Intent tapDrawer(Activity screen, int itemId) throws Exception {
        NavigationView nav = (NavigationView) screen.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return AppRunner.waitForNextActivity(3000);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Job 1: the drawer's "Be Pro" shows the offers; buying without paying is cancelled and nothing unlocks.
    @Test
    public void beProFromDrawerOffersPackagesAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        NewUpgradeDialog bePro = follow(tapDrawer(home, R.id.bepro), NewUpgradeDialog.class);
        RecyclerView offers = (RecyclerView) bePro.findViewById(R.id.inapp_recycler_view);
        assertEquals(2, offers.getAdapter().getItemCount());
        View first = row(offers, 0);
        List<String> texts = AppRunner.texts(first);
        assertTrue(texts.toString(), texts.contains("$2.49"));

        first.findViewById(R.id.img_download).performClick();
        idle();
        assertFalse(prefs().getBoolean("isPremium", false));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(bePro.isFinishing());
    }

    // Restore: with nothing bought it says so; after the account bought "remove ads" it unlocks premium and restarts.
    @Test
    public void restoreUnlocksOnlyWhatTheAccountBought() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        NewUpgradeDialog bePro = follow(tapDrawer(home, R.id.bepro), NewUpgradeDialog.class);
        bePro.findViewById(R.id.ll_restore).performClick();
        idle();
        assertFalse(prefs().getBoolean("isPremium", false));
        assertEquals(null, ShadowDialog.getLatestDialog());

        IabHelper.recordPurchase("com.seltavik.ld.lang.removeads");
        bePro.findViewById(R.id.ll_restore).performClick();
        idle();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertTrue(restore.isShowing());
        restore.findViewById(R.id.restore_btn).performClick();
        idle();
        assertTrue(prefs().getBoolean("isPremium", false));
        assertTrue(prefs().getBoolean("to_check_remove_ads_inapp", false));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
