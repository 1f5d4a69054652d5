package com.seltavik.ld.lang.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * Keeps the purchased languages, keyed by upper-case language name. Only names recorded through
 * addLanguage count as purchased. loadPurchases loads the stored names, close writes them back.
 */
public class PurchaseManager {
	private SharedPreferences prefs;
	private HashSet<String> languages = new HashSet<String>();

	public PurchaseManager(Context context) {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.purchaseManager", Context.MODE_PRIVATE);
	}

	public void loadPurchases(Context context) {
		// A copy is made because the set returned by getStringSet must not be modified.
		languages = new HashSet<String>(prefs.getStringSet("languages", new HashSet<String>()));
	}

	public void close(Context context) {
		// commit writes synchronously, and a copy is stored. Purchases added after the last close
		// are lost.
		prefs.edit().putStringSet("languages", new HashSet<String>(languages)).commit();
	}

	public void addLanguage(String languageName) {
		// Matching is exact and case-sensitive, so callers must pass upper-case names.
		languages.add(languageName);
	}

	public boolean isLanguageUnlocked(String languageName) {
		return languages.contains(languageName);
	}
}
