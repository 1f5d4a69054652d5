package com.seltavik.ld.lang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.FileProvider;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.HomePhoneActivity;
import com.seltavik.ld.lang.activity.SingleTabActivity;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app as its host would: starts the launcher activity and follows each activity it starts. */
public class AppRunner {
    public final List<Activity> screens = new ArrayList<>();

    static {
        // No run reaches an outside address: a connection to any other host goes to a closed local port.
        final ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())) {
                    return direct.select(uri);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Starts the MAIN/LAUNCHER activity and follows the started activities until none is started for a while. */
    public Activity launch(int maxScreens, long quietMillis) throws Exception {
        freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null && screens.size() < maxScreens) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            screens.add(controller.get());
            intent = waitForNextActivity(quietMillis);
        }
        return screens.get(screens.size() - 1);
    }

    /**
     * Each run is a new install in a new process: Robolectric keeps the app's statics between tests, so the
     * process-wide state that the app holds (open databases, loaded labels and flags, FileProvider roots) is cleared.
     */
    private static void freshProcess() throws Exception {
        LanguageDatabase.database = null;
        UserDatabase.database = null;
        ActionBarHomeActivity.languageStrings = null;
        ActionBarHomeActivity.fontEnabled = false;
        ActionBarHomeActivity.altFontEnabled = false;
        ActionBarHomeActivity.secondaryFontEnabled = false;
        GlobalApplication.crossAppSynced = false;
        GlobalApplication.crossAppSyncRunning = false;
        field(HomePhoneActivity.class, "hasNavigated").set(null, false);
        field(SingleTabActivity.class, "languageSwitched").set(null, false);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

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
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The texts of every shown TextView (buttons included) under the given view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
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
