package com.seltavik.ld.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.seltavik.ld.lang.activity.MorePackagesActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.notificationWod.GetBootEventBroadcastReceiver;
import com.seltavik.ld.lang.notificationWod.WodJobService;
import com.seltavik.ld.lang.notificationWod.WodScheduler;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Pack downloads after the host's DownloadManager delivers a file, word-of-the-day notifications, push messages and
 * cross-app promotion, driven the way the host drives them (broadcasts, jobs, services, activities). No test reaches
 * a download server: the connection is switched off before anything could ask one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundJobsTest {

    private static final String PREFS = "com.seltavik.ld.lang.german.myPref";

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher, then takes the device offline. */
    private Activity startOffline() throws Exception {
        Activity home = new AppRunner().launch(2, 15000);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        return home;
    }

    private static void waitUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        DownloadManager.Request request = sdm.getRequest(id);
        assertNotNull("the app asked the DownloadManager for a file", request);
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        return target;
    }

    private void completeDownload(long id) {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- Job 1: pack downloads ----

    @Test
    public void morePackagesListsShippedPackAsInstalledAndNoneAvailable() throws Exception {
        startOffline();
        Activity more = Robolectric.buildActivity(MorePackagesActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = AppRunner.texts(more.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("All language packs are installed."));
        androidx_pager(more).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        texts = AppRunner.texts(more.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Haitian Creole"));
    }

    private static android.support.v4.view.ViewPager androidx_pager(Activity a) {
        return (android.support.v4.view.ViewPager) a.findViewById(com.seltavik.ld.lang.haitian.R.id.pager);
    }

    @Test
    public void offlineAudioDownloadShowsTheInternetMessageAndAsksNoServer() throws Exception {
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
    public void deliveredAudioPackIsExtractedWherePlayersReadAndMarkedInstalled() throws Exception {
        startOffline();
        UserDatabase db = UserDatabase.getInstance(app());
        assertFalse(db.isAudioInstalled("haitiancreole"));
        // The last step of LanguagePackDownloadTask2 once the server has granted a token.
        AppHelper.enqueueAudioDownload(app(), "https://api.example/packagedownloads?act=download",
                "haitiancreole", "com.seltavik.language.pack.haitiancreole", false, false, "haitian creole");
        long id = prefs().getLong("downloadId", 0);
        File zipFile = deliverDownload(id);
        zip(zipFile, new String[][] {{"1.mp3", "audio one"}, {"2.mp3", "audio two"}});
        completeDownload(id);
        waitUntil(() -> !AppHelper.isExtracting(app()) && !zipFile.exists(), 10000);

        File voice = new File(prefs().getString("extractionPath", ""), "voice");
        assertEquals("audio one", new String(Files.readAllBytes(new File(voice, "1.mp3").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(voice, "2.mp3").exists());
        assertTrue(db.isAudioInstalled("haitiancreole"));
        assertFalse(zipFile.exists());
    }

    @Test
    public void deliveredContentPackageIsExtractedAndListedInstalled() throws Exception {
        startOffline();
        String pkg = "pkg_iLP_travel";
        File work = new File(app().getCacheDir(), "build");
        work.mkdirs();
        File dbFile = new File(work, pkg + ".db");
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
        zipFiles(zipFile, new String[] {pkg + "/", pkg + "/" + pkg + ".db", pkg + "/metadata.xml"},
                new File[] {null, dbFile, meta});
        completeDownload(id);
        waitUntil(() -> !AppHelper.isExtracting(app()) && !zipFile.exists(), 10000);

        File extracted = new File(prefs().getString("mainDBextractionPath", ""), pkg + "/" + pkg + ".db");
        assertTrue(extracted.getPath(), extracted.exists());
        boolean listed = false;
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
        assertNotNull("the splash scheduled the daily job", js.getPendingJob(1003));

        WodJobService job = Robolectric.buildService(WodJobService.class).create().get();
        job.onStartJob(null);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getNotification(100) != null, 10000);
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull("a word-of-the-day notification is posted", n);
        String text = shadowOf(n).getContentText().toString();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("fromWod", false));
        String word = tap.getStringExtra("wordName");
        assertTrue(text, text.startsWith("'" + word + "' is called '"));
        String words = new String(Files.readAllBytes(Paths.get("src/main/assets-src/words.tsv")), StandardCharsets.UTF_8);
        assertTrue(word, words.contains("\t" + word + "\t"));
        assertNotNull("the next day is scheduled", js.getPendingJob(1003));
    }

    @Test
    public void bootReschedulesWordOfTheDayAndTurningItOffStopsIt() throws Exception {
        startOffline();
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancelAll();
        new GetBootEventBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(js.getPendingJob(1003));

        prefs().edit().putBoolean("sp_show_wod_notification", false).commit();
        new WodScheduler(app()).schedule();
        assertNull(js.getPendingJob(1003));
        Robolectric.buildService(WodJobService.class).create().get().onStartJob(null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(100));
    }
}
