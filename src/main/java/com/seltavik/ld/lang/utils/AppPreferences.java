package com.seltavik.ld.lang.utils;

import android.content.Context;

import java.util.HashSet;

/**
 * Languages to leave out of the package language lists, by normalised name (lower case, no spaces).
 * Nothing in the app adds to the set, so no language is excluded.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private HashSet<String> excludedLanguages = new HashSet<String>();

    private AppPreferences() {
    }

    /**
     * context is not used. The first call creates the single instance and later calls return it.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Exact match only, so callers must pass the name already lower-cased with spaces removed.
     */
    public boolean isLanguageExcluded(String name) {
        return excludedLanguages.contains(name);
    }
}
