package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/** Screenshots of the score cards for sharing: the activity's window drawn to a bitmap, saved as a JPEG file. */
public class ImageSaver {

    public static Bitmap takeScreenshot(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        root.setDrawingCacheEnabled(true);
        // With nothing drawn yet the cache is null and this throws NullPointerException, which the callers catch.
        Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache());
        root.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            // An existing file at path is overwritten.
            FileOutputStream out = new FileOutputStream(path);
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
