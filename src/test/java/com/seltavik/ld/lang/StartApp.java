/*
 * Runs the app from its launcher under a phone and a tablet set of resource qualifiers, answering
 * the native-language picker with American English when it is showing. It then saves a PNG of
 * every screen AppRunner recorded, plus the final dialog when the last screen owns it, and prints
 * each screen's texts. It also prints whether the Haitian Creole audio pack is installed, and how
 * many files are in the voice folder under the stored extraction path.
 */
package com.seltavik.ld.lang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.StandIns;

/**
 * The start command (README): runs the app in Robolectric from its launcher to the screen it ends on, on a phone
 * and on a tablet, saving a screenshot of each screen under target/start/ and printing the texts it shows.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void phone() throws Exception {
        run("phone", "w360dp-h640dp-xhdpi");
    }

    @Test
    public void tablet() throws Exception {
        run("tablet", "w800dp-h1280dp-mdpi");
    }

    private void run(String device, String qualifiers) throws Exception {
        // Qualifiers are set before launching, so resources resolve for the device; xhdpi against
        // mdpi also changes the pixel size of the screenshots.
        RuntimeEnvironment.setQualifiers(qualifiers);
        AppRunner runner = new AppRunner();
        runner.launch(8, 15000);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only answered when the latest dialog is showing and holds the picker list; otherwise the
        // launch already ended on its last screen.
        if (picker != null && picker.isShowing() && picker.findViewById(R.id.Base_list1) != null) {
            // The user's first step: the native-language picker, answered with American English.
            runner.chooseNativeLanguage("American English", 16, 15000);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        int n = 0;
        // Files are numbered from 1 in the order the screens were recorded, e.g.
        // phone-1-SplashActivity.png for a first screen of that class.
        for (Activity screen : runner.screens) {
            shot(screen.getWindow().getDecorView(), dir, device + "-" + (++n) + "-" + screen.getClass().getSimpleName());
        }
        Context context = RuntimeEnvironment.getApplication();
        // The voice folder lies under the extraction path stored in the app's preferences; list()
        // gives null when the folder does not exist, which is printed as 0 files.
        File voice = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0)
                .getString("extractionPath", ""), "voice");
        String[] clips = voice.list();
        System.out.println("== audio pack of Haitian Creole installed: "
                + UserDatabase.getInstance(context).isAudioInstalled("haitian creole") + ", files in "
                + voice + ": " + (clips == null ? 0 : clips.length));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity last = runner.screens.get(runner.screens.size() - 1);
        // Only a dialog owned by the last screen is saved, so a dialog left over from an earlier
        // screen is not shown as the final state.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == last) {
            shot(dialog.getWindow().getDecorView(), dir, device + "-" + (++n) + "-dialog");
        }
        System.out.println("== stand-ins: device registrations " + StandIns.devices.registrations + ", topics "
                + FirebaseMessaging.getInstance().topics());
    }

    private static void shot(View root, File dir, String name) throws Exception {
        // The bitmap takes the laid-out size of the root, and a width or height of 0 makes
        // createBitmap throw; native graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file; PNG is lossless, so the quality of 100 does not
        // affect the output.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (target/start/" + name + ".png)");
        for (String text : AppRunner.texts(root)) {
            System.out.println("   " + text);
        }
    }
}
