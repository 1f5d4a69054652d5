/*
 * Drives the app's background work under Robolectric the way the Android host would: pack
 * downloads and their extraction, the word-of-the-day job, push messages and cross-app promotion.
 * Most tests start the app through AppRunner, then stand in for the host by hand. They resolve
 * DownloadManager requests to files, write zip contents, broadcast completion, call job and
 * service entry points directly, and follow started-activity intents from screen to screen. State
 * is shared through the app's preferences file, the `network` field that startOffline saves so a
 * test can restore it, and static StandIns settings that one test resets in a finally block.
 * waitUntil is the common pump: it runs the main looper, queued services and downloads between
 * polls.
 */
package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import com.seltavik.ld.lang.activity.MorePackagesActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.activity.WordDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.seltavik.ld.lang.activity.AppExitActivity;
import com.seltavik.ld.lang.activity.CrousalActivityNew;
import com.seltavik.ld.lang.activity.HelpActivity;
import com.seltavik.ld.notificationFcm.FcmIntentService;
import com.seltavik.ld.notificationFcm.FcmUpdateDbIntentService;
import android.support.design.widget.NavigationView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PackageStore;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.notificationWod.GetBootEventBroadcastReceiver;
import com.seltavik.ld.lang.notificationWod.WodJobService;
import com.seltavik.ld.lang.notificationWod.WodScheduler;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import standin.PromoServer;
import standin.StandIns;

