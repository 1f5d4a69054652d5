package com.seltavik.ld.lang.application;

import android.app.Application;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The application class named in the manifest. Holds the cross-app sync flags shared by every
 * screen of the process and hands out the Firestore handle.
 */
public class GlobalApplication extends Application {
    /**
     * Both flags are static, so they live only as long as the process; a new process starts with
     * both false.
     */
    public static boolean crossAppSynced = false;
    public static boolean crossAppSyncRunning = false;

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }
}
