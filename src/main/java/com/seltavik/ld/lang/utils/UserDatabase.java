/*
 * Stores a user's per-device data in one SQLite file, userDB.db: word categories and the word
 * pairs tagged into them, game high scores, contributions, download and audio package state,
 * key/value strings, and cross-promotion apps. getInstance opens the file into the static database
 * handle, and every other method reads or writes through that handle, so getInstance must run
 * before any other call. Categories in user_cat are linked to pairs through rows in key_tag, and
 * several reads scope both tables by db_name. The schema methods createCrossAppTables,
 * createUserCategoryTable, createCrossPromotionTables and upgradeDatabase build the tables that
 * the query methods read by column position. Many write methods print exceptions and return
 * normally.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.model.CategoryItem;
import com.seltavik.ld.lang.model.Contribution;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.CrossAppUsed;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserDatabase {

	/**
	 * Same text as userCategoryTable; writes and deletes on the category table use this field,
	 * while reads and the category-name column use the other.
	 */
	private final String userCatTable = "user_cat";
	private final String keyTagTable = "key_tag";
	// ////////////////---Key_Tag TABLE---//////////////////
	private final String isSyncColumn = "is_sync";
	private final String userCatIdColumn = "user_cat_id";
	/**
	 * Also serves as the column name holding a category's display name, as in insertUserCategory
	 * and renameUserCategory.
	 */
	private final String userCategoryTable = "user_cat";
	private final String pairKeyIdColumn = "pair_key_id";
	/**
	 * Same text as userCatIdColumn; key_tag refers to its category through a column with this
	 * name.
	 */
	private final String userCatIdKey = "user_cat_id";
	private final String userFlagColumn = "user_flag";
	private final String dbNameColumn = "db_name";
	private final String addDbWordsTable = "add_db_words";
	private final String editDbWordsTable = "edit_db_words";
	private final String wordColumn = "word";
	private final String originalWordColumn = "original_word";
	private final String newWordColumn = "new_word";
	private final String phoneticColumn = "phonetic";
	private final String newPhoneticColumn = "new_phonetic";
	private final String languageColumn = "language";
	private final String categoryColumn = "category";
	private final String statusSubmittedColumn = "status_submitted";
	private final String englishWordColumn = "english_word";
	private final String wordRootColumn = "word_root";
	private final String usageColumn = "usage";
	private final String oppositeWordsColumn = "opposite_words";
	private final String similarWordsColumn = "similar_words";
	private final String installedAudioPackageTable = "installed_audio_package";
	private final String allPackageTable = "all_package";
	private final String wordOfTheDayColumn = "word_of_the_day";

	/**
	 * One handle shared by every caller, assigned in openDatabase; the static isUserCategoryEmpty
	 * also reads it directly.
	 */
	public static SQLiteDatabase database;

	private static UserDatabase instance;
	private static SharedPreferences prefs;

	/**
	 * A new instance is made and the file reopened whenever the instance or the handle is null, so
	 * clearing the public handle forces a reopen on the next call. If opening throws, the error is
	 * printed and the instance is still returned with database left null.
	 */
	public static synchronized UserDatabase getInstance(Context context) {
		if (UserDatabase.instance == null || database == null) {
			UserDatabase.instance = new UserDatabase();
			try {
				openDatabase(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return UserDatabase.instance;
	}

	private static void openDatabase(Context context) throws SQLException {
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		// The stored directory is joined to the file name with no separator, so the saved path
		// must already end in one.
		final String path = prefs.getString("mainDBextractionPath", "") + "userDB.db";
		System.out.println(" db path : " + path);
		// openOrCreateDatabase makes an empty file when none exists; its tables then come only
		// from the create and upgrade methods.
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	/**
	 * Looks the name up in sqlite_master, which lists tables, indexes and views. A null name or a
	 * failing query yields false.
	 */
	public boolean tableExists(String tableName) {
		if (tableName != null) {
			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			try {
				Cursor cursor = database.rawQuery(sql, new String[] { tableName });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Takes its id from nextUserCatId, so a category inserted here becomes the one insertKeyTag
	 * links to.
	 */
	public void insertUserCategory(String category, int flag, String dbName) {
		ContentValues values = new ContentValues();
		values.put(userCatIdColumn, nextUserCatId());
		values.put(userCategoryTable, category);
		values.put(userFlagColumn, flag);
		values.put(dbNameColumn, dbName);
		database.insert(userCatTable, null, values);
	}

	/**
	 * Reads max(id) + 1 from a single-row result. With ids 3 and 7 the result is 8. On an empty
	 * table max() is NULL, getInt returns 0, and the check below turns it into 1.
	 */
	public int nextUserCatId() {
		String query = "select max(" + userCatIdColumn + ") + 1" + " as newId from " + userCatTable;
		int newId = -1;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			newId = cursor.getInt(cursor.getColumnIndex("newId"));
			cursor.moveToNext();
		}
		cursor.close();
		if (newId <= 0) {
			newId = 1;
		}
		return newId;
	}

	/**
	 * Links the pair to the current highest category id, nextUserCatId() - 1. After
	 * insertUserCategory has added id 5, the next id is 6, so the row gets 5. Call it only after
	 * that insert, because on an empty category table the id is 1 - 1 = 0.
	 */
	public void insertKeyTag(int pairId, String dbName) {
		ContentValues values = new ContentValues();
		values.put(userCatIdKey, nextUserCatId() - 1);
		values.put(pairKeyIdColumn, pairId);
		values.put(dbNameColumn, dbName);
		database.insert(keyTagTable, null, values);
	}

	/**
	 * Acts as a toggle: an existing pair for this category is removed, otherwise a new row is
	 * inserted. The delete matches both category and pair id, so other categories keep the pair.
	 */
	public void saveKeyTag(int userCatId, int pairId, String dbName, int isSync) {
		// The pair id is placed inside an IN list; for an int this matches exactly one pair id.
		String query = "SELECT * FROM " + keyTagTable + " where " + userCatIdKey + "=" + userCatId + " AND " + pairKeyIdColumn + " in (" + pairId + ")";

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			database.delete(keyTagTable, userCatIdKey + " = ? AND " + pairKeyIdColumn + " = ?", new String[] { "" + userCatId, "" + pairId });
		} else {
			ContentValues values = new ContentValues();
			values.put(userCatIdKey, userCatId);
			values.put(pairKeyIdColumn, pairId);
			values.put(dbNameColumn, dbName);
			values.put(isSyncColumn, isSync);
			database.insert(keyTagTable, null, values);
		}
	}

	/**
	 * pairId is placed in the IN list as written, so "4,9" returns true when either pair is tagged
	 * to the category.
	 */
	public boolean keyTagExists(int userCatId, String pairId) {
		String query = "SELECT * FROM " + keyTagTable + " where " + userCatIdKey + "=" + userCatId + " AND " + pairKeyIdColumn + " in (" + pairId + ")";

		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Returns newest categories first (id descending) and leaves out any category with no tagged
	 * words. LIKE with no wildcard works as an equality that ignores ASCII case. Columns 0, 1 and
	 * 2 are read by position as id, name and flag, so the table's column order must stay the same.
	 */
	public ArrayList<LanguageItem> getCategoriesWithWords(String mDbName) {
		ArrayList<LanguageItem> list = new ArrayList<LanguageItem>();
		String query = "SELECT * FROM " + userCategoryTable + " where " + dbNameColumn + " like ?" + " ORDER BY " + userCatIdColumn + " DESC";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(mDbName) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ArrayList<Word> words = getKeyTagWords(cursor.getInt(0), mDbName);
			if (words.size() > 0) {
				LanguageItem item = new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				item.setWords(words);
				list.add(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Same query and order as getCategoriesWithWords, but empty categories are kept with an empty
	 * word list.
	 */
	public ArrayList<LanguageItem> getAllCategories(String mDbName) {
		ArrayList<LanguageItem> list = new ArrayList<LanguageItem>();
		String query = "SELECT * FROM " + userCategoryTable + " where " + dbNameColumn + " like ?" + " ORDER BY " + userCatIdColumn + " DESC";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(mDbName) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LanguageItem item = new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			item.setWords(getKeyTagWords(cursor.getInt(0), mDbName));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads column 2 as the pair id, so key_tag's column order must keep pair_key_id third; each
	 * Word is built from that id alone.
	 */
	public ArrayList<Word> getKeyTagWords(int userCatId, String mDbName) {
		ArrayList<Word> list = new ArrayList<Word>();
		String query = "SELECT * FROM " + keyTagTable + " where " + userCatIdKey + "=" + userCatId + " and " + dbNameColumn + " like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(mDbName) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Word word = new Word(cursor.getInt(2));
			list.add(word);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Case-insensitive name match that only counts rows written through the alert path (from_alert
	 * = 1, set in recordAudioAlert); the installed column is not checked.
	 */
	public boolean isAlertAudioInstalled(String langName) {
		String query = "SELECT * FROM " + installedAudioPackageTable + " where lower(name) = lower(?) and from_alert = 1";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(langName) });
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Deletes the category's tags before the category row, so no key_tag row refers to a removed
	 * category.
	 */
	public void deleteUserCategory(int userCatId) {
		database.delete(keyTagTable, userCatIdKey + " = ?", new String[] { "" + userCatId });
		database.delete(userCatTable, userCatIdKey + " = ?", new String[] { "" + userCatId });
	}

	/**
	 * Leaves the category's key_tag rows in place; they still count in getFavouriteWordsByDb,
	 * isKeyTagPairUsed and getUnsyncedKeyTagIds.
	 */
	public void deleteUserCategoryOnly(int userCatId) {
		database.delete(userCatTable, userCatIdKey + " = ?", new String[] { "" + userCatId });
	}

	/**
	 * Writes the new name into the name column that shares its text with the table name.
	 */
	public void renameUserCategory(int userCatId, String catName) {
		ContentValues values = new ContentValues();
		values.put(userCategoryTable, catName);
		database.update(userCatTable, values, userCatIdKey + " = " + userCatId, null);
	}

	// ////////////////---GAMING HIGH SCORE TABLE---//////////////////
	private final String stringValuesTable = "string_values";

	/**
	 * DISTINCT makes tied scores count once, so stored scores 9, 9, 7, 5, 3 return [9, 7, 5].
	 * Fewer than three stored scores return a shorter list.
	 */
	public ArrayList<Float> getTopHighScores(int gaming, int game) {
		ArrayList<Float> scores = new ArrayList<Float>();
		String query = "SELECT distinct score FROM highscore where gaming=" + gaming + " AND game=" + game + " order by score desc limit 3";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			scores.add(cursor.getFloat(0));
			cursor.moveToNext();
		}
		cursor.close();
		return scores;
	}

	public void insertHighScore(float score, int gaming, int game) {
		ContentValues values = new ContentValues();
		values.put("score", score);
		values.put("gaming", gaming);
		values.put("game", game);
		database.insert("highscore", null, values);
	}

	/**
	 * Status 1 is the value getSubmittedContributions selects; c_id is filled by AUTOINCREMENT.
	 */
	public void insertContribution(Contribution contr) {
		ContentValues values = new ContentValues();
		values.put("title", contr.getTitle());
		values.put("imagePath", contr.getImagePath());
		values.put("audioPath", contr.getAudioPath());
		values.put("post_details", contr.getPostDetails());
		values.put("c_date", contr.getDate());
		values.put("product_line", contr.getProductLine());
		values.put("cat_name", contr.getAppTitle());
		values.put("status", 1);
		database.insert("contribution", null, values);
	}

	public void deleteContribution(int id) {
		database.delete("contribution", "c_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Positions follow the contribution table as created here: 0 is c_id, 1 to 7 are title,
	 * imagePath, audioPath, post_details, c_date, product_line and cat_name, in the order the
	 * constructor takes them.
	 */
	public ArrayList<Contribution> getSubmittedContributions() {
		ArrayList<Contribution> contributions = new ArrayList<Contribution>();
		String query = "select * from contribution where status=1";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Contribution c = new Contribution(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
					cursor.getString(6), cursor.getString(7));
			c.setId(cursor.getInt(0));
			contributions.add(c);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return contributions;
	}

	/**
	 * Only installed rows flagged is_package = 1 with type 'p' count. Rows added by
	 * insertPackageIfAbsent carry is_package false and never appear here. Column 7 is read as a
	 * boolean (1 means true).
	 */
	public ArrayList<DownloadItem> getInstalledPackages() {
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		String query = "select * from all_package where installed = 1 and " + "is_package = 1 and type like 'p'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadItem item;
			item = new DownloadItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), (cursor.getInt(7) == 1));
			list.add(item);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * IS NOT is SQLite's null-aware inequality, so a row whose version is NULL while
	 * latest_version is set also counts as updatable. With no matching row moveToFirst fails,
	 * getString throws, and the catch returns null.
	 */
	public DownloadItem getUpdatablePackage() {
		try {
			String query = "select * from all_package where installed = 1 and version is not latest_version limit 1";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			DownloadItem updatePack = new DownloadItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(5));
			// Column 9 is read as the installed flag; any value above 0 counts.
			updatePack.setInstalled(cursor.getInt(9) > 0);
			return updatePack;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Upserts by product_id. An existing row gets only latest_version, so its installed version
	 * stays behind until markPackageInstalled or markPackageInstalledLatest runs, which is what
	 * getUpdatablePackage detects.
	 */
	public void savePackage(DownloadItem item) {
		String query = "select * from all_package where product_id like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(item.getProductId()) });
		if (cursor.getCount() > 0) {
			// item available
			ContentValues values = new ContentValues();
			values.put("latest_version", item.getVersion());
			try {
				database.update("all_package", values, "product_id=?", new String[] { String.valueOf(item.getProductId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// item not available
			ContentValues values = new ContentValues();
			values.put("product_id", item.getProductId());
			values.put("type", item.getType());
			values.put("name", item.getName());
			values.put("description", item.getDescription());
			values.put("icon_image", item.getIconImage());
			values.put("latest_version", item.getVersion());
			values.put("zip_name", item.getZipName());
			// New rows start uninstalled so they can be listed by getAvailablePackages.
			values.put("installed", false);
			try {
				database.insert("all_package", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * length(NULL) is NULL, so rows with no description are left out together with empty ones.
	 */
	public ArrayList<DownloadItem> getAvailablePackages() {
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		String query = "select * from all_package where type like 'p' and installed = 0 and length(description) > 0";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadItem item;
			item = new DownloadItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), (cursor.getInt(7) == 1));
			list.add(item);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Setting version and latest_version to the same value removes the row from
	 * getUpdatablePackage.
	 */
	public void markPackageInstalled(String productId, String version, boolean isPackage) {
		ContentValues values = new ContentValues();
		values.put("installed", 1);
		values.put("version", version);
		values.put("latest_version", version);
		values.put("is_package", isPackage);
		database.update(allPackageTable, values, "product_id=?", new String[] { String.valueOf(productId) });
	}

	/**
	 * Copies latest_version into version so the package counts as current. Audio packs have no row
	 * under their product id (insertPackageIfAbsent stores only a name), so nothing changes for them.
	 */
	public void markPackageInstalledLatest(String productId, boolean isPackage) {
		String query = "select latest_version from all_package where product_id like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(productId) });
		if (!cursor.moveToFirst()) { cursor.close(); return; }
		ContentValues values = new ContentValues();
		values.put("installed", 1);
		// Clears the deleted-audio flag on the same row in the same update.
		values.put("isAudioDelete", 0);
		String latestVersion = cursor.getString(0);
		values.put("version", latestVersion);
		values.put("latest_version", latestVersion);
		values.put("is_package", isPackage);
		database.update(allPackageTable, values, "product_id=?", new String[] { String.valueOf(productId) });
		cursor.close();
	}

	/**
	 * LIKE makes the presence check ignore ASCII case, so "French" blocks a second "french". The
	 * new row has only a name, installed 1 and is_package false.
	 */
	public void insertPackageIfAbsent(String name) {
		String query = "select count(*) from all_package where name like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if (count <= 0) {
			ContentValues values = new ContentValues();
			values.put("installed", 1);
			values.put("name", name);
			values.put("is_package", false);
			database.insert("all_package", null, values);
		}
	}

	/**
	 * English is skipped; any other name not already present (by LIKE) gets one uninstalled row.
	 */
	public void insertAudioPackages(ArrayList<Language> langList) {
		for (int i = 0; i < langList.size(); i++) {
			Language lang = langList.get(i);
			if (!lang.getName().equalsIgnoreCase("english")) {
				String query = "select count(*) from " + installedAudioPackageTable + " where name like ?";
				Cursor cursor = database.rawQuery(query, new String[] { lang.getName() });
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				cursor.close();
				if (count <= 0) {
					ContentValues values = new ContentValues();
					values.put("name", lang.getName());
					values.put("installed", false);
					try {
						database.insert(installedAudioPackageTable, null, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Works with the one-shot preference flag from_switch_lingo_alert. An existing row is only
	 * stamped with the date and from_alert = 1 when the flag is set, and then the flag is cleared.
	 * A missing row is inserted uninstalled, stamped only if the flag is set, and the flag is
	 * cleared either way. Example: flag true and no row inserts (name, 0, now, 1) and resets the
	 * flag.
	 */
	public void recordAudioAlert(String productName, Context context) {
		ContentValues values;
		SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPref.edit();
		// getTime gives epoch milliseconds, which is what the date column receives.
		java.sql.Timestamp cDate = new java.sql.Timestamp((System.currentTimeMillis()));
		String queryString = "select count(*) from installed_audio_package where name like ?";
		Cursor curs = database.rawQuery(queryString, new String[] { String.valueOf(productName) });
		curs.moveToFirst();
		int frst = curs.getInt(0);
		curs.close();
		if (frst > 0) {
			boolean fromSwitchLingoAlert = myPref.getBoolean("from_switch_lingo_alert", false);
			if (fromSwitchLingoAlert) {
				values = new ContentValues();
				values.put("date", cDate.getTime());
				values.put("from_alert", 1);
				try {
					database.update("installed_audio_package", values, " name like ?", new String[] { String.valueOf(productName) });
				} catch (Exception e) {
					e.printStackTrace();
				}
				editor.putBoolean("from_switch_lingo_alert", false);
				editor.apply();
			}
		} else {
			values = new ContentValues();
			values.put("name", productName);
			values.put("installed", 0);

			if (myPref.getBoolean("from_switch_lingo_alert", false)) {
				values.put("date", cDate.getTime());
				values.put("from_alert", 1);
			}

			try {
				database.insert("installed_audio_package", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putBoolean("from_switch_lingo_alert", false);
			editor.apply();
		}
	}

	/**
	 * Column 2 is read as the name. When no row matches, getString throws and the catch returns an
	 * empty string.
	 */
	public String getFirstNotInstalledAudio() {
		String name = "";
		try {
			String query = "select * from installed_audio_package where installed=0 limit 1";

			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			name = cursor.getString(2);
		} catch (Exception e) {
			name = "";
		}

		return name;
	}

	/**
	 * Returns one name flagged by markAudioUpdated, or an empty string when none is flagged or the
	 * query fails.
	 */
	public String getUpdatedLanguage() {

		String name = "";

		try {

			String query = "select * from installed_audio_package where isUpdated = 1 limit 1";

			Cursor cursor = database.rawQuery(query, null);

			cursor.moveToFirst();
			name = cursor.getString(2);
			System.out.println("curs lang LIMIT : " + name);

		} catch (Exception e) {

			e.printStackTrace();
			name = "";

		}

		return name;

	}

	/**
	 * The argument is lower-cased and its quotes doubled before being placed in the SQL, then
	 * compared with name as stored, so only a stored lower-case name matches. The row must be both
	 * installed and flagged by markAudioDeleted. A null or empty name returns false.
	 */
	public boolean isAudioDeleted(String name) {
		boolean deleted = false;

		if (name != null && !name.equalsIgnoreCase("")) {
			String query = "select name from installed_audio_package where installed = 1" + " and isAudioDelete = 1 " + " and name = '" + name.toLowerCase().replaceAll("'", "''") + "'";
			try {
				Cursor cursor = database.rawQuery(query, null);
				if (cursor.getCount() > 0) {
					deleted = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return deleted;
	}

	/**
	 * A null or empty list applies the update to every installed row. Otherwise names are
	 * lower-cased and quote-doubled into an IN list: ["French", "O'Neil"] becomes lower(name) in
	 * ('french','o''neil').
	 */
	public void markAudioNotInstalled(ArrayList<String> filterBy) {
		String where = "installed = 1";
		StringBuilder whereClause = new StringBuilder("");

		if (filterBy != null && filterBy.size() > 0) {
			for (int i = 0; i < filterBy.size(); i++) {
				System.out.println("list item name" + filterBy.get(i));
				if (i > 0) {
					whereClause.append(",");
				}
				whereClause.append("'" + filterBy.get(i).toLowerCase().replaceAll("'", "''") + "'");
			}

			where = "installed = 1 and lower(name) in (" + whereClause.toString() + ")";
		}

		try {
			ContentValues values = new ContentValues();
			values.put("installed", 0);
			database.update("installed_audio_package", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike markAudioNotInstalled, a null or empty list changes nothing. Matching is by
	 * lower(name) against the lower-cased list.
	 */
	public void markAudioInstalled(ArrayList<String> filterBy) {
		StringBuilder whereClause = new StringBuilder("");

		if (filterBy != null && filterBy.size() > 0) {
			for (int i = 0; i < filterBy.size(); i++) {
				if (i > 0) {
					whereClause.append(",");
				}
				whereClause.append("'" + filterBy.get(i).toLowerCase().replaceAll("'", "''") + "'");
			}
			String where = " lower(name) in (" + whereClause.toString() + ")";
			try {
				ContentValues values = new ContentValues();
				values.put("installed", 1);
				database.update("installed_audio_package", values, where, null);
				System.out.println(":- update installed_audio_package set installed =1 where " + where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also clears isAudioDelete, so isAudioDeleted stops reporting the pack once it is
	 * reinstalled.
	 */
	public void markAudioInstalledByName(String productDbName) {
		if (productDbName != null && !productDbName.equalsIgnoreCase("")) {
			String where = " lower(name) = '" + productDbName.toLowerCase().replaceAll("'", "''") + "'";
			try {
				ContentValues values = new ContentValues();
				values.put("installed", 1);
				values.put("isAudioDelete", 0);
				database.update("installed_audio_package", values, where, null);
				System.out.println(":- update installed_audio_package set installed = 1 where " + where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty name flags every installed row as deleted.
	 */
	public void markAudioDeleted(String productDbName) {
		String where = " installed = 1 ";

		if (productDbName != null && !productDbName.equalsIgnoreCase("")) {
			where = " installed = 1 " + " and lower(name) = '" + productDbName.toLowerCase().replaceAll("'", "''") + "'";
		}

		try {
			ContentValues values = new ContentValues();
			values.put("isAudioDelete", 1);
			database.update("installed_audio_package", values, where, null);
			System.out.println(":- update installed_audio_package set isAudioDelete = 1 where " + where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gathers tagged pairs from every category of the given db, so a pair tagged in two categories
	 * appears twice.
	 */
	public ArrayList<Word> getFavouriteWordsByDb(String mDbName) {
		ArrayList<Word> list = new ArrayList<Word>();
		String query = "SELECT * FROM " + keyTagTable + " where " + dbNameColumn + " like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(mDbName) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Word word = new Word(cursor.getInt(2));
			list.add(word);
			System.out.println("favourite Words :" + cursor.getInt(2));
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * True if any category in any db tags the pair.
	 */
	public boolean isKeyTagPairUsed(int pairKeyId) {
		String query = "SELECT * FROM " + keyTagTable + " where " + pairKeyIdColumn + " in (" + pairKeyId + ")";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	/**
	 * Updates every row with this pair id, whatever its category or db.
	 */
	public void updateKeyTagSync(int pairKeyId, int isSync) {
		ContentValues values = new ContentValues();
		values.put(isSyncColumn, isSync);
		try {
			database.update(keyTagTable, values, pairKeyIdColumn + " = " + pairKeyId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the same update as updateKeyTagSync.
	 */
	public void setKeyTagSyncFlag(int pairKeyId, int isSync) {
		ContentValues values = new ContentValues();
		values.put(isSyncColumn, isSync);
		try {
			database.update(keyTagTable, values, pairKeyIdColumn + " = " + pairKeyId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns pair ids (column 2), not row ids. Rows whose is_sync is NULL are not returned;
	 * resetKeyTagSync writes 0 into existing rows.
	 */
	public ArrayList<Integer> getUnsyncedKeyTagIds() {
		ArrayList<Integer> keyTagIds = new ArrayList<Integer>();
		String query = "SELECT * FROM " + keyTagTable + " where " + isSyncColumn + " = '0'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keyTagIds.add(cursor.getInt(2));
			cursor.moveToNext();
		}
		cursor.close();

		return keyTagIds;
	}

	/**
	 * All pair ids are read and the cursor closed before any row is changed. For each id, a
	 * non-zero result from getSetIdForOldId rewrites the pair id through updatePairKeyId. A zero
	 * result deletes the tags only when setExists reports false, so ids that are still valid are
	 * kept.
	 */
	public void reconcileKeyTags(Context context) {
		ArrayList<Integer> keyTagIds = new ArrayList<Integer>();
		String query = "SELECT * FROM " + keyTagTable;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keyTagIds.add(cursor.getInt(2));
			cursor.moveToNext();
		}
		cursor.close();

		for (int i = 0; i < keyTagIds.size(); i++) {
			int newId = LanguageDatabase.getInstance(context).getSetIdForOldId(keyTagIds.get(i));
			if (newId == 0) {
				if (!LanguageDatabase.getInstance(context).setExists(keyTagIds.get(i))) {
					deleteKeyTag(keyTagIds.get(i));
				}
			} else {
				updatePairKeyId(keyTagIds.get(i), newId);
			}
		}
	}

	/**
	 * Moves every key_tag row from the old pair id to the new one, across all categories.
	 */
	public void updatePairKeyId(int keyTagId, int newKeyTagId) {
		try {
			ContentValues values = new ContentValues();
			values.put(pairKeyIdColumn, newKeyTagId);
			database.update(keyTagTable, values, pairKeyIdColumn + " = " + keyTagId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exact name match on rows stamped by recordAudioAlert; returns the stored epoch-millisecond
	 * value as text. With no matching row getString throws and null is returned.
	 */
	public String getAudioDate(String lang) {
		try {
			String query = "select date from installed_audio_package where name = '" + AppHelper.escapeSql(lang) + "' and from_alert = 1";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			String date = cursor.getString(0);
			System.out.println("date:- " + date);
			cursor.close();
			return date;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Existing rows are deleted before the new pairs are written, so the table ends up holding
	 * only what this call inserts.
	 */
	public void replaceStringValues(ArrayList<HashMap<String, String>> entries) {
		String query = "SELECT * FROM " + stringValuesTable;
		Cursor cursor = database.rawQuery(query, null);

		ContentValues values = new ContentValues();

		if (cursor.getCount() > 0) {
			try {
				database.delete(stringValuesTable, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int count = 0;
		HashMap<String, String> entry = new HashMap<String, String>();
		for (int i = 0; i < entries.size(); i++) {
			entry = entries.get(i);
		}
		// One ContentValues is reused; each put replaces key and value before the next insert.
		for (String key : entry.keySet()) {
			String value = entry.get(key);
			count++;
			System.out.println("keys and values : " + key + count);
			values.put("key", key);
			values.put("value", value);
			try {
				database.insert(stringValuesTable, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when string_values has at least one row.
	 */
	public boolean hasStringValues() {
		boolean toReturn = false;
		String query = "SELECT * FROM " + stringValuesTable;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			toReturn = true;
		} else {
			cursor.close();
			toReturn = false;
		}
		return toReturn;
	}

	/**
	 * With no filter every pair is returned. Otherwise the quote-doubled names are lower-cased
	 * after quoting and compared with lower(key), so matching ignores case: ["Title"] becomes
	 * where lower(key) in ('title'). If the query fails, the map holds whatever was read before
	 * the failure.
	 */
	public HashMap<String, String> getStringValues(ArrayList<String> filterBy) {
		String query = "select key, value from " + stringValuesTable;
		HashMap<String, String> keyValues = new HashMap<String, String>();
		if (filterBy != null && filterBy.size() > 0) {
			StringBuilder whereClause = new StringBuilder("");
			for (int i = 0; i < filterBy.size(); i++) {
				if (i > 0) {
					whereClause.append(", ");
				}
				whereClause.append("'" + filterBy.get(i).replaceAll("'", "''") + "'");
			}
			query = "select key, value from " + stringValuesTable + " where lower(key) in (" + whereClause.toString().toLowerCase() + ")";
		}

		Cursor cursor = null;

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The returned map is keyed by the key as stored; a key stored twice keeps the
				// value read last.
				keyValues.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}

		return keyValues;
	}

	/**
	 * productDbName must be non-null because it is lower-cased before the query. Only the first
	 * matching row is read, and only an installed value of exactly 1 returns true.
	 */
	public boolean isAudioInstalled(String productDbName) {
		String queryString = "select installed from installed_audio_package where lower(name) like ?";
		// A name with no row counts as not installed.
		Cursor curs = database.rawQuery(queryString, new String[] { productDbName.toLowerCase() });
		int frst = curs.moveToFirst() ? curs.getInt(0) : 0;
		if (curs != null) {
			curs.close();
		}
		return (frst == 1);
	}

	/**
	 * Dropping first means all promotion rows are lost and the table is rebuilt with the
	 * appCategory and kidsFlag columns that getCrossPromotionEntities selects.
	 */
	public void recreateCrossPromotionTable() {
		try {
			database.execSQL("drop table if exists " + crossPromotionTable);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL("CREATE TABLE if not exists " + crossPromotionTable
					+ " ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[appName] varchar(255),[imageUrl] VARCHAR(255)," + "[storeUrl] VARCHAR(255)," + "[description] VARCHAR(255),"
					+ "[featuredApp] INTEGER,[downloads] VARCHAR(255),[ratings] VARCHAR(255), " + "[productLine] VARCHAR(255), [status] INTEGER," + "[appCategory] VARCHAR(255), "
					+ "[kidsFlag] INTEGER" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instance fields are set before any method runs, so earlier methods can use this field
	 * although it is declared below them.
	 */
	private final String crossPromotionTable = "cross_promotion";

	/**
	 * IF NOT EXISTS keeps existing rows on repeated calls. appId is the primary key of both
	 * tables, so inserting an id already present is rejected.
	 */
	public void createCrossAppTables() {
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS `cross_app` (" + " `appId` INTEGER NOT NULL, " + " `appName` TEXT, " + " `appLogoUrl` TEXT, "
					+ " `factfileUrl` TEXT, " + " `featuredUrl` TEXT, " + "`flyerUrl` TEXT, " + "`appStoreUrl` TEXT, " + "`isFactfile` INTEGER NOT NULL, "
					+ "`isFeatured` INTEGER NOT NULL, " + "`isFlyer` INTEGER NOT NULL, " + "`factfileInverval` INTEGER NOT NULL, " + "`featuredInterval` INTEGER NOT NULL, "
					+ "`flyerInterval` INTEGER NOT NULL, " + " PRIMARY KEY(`appId`)" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS `cross_app_used` (" + " `appId` INTEGER NOT NULL," + " `appName` TEXT," + " `appStoreUrl` TEXT,"
					+ " PRIMARY KEY(`appId`)" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties cross_app only; cross_app_used keeps its rows.
	 */
	public void clearCrossApps() {
		try {
			database.execSQL("delete from cross_app");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns off the factfile and flyer flags for one app and leaves isFeatured unchanged.
	 */
	public void disableCrossAppFlags(int appId) {
		ContentValues values = new ContentValues();
		values.put("`isFactfile`", 0);
		values.put("`isFlyer`", 0);
		try {
			database.update("`cross_app`", values, "`appId` = " + appId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Boolean values are stored as integers 1 or 0. The column name factfileInverval is spelled as
	 * it is in the CREATE statement and has to stay that way to match.
	 */
	public void insertCrossApp(CrossApp app) {
		ContentValues values = new ContentValues();
		values.put("`appId`", app.getAppId());
		values.put("`appName`", app.getAppName());
		values.put("`appLogoUrl`", app.getAppLogoUrl());
		values.put("`factfileUrl`", app.getFactfileUrl());
		values.put("`featuredUrl`", app.getFeaturedUrl());
		values.put("`flyerUrl`", app.getFlyerUrl());
		values.put("`appStoreUrl`", app.getAppStoreUrl());
		values.put("`isFactfile`", app.isFactfile());
		values.put("`isFeatured`", app.isFeatured());
		values.put("`isFlyer`", app.isFlyer());
		values.put("`factfileInverval`", app.getFactfileInterval());
		values.put("`featuredInterval`", app.getFeaturedInterval());
		values.put("`flyerInterval`", app.getFlyerInterval());

		try {
			database.insert("`cross_app`", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records an app in cross_app_used; deleteCrossAppUsed removes it by appId.
	 */
	public void insertCrossAppUsed(CrossAppUsed app) {
		ContentValues values = new ContentValues();
		values.put("`appId`", app.getAppId());
		values.put("`appName`", app.getAppName());
		values.put("`appStoreUrl`", app.getAppStoreUrl());
		try {
			database.insert("`cross_app_used`", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteCrossAppUsed(int appId) {
		try {
			database.delete("`cross_app_used`", "`appId` = ?", new String[] { "" + appId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns are read by position in the table's creation order: appId, appName, appStoreUrl.
	 */
	public List<CrossAppUsed> getCrossAppUsed() {
		List<CrossAppUsed> list = new ArrayList<>();
		String query = "select * from cross_app_used ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(new CrossAppUsed(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Positions 7 to 9 become booleans (any value above 0 is true) and 10 to 12 are the three
	 * intervals, as in the CREATE statement.
	 */
	public ArrayList<CrossApp> getCrossApps() {

		ArrayList<CrossApp> list = new ArrayList<CrossApp>();
		String query = "select * from cross_app ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CrossApp app;
			app = new CrossApp(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getInt(7) > 0, cursor.getInt(8) > 0, cursor.getInt(9) > 0, cursor.getInt(10), cursor.getInt(11), cursor.getInt(12));
			list.add(app);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Same mapping as getCrossApps, limited to rows whose isFactfile is 1.
	 */
	public ArrayList<CrossApp> getFactfileCrossApps() {
		ArrayList<CrossApp> list = new ArrayList<CrossApp>();
		String query = "select * from cross_app where isFactfile = 1 ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CrossApp app;
			app = new CrossApp(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getInt(7) > 0, cursor.getInt(8) > 0, cursor.getInt(9) > 0, cursor.getInt(10), cursor.getInt(11), cursor.getInt(12));
			list.add(app);
			cursor.moveToNext();
		}
		return list;
	}

	/**
	 * Plain CREATE with no IF NOT EXISTS: when a table already exists the error is swallowed and
	 * its rows stay. The cross_promotion built here has no appCategory or kidsFlag;
	 * recreateCrossPromotionTable and upgradeDatabase build the form that has them.
	 */
	public void createCrossPromotionTables() {
		try {
			database.execSQL("CREATE TABLE [cross_promotion] (" + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "[appName] varchar(255)," + "[imageUrl] VARCHAR(255),"
					+ "[storeUrl] VARCHAR(255)," + "[description] VARCHAR(255)," + "[featuredApp] INTEGER," + "[downloads] VARCHAR(255)," + "[ratings] VARCHAR(255), "
					+ "[productLine] VARCHAR(255)," + "[status] INTEGER" + ");");
		} catch (Exception e) {
		}

		try {
			database.execSQL("CREATE TABLE [contribution] (" + "[c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "[title] varchar(255)," + "[imagePath] VARCHAR(255),"
					+ "[audioPath] VARCHAR(255)," + "[post_details] VARCHAR(255)," + "[c_date] VARCHAR(255)," + "[product_line] VARCHAR(255)," + "[cat_name] VARCHAR(255),"
					+ "[status] INTEGER" + ");");
		} catch (Exception ee) {
		}
	}

	/**
	 * Order matters: columns are added before resetKeyTagSync writes is_sync, and each table is
	 * dropped before its CREATE IF NOT EXISTS so the new schema takes effect. The recreated
	 * cross_promotion includes appCategory and kidsFlag.
	 */
	public void upgradeDatabase() {

		// Removes the two word-edit tables entirely.
		dropTable(addDbWordsTable);

		dropTable(editDbWordsTable);

		try {
			// addColumn catches its own errors, so a column that already exists is only printed
			// there.
			addColumn(installedAudioPackageTable, "isUpdated", "boolean");
		} catch (Exception e) {
			System.out.println("Column already exists in table");
			e.printStackTrace();
		}

		try {
			addColumn(keyTagTable, isSyncColumn, "INTEGER");
		} catch (Exception e) {
			System.out.println("Column already exists in table");
			e.printStackTrace();
		}

		try {
			// Runs after is_sync is added so the update has a column to write.
			resetKeyTagSync();
		} catch (Exception e) {
			e.printStackTrace();
		}

		dropTable(crossPromotionTable);

		try {
			database.execSQL("CREATE TABLE if not exists [cross_promotion] (" + "   [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "   [appName] varchar(255)," + "   [imageUrl] VARCHAR(255),"
					+ "   [storeUrl] VARCHAR(255)," + "   [description] VARCHAR(255)," + "   [featuredApp] INTEGER," + "   [downloads] VARCHAR(255)," + "   [ratings] VARCHAR(255),"
					+ "   [productLine] VARCHAR(255)," + "   [status] INTEGER," + "   [appCategory] VARCHAR(255)," + "   [kidsFlag] INTEGER" + ");");
		} catch (Exception e) {
		}

		// Submitted contributions are discarded when the table is rebuilt.
		dropTable("contribution");

		try {
			database.execSQL("CREATE TABLE if not exists [contribution] (" + "  [c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "   [title] varchar(255),"
					+ "   [imagePath] VARCHAR(255)," + "   [audioPath] VARCHAR(255)," + "   [post_details] VARCHAR(255),"
					+ "   [c_date] VARCHAR(255)," + "   [product_line] VARCHAR(255),"
					+ "   [cat_name] VARCHAR(255)," + "   [status] INTEGER" + ");");
		} catch (Exception e) {
		}
	}

	/**
	 * Each row's pair id drives an update of all rows sharing that id, so every key_tag row with a
	 * non-null pair id ends at is_sync = 0; shared ids are simply written more than once.
	 */
	private void resetKeyTagSync() {
		String query = "SELECT * FROM " + keyTagTable;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			System.out.println("favourite Words : " + cursor.getInt(2));

			String rowSelection = pairKeyIdColumn + " = " + cursor.getInt(2);
			ContentValues values = new ContentValues();
			values.put("is_sync", 0);
			try {
				database.update(keyTagTable, values, rowSelection, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		System.out.println("favourite count : " + cursor.getCount());
		cursor.close();
	}

	/**
	 * Square brackets quote the name; a null or empty name does nothing and a missing table is not
	 * an error because of IF EXISTS.
	 */
	public void dropTable(String tableName) {
		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			try {
				database.execSQL("drop table if exists [" + tableName + "]");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SQLite rejects adding a column that already exists; that error is printed, so repeating an
	 * upgrade leaves the table unchanged.
	 */
	public void addColumn(String tableName, String columnName, String columnType) {
		if (tableName != null && !tableName.equalsIgnoreCase("") && columnName != null && !columnName.equalsIgnoreCase("")) {
			try {
				database.execSQL("ALTER TABLE [" + tableName + "] ADD [" + columnName + "] " + columnType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No catch here: if the table is missing, the SQLException reaches the caller.
	 */
	public void clearCrossPromotion() {
		database.execSQL("DELETE from [" + crossPromotionTable + "]");
	}

	/**
	 * featuredApp is written into the SQL as a number; a non-empty productLine adds a LIKE filter
	 * that ignores ASCII case. Result positions follow the select list, so 9 is appCategory and 10
	 * is kidsFlag.
	 */
	public ArrayList<CrossPromoApp> getCrossPromotionEntities(int featuredApp, String productLine) {
		ArrayList<CrossPromoApp> crossPromotionEntities = new ArrayList<CrossPromoApp>();

		String qString = "select appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings, " + " productLine, status, appCategory, kidsFlag from " + crossPromotionTable + " where featuredApp = "
				+ featuredApp;
		String[] args = null;

		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			qString = qString + " and productLine like ?";
			args = new String[] { productLine };
		}

		Cursor curs = database.rawQuery(qString, args);
		curs.moveToFirst();

		while (!curs.isAfterLast()) {
			crossPromotionEntities.add(new CrossPromoApp(curs.getString(0), curs.getString(1), curs.getString(2), curs.getString(3), curs.getInt(4), curs.getString(5), curs.getString(6),
					curs.getString(7), curs.getString(9), curs.getInt(10)));
			curs.moveToNext();
		}

		if (curs != null) {
			curs.close();
		}

		return crossPromotionEntities;
	}

	/**
	 * Keeps non-featured rows with a product line, either in the fixed category or outside it; a
	 * row with a NULL appCategory fails both LIKE tests and never counts. Lines are grouped
	 * ignoring case and sorted by row count, so rows "Kids", "kids", "Games" give the kids group
	 * first, spelled as one of its rows.
	 */
	public ArrayList<String> getCrossPromotionProductLines(boolean isCategoryPower) {
		ArrayList<String> productLines = new ArrayList<String>();

		String qString = "select productLine from " + crossPromotionTable + " where featuredApp = 0 and productLine NOT NULL";

		if (isCategoryPower) {
			// Doubling quotes has no effect on this constant; LIKE makes the category match ignore
			// ASCII case.
			qString += " and appCategory like '" + "POWER".replaceAll("'", "''") + "'";
		} else {
			qString += " and appCategory not like '" + "POWER".replaceAll("'", "''") + "'";
		}
		qString = qString + " group by lower(productLine)" + " order by count(*) desc ";

		Cursor curs = database.rawQuery(qString, null);
		curs.moveToFirst();

		while (!curs.isAfterLast()) {
			productLines.add(curs.getString(0));
			curs.moveToNext();
		}

		if (curs != null) {
			curs.close();
		}

		return productLines;
	}

	/**
	 * Rows go in as multi-row INSERT statements, one per portion, with status fixed at 1 and
	 * quotes doubled in each text value. The package name is written into the storeUrl column.
	 */
	public void insertCrossPromotionEntities(ArrayList<CrossPromoApp> crousalEntities) {
		if (crousalEntities != null && crousalEntities.size() > 0) {
			StringBuilder values = new StringBuilder("");
			// Portion count is size / 100 + 1, so 250 entries give 3 portions and exactly 100
			// entries give 2.
			int portions = (crousalEntities.size() / 100) + 1;

			System.out.println("crousalEntities.size()=" + crousalEntities.size() + " portions=" + portions);

			int startPosition = 0;
			int endPosition = 100;

			for (int i = 0; i < portions; i++) {
				// nothing left to insert; avoids re-running the previous batch
				if (startPosition >= crousalEntities.size()) {
					// With exactly 100 entries the first portion consumes all of them, so the
					// second portion finds startPosition at 100 and stops here.
					break;
				}
				if (i == (portions - 1)) {
					// Only the final portion stretches to the end of the list.
					endPosition = crousalEntities.size();
				}

				try {
					values = new StringBuilder("('" + crousalEntities.get(startPosition).getAppName().replaceAll("'", "''") + "'," + "'" + crousalEntities.get(startPosition).getImageUrl().replaceAll("'", "''")
							+ "'," + "'" + crousalEntities.get(startPosition).getPackageName().replaceAll("'", "''") + "'," + "'" + crousalEntities.get(startPosition).getDescription().replaceAll("'", "''") + "',"
							+ crousalEntities.get(startPosition).getFeaturedApp() + "," + "'" + crousalEntities.get(startPosition).getDownloads().replaceAll("'", "''") + "'," + "'"
							+ crousalEntities.get(startPosition).getRatings().replaceAll("'", "''") + "'," + "'" + crousalEntities.get(startPosition).getProductLine().replaceAll("'", "''") + "',1," + "'"
							+ crousalEntities.get(startPosition).getAppCategory().replaceAll("'", "''") + "'," + crousalEntities.get(startPosition).getKidsFlag() + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				startPosition++;
				// startPosition advances with j, so c is always the row at index j.
				for (int j = startPosition; j < endPosition; j++) {
					try {
						CrossPromoApp c = crousalEntities.get(startPosition);
						values.append(",('" + c.getAppName().replaceAll("'", "''") + "'," + "'" + c.getImageUrl().replaceAll("'", "''") + "'," + "'" + c.getPackageName().replaceAll("'", "''") + "'," + "'"
								+ c.getDescription().replaceAll("'", "''") + "'," + c.getFeaturedApp() + "," + "'" + c.getDownloads().replaceAll("'", "''") + "'," + "'" + c.getRatings().replaceAll("'", "''") + "'," + "'"
								+ c.getProductLine().replaceAll("'", "''") + "',1," + "'" + c.getAppCategory().replaceAll("'", "''") + "'," + c.getKidsFlag() + ")");
					} catch (Exception e) {
						e.printStackTrace();
					}
					startPosition++;
				}

				String query = "insert into " + crossPromotionTable + " (appName," + "imageUrl,storeUrl,description,featuredApp,downloads,ratings, productLine,status, appCategory, kidsFlag) values" + values;
				try {
					database.execSQL(query);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the table and then writes every key/value pair of every map in the list. A key
	 * present in two maps is inserted twice; getStringValues then keeps the value it reads last.
	 */
	public void replaceStringValuesFromEntries(ArrayList<HashMap<String, String>> entries) {
		String query = "SELECT * FROM " + stringValuesTable;
		Cursor cursor = database.rawQuery(query, null);

		ContentValues values = new ContentValues();

		if (cursor.getCount() > 0) {
			try {
				database.delete(stringValuesTable, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Iterator<HashMap<String, String>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			HashMap<String, String> map = iterator.next();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				values.put("key", entry.getKey());
				values.put("value", entry.getValue());
				try {
					database.insert(stringValuesTable, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds one uninstalled row when no name matches by LIKE; an existing row is left as it is.
	 */
	public void insertAudioIfMissing(String productName, Context context) {
		ContentValues values;
		SharedPreferences myPref = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPref.edit();

		System.currentTimeMillis();

		String queryString = "select count(*) from installed_audio_package where name like ?";
		Cursor curs = database.rawQuery(queryString, new String[] { String.valueOf(productName) });
		curs.moveToFirst();
		int frst = curs.getInt(0);
		curs.close();
		if (frst <= 0) {
			values = new ContentValues();
			values.put("name", productName);
			values.put("installed", false);

			try {
				database.insert("installed_audio_package", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.commit();
		}

	}

	/**
	 * True when at least one row's name matches by LIKE, which ignores ASCII case.
	 */
	public boolean hasAudioPackage(String proName) {

		String queryString = "select count(*) from installed_audio_package where name like ?";
		Cursor curs = database.rawQuery(queryString, new String[] { String.valueOf(proName) });
		curs.moveToFirst();
		int frst = curs.getInt(0);
		return (frst > 0);

	}

	/**
	 * Removes the pair from every category, as reconcileKeyTags relies on.
	 */
	public void deleteKeyTag(int pairId) {
		try {
			database.delete(keyTagTable, pairKeyIdColumn + " = ?", new String[] { "" + pairId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates user_category, a separate table from user_cat, with id_cat as its primary key; IF
	 * NOT EXISTS keeps existing rows.
	 */
	public void createUserCategoryTable() {
		try {

			database.execSQL("CREATE TABLE IF NOT EXISTS 'user_category' (" + "'id_cat' INTEGER NOT NULL," + "'Cat_name_english' TEXT, " + "'name_cat' TEXT, " + "'is_active' INTEGER NOT NULL,"
					+ "'wod_active' INTEGER NOT NULL," + "PRIMARY KEY ('id_cat')" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * wod_active always starts at 1. An item whose id_cat already exists is rejected by the
	 * primary key, so its stored row keeps its old values.
	 */
	public void insertUserCategories(ArrayList<LanguageItem> languageItems) {

		ContentValues values = new ContentValues();

		for (int i = 0; i < languageItems.size(); i++) {

			values.put("'id_cat'", languageItems.get(i).getId());
			values.put("'Cat_name_english'", languageItems.get(i).getEnglishName());
			values.put("'name_cat'", languageItems.get(i).getName());
			values.put("'is_active'", languageItems.get(i).getIsActive());
			values.put("'wod_active'", 1);

			System.out.println("category name: " + languageItems.get(i).getEnglishName() + " " + languageItems.get(i).getName());

			try {

				database.insert("`user_category`", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Counts every row in user_category; mDbName plays no part in the query. Being static, it
	 * needs the handle already opened by getInstance.
	 */
	public static boolean isUserCategoryEmpty(String mDbName) {
		String query = "select count(*) from " + "`user_category`";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when no handle is open. A SQLiteException, such as the table not existing,
	 * returns the list as far as it was filled.
	 */
	public ArrayList<CategoryItem> getUserCategories() {

		if (database != null) {
			ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
			try {
				String query = "select * from " + "user_category";
				Cursor cursor = database.rawQuery(query, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Positions follow the CREATE order: id_cat, Cat_name_english, name_cat,
					// is_active, wod_active.
					list.add(new CategoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
					cursor.moveToNext();
				}
				cursor.close();

			} catch (SQLiteException countQueryException) {
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		} else {

			return null;
		}
	}

	/**
	 * Inserts a single row; a duplicate id_cat is rejected by the primary key.
	 */
	public void insertUserCategoryRow(int id_cat, String name1, String name2, int is_active, int wod_active) {

		ContentValues values = new ContentValues();

		values.put("'id_cat'", id_cat);
		values.put("'Cat_name_english'", name1);
		values.put("'name_cat'", name2);
		values.put("'is_active'", is_active);
		values.put("'wod_active'", wod_active);

		try {

			database.insert("`user_category`", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The select order puts name_cat second and Cat_name_english third, and the constructor
	 * receives them in that order. Only wod_active exactly 1 marks an item active.
	 */
	public ArrayList<CategoryItem> getUserCategoryStates(SharedPreferences myPref) {
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		String query = " select id_cat ,name_cat,Cat_name_english, wod_active from " + "`user_category`";

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CategoryItem item = new CategoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			if (cursor.getInt(3) == 1) {
				item.setWodActive(true);

			} else {
				item.setWodActive(false);
			}
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * True when every row has wod_active 1; an empty table gives 0 == 0 and so returns true.
	 */
	public boolean allCategoriesActive() {

		String query = " select id_cat ,name_cat,Cat_name_english, wod_active from " + "`user_category`";

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();

		boolean flag = false;
		int active_count = 0;

		while (!cursor.isAfterLast()) {

			if (cursor.getInt(3) == 1) {
				active_count = active_count + 1;
			}

			cursor.moveToNext();
		}

		System.out.println("count categories: " + cursor.getCount() + " " + active_count);

		if (cursor.getCount() == active_count)
			flag = true;

		cursor.close();
		return flag;
	}

	/**
	 * Writes each item's flag back to its row by id; ids with no row change nothing.
	 */
	public void updateWodActive(ArrayList<CategoryItem> list) {

		for (int i = 0; i < list.size(); i++) {

			ContentValues values = new ContentValues();

			if (list.get(i).isWodActive()) {
				values.put("wod_active", 1);
			} else {
				values.put("wod_active", 0);
			}

			try {
				database.update("`user_category`", values, "id_cat = " + list.get(i).getId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Updates only name_cat; the English name and the flags stay as they are.
	 */
	public void updateCategoryNames(ArrayList<LanguageItem> mItems) {

		for (int i = 0; i < mItems.size(); i++) {

			ContentValues values = new ContentValues();

			values.put("name_cat", mItems.get(i).getName());

			try {
				database.update("`user_category`", values, "id_cat = " + mItems.get(i).getId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The first pass only prints names. Matching ignores spaces and case on both sides, so "Old
	 * Norse" in the list flags a stored "oldnorse" or "Old norse" with isUpdated = 1, which
	 * getUpdatedLanguage reads.
	 */
	public void markAudioUpdated(ArrayList<String> filterBy) {

		Cursor cursor = database.rawQuery("select * from installed_audio_package", null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			String name = cursor.getString(2);
			System.out.println("name language in table audio :  " + name + " " + cursor.getString(2));
			cursor.moveToNext();

		}

		String where;

		for (int i = 0; i < filterBy.size(); i++) {
			System.out.println("list item name" + filterBy.get(i));
			where = " lower(replace(name, ' ', '')) = ?";

			System.out.println("lang : " + filterBy.get(i).toLowerCase().replaceAll(" ", "") + "'");

			ContentValues values = new ContentValues();
			values.put("isUpdated", 1);

			try {
				database.update("installed_audio_package", values, where, new String[] { filterBy.get(i).toLowerCase().replaceAll(" ", "") });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Uses the same space- and case-free match as markAudioUpdated to reset isUpdated to 0.
	 */
	public void clearAudioUpdated(String productDbName) {

		if (productDbName != null && !productDbName.equalsIgnoreCase("")) {

			System.out.println("productDbName :" + productDbName.toLowerCase().replaceAll("'", "''") + "'");
			String where = " lower(replace(name, ' ', '')) = ?";

			try {
				ContentValues values = new ContentValues();
				values.put("isUpdated", 0);
				database.update("installed_audio_package", values, where, new String[] { productDbName.toLowerCase().replaceAll(" ", "") });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The inserted row has no name, only isUpdated = 0.
	 */
	public void insertEmptyAudioRow() {

		ContentValues values = new ContentValues();
		values.put("isUpdated", 0);

		try {
			database.insert("installed_audio_package", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only prints names flagged isUpdated = 1; the table is not changed.
	 */
	public void logUpdatedAudio() {

		Cursor cursor = database.rawQuery("select * from installed_audio_package where isUpdated = 1 ", null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			System.out.println("cur lang :" + cursor.getString(2));

			cursor.moveToNext();
		}

	}

	/**
	 * Inserts with no presence check, so calling it twice adds two rows for the same name.
	 */
	public void insertAudioNotInstalled(String productName) {

		ContentValues values = new ContentValues();
		values.put("name", productName);
		values.put("installed", false);

		try {
			database.insert("installed_audio_package", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each name the one cursor is rewound and scanned; matching ignores spaces and case. A
	 * name with no match is inserted lower-cased as not installed.
	 */
	public void logAudioNames(ArrayList<String> langNameList) {

		Cursor cursor = database.rawQuery("select * from installed_audio_package", null);

		for (int i = 0; i < langNameList.size(); i++) {

			boolean found = false;
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				String name = cursor.getString(2);

				if (name != null && name.toLowerCase().replace(" ", "")
						.equalsIgnoreCase(langNameList.get(i).toLowerCase().replace(" ", ""))) {

					found = true;
					System.out.println("name language in table audio :  " + name + " " + cursor.getString(2));

				}

				cursor.moveToNext();

			}

			if (!found) {
				System.out.println("langNameList1:" + langNameList.get(i));
				insertAudioNotInstalled(langNameList.get(i).toLowerCase());
			}

		}
		cursor.close();

	}

}
