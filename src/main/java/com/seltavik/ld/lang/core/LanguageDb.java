package com.seltavik.ld.lang.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * Keeps the language names (upper case) recorded by addLanguage: the unlocked base languages and
 * the languages selected for Potpourri. initialize loads the stored names, close writes them back.
 */
public class LanguageDb {
	private SharedPreferences prefs;
	private HashSet<String> languages = new HashSet<String>();

	public LanguageDb(Context context) {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.languageDb", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		// A copy is made because the set returned by getStringSet must not be modified.
		languages = new HashSet<String>(prefs.getStringSet("languages", new HashSet<String>()));
	}

	public void close(Context context) {
		// commit writes synchronously, and a copy is stored. Changes made after the last close are
		// lost.
		prefs.edit().putStringSet("languages", new HashSet<String>(languages)).commit();
	}

	public void addLanguage(String languageName) {
		languages.add(languageName);
	}

	public void removeLanguage(String languageName) {
		// Removing a name that is not recorded has no effect.
		languages.remove(languageName);
	}

	public int getLanguageCount() {
		return languages.size();
	}

	public boolean isPurchased(String languageName) {
		return languages.contains(languageName);
	}

	/**
	 * Returns the name itself when it is recorded, otherwise null.
	 */
	public String resolveLanguageName(String languageName) {
		// The match is exact and case-sensitive: "German" and "GERMAN" are different names.
		if (languages.contains(languageName)) {
			return languageName;
		}
		return null;
	}
}
