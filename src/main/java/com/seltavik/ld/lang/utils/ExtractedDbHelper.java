package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for a database file that was extracted to an absolute path. The tables come with
 * the file, so nothing is created or upgraded here.
 */
public class ExtractedDbHelper extends SQLiteOpenHelper {

	public ExtractedDbHelper(Context context, String databasePath) {
		// The version is fixed at 1. A file whose user_version is 0 gets the empty onCreate and is
		// then marked 1. A higher version reaches the default onDowngrade, which throws.
		super(context, databasePath, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
