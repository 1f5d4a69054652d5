/*
 * Robolectric tests that drive the app from its launched home activity through the drawer, word
 * lists, favourites screen and contribution forms, then check the results in UserDatabase, in
 * Firestore documents and in the entries and uploads recorded by StandIns.contributions. setUp
 * clears those recorded lists and tearDown signs out, so each test starts signed out and with
 * nothing contributed. Robolectric only records the activities a screen starts. A test therefore
 * reads the started intent, builds it itself with start, and feeds the child's result back with
 * returnResult. Background work is awaited with waitUntil, which idles the main looper every 50 ms
 * for up to ten seconds.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.activity.ContactUsOptionsActivity;
import com.seltavik.ld.lang.activity.ContributeDialog;
import com.seltavik.ld.lang.activity.FavouriteActivity;
import com.seltavik.ld.lang.activity.SearchActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Contribution;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import standin.ContributionServer;
import standin.StandIns;

/** Favourites, sign-in with the favourites' sync, contributing a word (to the run's stand-in) and contacting the maker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {

    /**
     * Language package name passed to saveKeyTag when a test favourites a word directly;
     * LanguageDataTest finds the extracted database under a folder of the same name.
     */
    private static final String DB = "pkg_iLP_ldprodlangpkg";

    @Before
    public void setUp() throws Exception {
        // The user allows storage access when the word list asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StandIns.contributions is static and outlives a test, so stale entries would make
        // entry() match an earlier test's word and break the exact size checks on entries and
        // uploads.
        StandIns.contributions.entries.clear();
        StandIns.contributions.uploads.clear();
    }

    /** What the host's microphone gives while the record button is on. */
    private static final byte[] SOUND = {'#', '!', 'A', 'M', 'R', '\n', 0, (byte) 0xf3, 13, 10, 13, 10};

    @After
    public void tearDown() {
        // Without this, the next test would start signed in, and its favourites would sync to that
        // account instead of staying local.
        FirebaseAuth.getInstance().signOut();
    }

    // ---- jobs ----

    @Test
    public void favouriteMarkedInWordListShowsInFavouritesAndIsRemovedThere() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        WordsActivity words = (WordsActivity) openCategory(home, "Numbers");
        // getChildAt indexes the rows on screen, so this is the first shown word; the later checks
        // on key 1 show that the first Numbers word ("one") is set 1.
        View row = ((RecyclerView) words.findViewById(R.id.lv_words)).getChildAt(0);
        assertEquals("one", AppRunner.texts(row).get(0));
        row.findViewById(R.id.btn_rating).performClick();
        // The star click's database write is posted to the main looper and has only happened once
        // the queue is idled.
        idle();
        assertTrue(UserDatabase.getInstance(words).isKeyTagPairUsed(1));

        FavouriteActivity favourites = (FavouriteActivity) drawer(words, R.id.edubank);
        RecyclerView list = favourites.findViewById(R.id.lv_words);
        assertEquals(1, list.getChildCount());
        assertEquals("one", AppRunner.texts(list.getChildAt(0)).get(0));
        // In the favourites list the star asks for confirmation instead of removing at once; only
        // the dialog's positive button deletes the favourite.
        list.getChildAt(0).findViewById(R.id.btn_rating).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserDatabase.getInstance(words).isKeyTagPairUsed(1));
        // With its only favourite removed, the favourites screen is expected to close itself.
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void signInUploadsLocalFavouritesAndMergesRemoteOnesThenSignOut() throws Exception {
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        String uid = "user-sync";
        // Per-user Firestore collection path; each favourite document is named "language_" plus
        // its set id, e.g. set 2 is ".../favourite_collection/language_2".
        String favourites = "user_contribution/language/user_collection/" + uid + "/favourite_collection/";
        // Favourited on another device: "two" (set 2) is already in the account's store.
        result(store.document(favourites + "language_2").set(
                new FavouriteDocument(2, "two", "language", "two.png", "167", "Learn Haitian Creole").toMap()));
        Activity home = new AppRunner().launch(2, 15000);
        // Favourited here while signed out: "one" (set 1), not yet synced.
        UserDatabase.getInstance(home).saveKeyTag(1, 1, DB, 0);

        // The header text view is a static field of ActionBarWithNavigationActivity, so it is
        // reached without looking it up in the home activity.
        ActionBarWithNavigationActivity.navHeaderText.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AuthUI.SIGN_IN_ACTION, signIn.intent.getAction());
        FirebaseUser user = new FirebaseUser(uid, "Ann Tester", "ann@mail.example", null, null);
        // Hands the activity a successful FirebaseUI sign-in result, as if the sign-in screen had
        // finished with this user.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, AuthUI.signInResult(user));
        // Both directions of the merge must finish: the remote "two" appears locally as set 2 in
        // use, and the local "one" gets is_sync 1 once uploaded.
        waitUntil(() -> UserDatabase.getInstance(home).isKeyTagPairUsed(2) && syncFlag(1) == 1);

        assertEquals("Ann Tester", ActionBarWithNavigationActivity.navHeaderText.getText().toString());
        Map<String, Object> uploaded = result(store.document(favourites + "language_1").get()).getData();
        // Firestore returns whole numbers as Long, so the id is compared with 1L rather than 1.
        assertEquals(1L, uploaded.get("entity_id"));
        assertEquals("one", uploaded.get("entity_name"));
        // Signing in also writes a login_info profile document for the user.
        assertNotNull(result(store.document("user_detail/" + uid + "/profile/login_info").get()).getData());

        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout asks for confirmation; the positive button performs the sign-out, and afterwards
        // the drawer hides its logout item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(nav.getMenu().findItem(R.id.logout).isVisible());
    }

    @Test
    public void wordsContributedFromTheDrawerAndTheSearchReachTheContributionServer() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        ContributeDialog form = (ContributeDialog) drawer(home, R.id.contribute);
        // Submitting the empty form only shows a toast; nothing is sent and the form stays open
        // for the contribution that follows.
        form.findViewById(R.id.btn_contribute).performClick();
        assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast().toString());
        String category = contribute(form, "giraffe", SOUND);
        waitUntil(() -> entry("giraffe") != null);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().visible().get();
        ((EditText) search.findViewById(R.id.et_search_text)).setText("zebra");
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_contribute_layout).getVisibility());
        search.findViewById(R.id.btn_contribute).performClick();
        ShadowActivity.IntentForResult toContribute = shadowOf(search).getNextStartedActivityForResult();
        // The contribute form is started for a result with this request code, and the typed search
        // text is prefilled in its word field.
        assertEquals(815, toContribute.requestCode);
        ContributeDialog fromSearch = (ContributeDialog) start(toContribute.intent);
        assertEquals("zebra", ((EditText) fromSearch.findViewById(R.id.txt_word)).getText().toString());
        contribute(fromSearch, "zebra", null);
        waitUntil(() -> entry("zebra") != null);

        // Exactly two entries: the giraffe from the drawer and the zebra from the search, each
        // sent once.
        assertEquals(2, StandIns.contributions.entries.size());
        assertEquals(category, entry("giraffe").get("category"));
        assertEquals("Haitian Creole", entry("zebra").get("targetLanguage"));
        assertEquals("LD", entry("zebra").get("prod_line"));
        // Only the giraffe was contributed with a recording, so there is a single upload, tagged
        // with the "audio" file type.
        assertEquals(1, StandIns.contributions.uploads.size());
        ContributionServer.Upload recording = StandIns.contributions.uploads.get(0);
        assertEquals("audio", recording.fields.get("fltype"));
        assertArrayEquals(SOUND, recording.bytes);
    }

    @Test
    public void contributionsMadeOfflineAreQueuedAndSentOnTheNextStart() throws Exception {
        // Set before the launch, so the app sees no network from its start and queues
        // contributions instead of sending them.
        setOnline(false);
        Activity home = new AppRunner().launch(2, 15000);
        contribute((ContributeDialog) drawer(home, R.id.contribute), "giraffe", SOUND);
        contribute((ContributeDialog) drawer(home, R.id.contribute), "zebra", null);
        waitUntil(() -> queued("giraffe") != null && queued("zebra") != null);
        // The queued post details hold the form fields URL-encoded, so "word=giraffe" appears as
        // "word%3Dgiraffe".
        assertTrue(queued("giraffe").getPostDetails(), queued("giraffe").getPostDetails().contains("word%3Dgiraffe"));
        assertTrue(StandIns.contributions.entries.isEmpty());

        setOnline(true);
        // A second launch while online sends the queue; the queue being empty afterwards shows
        // that both were sent and then removed.
        new AppRunner().launch(2, 15000);
        waitUntil(() -> pendingContributions().isEmpty());
        assertNotNull(entry("giraffe"));
        assertNotNull(entry("zebra"));
        assertArrayEquals(SOUND, StandIns.contributions.uploads.get(0).bytes);
    }

    /** Fills the form with the word, the first category and, if given, a recording, and sends it anonymously. */
    private static String contribute(ContributeDialog form, String word, byte[] recording) throws Exception {
        ((EditText) form.findViewById(R.id.txt_word)).setText(word);
        // The category is picked in a separate activity started for a result, so that activity is
        // built, its first row clicked, and its result returned to the form.
        form.findViewById(R.id.tv_category).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(form).getNextStartedActivityForResult();
        Activity selection = start(toSelect.intent);
        ListView categories = selection.findViewById(R.id.lv_list);
        String category = AppRunner.texts(categories.getChildAt(0)).get(0);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        returnResult(form, toSelect, selection);
        // The form's category label must show the picked name before submitting, otherwise the
        // form would refuse as in the empty-form case.
        assertEquals(category, AppRunner.texts(form.findViewById(R.id.tv_category)).get(0));
        if (recording != null) {
            record(form, recording);
        }
        form.findViewById(R.id.btn_contribute).performClick();
        // After submit the form may ask for an email in a further activity; when it does, the
        // dialog's skip button is pressed so the contribution is sent anonymously. When no
        // activity was started, the form is expected to have finished directly.
        ShadowActivity.IntentForResult toEmail = shadowOf(form).getNextStartedActivityForResult();
        if (toEmail != null) {
            Activity email = start(toEmail.intent);
            ShadowDialog.getLatestDialog().findViewById(R.id.skip_btn).performClick();
            returnResult(form, toEmail, email);
        }
        assertTrue(form.isFinishing());
        // Returned so the caller can compare it with the category recorded on the server.
        return category;
    }

    /** Turns the form's record button on and off; meanwhile the host's microphone writes the sound. */
    private static void record(Activity form, byte[] sound) throws Exception {
        // Granted only here, so the form can start recording when the toggle is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File dir = form.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        // Listing the directory before the toggle lets the loop below tell apart the file created
        // by this recording.
        List<String> before = Arrays.asList(dir.list());
        form.findViewById(R.id.toggle_btn_record).performClick();
        // Only files created by pressing the toggle are overwritten with the given bytes, so the
        // upload must carry exactly these bytes for assertArrayEquals to pass.
        for (File file : dir.listFiles()) {
            if (!before.contains(file.getName())) {
                Files.write(file.toPath(), sound);
            }
        }
        form.findViewById(R.id.toggle_btn_record).performClick();
    }

    /**
     * Returns the first recorded entry whose "word" field equals the word, or null when none has
     * arrived yet; waitUntil polls it as a condition.
     */
    private static Map<String, String> entry(String word) {
        for (Map<String, String> entry : StandIns.contributions.entries) {
            if (word.equals(entry.get("word"))) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void editSuggestionWithARecordingFromFavouritesSignsInAtTheEmailPickerAndReachesTheServer() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        // Favourites set 1 ("one") directly in the local database, so the favourites screen has
        // one row without going through the word list.
        UserDatabase.getInstance(home).saveKeyTag(1, 1, DB, 0);
        FavouriteActivity favourites = (FavouriteActivity) drawer(home, R.id.edubank);
        ((RecyclerView) favourites.findViewById(R.id.lv_words)).getChildAt(0).findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(favourites).getNextStartedActivityForResult();
        Activity edit = start(toEdit.intent);
        assertEquals("one", ((EditText) edit.findViewById(R.id.txt_word)).getText().toString());
        ((EditText) edit.findViewById(R.id.txt_phonetic)).setText("wan");
        record(edit, SOUND);
        // Submit opens an email picker activity for a result; its dialog's sign-in button leads on
        // to FirebaseUI sign-in.
        edit.findViewById(R.id.btn_submit).performClick();

        ShadowActivity.IntentForResult toEmail = shadowOf(edit).getNextStartedActivityForResult();
        Activity picker = start(toEmail.intent);
        ShadowDialog.getLatestDialog().findViewById(R.id.signIn_btn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(AuthUI.SIGN_IN_ACTION, signIn.intent.getAction());
        FirebaseUser user = new FirebaseUser("user-edit", "Cy", "cy@mail.example", null, null);
        shadowOf(picker).receiveResult(signIn.intent, Activity.RESULT_OK, AuthUI.signInResult(user));
        // Idling lets the picker handle the sign-in result and finish before its result is
        // returned to the edit screen.
        idle();
        returnResult(edit, toEmail, picker);
        waitUntil(() -> entry("one") != null);

        // The email of the user who signed in at the picker is sent with the suggestion, together
        // with the edited phonetic.
        assertEquals("cy@mail.example", entry("one").get("email"));
        assertEquals("wan", entry("one").get("phonetic"));
        waitUntil(() -> StandIns.contributions.uploads.size() == 1);
        assertArrayEquals(SOUND, StandIns.contributions.uploads.get(0).bytes);
        // Signing in from the picker also writes the user's login_info profile document.
        assertNotNull(result(FirebaseFirestore.getInstance().document("user_detail/user-edit/profile/login_info").get()).getData());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void contactLinksOpenFromTheDrawerSheetAndTheOptionsScreen() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // "Get in touch" opens a sheet dialog instead of an activity, so its buttons are reached
        // through the latest dialog.
        nav.getMenu().performIdentifierAction(R.id.get_in_touch, 0);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.fbBtn).performClick();
        Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/samplepublisher/", facebook.getDataString());

        Activity options = Robolectric.buildActivity(ContactUsOptionsActivity.class).setup().visible().get();
        options.findViewById(R.id.mailBtn).performClick();
        // The mail button starts a chooser; the ACTION_SEND intent it wraps is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Clicking the options screen's outer layout closes it.
        options.findViewById(R.id.optionsMainLayout).performClick();
        assertTrue(options.isFinishing());
    }

    // ---- rules ----

    @Test
    public void starClickedTwiceLeavesNoFavouriteAndSignedOutFavouritesStayLocal() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        WordsActivity words = (WordsActivity) openCategory(home, "Numbers");
        RecyclerView list = words.findViewById(R.id.lv_words);
        // The second shown row is set 2; while signed out a star is stored locally with is_sync 0.
        list.getChildAt(1).findViewById(R.id.btn_rating).performClick();
        idle();
        assertTrue(UserDatabase.getInstance(words).isKeyTagPairUsed(2));
        assertEquals(0, syncFlag(2));
        // A second click on the same star removes the favourite again, leaving set 2 unused.
        list.getChildAt(1).findViewById(R.id.btn_rating).performClick();
        idle();
        assertFalse(UserDatabase.getInstance(words).isKeyTagPairUsed(2));
        // The third row, set 3, is also kept local with is_sync 0, so no star is synced while
        // signed out.
        list.getChildAt(2).findViewById(R.id.btn_rating).performClick();
        idle();
        assertEquals(0, syncFlag(3));
    }

    @Test
    public void signedInStarIsStoredRemotelyMarkedSyncedAndUnstarDeletesIt() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        // Signed in after the launch, so only the star below, not the start-up merge, writes to
        // the account's favourites.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-star", "Bo", "bo@mail.example", null, null));
        WordsActivity words = (WordsActivity) openCategory(home, "Numbers");
        RecyclerView list = words.findViewById(R.id.lv_words);
        list.getChildAt(0).findViewById(R.id.btn_rating).performClick();
        idle();
        // The remote write finishes off the main thread; is_sync changes to 1 only after it
        // succeeds, so polling that flag waits for the upload.
        waitUntil(() -> syncFlag(1) == 1);
        DocumentSnapshot doc = result(FirebaseFirestore.getInstance().document(
                "user_contribution/language/user_collection/user-star/favourite_collection/language_1").get());
        assertEquals("one", doc.getData().get("entity_name"));
        // Unstarring deletes the remote document as well.
        list.getChildAt(0).findViewById(R.id.btn_rating).performClick();
        idle();
        waitUntil(() -> !UserDatabase.getInstance(words).isKeyTagPairUsed(1));
        // A deleted Firestore document gives a snapshot whose data is null.
        assertNull(result(FirebaseFirestore.getInstance().document(
                "user_contribution/language/user_collection/user-star/favourite_collection/language_1").get()).getData());
    }

    @Test
    public void favouritesScreenOpenedSignedInUploadsAndShowsTheAccountsFavourites() throws Exception {
        String favourites = "user_contribution/language/user_collection/user-screen/favourite_collection/";
        result(FirebaseFirestore.getInstance().document(favourites + "language_3").set(
                new FavouriteDocument(3, "three", "language", "three.png", "167", "Learn Haitian Creole").toMap()));
        Activity home = new AppRunner().launch(2, 15000);
        UserDatabase.getInstance(home).saveKeyTag(1, 1, DB, 0);
        AuthUI.signInResult(new FirebaseUser("user-screen", "Di", "di@mail.example", null, null));

        FavouriteActivity screen = (FavouriteActivity) drawer(home, R.id.edubank);
        RecyclerView list = screen.findViewById(R.id.lv_words);
        // The list reaches two items only after both the local "one" and the remote "three" are
        // merged, which is why the rows are read afterwards.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        idle();
        assertEquals("one", AppRunner.texts(list.getChildAt(0)).get(0));
        assertEquals("three", AppRunner.texts(list.getChildAt(1)).get(0));
        // The sync progress view is hidden again once the merge is done.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_show_sync_progress).getVisibility());
        assertEquals(1, syncFlag(1));
        assertEquals(1L, result(FirebaseFirestore.getInstance().document(favourites + "language_1").get()).getData().get("entity_id"));
    }

    // ---- the host's part ----

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both cases use a Wi-Fi NetworkInfo; only the connected state changes, which is what the
        // app's online check sees.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Contributions that are stored locally and still waiting to be sent; the list empties once
     * they are delivered.
     */
    private static List<Contribution> pendingContributions() {
        return UserDatabase.getInstance(RuntimeEnvironment.getApplication()).getSubmittedContributions();
    }

    /**
     * Finds the first pending contribution with this title, or null; used as a polling condition.
     */
    private static Contribution queued(String title) {
        for (Contribution c : pendingContributions()) {
            if (title.equals(c.getTitle())) {
                return c;
            }
        }
        return null;
    }

    private static <T> T result(com.google.android.gms.tasks.Task<T> task) throws Exception {
        // Polls instead of blocking, so main-looper callbacks keep running while the task
        // completes; a failed task makes getResult throw and fail the test.
        waitUntil(task::isComplete);
        return task.getResult();
    }

    private static int syncFlag(int setId) {
        // Reads is_sync straight from the key_tag table for the set; when no row exists it returns
        // -1, so an unfavourited set reads -1, not 0.
        try (Cursor c = UserDatabase.database.rawQuery("select is_sync from key_tag where pair_key_id = ?",
                new String[] {String.valueOf(setId)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static void idle() {
        // Runs every task already posted to the main looper, including click handlers and task
        // callbacks delivered there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets polled checks throw, e.g. conditions that wait on Firestore results.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitUntil(Condition condition) throws Exception {
        // Ten-second deadline. The condition is checked first, so one that already holds returns
        // at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The sleep gives background threads time to run between checks of the main looper.
            Thread.sleep(50);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Needs an explicit component; the class is loaded by name and must be an Activity
        // subclass.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume; visible attaches the window so views can be clicked
        // and measured.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** Delivers the result a finished child activity set to the activity that started it. */
    private static void returnResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must have finished, otherwise its result code and intent would not yet be
        // final.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static Activity drawer(Activity activity, int itemId) throws Exception {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // Waits for the next activity intent through AppRunner, which allows the menu action to
        // start it asynchronously.
        Intent next = AppRunner.waitForNextActivity(2000);
        assertNotNull(next);
        return start(next);
    }

    private static Activity openCategory(Activity home, String name) throws Exception {
        AbsListView list = findList(home.getWindow().getDecorView(), name);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(name)) {
                // getChildAt counts only rows on screen, so the adapter position adds the first
                // visible one, e.g. with position 3 shown first, child 1 is position 4. If no row
                // matches, nothing is clicked and the assertNotNull below fails.
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        Intent next = AppRunner.waitForNextActivity(5000);
        assertNotNull(next);
        return start(next);
    }

    private static AbsListView findList(View v, String text) {
        // Depth-first over the view tree; the first list, in child order, whose texts include the
        // name is returned, and null when none matches.
        if (v instanceof AbsListView && AppRunner.texts(v).contains(text)) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView found = findList(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
