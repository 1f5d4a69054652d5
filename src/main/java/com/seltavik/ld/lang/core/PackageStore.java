package com.seltavik.ld.lang.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the installed version of each language's audio pack, keyed by the lower-case language
 * name. A version of "0.0" makes the pack count as not installed on the next download request.
 */
public class PackageStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PackageStore(Context context) {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.packageStore", Context.MODE_PRIVATE);
	}

	/**
	 * load must run before updateVersion and commit. Both use the editor created here and throw
	 * NullPointerException without it.
	 */
	public void load(Context context) {
		editor = prefs.edit();
	}

	public void commit(Context context) {
		editor.commit();
	}

	public String getVersion(String languageName) {
		// Null when no version was ever stored for the language.
		return prefs.getString(languageName, null);
	}

	public boolean isInstalled(String languageName) {
		// Any stored version counts here, "0.0" included.
		return prefs.contains(languageName);
	}

	public void updateVersion(String languageName, String version) {
		// getVersion does not see the change until commit.
		editor.putString(languageName, version);
	}
}
