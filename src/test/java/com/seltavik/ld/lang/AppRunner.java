package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.activity.SingleTabActivity;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.fragment.GamePhoneFragment;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import standin.StandInHost;
import standin.StandIns;

/** Runs the app as its host would: starts the launcher activity and follows each activity it starts. */
public class AppRunner {
    public final List<Activity> screens = new ArrayList<>();

    static {
        // Runs once when the class loads, so connections are redirected before any code path
        // reaches the app.
        pointHostsAtStandIns();
    }

    /**
     * A setting of the run, not of the app: the code's host names that a stand-in serves (stubs/standin) are sent to
     * it on this machine, https through a tunnel that trusts its certificate; any other host goes to a closed local
     * port, so no run reaches an outside address.
     */
    private static void pointHostsAtStandIns() {
        final StandInHost host;
        try {
            host = StandIns.start();
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
        // On a second call the existing selector is unwrapped, so the new one wraps the original
        // direct selector instead of nesting selectors.
        final ProxySelector direct = ProxySelector.getDefault() instanceof StandInSelector
                ? ((StandInSelector) ProxySelector.getDefault()).direct : ProxySelector.getDefault();
        ProxySelector.setDefault(new StandInSelector(direct, host));
        // HTTPS connections use the socket factory of the host's client context, so they accept
        // the certificate that host presents.
        HttpsURLConnection.setDefaultSSLSocketFactory(host.clientContext().getSocketFactory());
    }

    private static class StandInSelector extends ProxySelector {
        final ProxySelector direct;
        final StandInHost host;

        StandInSelector(ProxySelector direct, StandInHost host) {
            this.direct = direct;
            this.host = host;
        }

        @Override
        public List<Proxy> select(URI uri) {
            // Loopback goes direct, so connections to this machine (the proxy port included) are
            // not routed through a proxy again.
            if ("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())) {
                return direct.select(uri);
            }
            int port = host.serves(uri.getHost()) ? host.port() : 9;
            // With an HTTP proxy an https URL is opened with CONNECT, which gives the tunnel.
            // Plain http is sent to the proxy as is.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /** Starts the MAIN/LAUNCHER activity and follows the started activities until none is started for a while. */
    public Activity launch(int maxScreens, long quietMillis) throws Exception {
        // The statics are cleared first, then the redirect is set again, so each launch runs with
        // a host from StandIns.start().
        freshProcess();
        pointHostsAtStandIns();
        // Downloads are delivered by default. A test sets holdDownloads after launch to keep them
        // running.
        holdDownloads = false;
        Context context = RuntimeEnvironment.getApplication();
        // The app's external storage checks see it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), maxScreens,
                quietMillis);
    }

    /** Starts each activity the app starts, from the given one, until none is started for quietMillis. */
    public Activity follow(Intent intent, int maxScreens, long quietMillis) throws Exception {
        // screens persists across calls, so maxScreens counts every screen started by this runner,
        // not only those started in this call.
        while (intent != null && screens.size() < maxScreens) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume. visible() attaches its
            // window, so its views are laid out.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            screens.add(controller.get());
            intent = waitForNextActivity(quietMillis);
        }
        // If no screen has been started at all, this throws IndexOutOfBoundsException.
        return screens.get(screens.size() - 1);
    }

    /**
     * The user's first step on a new install: picks their native language in the picker that the home screen opens,
     * lets its animation run and follows the restart the app makes, to the screen it ends on.
     */
    public Activity chooseNativeLanguage(String language, int maxScreens, long quietMillis) throws Exception {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.seltavik.ld.lang.haitian.R.id.Base_list1);
        // A ListView creates its child rows only after measure and layout. Rows that fall beyond
        // 4000px get no child and cannot be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose texts include the language is clicked, not only the first.
            if (texts(list.getChildAt(i)).contains(language)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent next = null;
        // The main looper clock advances 100ms per step, so delayed animation steps run. The loop
        // stops at the first started activity or after quietMillis of wall time.
        for (long end = System.currentTimeMillis() + quietMillis; next == null && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = app.getNextStartedActivity();
        }
        // A null next leaves follow starting nothing and returning the last screen.
        return follow(next, maxScreens, quietMillis);
    }

    /**
     * A new install up to the home screen, whose user picks a native language (American English); the app then
     * downloads the target's audio pack from the package server's stand-in and installs it, which this waits for.
     */
    public Activity launchWithAudio() throws Exception {
        launch(2, 15000);
        return chooseNativeLanguageAndAwaitAudio();
    }

    /** After a launch: the user picks a native language, and the target's audio pack is downloaded and installed. */
    public Activity chooseNativeLanguageAndAwaitAudio() throws Exception {
        Activity home = chooseNativeLanguage("American English", 4, 8000);
        UserDatabase db = UserDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The wait gives up after 20 seconds and returns the home screen either way, so callers
        // check the installation themselves.
        for (long end = System.currentTimeMillis() + 20000; !db.isAudioInstalled("haitian creole")
                && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        return home;
    }

    /**
     * Each run is a new install in a new process: Robolectric keeps the app's statics between tests, so the
     * process-wide state that the app holds (open databases, loaded labels and flags, FileProvider roots) is cleared.
     */
    private static void freshProcess() throws Exception {
        // Nulled databases are opened again on the next use.
        LanguageDatabase.database = null;
        UserDatabase.database = null;
        ActionBarHomeActivity.languageStrings = null;
        ActionBarHomeActivity.fontEnabled = false;
        ActionBarHomeActivity.altFontEnabled = false;
        ActionBarHomeActivity.secondaryFontEnabled = false;
        GlobalApplication.crossAppSynced = false;
        GlobalApplication.crossAppSyncRunning = false;
        ActionBarWithNavigationActivity.flyerShown = false;
        ((List<?>) field(ActionBarWithNavigationActivity.class, "featuredApps").get(null)).clear();
        ((Map<?, ?>) field(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
        field(SingleTabActivity.class, "languageSwitched").set(null, false);
        field(GamePhoneFragment.class, "imagePackReady").set(null, false);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * setAccessible is needed because the fields are private.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets background work and the main looper run until an activity is started, or nothing happens for quietMillis. */
    public static Intent waitForNextActivity(long quietMillis) throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = app.getNextStartedActivity();
            // An activity with no component, such as an implicit share, is consumed and skipped,
            // so only explicit activities are followed.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // The 50ms sleep gives background threads time to progress between idles.
            Thread.sleep(50);
        }
        return null;
    }

    /** While set, the host keeps each download running instead of fetching it, as on a slow connection. */
    public static boolean holdDownloads;

    /** Runs the main looper and does the host's part of the downloads and the work the app has asked for meanwhile. */
    public static void idle() {
        // The main looper runs first, so the work it posts is queued before services, downloads
        // and jobs are handled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        startServices();
        deliverDownloads();
        runEnqueuedWork();
    }

    /**
     * The host's JobScheduler for JobIntentService work: each such job the app enqueued runs once, as the system
     * would start it. Robolectric keeps the job but not its work item, so the service gets a plain intent for it
     * (the app's device registration and cross-app sync enqueue no extras).
     */
    public static void runEnqueuedWork() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : js.getAllPendingJobs()) {
            try {
                Class<?> cls = Class.forName(job.getService().getClassName());
                // Jobs for any other kind of service are left pending.
                if (!JobIntentService.class.isAssignableFrom(cls)) {
                    continue;
                }
                // The job is cancelled before it runs, so it runs once even if its work enqueues
                // again.
                js.cancel(job.getId());
                Object service = Robolectric.buildService(cls.asSubclass(JobIntentService.class)).create().get();
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent().setComponent(job.getService()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host starts each of the app's services that the app has started since. */
    public static void startServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        // The loop also drains services started while earlier ones were handled.
        while ((service = app.getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each start gets a new service instance, with flags 0 and startId 1.
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The host's DownloadManager: each pending request's URL is fetched into the destination it names, the download is
     * marked successful (or failed) and DOWNLOAD_COMPLETE is broadcast, as the system does. The app does the rest.
     */
    public static void deliverDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The ids are collected before delivery, so requests made during delivery wait for the
        // next idle.
        List<Long> pending = new ArrayList<>();
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Status 0 is taken as pending as well, along with PENDING and RUNNING.
                if (status == 0 || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                    pending.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        for (long id : pending) {
            ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(dm).getRequest(id));
            // A held download stays RUNNING and is picked up again on a later idle once
            // holdDownloads is cleared.
            request.setStatus(DownloadManager.STATUS_RUNNING);
            if (holdDownloads) {
                continue;
            }
            int status = DownloadManager.STATUS_FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                // Any status other than 200 leaves the download FAILED, and DOWNLOAD_COMPLETE is
                // still broadcast.
                if (connection.getResponseCode() == 200) {
                    File target = new File(request.getDestination().getPath());
                    target.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Total size and bytes so far are both set to the file length, so progress
                    // reads as complete.
                    request.setTotalSize(target.length());
                    request.setBytesSoFar(target.length());
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            request.setStatus(status);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // The app's receiver handles each completion before the next download is fetched.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of every shown TextView (buttons included) under the given view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