/**
 * Pack downloads after the host's DownloadManager delivers a file, word-of-the-day notifications, push messages and
 * cross-app promotion, driven the way the host drives them (broadcasts, jobs, services, activities). No test reaches
 * a download server: the connection is switched off before anything could ask one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundJobsTest {

    /**
     * Name of the preferences file the app uses. Tests read keys the app wrote (downloadId,
     * extractionPath, mainDBextractionPath, counters) and write keys to force a branch, such as
     * backdating the last update check.
     */
    private static final String PREFS = "com.seltavik.ld.lang.german.myPref";
    /**
     * The active connection saved by startOffline just before it is cleared, so a test can put it
     * back. It stays null unless startOffline ran, and JUnit builds a new instance for each test,
     * so it never carries over between tests.
     */
    private android.net.NetworkInfo network;

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher, then takes the device offline. */
    private Activity startOffline() throws Exception {
        // The launch runs while the connection is still up, so all start-up work happens online;
        // going offline only affects what the test does afterwards.
        Activity home = new AppRunner().launch(2, 15000);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        // From here getActiveNetworkInfo returns null for the rest of the test, unless `network`
        // is set back as the word-of-the-day test does.
        shadowOf(cm).setActiveNetworkInfo(null);
        return home;
    }

    /**
     * A new PackageStore is loaded from the app's storage on every call, so the version returned
     * is the one that was persisted, not one held in memory by a running component.
     */
    private String version(String language) {
        PackageStore store = new PackageStore(app());
        store.load(app());
        return store.getVersion(language);
    }

    /**
     * Returns once `done` is true or the deadline passes, and never fails on timeout; each caller
     * asserts the outcome afterwards. Every round advances the main looper by 20 ms of simulated
     * time, starts queued services, delivers pending downloads through AppRunner, then sleeps 50
     * ms of real time so background threads can progress. With 10000 ms that is at most about 200
     * rounds.
     */
    private static void waitUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // `done` is checked before the clock, so a condition that already holds costs no round,
        // only the final idle.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            AppRunner.startServices();
            AppRunner.deliverDownloads();
            Thread.sleep(50);
        }
        // A last idle runs whatever the final round posted to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row is {name} or {name, text}. A one-element row becomes an empty entry, and text is
     * written as UTF-8. An empty array yields a valid zip with no entries at all, which is how the
     * broken-pack test builds its download.
     */
    private static void zip(File out, String[][] entries) throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            for (String[] e : entries) {
                zos.putNextEntry(new ZipEntry(e[0]));
                if (e.length > 1) {
                    zos.write(e[1].getBytes(StandardCharsets.UTF_8));
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * names and files are parallel arrays. A null file gives an empty entry, used for the
     * directory entry "pkg/". The loop follows names.length, so a shorter files array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void zipFiles(File out, String[] names, File[] files) throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            for (int i = 0; i < names.length; i++) {
                zos.putNextEntry(new ZipEntry(names[i]));
                if (files[i] != null) {
                    zos.write(Files.readAllBytes(files[i].toPath()));
                }
                zos.closeEntry();
            }
        }
    }

    /**
     * The host's part of a download: the file the app asked for is written where it asked, the download is marked
     * successful and DOWNLOAD_COMPLETE is broadcast to the app's receiver.
     */
    private File deliverDownload(long id) throws Exception {
        // Looks up the request the app enqueued under `id`, turns its destination URI into a File
        // and creates the parent directories. The caller then writes the zip there and calls
        // completeDownload, in that order, so the file exists before the app is told the download
        // finished.
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        DownloadManager.Request request = sdm.getRequest(id);
        // A missing request means the app never enqueued this id; that includes the default 0 that
        // callers get when downloadId was never stored.
        assertNotNull("the app asked the DownloadManager for a file", request);
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        return target;
    }

    /**
     * Marks the request successful before broadcasting, so a receiver that queries the
     * DownloadManager sees a finished download. The idle afterwards runs the receiver before the
     * method returns.
     */
    private void completeDownload(long id) {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- Job 1: pack downloads ----

    @Test
    public void morePackagesListsShippedPackAsInstalledAndNoneAvailable() throws Exception {
        // With the shipped pack installed, the first page reports that nothing is left to
        // download, and the page at index 1 lists Haitian Creole.
        new AppRunner().launch(2, 15000);
        Activity more = Robolectric.buildActivity(MorePackagesActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = AppRunner.texts(more.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("All language packs are installed."));
        pager(more).setCurrentItem(1);
        // Idling after setCurrentItem lets the pager build the second page's views before their
        // text is collected.
        shadowOf(Looper.getMainLooper()).idle();
        texts = AppRunner.texts(more.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Haitian Creole"));
    }

    private static android.support.v4.view.ViewPager pager(Activity a) {
        return (android.support.v4.view.ViewPager) a.findViewById(com.seltavik.ld.lang.haitian.R.id.pager);
    }

    @Test
    public void offlineAudioDownloadShowsTheInternetMessageAndAsksNoServer() throws Exception {
        // The first dialog asks about the missing audio, and confirming it tries the download.
        // Offline, the app answers with the connection message and stops there. It starts no
        // service and enqueues no DownloadManager request, which the last two assertions check.
        Activity home = startOffline();
        AppHelper.startLanguageDownload(home, "haitiancreole");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The audio is missing.", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection. Please try again later.", shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void firstStartDownloadsTheTargetsAudioPackWherePlayersRead() throws Exception {
        // launchWithAudio runs the first start through to the end of the audio download and
        // extraction. The clip size of 844 bytes and the 162 files expected in "voice" are the
        // contents of release 1.0. The zip must be gone from external files afterwards.
        UserDatabase db = UserDatabase.getInstance(app());
        new AppRunner().launchWithAudio();
        assertTrue(db.isAudioInstalled("haitian creole"));
        File voice = new File(prefs().getString("extractionPath", ""), "voice");
        assertEquals("version 1.0's clip", 844, new File(voice, "1.mp3").length());
        assertEquals(162, voice.list().length);
        assertEquals("1.0", version("haitian creole"));
        assertFalse("the zip is removed", new File(app().getExternalFilesDir(null), "haitian creole.zip").exists());
    }

    @Test
    public void updateCheckFindsTheNewerReleaseAndTheUpdateInstallsIt() throws Exception {
        new AppRunner().launchWithAudio();
        // Registers release 1.1 before the relaunch, so the update check the splash makes finds a
        // newer version.
        StandIns.packages.release("haitiancreole", "1.1");
        // A month after the last check (which a signed-in user's start records) the splash asks for newer packs.
        prefs().edit().putLong("sp_date_last_lauch_audio_version", System.currentTimeMillis() - 31 * 86400000L).commit();
        // The backdating above needs a long literal: 31 × 86,400,000 = 2,678,400,000 ms, which
        // exceeds Integer.MAX_VALUE (2,147,483,647) and would wrap to a negative int.
        new AppRunner().launch(3, 8000);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Update", ((TextView) update.findViewById(R.id.btn_ok)).getText().toString());
        update.findViewById(R.id.btn_ok).performClick();
        File clip = new File(prefs().getString("extractionPath", ""), "voice/1.mp3");
        // Both conditions are awaited. The 1644-byte clip shows release 1.1 landed, and
        // isExtracting being false lets the install finish before its version and installed flag
        // are read.
        waitUntil(() -> clip.length() == 1644 && !AppHelper.isExtracting(app()), 15000);
        assertEquals("version 1.1's clip", 1644, clip.length());
        assertEquals("1.1", version("haitian creole"));
        assertTrue(UserDatabase.getInstance(app()).isAudioInstalled("haitian creole"));
    }

    @Test
    public void aDownloadAskedForWhileAnotherRunsGetsTheWaitMessage() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch(2, 15000);
        // AppRunner stops delivering downloads, so the audio download started by choosing a native
        // language stays active. The second request then takes the busy branch and only shows the
        // toast.
        AppRunner.holdDownloads = true;
        Activity home = runner.chooseNativeLanguage("American English", 4, 5000);
        assertTrue("the audio pack is downloading", AppHelper.isDownloadActive(app()));
        AppHelper.startLanguageDownload(home, "Haitian Creole");
        assertEquals("Please wait until the current download finishes.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenAudioPackIsReportedAndNotMarkedInstalled() throws Exception {
        startOffline();
        // Enqueued directly, skipping the ask dialog. The app stores the DownloadManager id under
        // downloadId, which the next line reads.
        AppHelper.enqueueAudioDownload(app(), "https://api.example/packagedownloads?act=download",
                "haitian creole", "com.seltavik.language.pack.haitiancreole", false, false, "haitian creole");
        long id = prefs().getLong("downloadId", 0);
        File zipFile = deliverDownload(id);
        // A zip with no entries cannot be installed, so this is the failure path. The app reports
        // it with a toast, leaves the pack uninstalled, raises extraction_fail_counter from 0 to 1
        // and still deletes the zip.
        zip(zipFile, new String[0][]);
        completeDownload(id);
        // Waits for the zip to disappear as well as for extraction to stop, because the deletion
        // is asserted below.
        waitUntil(() -> !AppHelper.isExtracting(app()) && !zipFile.exists(), 10000);

        assertEquals("Could not install Haitian Creole.", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(UserDatabase.getInstance(app()).isAudioInstalled("haitian creole"));
        assertEquals(1, prefs().getInt("extraction_fail_counter", 0));
        assertFalse(zipFile.exists());
    }

    @Test
    public void deliveredContentPackageIsExtractedAndListedInstalled() throws Exception {
        startOffline();
        String pkg = "pkg_iLP_travel";
        File work = new File(app().getCacheDir(), "build");
        work.mkdirs();
        File dbFile = new File(work, pkg + ".db");
        // A package database built from scratch, holding a ctrl_language table with two rows.
        // Together with metadata.xml it is what the extractor reads for the package's name,
        // version and languages.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        sql.execSQL("CREATE TABLE ctrl_language (key_type_id INTEGER, key_type_name TEXT, key_type_image TEXT, key_code TEXT)");
        sql.execSQL("INSERT INTO ctrl_language VALUES (1, 'English', 'en.png', 'en'), (4, 'Spanish', 'es.png', 'es')");
        sql.close();
        File meta = new File(work, "metadata.xml");
        Files.write(meta.toPath(), ("<package><name>Travel</name><bundleId>com.mediaagility.valleyoflanguages.travel</bundleId>"
                + "<version>2.0</version><type>p</type></package>").getBytes(StandardCharsets.UTF_8));

        // What PackageDownloadTask asks for once the package server has given a link.
        AppHelper.enqueueAudioDownload(app(), "https://api.example/pkg.zip", pkg,
                "com.mediaagility.valleyoflanguages.travel", true, false, "Travel");
        long id = prefs().getLong("downloadId", 0);
        File zipFile = deliverDownload(id);
        // The layout the extractor expects: a directory entry named after the package, holding
        // pkg.db and metadata.xml. The null pairs with the directory entry so it stays empty.
        zipFiles(zipFile, new String[] {pkg + "/", pkg + "/" + pkg + ".db", pkg + "/metadata.xml"},
                new File[] {null, dbFile, meta});
        completeDownload(id);
        waitUntil(() -> !AppHelper.isExtracting(app()) && !zipFile.exists(), 10000);

        // The package lands under mainDBextractionPath in its own folder, as the zip laid it out.
        File extracted = new File(prefs().getString("mainDBextractionPath", ""), pkg + "/" + pkg + ".db");
        assertTrue(extracted.getPath(), extracted.exists());
        boolean listed = false;
        // Every installed package is scanned. `listed` is set only when one named Travel is found,
        // and that entry must carry version 2.0 from the metadata.
        for (DownloadItem item : UserDatabase.getInstance(app()).getInstalledPackages()) {
            if (item.getName().equals("Travel")) {
                listed = true;
                assertEquals("2.0", item.getVersion());
            }
        }
        assertTrue("the package is listed as installed", listed);
        // Its languages get audio rows, offered for download later.
        assertFalse(UserDatabase.getInstance(app()).isAudioInstalled("spanish"));
    }

    // ---- Job 2: word of the day ----

    @Test
    public void wordOfTheDayJobPostsAShippedWordThatOpensIt() throws Exception {
        startOffline();
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1003 must already be pending from the splash before the job is run by hand.
        assertNotNull("the splash scheduled the daily job", js.getPendingJob(1003));

        WodJobService job = Robolectric.buildService(WodJobService.class).create().get();
        // Called directly with null parameters; the job's work finishes off the main thread, so
        // the notification is polled for below.
        job.onStartJob(null);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getNotification(100) != null, 10000);
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull("a word-of-the-day notification is posted", n);
        String text = shadowOf(n).getContentText().toString();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("fromWod", false));
        String word = tap.getStringExtra("wordName");
        // The content text must begin with the word quoted as the tap intent carries it, which
        // ties the posted text to the intent that opens the word.
        assertTrue(text, text.startsWith("'" + word + "' is called '"));
        // Read from the source tree, relative to the working directory the tests run in. Tabs on
        // both sides make the match a whole field of the shipped word list, not a substring of
        // another word.
        String words = new String(Files.readAllBytes(Paths.get("src/main/assets-src/words.tsv")), StandardCharsets.UTF_8);
        assertTrue(word, words.contains("\t" + word + "\t"));
        // Running the job also queues the next day under the same id.
        assertNotNull("the next day is scheduled", js.getPendingJob(1003));

        // A tap starts the splash (which needs a connection) with the word; it hands it to the home screen, which
        // opens the word.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection saved by startOffline is put back, because the splash opened by the tap
        // needs one.
        shadowOf(cm).setActiveNetworkInfo(network);
        Robolectric.buildActivity(SplashActivity.class, tap).setup().visible();
        Intent homeIntent = AppRunner.waitForNextActivity(15000);
        assertTrue(homeIntent.getBooleanExtra("fromWod", false));
        // The home activity is whichever class the splash started, loaded by name, so the test
        // does not fix which home screen the app picks.
        Robolectric.buildActivity(Class.forName(homeIntent.getComponent().getClassName()).asSubclass(Activity.class),
                homeIntent).setup().visible();
        Intent open = AppRunner.waitForNextActivity(15000);
        assertEquals(WordDialog.class.getName(), open.getComponent().getClassName());
        // The defaults -1 and -2 differ, so the check fails if either intent lacks wordId.
        assertEquals(tap.getIntExtra("wordId", -1), open.getIntExtra("wordId", -2));
        assertEquals(word, open.getStringExtra("wordName"));
    }

    @Test
    public void bootReschedulesWordOfTheDayAndTurningItOffStopsIt() throws Exception {
        startOffline();
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clearing every job first means a pending 1003 afterwards can only come from the boot
        // receiver.
        js.cancelAll();
        new GetBootEventBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(js.getPendingJob(1003));

        prefs().edit().putBoolean("sp_show_wod_notification", false).commit();
        // With the preference off, schedule() leaves no pending job. The job run by hand
        // afterwards must post nothing. The 500 ms sleep and the idle give any background work
        // time to post before notification 100 is checked for absence.
        new WodScheduler(app()).schedule();
        assertNull(js.getPendingJob(1003));
        Robolectric.buildService(WodJobService.class).create().get().onStartJob(null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(100));
    }

    // ---- Job 3: push messages ----

    @Test
    public void firstStartRegistersTheDeviceAndSubscribesItsTopic() throws Exception {
        // Registrations recorded by earlier launches are cleared, so the size of 1 below counts
        // only this start.
        StandIns.devices.registrations.clear();
        new AppRunner().launch(2, 15000);
        String token = prefs().getString("fcm_token", null);
        assertNotNull(token);
        assertEquals(1, StandIns.devices.registrations.size());
        Map<String, String> registration = StandIns.devices.registrations.get(0);
        assertEquals(token, registration.get("devicetoken"));
        assertEquals("167", registration.get("appid"));
        // The registration's topic matches one of the two topics the device is subscribed to.
        assertEquals("167.1.0", registration.get("topic"));
        assertTrue(FirebaseMessaging.getInstance().topics().containsAll(Arrays.asList("167.1.0", "and.167.1.0")));
    }

    @Test
    public void pushMessageIsShownAsANotificationThatOpensTheApp() throws Exception {
        FcmIntentService fcm = Robolectric.buildService(FcmIntentService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("gcmdata", "{\"message\":\"New words every week!\"}");
        // A data-only message carrying gcmdata is posted under notification id 167 with its
        // message as the text, and its tap intent is flagged fromGcm.
        fcm.onMessageReceived(new RemoteMessage("167", data, null));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(167);
        assertNotNull(n);
        assertEquals("New words every week!", shadowOf(n).getContentText().toString());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("fromGcm", false));

        // A push naming a new word: a tap goes through the splash and the home screen, which opens the word.
        new AppRunner().launch(2, 15000);
        data.clear();
        data.put("newentity", "5");
        // This message has a notification part and newentity 5, and the app posts it under id 0.
        // The tap must reach WordDialog with wordId 5 by way of the splash and the home screen.
        Robolectric.buildService(FcmIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage("167", data, new RemoteMessage.Notification("A new word")));
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, tap).setup().visible();
        Intent homeIntent = AppRunner.waitForNextActivity(15000);
        Robolectric.buildActivity(Class.forName(homeIntent.getComponent().getClassName()).asSubclass(Activity.class),
                homeIntent).setup().visible();
        Intent open = AppRunner.waitForNextActivity(15000);
        assertEquals(WordDialog.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("wordId", 0));
    }

    @Test
    public void pushContentUpdateRewritesTheLanguageDbAndMovesTheTopic() throws Exception {
        startOffline();
        // The update names row 1 of masterword, column english, a new value and the update action.
        // The select below reads that same cell back.
        String query = "entity_id#$#1#@#entity_table_name#$#masterword#@#column_name#$#english#@#"
                + "value#$#meaning=uno|phonetic=oo-no|translation=one#@#action#$#update";
        Map<String, String> data = new HashMap<>();
        data.put("gcmdata", new JSONObject().put("message", "Words updated").put("dataquery", query)
                .put("topic_ready", "2.0").toString());
        Robolectric.buildService(FcmIntentService.class).create().get().onMessageReceived(new RemoteMessage("167", data, null));

        // The host runs the queued work with the extras FcmIntentService put on it.
        Intent work = new Intent();
        work.putExtra("intent_fcm_message_str", "Words updated");
        work.putExtra("intent_fcm_update_data_body_str", query);
        work.putExtra("intent_fcm_next_ready_topic", "2.0");
        work.putExtra("imageName", "");
        runWork(Robolectric.buildService(FcmUpdateDbIntentService.class).create().get(), work);

        // Opened read-only only to read back the cell the update wrote.
        String pkg = prefs().getString("mainDBextractionPath", "") + "pkg_iLP_ldprodlangpkg/pkg_iLP_ldprodlangpkg.db";
        SQLiteDatabase lang = SQLiteDatabase.openDatabase(pkg, null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = lang.rawQuery("select english from masterword where key_id = 1", null);
        // moveToFirst's result is not checked; with no row, getString throws and fails the test.
        c.moveToFirst();
        assertEquals("meaning=uno|phonetic=oo-no|translation=one", c.getString(0));
        c.close();
        lang.close();
        // topic_ready becomes the subscribed topic once the update is applied.
        assertEquals("2.0", prefs().getString("subscribed_topic", ""));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Words updated", shadowOf(shadowOf(nm).getNotification(167)).getContentText().toString());
    }

    /**
     * onHandleWork is protected and declared on JobIntentService, so it is found there and opened
     * with setAccessible. Method.invoke still dispatches to the subclass override, running the
     * service's own handling synchronously on the test thread.
     */
    private static void runWork(android.support.v4.app.JobIntentService service, Intent work) throws Exception {
        Method handle = android.support.v4.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
    }

    // ---- Job 4: cross-app promotion ----

    @Test
    public void givenPromotionsFillTheDrawerShowTheFlyerAtItsIntervalAndTheMoreAppsScreen() throws Exception {
        // An interval of 1 and two promotions with different flags. Only the first fills drawer
        // slot more_app1, and slot more_app2 stays hidden.
        StandIns.promotions.flyerInterval = 1;
        StandIns.promotions.give(new PromoServer.Promotion("201", "Learn French", "com.example.french", true, true),
                new PromoServer.Promotion("202", "Learn Spanish", "com.example.spanish", false, false));
        try {
            Activity home = new AppRunner().launch(2, 15000);
            AppRunner.idle();
            android.view.Menu drawer = ((NavigationView) home.findViewById(com.seltavik.ld.lang.haitian.R.id.nav_view)).getMenu();
            android.view.MenuItem slot = drawer.findItem(com.seltavik.ld.lang.haitian.R.id.more_app1);
            // Promotions arrive asynchronously, so the slot's title is polled. String.valueOf
            // turns a null title into "null" rather than throwing.
            waitUntil(() -> "Learn French".equals(String.valueOf(slot.getTitle())), 10000);
            assertTrue(slot.isVisible());
            assertFalse(drawer.findItem(com.seltavik.ld.lang.haitian.R.id.more_app2).isVisible());
            // Interval 1: the first sync only counts; the next start shows the flyer.
            assertEquals(1, prefs().getInt("SP_APP_FLYER_COUNTER", 0));
            assertNull(flyer());
            new AppRunner().launch(2, 15000);
            AppRunner.idle();
            waitUntil(() -> flyer() != null, 10000);
            assertEquals(0, prefs().getInt("SP_APP_FLYER_COUNTER", -1));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity carousel = Robolectric.buildActivity(CrousalActivityNew.class).setup().visible().get();
            waitUntil(() -> AppRunner.texts(carousel.getWindow().getDecorView()).contains("Learn French"), 10000);
            assertFalse(carousel.isFinishing());
        } finally {
            // StandIns settings are static, so they are restored even when an assertion fails,
            // keeping later tests in the same JVM on an interval of 3 with no promotions.
            StandIns.promotions.flyerInterval = 3;
            StandIns.promotions.give();
        }
    }

    @Test
    public void withoutPromotionsTheDrawerShowsNoFeaturedAppAndTheMoreAppsScreenCloses() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        AppRunner.idle();
        assertFalse(((NavigationView) home.findViewById(com.seltavik.ld.lang.haitian.R.id.nav_view)).getMenu()
                .findItem(com.seltavik.ld.lang.haitian.R.id.more_app1).isVisible());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity carousel = Robolectric.buildActivity(CrousalActivityNew.class).setup().visible().get();
        // The method reference is the Callable: isFinishing's boolean is boxed for each poll.
        waitUntil(carousel::isFinishing, 10000);
        assertTrue(carousel.isFinishing());
    }

    /** The flyer dialog, when one is showing. */
    private static android.app.Dialog flyer() {
        // Only the latest dialog is considered, and it counts only while showing and holding the
        // flyer view. An update dialog or a dismissed flyer yields null.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(com.seltavik.ld.lang.haitian.R.id.flyer) != null ? dialog : null;
    }

    @Test
    public void moreAppsScreenShowsThisWeeksCachedPromotions() throws Exception {
        new AppRunner().launch(2, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What fetchPromotions cached on an earlier visit this week, with its pictures.
        UserDatabase db = UserDatabase.getInstance(app());
        // Replaces the promotion table with two rows, as a recent fetch would have left it. The
        // picture files below are named after the last path segment of each row's image address.
        db.recreateCrossPromotionTable();
        db.insertCrossPromotionEntities(new ArrayList<>(Arrays.asList(
                new CrossPromoApp("Learn French", "https://promo.example/img/french.png", "com.example.french",
                        "French words and games.", 1, "1000", "4.5", "classic", "education", 0),
                new CrossPromoApp("Learn Spanish", "https://promo.example/img/spanish.png", "com.example.spanish",
                        "Spanish words and games.", 0, "1000", "4.4", "classic", "education", 0))));
        File voice = new File(prefs().getString("extractionPath", ""), "voice");
        voice.mkdirs();
        Files.write(new File(voice, "french.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Files.write(new File(voice, "spanish.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Stamps the last fetch as now, so the screen takes the cached rows instead of fetching
        // again.
        prefs().edit().putLong("cross_promo_hit_time", System.currentTimeMillis()).commit();

        Activity carousel = Robolectric.buildActivity(CrousalActivityNew.class).setup().visible().get();
        waitUntil(() -> AppRunner.texts(carousel.getWindow().getDecorView()).contains("Learn French"), 10000);
        List<String> texts = AppRunner.texts(carousel.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Learn French"));
        assertFalse(carousel.isFinishing());
        // The pager container's first child holds the pages, and its first child is the page for
        // the first row, Learn French.
        android.view.ViewGroup pages = (android.view.ViewGroup) ((android.view.ViewGroup) carousel.findViewById(
                com.seltavik.ld.lang.haitian.R.id.pager_container)).getChildAt(0);
        pages.getChildAt(0).findViewById(com.seltavik.ld.lang.haitian.R.id.installCrosspormotion).performClick();
        Intent store = shadowOf(carousel).getNextStartedActivity();
        // Tapping install starts a store details intent for the first promotion's package.
        assertEquals("market://details?id=com.example.french", store.getDataString());
    }

    @Test
    public void exitScreenFromBackClosesTheApp() throws Exception {
        Activity home = startOffline();
        home.onBackPressed();
        // The back press starts AppExitActivity for a result rather than finishing directly.
        Intent exit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AppExitActivity.class.getName(), exit.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(AppExitActivity.class, exit).setup().visible().get();
        dialog.findViewById(com.seltavik.ld.lang.haitian.R.id.exitYes).performClick();
        assertTrue(dialog.isFinishing());
        // The two activities were built separately, so the exit screen's result code and data are
        // handed back to the home screen by hand. Only then does the home screen finish and record
        // isExit.
        shadowOf(home).receiveResult(exit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(prefs().getBoolean("isExit", false));
    }

    @Test
    public void moreAppsScreenClosesOfflineAndHelpShowsAPage() throws Exception {
        startOffline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without visible(): offline, the screen finishes during setup, before any page is
        // shown.
        Activity carousel = Robolectric.buildActivity(CrousalActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("without a connection the more-apps screen closes", carousel.isFinishing());

        Intent help = new Intent(app(), HelpActivity.class).putExtra("helpPageName", "FAQ").putExtra("helpFileName", "faq.html");
        Activity page = Robolectric.buildActivity(HelpActivity.class, help).setup().visible().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(com.seltavik.ld.lang.haitian.R.id.webview_help);
        File faq = new File(prefs().getString("extractionPath", ""), "faq.html");
        // faq.html was copied into extractionPath during the launch. HelpActivity loads it by
        // helpFileName as a file URL under that path.
        assertTrue("the splash copied the page", faq.exists());
        assertEquals("file://" + faq.getPath(), shadowOf(web).getLastLoadedUrl());
    }
}
