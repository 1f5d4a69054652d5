/*
 * Drives the app end to end under Robolectric at a phone size, with one test at a tablet size,
 * starting each test from AppRunner.launch and then walking screens the way the Android host
 * would. The private helpers build each started activity from its intent, lay out lists at a fixed
 * size so their rows exist, and tap rows, drawer entries or buttons, idling the main looper after
 * each step. Outcomes are read from the app's preferences file, the latest dialog or toast,
 * started intents and the texts on screen. Rewards are injected by calling onRewarded on the
 * listener a screen registered with the MobileAds rewarded instance, and purchases recorded
 * through IabHelper are cleared after every test.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SettingSelectionActivity;
import com.seltavik.ld.lang.activity.SettingsActivity;
import com.seltavik.ld.lang.activity.NewUpgradeSwitchLingoActivity;
import com.seltavik.ld.lang.activity.SingleLanguageBePro;
import com.seltavik.ld.lang.activity.SingleTabActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.activity.TargetLanguageSelectionDialogs;
import com.seltavik.ld.lang.utils.WatchVideoRewardJobService;
import com.seltavik.ld.lang.activity.SwitchLingo;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Be Pro purchases and restores, switching languages, rewarded-video unlocks and the settings screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PurchasesTest {

    /**
     * Reward item that each rewarded-video test hands to onRewarded on the listener a screen
     * registered.
     */
    private static final RewardItem REWARD = new RewardItem() {
        public String getType() {
            return "coins";
        }

        public int getAmount() {
            return 1;
        }
    };

    /** The user allows storage access when a word list asks for it. */
    @Before
    public void allowStorage() throws Exception {
        // Grants both storage permissions on the application shadow before every test, so the
        // app's runtime checks for them report granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs after every test, so a purchase recorded by one test cannot make a restore or purchase
     * succeed in the next.
     */
    @After
    public void forgetPurchases() {
        IabHelper.clearPurchases();
    }

    /**
     * The app's own preferences file, opened by name; tests both read outcomes from it and seed
     * it, so the name must match the file the app writes.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main-looper tasks that are due now, so work posted by a click, such as a dialog or
     * toast, exists before the next assertion; tasks posted with a delay stay queued, which is why
     * runFor advances the clock instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the app just started (as the host would) and shows it. */
    private static <T extends Activity> T follow(Intent intent, Class<T> expected) throws Exception {
        // Fails when nothing was started or when another activity class was started, before
        // building anything; setup drives the built activity to resumed, so its views and
        // listeners exist.
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /** Taps a drawer entry of the current screen and returns the activity it starts. */
    private static Intent tapDrawer(Activity screen, int itemId) throws Exception {
        // performIdentifierAction runs the drawer item's action as if it were selected; the
        // started intent is then fetched through AppRunner.waitForNextActivity, for follow or
        // runFrom to build.
        NavigationView nav = (NavigationView) screen.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return AppRunner.waitForNextActivity(3000);
    }

    /** Follows the activities the app starts from the given intent, as the host would, and returns the last one. */
    private static Activity runFrom(Intent intent, int maxScreens) throws Exception {
        // Stays null when the first intent is null, since the loop then never runs.
        Activity last = null;
        // Each round builds the activity named by the intent's component and then waits for the
        // intent it starts; the loop stops when nothing more is started or after maxScreens
        // activities. Example: a first screen that starts a second, which starts nothing, gives
        // two builds, and the second activity is returned.
        for (int i = 0; intent != null && i < maxScreens; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            last = Robolectric.buildActivity(cls, intent).setup().visible().get();
            intent = AppRunner.waitForNextActivity(15000);
        }
        return last;
    }

    private static void layOut(View list) {
        // Width is exactly 1080 px and height at most 4000 px, then the view is laid out in that
        // rectangle, so a ListView or RecyclerView creates children for the rows that fit; rows
        // below 4000 px get no child and cannot be found by tapRow or row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
    }

    /** Lays out a list and taps the row that shows the given text. */
    private static void tapRow(ViewGroup list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppRunner.texts(child).contains(text)) {
                // A ListView row without its own click listener is clicked through
                // performItemClick, which reaches the list's item-click listener; children only
                // cover visible rows, so the adapter position is the first visible position plus
                // the child index, e.g. first visible 0 and child 2 give position 2.
                if (list instanceof ListView && !child.hasOnClickListeners()) {
                    ListView lv = (ListView) list;
                    int pos = lv.getFirstVisiblePosition() + i;
                    lv.performItemClick(child, pos, lv.getItemIdAtPosition(pos));
                } else {
                    // Rows with their own listener, and every RecyclerView row, are clicked on
                    // their outermost clickable view instead.
                    tapFirstClickable(child);
                }
                idle();
                return;
            }
        }
        // Reached when no laid-out row shows the text; the message lists the texts that were
        // found.
        throw new AssertionError(text + " not in " + AppRunner.texts(list));
    }

    /** Taps the outermost view of a row that reacts to taps. */
    private static boolean tapFirstClickable(View view) {
        // Depth-first: a view with a listener is clicked and its children are not searched;
        // performClick returns true once a listener has run, which ends the search at the first
        // clickable descendant.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapFirstClickable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets animations and background work run for the given time. */
    private static Intent runFor(long millis) throws Exception {
        // The budget is wall-clock time, while each round advances the looper clock by 100 ms, so
        // looper time can run well ahead: runFor(5000) has room for up to about 250 rounds of at
        // least 20 ms each, or up to about 25 s of looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so an intent without a
            // component is dropped here, and the intent returned is no longer there for a later
            // call to find.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // The real-time pause gives threads off the main looper time to progress between
            // rounds; null is returned when the budget runs out with no activity started.
            Thread.sleep(20);
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder; a position without one yields null and the
        // itemView access throws.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Job 1: the drawer's "Be Pro" shows the offers; buying without paying is cancelled and nothing unlocks.
    @Test
    public void beProFromDrawerOffersPackagesAndAnUnpaidPurchaseUnlocksNothing() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        NewUpgradeDialog bePro = follow(tapDrawer(home, R.id.bepro), NewUpgradeDialog.class);
        RecyclerView offers = (RecyclerView) bePro.findViewById(R.id.inapp_recycler_view);
        // The offers list holds exactly two packages, and the first row's texts include the price
        // "$2.49".
        assertEquals(2, offers.getAdapter().getItemCount());
        View first = row(offers, 0);
        List<String> texts = AppRunner.texts(first);
        assertTrue(texts.toString(), texts.contains("$2.49"));

        // With no purchase recorded, tapping the first offer's download button leaves isPremium
        // false, shows a toast and keeps the Be Pro screen open.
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
        // Kept so the identity check after the tap shows that a restore with nothing bought opened
        // no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        bePro.findViewById(R.id.ll_restore).performClick();
        idle();
        assertFalse(prefs().getBoolean("isPremium", false));
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // Once the remove-ads product is recorded, the restore opens a dialog whose restore button
        // sets both isPremium and to_check_remove_ads_inapp.
        IabHelper.recordPurchase("com.seltavik.ld.lang.removeads");
        bePro.findViewById(R.id.ll_restore).performClick();
        idle();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertTrue(restore.isShowing());
        restore.findViewById(R.id.restore_btn).performClick();
        idle();
        assertTrue(prefs().getBoolean("isPremium", false));
        assertTrue(prefs().getBoolean("to_check_remove_ads_inapp", false));

        // After the restart the locked words of a category are open.
        Activity newHome = runFrom(AppRunner.waitForNextActivity(3000), 3);
        tapRow((ListView) newHome.findViewById(R.id.lv_categories), "Numbers");
        WordsActivity words = follow(AppRunner.waitForNextActivity(3000), WordsActivity.class);
        RecyclerView list = (RecyclerView) words.findViewById(R.id.lv_words);
        layOut(list);
        List<String> shown = AppRunner.texts(list);
        // Locked rows show "...", so "eleven" shown with no "..." left means the category's words
        // are all open.
        assertTrue(shown.toString(), shown.contains("eleven") && !shown.contains("..."));
    }

    // Job 2: on the first run the home screen asks for the native language; picking French makes French the base
    // language, and after the restart the categories are named in French.
    @Test
    public void firstRunNativeLanguagePickerSwitchesTheBaseLanguage() throws Exception {
        new AppRunner().launch(2, 15000);
        // On the first run the native-language picker is the latest dialog and must already be
        // showing after launch.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        tapRow((ListView) picker.findViewById(R.id.Base_list1), "French");
        // Compared in lower case, so the stored capitalisation of the name does not matter.
        assertEquals("french", prefs().getString("base_language_name", "").toLowerCase());
        // runFor waits up to 5 s of real time for the restart intent, and up to three screens are
        // followed from it.
        Activity home = runFrom(runFor(5000), 3);
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Nombres"));
    }

    // Job 4: Settings > Categories: the shown categories are ticked; untick one and save, and the home list drops it.
    @Test
    public void settingsCategoriesSavedChangeWhatHomeLists() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        Activity settings = follow(tapDrawer(home, R.id.setting), SettingsActivity.class);
        ListView modes = (ListView) settings.findViewById(R.id.lv_list);
        // Settings offers exactly three modes.
        assertEquals(3, modes.getCount());
        tapRow(modes, "Categories");
        Activity selection = follow(AppRunner.waitForNextActivity(3000), SettingSelectionActivity.class);
        ListView categories = (ListView) selection.findViewById(R.id.lv_list);
        // Select-all starts ticked, and the sixth laid-out row (child index 5) is checked as a
        // sample of the ticked categories.
        assertTrue(((CheckBox) selection.findViewById(R.id.select_all)).isChecked());
        layOut(categories);
        assertTrue(((CheckBox) categories.getChildAt(5).findViewById(R.id.checkbox1)).isChecked());
        tapRow(categories, "Animals");
        // Unticking a single category also clears select-all.
        assertFalse(((CheckBox) selection.findViewById(R.id.select_all)).isChecked());
        selection.findViewById(R.id.btn_save).performClick();
        idle();

        // The drawer's category entry restarts the home screen; one screen is enough to read its
        // list.
        Activity newHome = runFrom(tapDrawer(home, R.id.category), 1);
        List<String> texts = AppRunner.texts(newHome.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Numbers") && !texts.contains("Animals"));
    }

    // Job 2 in the drawer's Switch Lingo: another native language costs a rewarded video; only the reward delivered
    // through the listener the screen registered lets the choice through, and after Submit the app runs in French.
    @Test
    public void switchLingoBaseLanguageNeedsTheDeliveredReward() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        SwitchLingo switchLingo = follow(tapDrawer(home, R.id.switch_lingo), SwitchLingo.class);
        switchLingo.findViewById(R.id.change_base_lang).performClick();
        idle();
        RecyclerView offered = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        layOut(offered);
        // The offered names are shown in French ("Français") while the row tapped next is found by
        // the text "French".
        assertTrue(AppRunner.texts(offered).toString(), AppRunner.texts(offered).contains("Français"));
        tapRow(offered, "French");
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock more base languages.", shadowOf(unlock).getMessage().toString());
        // The positive button tries to load the video; here loading fails with that exact toast,
        // and IS_CHANGE_BASE_LANG stays false.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("IS_CHANGE_BASE_LANG", false));
        assertEquals("The video could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast().toString());

        // The listener is read back from the rewarded instance tied to this screen, so the reward
        // travels the path the screen registered; it sets IS_CHANGE_BASE_LANG.
        RewardedVideoAdListener listener = MobileAds.getRewardedVideoAdInstance(switchLingo).getRewardedVideoAdListener();
        listener.onRewarded(REWARD);
        // Gives delayed work up to 2 s of real time to run; any intent it returns is consumed and
        // ignored.
        runFor(2000);
        assertTrue(prefs().getBoolean("IS_CHANGE_BASE_LANG", false));
        switchLingo.findViewById(R.id.submit_button).performClick();
        idle();
        assertEquals("french", prefs().getString("base_language_name", "").toLowerCase());
        // Submit stores french as the base language and restarts; up to three screens are followed
        // to the new home.
        Activity newHome = runFrom(AppRunner.waitForNextActivity(3000), 3);
        List<String> texts = AppRunner.texts(newHome.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Nombres"));
        SwitchLingo french = follow(tapDrawer(newHome, R.id.switch_lingo), SwitchLingo.class);
        french.findViewById(R.id.change_target_lang).performClick();
        idle();
        View targets = ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        layOut(targets);
        // Texts of the screen and of the target dialog are pooled, so each language name may
        // appear on either.
        List<String> names = AppRunner.texts(french.getWindow().getDecorView());
        names.addAll(AppRunner.texts(targets));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Français", "Créole Haïtien", "Anglais Américain")));
    }

    /** The watch-video icon of a language's row in the target-language grid that the Be Pro screen opens. */
    private static int targetLockIcon(String language) throws Exception {
        // Built directly from an intent rather than reached through Be Pro, and rebuilt on each
        // call, so it reflects the preferences as they stand now.
        Activity grid = Robolectric.buildActivity(TargetLanguageSelectionDialogs.class,
                new Intent(RuntimeEnvironment.getApplication(), TargetLanguageSelectionDialogs.class)).setup().visible().get();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.Base_list1);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(language)) {
                // Returns the icon's visibility; the trial test reads INVISIBLE as unlocked and
                // VISIBLE as locked.
                return list.getChildAt(i).findViewById(R.id.img_watch_vedio).getVisibility();
            }
        }
        // Reached when no laid-out row shows the language; the message lists the texts found.
        throw new AssertionError(language + " not in " + AppRunner.texts(list));
    }

    // Job 3: a locked target language (French, picked in Switch Lingo) is unlocked by a rewarded video only when the
    // reward comes through the listener the screen registered; it is a 48 h trial, and when the trial job runs the
    // language shows as locked again.
    @Test
    public void rewardedVideoUnlocksTargetLanguageForATrialThatExpires() throws Exception {
        new AppRunner().launch(2, 15000);
        // What Switch Lingo stores before it opens this screen for a locked target language.
        ActionBarHomeActivity.fontEnabled = true;
        // Saves the current target name and id as the previous ones before replacing them with
        // French, id 3; commit writes synchronously, so the activity built next reads these
        // values.
        prefs().edit().putString("previous_selected_target_language", prefs().getString("target_language_name", ""))
                .putInt("previous_selected_target_language_id", prefs().getInt("target_language_id", 0))
                .putString("target_language_name", "French").putInt("target_language_id", 3)
                .putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", true).putBoolean("come_from_target_adapter", true).commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewUpgradeSwitchLingoActivity.class);
        open.putExtra("fromPage", "null");
        NewUpgradeSwitchLingoActivity upgrade = follow(open, NewUpgradeSwitchLingoActivity.class);

        // Tapping watch alone stores no video-watched language (still 0) and schedules no job with
        // id 1005.
        upgrade.findViewById(R.id.btn_watch_vedio).performClick();
        idle();
        assertEquals(0, prefs().getInt("vedio_watch_target_language_id", 0));
        JobScheduler jobs = (JobScheduler) upgrade.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(null, jobs.getPendingJob(1005));

        // The reward stores French's id 3, schedules job 1005 with a minimum latency of 172800000
        // ms (48 × 60 × 60 × 1000) and starts SplashActivity.
        MobileAds.getRewardedVideoAdInstance(upgrade).getRewardedVideoAdListener().onRewarded(REWARD);
        idle();
        assertEquals(3, prefs().getInt("vedio_watch_target_language_id", 0));
        assertEquals(172800000L, jobs.getPendingJob(1005).getMinLatencyMillis());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, targetLockIcon("French"));

        // The 48 h are over: the scheduler runs the job.
        Robolectric.setupService(WatchVideoRewardJobService.class).onStartJob(null);
        // onStartJob is called directly with null parameters; the loop polls up to 100 times with
        // 50 ms sleeps, about 5 s, idling the looper each time until
        // job_schedule_change_target_lang clears.
        for (int i = 0; i < 100 && prefs().getBoolean("job_schedule_change_target_lang", false); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(prefs().getBoolean("job_schedule_change_target_lang", false));
        // After the job the watch-video icon is visible again, so French is offered as locked.
        assertEquals(View.VISIBLE, targetLockIcon("French"));
    }

    // Job 3 on a word list: a locked word offers a video; the words unlock only when the reward comes through the
    // listener the word list registered.
    @Test
    public void lockedWordsUnlockOnlyWithTheDeliveredReward() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        ListView categories = (ListView) home.findViewById(R.id.lv_categories);
        tapRow(categories, "Numbers");
        WordsActivity words = follow(AppRunner.waitForNextActivity(3000), WordsActivity.class);
        RecyclerView list = (RecyclerView) words.findViewById(R.id.lv_words);
        layOut(list);
        // A "..." row proves that some words in the category start out locked.
        assertTrue(AppRunner.texts(list).contains("..."));
        View eleven = null;
        // Keeps the last row showing "eleven"; if no laid-out row shows it, eleven stays null and
        // the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains("eleven")) {
                eleven = list.getChildAt(i);
            }
        }
        // The audio button of a locked word opens an alert; the negative button declines the
        // video, and "..." is still shown afterwards.
        eleven.findViewById(R.id.btn_audio).performClick();
        idle();
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        locked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        layOut(list);
        assertTrue(AppRunner.texts(list).contains("..."));

        // Only the reward delivered through the listener the word list registered opens the words.
        MobileAds.getRewardedVideoAdInstance(words).getRewardedVideoAdListener().onRewarded(REWARD);
        idle();
        layOut(list);
        assertFalse(AppRunner.texts(list).toString(), AppRunner.texts(list).contains("..."));
    }

    // Job 1, one language: in the target-language grid a locked language opens its own offer; an unpaid purchase is
    // cancelled, and only an account that bought that language gets it through the restore.
    @Test
    public void singleLanguageOfferUnlocksOnlyForItsBuyer() throws Exception {
        new AppRunner().launch(2, 15000);
        Activity grid = Robolectric.buildActivity(TargetLanguageSelectionDialogs.class,
                new Intent(RuntimeEnvironment.getApplication(), TargetLanguageSelectionDialogs.class)).setup().visible().get();
        tapRow((RecyclerView) grid.findViewById(R.id.Base_list1), "French");
        SingleLanguageBePro offer = follow(AppRunner.waitForNextActivity(3000), SingleLanguageBePro.class);
        // The exact text of the price, including the space after the dollar sign.
        assertEquals("$ 1.49", ((TextView) offer.findViewById(R.id.tv_price)).getText().toString());

        // With nothing recorded, buying leaves isTargetPurchased false and shows a toast.
        offer.findViewById(R.id.btn_bepro).performClick();
        idle();
        assertFalse(prefs().getBoolean("isTargetPurchased", false));
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // After the French language product is recorded, the same button opens an alert; its
        // positive button sets isTargetPurchased and starts SplashActivity.
        IabHelper.recordPurchase("com.seltavik.ld.lang.convert_target_language_french");
        offer.findViewById(R.id.btn_bepro).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("isTargetPurchased", false));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2 on a tablet: the tablet home asks the same on the first run; American English names the colours "Colors".
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletFirstRunPickerSwitchesTheBaseLanguage() throws Exception {
        // This method's tablet qualifiers replace the class-level phone size, so the launch ends
        // on the tablet home.
        new AppRunner().launch(2, 15000);
        Dialog picker = ShadowDialog.getLatestDialog();
        tapRow((ListView) picker.findViewById(R.id.Base_list1), "American English");
        // American English is stored with base language id 4.
        assertEquals(4, prefs().getInt("base_language_id", 0));
        Activity home = runFrom(AppRunner.waitForNextActivity(3000), 3);
        List<String> texts = AppRunner.texts(home.getWindow().getDecorView());
        // American spelling is used, so "Colors" is shown and "Colours" is not.
        assertTrue(texts.toString(), texts.contains("Colors") && !texts.contains("Colours"));
    }

    // Job 4, languages: a language switched off in Settings is no longer offered as a native language.
    @Test
    public void languageSwitchedOffInSettingsLeavesTheLanguagePicker() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        Activity settings = follow(tapDrawer(home, R.id.setting), SettingsActivity.class);
        tapRow((ListView) settings.findViewById(R.id.lv_list), "Select Language");
        Activity selection = follow(AppRunner.waitForNextActivity(3000), SettingSelectionActivity.class);
        // Tapping French in Settings' language list switches it off, and Save stores the change.
        tapRow((ListView) selection.findViewById(R.id.lv_list), "French");
        selection.findViewById(R.id.btn_save).performClick();
        idle();

        SwitchLingo switchLingo = follow(tapDrawer(home, R.id.switch_lingo), SwitchLingo.class);
        switchLingo.findViewById(R.id.change_base_lang).performClick();
        idle();
        RecyclerView offered = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1);
        layOut(offered);
        List<String> texts = AppRunner.texts(offered);
        // British English is still offered as a native language, while French is no longer
        // offered.
        assertTrue(texts.toString(), texts.contains("British English") && !texts.contains("French"));
    }

    // Job 4, word of the day: leaving one category ticked makes it the word-of-the-day category; Save keeps the ticks.
    @Test
    public void wordOfTheDayCategoryFollowsTheTicks() throws Exception {
        new AppRunner().launch(2, 15000);
        // The first-run picker is answered with British English, and runFor waits for the restart
        // that follows.
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.Base_list1), "British English");
        Activity home = runFrom(runFor(5000), 3);
        // The ticked groups are the word groups the daily job picks its word from.
        Robolectric.buildService(com.seltavik.ld.lang.notificationWod.WodJobService.class).create().get().onStartJob(null);
        android.app.NotificationManager nm = (android.app.NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(100) == null; i++) {
            runFor(100);
        }
        assertNotNull("a word of the day is posted", shadowOf(nm).getNotification(100));
        Activity settings = follow(tapDrawer(home, R.id.setting), SettingsActivity.class);
        tapRow((ListView) settings.findViewById(R.id.lv_list), "Word of the Day category");
        Activity selection = follow(AppRunner.waitForNextActivity(3000), SettingSelectionActivity.class);
        ListView categories = (ListView) selection.findViewById(R.id.lv_list);
        layOut(categories);
        List<String> names = AppRunner.texts(categories);
        assertTrue(names.toString(), names.contains("Nature"));
        // Every laid-out category except Nature is tapped, which unticks it; only rows that fit
        // the 4000 px layout are reached.
        for (String name : names) {
            if (!name.equals("Nature")) {
                tapRow(categories, name);
            }
        }
        // The word-of-the-day category is stored as soon as Nature is the only tick, before Save
        // is pressed.
        assertEquals("Nature", prefs().getString("wordOfTheDayCategoryName", ""));
        selection.findViewById(R.id.btn_save).performClick();
        idle();

        Activity again = follow(tapDrawer(home, R.id.setting), SettingsActivity.class);
        tapRow((ListView) again.findViewById(R.id.lv_list), "Word of the Day category");
        ListView reopened = (ListView) follow(AppRunner.waitForNextActivity(3000), SettingSelectionActivity.class)
                .findViewById(R.id.lv_list);
        layOut(reopened);
        // Reopened after Save, exactly one row must be ticked, and that row must show Nature.
        int ticked = 0;
        for (int i = 0; i < reopened.getChildCount(); i++) {
            if (((CheckBox) reopened.getChildAt(i).findViewById(R.id.checkbox1)).isChecked()) {
                ticked++;
                assertTrue(AppRunner.texts(reopened.getChildAt(i)).contains("Nature"));
            }
        }
        assertEquals(1, ticked);
    }
}
