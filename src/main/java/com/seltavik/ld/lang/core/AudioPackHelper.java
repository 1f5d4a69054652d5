package com.seltavik.ld.lang.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * Keeps the purchased audio / base-language packs, keyed by upper-case language name. Only names
 * recorded through addLanguage count as purchased. initialize loads the stored names, close writes
 * them back.
 */
public class AudioPackHelper {
	private SharedPreferences prefs;
	private HashSet<String> packs = new HashSet<String>();

	public AudioPackHelper(Context context) {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.audioPackHelper", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		// A copy is made because the set returned by getStringSet must not be modified.
		packs = new HashSet<String>(prefs.getStringSet("packs", new HashSet<String>()));
	}

	public void close(Context context) {
		// commit writes synchronously, and a copy is stored. Names added after the last close are
		// lost.
		prefs.edit().putStringSet("packs", new HashSet<String>(packs)).commit();
	}

	public void addLanguage(String languageName) {
		// Matching is exact and case-sensitive, so callers must pass upper-case names.
		packs.add(languageName);
	}

	public boolean isPackPurchased(String languageName) {
		return packs.contains(languageName);
	}

	public int getPurchasedPackCount() {
		return packs.size();
	}
}
