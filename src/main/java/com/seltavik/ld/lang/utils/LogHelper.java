/*
 * A lazily created singleton whose track method accepts an event key and does nothing with it; the
 * context is unused.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;

public class LogHelper {
    private static LogHelper instance;

    private LogHelper() {

    }

    public static LogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    public void track(String key) {
    }
   
    
}
