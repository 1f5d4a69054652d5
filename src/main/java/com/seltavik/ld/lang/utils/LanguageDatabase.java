/*
 * Maps the tables of an extracted SQLite database (ctrl_language, category, masterword, pair_key,
 * key_tag, app_messages and others) into the app's model objects and writes some flags back.
 * getInstance opens the file into a static field that every static and instance query reads, so it
 * must run before any other call. Word cells in masterword hold pipe-separated "label=value"
 * segments that begin with "meaning=", and most methods split them into text, phonetic and meaning
 * parts. Many queries splice in the base and target language names held in AppHelper, which
 * loadDefaultLanguage and loadTargetLanguage set from the is_default and fm_active flags.
 */
package com.seltavik.ld.lang.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.seltavik.ld.lang.model.Category;
import com.seltavik.ld.lang.model.Choice;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.model.Question;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.model.Word2;
import com.seltavik.ld.lang.model.WordItem;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageDb;
import com.seltavik.ld.lang.core.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class LanguageDatabase {
	/**
	 * Table and column names that several queries, updates and inserts below splice into their SQL
	 * and ContentValues.
	 */
	private final String keyTagTable = "key_tag";
	private final String pairKeyIdColumn = "pair_key_id";
	private final String userCatIdColumn = "user_cat_id";
	private final String userCatTextColumn = "user_cat_text";
	private final String keyCatTextColumn = "key_cat_text";
	private final String englishColumn = "english";
	private final String keyTypeNameColumn = "key_type_name";
	private final String keyTypeIdColumn = "key_type_id";
	private final String keyTypeImageColumn = "key_type_image";
	private final String keyCodeColumn = "key_code";
	private final String keyCatIdColumn = "key_cat_id";
	private final String keyCatImageColumn = "key_cat_image";
	private final String keyCatProStatusColumn = "key_cat_prostatus";
	private final String keyIdColumn = "key_id";
	private final String keyNameColumn = "key_name";
	private final String setIdColumn = "set_id";
	public final String keyTypeTable = "key_type";
	private final String keyGrpCatTextColumn = "key_grp_cat_text";
	/**
	 * The one connection that every method uses, the static ones included. It stays null if
	 * opening fails. After close() it still refers to the closed handle until getInstance opens a
	 * new one.
	 */
	public static SQLiteDatabase database;
	/**
	 * Singleton holder. close() clears it, so the next getInstance call builds a fresh instance
	 * and reopens the file.
	 */
	private static LanguageDatabase instance;

	/**
	 * Creates a new instance and reopens the file whenever either the instance or the connection
	 * is missing, so a call after close() reconnects. A SQLException while opening is printed and
	 * swallowed: the instance is still returned, and later queries then run against a null
	 * database field. The method is synchronized on the class, so two threads cannot both see a
	 * missing instance and open the file twice.
	 */
	public static synchronized LanguageDatabase getInstance(Context context) {
		if (instance == null || database == null) {
			instance = new LanguageDatabase();
			try {
				openDatabase(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Closes the connection and drops the instance, and does nothing when no instance exists. The
	 * static database field keeps pointing at the closed connection, so static query methods must
	 * not run until getInstance has been called again.
	 */
	public static void close() {
		if (instance != null) {
			instance = null;
			database.close();
		}
	}

	/**
	 * Opens the extracted database file read-write into the shared static field. A file that
	 * cannot be opened surfaces as SQLException, which getInstance catches.
	 */
	private static void openDatabase(Context context) throws SQLException {
		// The path is the extraction folder plus dbName + "/" + dbName + ".db", all read from this
		// preferences file with the defaults shown. A folder of "/files/" and a dbName of "pack"
		// give "/files/pack/pack.db". An unset folder leaves a path that starts directly with the
		// dbName.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		// on newer platforms the path is resolved through the open helper
		String path = Build.VERSION.SDK_INT > 27 ? new ExtractedDbHelper(
				context, prefs.getString("mainDBextractionPath", "")
						+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/"
						+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".db")
				.getReadableDatabase().getPath()
				: (prefs.getString("mainDBextractionPath", "")
						+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/"
						+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + ".db");
		// OPEN_READWRITE without CREATE_IF_NECESSARY does not create a missing file, so the
		// extracted file must already exist at this path.
		database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Write-ahead logging is turned off, so the connection uses the rollback journal mode for
		// its writes.
		database.disableWriteAheadLogging();
	}

	/**
	 * Lists super-category names from the base-language column, title-cased. The column name is
	 * bracket-quoted as an SQLite identifier. A query error is printed, and the rows read before
	 * the error are returned.
	 */
	public ArrayList<String> getSuperCategoryNames() {
		ArrayList<String> categoryNames = new ArrayList<String>();
		Cursor cursor = null;
		String superCategoryName = "select [" + AppHelper.baseLanguageName
				+ "] from category where type = 'super category'";
		try {
			cursor = database.rawQuery(superCategoryName, null);
			// On an empty result moveToFirst leaves the cursor past the end, so isAfterLast is
			// true at once and the loop never runs. The same read pattern recurs in almost every
			// method below.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categoryNames.add(AppHelper.toTitleCase(cursor.getString(0)).toString());
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return categoryNames;
	}

	/**
	 * Returns the same super-category list from the english column without title-casing. Returns
	 * null rather than an empty list when no connection is open.
	 */
	public ArrayList<String> getSuperCategoryEnglishNames() {
		ArrayList<String> categoryNames = new ArrayList<String>();
		Cursor cursor = null;
		if (database != null) {
			String superCategoryName = "select [english] from category where type = 'super category'";
			try {
				cursor = database.rawQuery(superCategoryName, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					categoryNames.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null)
				cursor.close();
			return categoryNames;
		}
		return null;
	}

	/**
	 * Names of every language whose is_default flag is 0, so the base language is left out. Each
	 * name is title-cased, and the column is looked up by name through keyTypeNameColumn.
	 */
	public ArrayList<String> getLanguageNames() {
		ArrayList<String> languageNames = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select key_type_name from ctrl_language where is_default=0", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				languageNames.add(AppHelper.toTitleCase(cursor.getString(cursor.getColumnIndex(keyTypeNameColumn))).toString());
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return languageNames;
	}

	/**
	 * Builds one Language for each row that is not the default language and is active
	 * (is_active=1). Its image becomes a full path under the image folder, and its row count comes
	 * from countLanguageRows, which costs one extra query per language.
	 */
	public ArrayList<Language> getLanguageItems(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		// The image folder is the extraction folder + dbName + "/image/". With the values above
		// that is "/files/pack/image/", so an image value of "a.png" becomes
		// "/files/pack/image/a.png".
		String imageFolder = prefs.getString("mainDBextractionPath", "")
				+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + "image/";
		ArrayList<Language> languageItems = new ArrayList<Language>();
		Cursor cursor = database
				.rawQuery(
						"select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where is_default=0 and is_active=1",
						null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Language languageItem = new Language(cursor.getInt(cursor.getColumnIndex(keyTypeIdColumn)),
					AppHelper.toTitleCase(cursor.getString(cursor.getColumnIndex(keyTypeNameColumn))).toString(), imageFolder
							+ cursor.getString(cursor.getColumnIndex(keyTypeImageColumn)),
					cursor.getString(cursor.getColumnIndex(keyCodeColumn)));
			// countLanguageRows runs its own query while this cursor stays open. For an id just
			// read from ctrl_language the count is at least 1.
			languageItem.setRowCount(countLanguageRows(languageItem.getId()));
			languageItems.add(languageItem);
			cursor.moveToNext();
		}
		cursor.close();
		return languageItems;
	}

	/**
	 * Returns a Language for the active row whose fm_active flag is 0. If several rows match, the
	 * last one read wins, and null comes back when none matches. Unlike getLanguageItems, the
	 * image name is left without a folder prefix.
	 */
	public Language getActiveLanguage() {
		Language languageItem = null;
		Cursor cursor = database
				.rawQuery(
						"select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active=0 and is_active =1",
						null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languageItem = new Language(cursor.getInt(0), AppHelper.toTitleCase(cursor.getString(1)).toString(),
					cursor.getString(2), cursor.getString(3));
			languageItem.setRowCount(countLanguageRows(languageItem.getId()));
			cursor.moveToNext();
		}
		cursor.close();
		return languageItem;
	}

	/**
	 * True when at least one ctrl_language row has this id. False when none matches or the query
	 * throws.
	 */
	public boolean hasKeyType(int keyTypeId) {
		String query = "Select key_type_id , key_type_name from ctrl_language where key_type_id = " + keyTypeId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Builds one Category per active row of type 'category' that has masterword rows, ordered by
	 * cat_order. The display name comes from the base_language_name preference rather than from
	 * AppHelper, and image names get the pack's image folder prepended.
	 */
	public ArrayList<Category> getCategoryItems(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String imageFolder = prefs.getString("mainDBextractionPath", "")
				+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + "image/";
		String baselang = prefs.getString("base_language_name", "");
		ArrayList<Category> categoryItems = new ArrayList<Category>();
		// masterword rows join their category by english name, compared in upper case on both
		// sides, and are grouped per category. count(set_id) gives the entry count and
		// sum(is_sample) the free count: ten words with three samples give 10 and 3. A category
		// with no words drops out of the inner join and does not appear.
		String query = "select b.cat_id , b.[" + baselang
				+ "] , b.image , count(a.set_id) cnt, a.[category], sum(a.is_sample) free_cnt "
				+ "from masterword a, category b " + " where upper(a.category)=upper(b.english) and b.[is_active]=1 "
				+ " and b.type='category' group by b.english order by b.cat_order";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Category categoryItem = new Category(cursor.getInt(0), cursor.getString(1), imageFolder
					+ cursor.getString(2));
			categoryItem.setEntryCount(cursor.getInt(3));
			categoryItem.setNameEnglish(cursor.getString(4));
			categoryItem.setFreeCount(cursor.getInt(5));
			categoryItems.add(categoryItem);
			cursor.moveToNext();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Upper-cased language name for the id, or null when no row matches.
	 */
	public String getKeyTypeName(int keyTypeId) {
		String name = null;
		Cursor cursor = null;
		String query = "Select key_type_name from ctrl_language where key_type_id=" + keyTypeId;
		cursor = database.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(0).toUpperCase();
			cursor.close();
		}
		return name;
	}

	/**
	 * Every language name in ctrl_language, upper-cased, the default base language included.
	 */
	public ArrayList<String> getUpperLanguageNames() {
		ArrayList<String> languageNames = new ArrayList<String>();
		Cursor cursor = database.rawQuery("select key_type_name from ctrl_language", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languageNames.add(cursor.getString(0).toUpperCase());
			cursor.moveToNext();
		}
		cursor.close();
		return languageNames;
	}

	/**
	 * Keys of key type 1 in one category, each with its set id attached. Columns are read by name
	 * through the field constants.
	 */
	public ArrayList<Word> getKeysByCategory(int categoryId) {
		ArrayList<Word> keysByCategory = new ArrayList<Word>();
		String query = "select " + keyIdColumn + ", " + keyNameColumn + ", " + setIdColumn + " from pair_key"
				+ " where key_type_id=1 and key_cat_id=" + categoryId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Word word = new Word(cursor.getInt(cursor.getColumnIndex(keyIdColumn)),
					cursor.getString(cursor.getColumnIndex(keyNameColumn)));
			word.setKeySetId(cursor.getInt(cursor.getColumnIndex(setIdColumn)));
			keysByCategory.add(word);
			cursor.moveToNext();
		}
		cursor.close();
		return keysByCategory;
	}

	/**
	 * Loads every masterword word of the category whose base-language name equals categoryName,
	 * ordered by set_order. The name is bound as a parameter, so quotes in it need no escaping.
	 */
	public ArrayList<Word> getWordsByCategoryName(Context context, String categoryName, int w) {
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String targetLangName = AppHelper.targetLanguageName;
		ArrayList<Word> wordsByCategory = new ArrayList<Word>();
		// a.category must equal upper(b.english). The stored category is compared case-sensitively
		// against the upper-cased english name, so it must be stored in upper case to match.
		String query = "select a.set_id,a.[is_sample],a.[" + AppHelper.baseLanguageName + "] , a.[" + targetLangName
				+ "] ,a.[image]  from masterword a, category b  where a.category=upper(b.english) "
				+ "and b.type='category' and b.[" + AppHelper.baseLanguageName + "] = ?"
				+ " order by a.set_order";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(categoryName) });
		cursor.moveToFirst();
		// These stay set across rows. A row whose cell has no '|' keeps the previous row's parsed
		// parts, or null on the first row.
		String baseText = null, meaning = null, phonologyText = null, targetLangText = null, phonetic = null;
		while (!cursor.isAfterLast()) {
			Word word = new Word();

			// From the base cell, segment 0's value becomes the base text and segment 2's value
			// the extra. For "meaning=dog|phonetic=x|y=z" those are "dog" and "z". A cell with
			// fewer than three segments throws ArrayIndexOutOfBoundsException.
			if (cursor.getString(2).contains("|")) {
				String[] baseTextSegments = cursor.getString(2).split("\\|");
				if (baseTextSegments[0] != null) {
					String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
					baseText = baseTextSegmentsArray[1];
				}
				if (baseTextSegments[2] != null) {
					String[] phoneticsegmentsArrays = baseTextSegments[2].split("\\=");
					phonetic = phoneticsegmentsArrays[1];
				}
			}
			// The target cell is split into segments 0, 1 and 2. The setters below store segment 0
			// as the target text, segment 1 as the phonetic and segment 2 as the meaning, whatever
			// the local variable names say.
			if (cursor.getString(3).contains("|")) {
				String[] targetLangTextSegments = cursor.getString(3).split("\\|");
				if (targetLangTextSegments[0] != null) {
					String[] targetTextArray = targetLangTextSegments[0].split("\\=");
					phonologyText = targetTextArray[1];
				}
				if (targetLangTextSegments[1] != null) {
					String[] phoneticTextArray = targetLangTextSegments[1].split("\\=");
					meaning = phoneticTextArray[1];
				}
				if (targetLangTextSegments[2] != null) {
					String[] clearTargetTextArray = targetLangTextSegments[2].split("\\=");
					targetLangText = clearTargetTextArray[1];
				}
			}
			word.setSetId(cursor.getInt(0));
			word.setAccessLevel(cursor.getInt(1));
			word.setImage(cursor.getString(4));
			word.setTargetText(phonologyText);
			word.setMeaning(targetLangText);
			word.setPhonetic(meaning);
			word.setBaseText(baseText);
			word.setExtra(phonetic);
			wordsByCategory.add(word);
			cursor.moveToNext();
		}
		cursor.close();
		return wordsByCategory;
	}

	/**
	 * Counts ctrl_language rows with this key_type_id, 0 when there are none.
	 */
	public int countLanguageRows(int keyTypeId) {
		int rowCount = 0;
		String query = "select count(*) from ctrl_language where key_type_id=" + keyTypeId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			rowCount = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		return rowCount;
	}

	/**
	 * Builds the language toggle list from rows whose is_default flag is 0. A language is unlocked
	 * when everything is unlocked, when it is the target by name or id, or when the purchase
	 * manager reports its upper-cased name as unlocked. A locked language is always inactive. An
	 * unlocked one is active only when is_active is 1 and languageDb.resolveLanguageName returns
	 * the same name, ignoring case.
	 */
	public ArrayList<LanguageItem> getLanguageToggleItems(LanguageDb languageDb, boolean unlocked,
			String targetLanguageName, int targetLangId, PurchaseManager manager, String bLang) {
		ArrayList<LanguageItem> toggleItems = new ArrayList<LanguageItem>();
		// The fifth column is the language's name in the bLang column. It is passed to
		// LanguageItem after the english name.
		String query = "select " + keyTypeIdColumn + ", " + keyTypeNameColumn + ", is_active, "
				+ englishColumn + ", [" + bLang + "]" + "  from ctrl_language where "
				+ "is_default=0 ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// skip the base language
			if (!cursor.getString(1).equalsIgnoreCase(AppHelper.baseLanguageName)) {
				LanguageItem languageItem = new LanguageItem(cursor.getInt(0),
						AppHelper.toTitleCase(cursor.getString(1).toUpperCase()).toString(), cursor.getString(3),
						cursor.getString(4));
				// The tests short-circuit in order, so the purchase manager is asked only when
				// none of the cheaper checks already unlocks the row.
				if (unlocked
						|| cursor.getString(1).equalsIgnoreCase(targetLanguageName)
						|| cursor.getInt(0) == targetLangId
						|| manager.isLanguageUnlocked(cursor.getString(1).toUpperCase())) {
					if (cursor.getInt(2) == 1) {
						if (cursor.getString(1).toUpperCase()
								.equalsIgnoreCase(languageDb.resolveLanguageName(cursor.getString(1).toUpperCase()))) {
							languageItem.setActive(true);
						} else {
							languageItem.setActive(false);
						}
					} else {
						languageItem.setActive(false);
					}
					languageItem.setLocked(false);
				} else {
					languageItem.setActive(false);
					languageItem.setLocked(true);
				}
				toggleItems.add(languageItem);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return toggleItems;
	}

	/**
	 * Prefix search on the base-language meaning segment. The pattern is 'meaning=' + text + '%',
	 * with each single quote doubled, so "it's" becomes 'meaning=it''s%'. SQLite's LIKE ignores
	 * case for ASCII letters. Any error is printed, and the hits read so far are returned.
	 */
	public ArrayList<Word> searchWords(String searchString) {
		ArrayList<Word> searchResult = new ArrayList<Word>();
		System.currentTimeMillis();
		String query = "select is_sample , [" + AppHelper.baseLanguageName + "] , set_id , category "
				+ "from masterword where [" + AppHelper.baseLanguageName + "] like 'meaning=" + searchString.replace("'", "''") + "%'";

		try {
			Cursor cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();
			String baseText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] baseTextSegments = cursor.getString(1).split("\\|");
					if (baseTextSegments[0] != null) {
						String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
						baseText = baseTextSegmentsArray[1];
					}
				}
				// Each hit is keyed by set id and labelled " <base text> [<Base language> -
				// <category>]". A row without '|' reuses the previous row's base text.
				Word word = new Word(cursor.getInt(2), " " + baseText + " [" + AppHelper.toTitleCase(AppHelper.baseLanguageName).toString() + " - " + cursor.getString(3) + "]");
				word.setAccessLevel(cursor.getInt(0));
				searchResult.add(word);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResult;
	}

	/**
	 * Builds a table of words for one category. Row 0 holds an empty corner cell and one header
	 * Word (id, name) per non-default language selected in bitMap. Column 0 holds each word's base
	 * text and meaning, and cell [r][c] holds word r in the language of header c. When isUnlocked
	 * is false, only is_sample rows are read.
	 */
	public Word[][] getWordGrid(String category, HashMap bitMap, Boolean isUnlocked, String baseLang) {
		String queryKeyType = "select key_type_name, key_type_id from ctrl_language where is_default=0 ";
		Cursor cursorKeyType = database.rawQuery(queryKeyType, null);
		cursorKeyType.moveToFirst();
		int selectedLanguageCount = 0;
		while (!cursorKeyType.isAfterLast()) {
			// bitMap is checked by value, not by key, against the upper-cased language name, so
			// its values must be upper-case names to select a column.
			if (bitMap.containsValue(cursorKeyType.getString(0).toUpperCase())) {
				selectedLanguageCount += 1;
			}
			cursorKeyType.moveToNext();
		}
		String queryCategory = "select [" + AppHelper.baseLanguageName + "]" + " from [masterword] where "
				+ "lower([category]) = lower('" + category.replaceAll("'", "''") + "')";
		if (!isUnlocked) {
			queryCategory += " and is_sample=1";
		}
		Cursor cursorCategory = database.rawQuery(queryCategory, null);
		// One extra row and one extra column hold the headers, so 5 words and 2 selected languages
		// give a 6 x 3 array. The size uses the full row count, even though rows without '|' are
		// skipped later.
		Word[][] wordGrid = new Word[cursorCategory.getCount() + 1][selectedLanguageCount + 1];
		wordGrid[0][0] = (new Word());
		cursorKeyType.moveToFirst();
		int row = 1;
		while (!cursorKeyType.isAfterLast()) {
			if (bitMap.containsValue(cursorKeyType.getString(0).toUpperCase())) {
				// The column index advances only for selected languages, so the headers fill
				// columns 1 to selectedLanguageCount in ctrl_language order. The name read here
				// later serves as a column name in each per-language query.
				wordGrid[0][row] = new Word(cursorKeyType.getInt(1), cursorKeyType.getString(0));
				row += 1;
			}
			cursorKeyType.moveToNext();
		}
		cursorCategory.moveToFirst();
		row = 1;
		while (!cursorCategory.isAfterLast()) {
			try {
				// Only cells containing '|' take a row, and a cell that throws while splitting is
				// skipped. Filled rows therefore stay packed at the top, and rows left over at the
				// bottom stay null.
				if (cursorCategory.getString(0).contains("|")) {
					wordGrid[row][0] = new Word();
					wordGrid[row][0].setBaseText(cursorCategory.getString(0).split("\\|")[0].split("=")[1]);
					wordGrid[row][0].setMeaning(cursorCategory.getString(0).split("\\|")[2].split("=")[1]);
					row += 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursorCategory.moveToNext();
		}
		// One query per selected column, with the same category and sample filter as the
		// base-column query and no ORDER BY. Rows go into the grid in the order the cursor returns
		// them.
		for (int col = 1; col <= selectedLanguageCount; col++) {
			String queryWord = "select key_id, [" + AppHelper.baseLanguageName + "], [" + wordGrid[0][col].getName() + "] from"
					+ " [masterword] where lower([category]) = lower('" + category.replaceAll("'", "''") + "') ";
			if (!isUnlocked) {
				queryWord += " and is_sample=1";
			}
			Cursor cursorWord = database.rawQuery(queryWord, null);
			cursorWord.moveToFirst();
			row = 1;
			while (!cursorWord.isAfterLast()) {
				try {
					// The cell's id is the row's key_id and its name is the base meaning. Segments
					// 1, 0 and 2 of the target cell become the phonetic, the target text and the
					// meaning, and the cell is tagged with its header's language id. Row advances
					// only when all of this succeeds.
					wordGrid[row][col] = new Word(cursorWord.getInt(0), cursorWord.getString(1).split("\\|")[0].split("=")[1]);
					wordGrid[row][col].setPhonetic(cursorWord.getString(2).split("\\|")[1].split("=")[1]);
					wordGrid[row][col].setTargetText(cursorWord.getString(2).split("\\|")[0].split("=")[1]);
					wordGrid[row][col].setMeaning(cursorWord.getString(2).split("\\|")[2].split("=")[1]);
					wordGrid[row][col].setLanguageId(wordGrid[0][col].getId());
					row += 1;
				} catch (Exception e) {
					e.printStackTrace();
				}

				cursorWord.moveToNext();
			}
			cursorWord.close();
		}
		cursorCategory.close();
		cursorKeyType.close();
		return wordGrid;
	}

	/**
	 * Returns the parsed base and target parts of one set's rows. For the word of the day, the
	 * wordOfTheDayCategoryName preference also restricts grp_category. It is bound as a parameter
	 * and compared in lower case, and an empty name skips that filter.
	 */
	public ArrayList<Word2> getWordTextsBySet(int setId, Context mContext, boolean wotd) {
		SharedPreferences prefs = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String imageFolder = prefs.getString("mainDBextractionPath", "")
				+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + "image/";
		String targetLangName = AppHelper.targetLanguageName;
		ArrayList<Word2> wordTexts = new ArrayList<Word2>();
		String query = "";
		String[] queryArgs = null;
		if (wotd) {
			String groupName = prefs.getString("wordOfTheDayCategoryName", "");
			query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "],image from masterword where ";

			if (groupName != null && !groupName.equalsIgnoreCase("")) {
				query += "lower(grp_category) = lower(?) and ";
				queryArgs = new String[] { groupName };
			}
			// setId is appended as a plain number, so 12 gives "set_id =12". The group filter,
			// when present, sits before it with a trailing "and".
			query += "set_id =" + setId;
		} else {
			query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "] " + ",image from "
					+ "masterword where set_id =" + setId;
		}
		Cursor cursor = null;
		cursor = LanguageDatabase.database.rawQuery(query, queryArgs);
		cursor.moveToFirst();
		// These also carry over between rows when a cell lacks '|'.
		String baseText = null, targetText = null, phonology = null, meaning = null;
		while (!cursor.isAfterLast()) {
			Word2 word = new Word2();
			// The base text is segment 0 of the base cell. Segments 0, 1 and 2 of the target cell
			// become the target text, the phonetic and the meaning.
			if (cursor.getString(0).contains("|")) {
				String[] baseTextSegments = cursor.getString(0).split("\\|");
				if (baseTextSegments[0] != null) {
					String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
					baseText = baseTextSegmentsArray[1];
				}
			}
			if (cursor.getString(1).contains("|")) {
				String[] targetTextSegments = cursor.getString(1).split("\\|");
				if (targetTextSegments[0] != null) {
					String[] targetTextSegmentArray = targetTextSegments[0].split("\\=");
					targetText = targetTextSegmentArray[1];
				}
				if (targetTextSegments[1] != null) {
					String[] targetPhonologySegmentArray = targetTextSegments[1].split("\\=");
					phonology = targetPhonologySegmentArray[1];
				}
				if (targetTextSegments[2] != null) {
					String[] targetMeaningSegmentArray = targetTextSegments[2].split("\\=");
					meaning = targetMeaningSegmentArray[1];
				}
			}
			word.setBaseText(baseText);
			word.setTargetText(targetText);
			word.setPhonetic(phonology);
			word.setMeaning(meaning);
			wordTexts.add(word);
			cursor.moveToNext();
		}
		cursor.close();
		return wordTexts;
	}

	/**
	 * Parses the same way as getWordTextsBySet without the group filter. The target column name
	 * comes from the target_language_name preference instead of AppHelper. If that preference is
	 * missing, the concatenation produces the column name "null".
	 */
	public ArrayList<Word2> getWordTexts(int setId, Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String imageFolder = prefs.getString("mainDBextractionPath", "")
				+ prefs.getString("dbName", "pkg_iLP_ldprodlangpkg") + "/" + "image/";
		ArrayList<Word2> wordTexts = new ArrayList<Word2>();
		String baseText = null;
		String targetLangName = prefs.getString("target_language_name", null);
		String query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "]" + ",image from "
				+ "masterword where set_id =" + setId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String targetText = null, phonology = null, meaning = null;
		while (!cursor.isAfterLast()) {
			Word2 word = new Word2();
			if (cursor.getString(0).contains("|")) {
				String[] baseTextSegments = cursor.getString(0).split("\\|");
				if (baseTextSegments[0] != null) {
					String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
					baseText = baseTextSegmentsArray[1];
				}
			}
			if (cursor.getString(1).contains("|")) {
				String[] targetTextSegments = cursor.getString(1).split("\\|");
				if (targetTextSegments[0] != null) {
					String[] targetTextSegmentArray = targetTextSegments[0].split("\\=");
					targetText = targetTextSegmentArray[1];
				}
				if (targetTextSegments[1] != null) {
					String[] targetPhonologySegmentArray = targetTextSegments[1].split("\\=");
					phonology = targetPhonologySegmentArray[1];
				}
				if (targetTextSegments[2] != null) {
					String[] targetMeaningSegmentArray = targetTextSegments[2].split("\\=");
					meaning = targetMeaningSegmentArray[1];
				}
			}
			word.setBaseText(baseText);
			word.setTargetText(targetText);
			word.setPhonetic(phonology);
			word.setMeaning(meaning);
			wordTexts.add(word);
			cursor.moveToNext();
		}
		cursor.close();
		return wordTexts;
	}

	/**
	 * Looks up key names for the ids of the given words, sorted by name. The list's toString, for
	 * example "[3, 7]", has its brackets swapped to give the IN list "(3, 7)". An empty list gives
	 * "()", which SQLite accepts and which matches no row.
	 */
	public ArrayList<Word> getKeyDetailsByIds(ArrayList<Word> kvPairItems) {
		ArrayList<Word> pairKeyItems = new ArrayList<Word>();
		ArrayList<Integer> valIds = new ArrayList<Integer>();
		for (int i = 0; i < kvPairItems.size(); i++) {
			valIds.add(kvPairItems.get(i).getId());
		}
		String query = "select " + keyIdColumn + ", " + keyNameColumn + " from pair_key where "
				+ keyIdColumn + " in " + (valIds + "").replace('[', '(').replace(']', ')') + " ORDER BY "
				+ keyNameColumn + ";";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			pairKeyItems.add(new Word(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		cursor.close();
		return pairKeyItems;
	}

	/**
	 * Joins one set's key ids with commas. The result has the shape that getRandomKeysExcluding,
	 * isTagged, deleteKeys and getImages splice into their IN (...) lists.
	 */
	public String getKeyIdsCsv(int setId) {
		String keyIds = "";
		String query = "select " + keyIdColumn + ", " + keyNameColumn + " from pair_key where " + setIdColumn + "=" + setId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keyIds += cursor.getInt(cursor.getColumnIndex(keyIdColumn)) + ",";
			cursor.moveToNext();
		}
		cursor.close();
		keyIds = keyIds.trim();
		// Strips the trailing comma: rows 4 and 9 give "4,9,", which becomes "4,9". A set with no
		// keys returns an empty string.
		if (keyIds.endsWith(",")) {
			keyIds = keyIds.substring(0, keyIds.length() - 1);
		}
		return keyIds;
	}

	/**
	 * Key of type 1 in the set. If several rows match, the last one read wins, and null comes back
	 * when none matches.
	 */
	public Word getFirstKeyOfSet(int setId) {
		Word keyItem = null;
		String query = "select " + keyIdColumn + ", " + keyNameColumn + " from pair_key where "
				+ keyTypeIdColumn + "=1 and " + setIdColumn + "=" + setId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keyItem = new Word(cursor.getInt(0), cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return keyItem;
	}

	/**
	 * val_name of the pair row with key_val_pair_type_id 2 for this key. The last match wins, and
	 * "" means none was found.
	 */
	public String getPairValue(int keyId) {
		String query = "select val_name from pair_val where key_val_pair_type_id=2 and pair_key_id=" + keyId;
		String value = "";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			value = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return value;
	}

	/**
	 * Language name for the id, or "" when no row matches.
	 */
	public String getLanguageNameById(int languageId) {
		String query = "select key_type_name from ctrl_language where key_type_id=" + languageId;
		String name = "";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			name = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return name;
	}

	/**
	 * Category toggles with names in the base language. A category counts as active only when
	 * is_active is exactly 1.
	 */
	public ArrayList<LanguageItem> getCategoryToggles() {
		ArrayList<LanguageItem> categoryItems = new ArrayList<LanguageItem>();
		String query = " select cat_id , [" + AppHelper.baseLanguageName
				+ "] , is_active from category where type = 'category'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LanguageItem categoryItem = new LanguageItem(cursor.getInt(0), cursor.getString(1));
			if (cursor.getInt(2) == 1) {
				categoryItem.setActive(true);
			} else {
				categoryItem.setActive(false);
			}
			categoryItems.add(categoryItem);
			cursor.moveToNext();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Toggles for non-default languages with title-cased names. Any is_active other than 1 reads
	 * as inactive.
	 */
	public ArrayList<LanguageItem> getLanguageToggles() {
		ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();
		Cursor cursor = database.rawQuery("select key_type_id, key_type_name, is_active" + " from "
				+ "ctrl_language where is_default=0", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LanguageItem languageItem = new LanguageItem(cursor.getInt(0),
					AppHelper.toTitleCase(cursor.getString(1)).toString());
			if (cursor.getInt(2) == 1) {
				languageItem.setActive(true);
			} else {
				languageItem.setActive(false);
			}
			languageItems.add(languageItem);
			cursor.moveToNext();
		}
		cursor.close();
		return languageItems;
	}

	/**
	 * Writes each item's active flag back as 1 or 0, one UPDATE per item and with no transaction.
	 * A failed update is printed and the loop goes on, so the updates before it stay applied.
	 */
	public void updateLanguageActive(ArrayList<LanguageItem> languageItems) {
		for (int i = 0; i < languageItems.size(); i++) {
			ContentValues val = new ContentValues();
			if (languageItems.get(i).isActive()) {
				val.put("is_active", 1);
			} else {
				val.put("is_active", 0);
			}
			try {
				database.update("ctrl_language", val, keyTypeIdColumn + " = " + languageItems.get(i).getId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same for categories, matching rows on cat_id.
	 */
	public void updateCategoryActive(ArrayList<LanguageItem> categoryItems) {
		for (int i = 0; i < categoryItems.size(); i++) {
			ContentValues val = new ContentValues();
			if (categoryItems.get(i).isActive()) {
				val.put("is_active", 1);
			} else {
				val.put("is_active", 0);
			}
			try {
				database.update("category", val, "cat_id" + " = " + categoryItems.get(i).getId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks up to count random base/target pairs whose target meaning length fits the level. At
	 * level 6 or below the meaning has 4 to 6 characters, because 'meaning=' is followed by four,
	 * five or six '_' and then '|phonetic'. Higher levels need at least 7 characters, with an
	 * upper cap set by the run of '_' in the NOT LIKE pattern.
	 */
	public ArrayList<WordItem> getQuizWords(Context context, int type, int level, int count) {
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<WordItem> wordList = new ArrayList<WordItem>();
		int targetLangId = prefs.getInt("target_language_id", 0);
		String targetLangName = AppHelper.targetLanguageName;
		System.out.println("target id:- " + targetLangId);
		String query = "";
		// Vietnamese-to-Mandarin pairs only exclude base meanings containing '.'. Every other pair
		// also excludes base meanings containing a space, '?', '-' or '!', which keeps multi-word
		// phrases and punctuated entries out.
		if (AppHelper.baseLanguageName.equalsIgnoreCase("vietnamese")
				&& targetLangName.equalsIgnoreCase("mandarin")) {
			if (level <= 6) {
				query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "] from masterword where [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' "
						+ " AND ([" + targetLangName + "] like 'meaning=____|phonetic%' " + " OR ["
						+ targetLangName + "] like 'meaning=_____|phonetic%'" + " OR [" + targetLangName
						+ "] like 'meaning=______|phonetic%') ORDER BY RANDOM() LIMIT " + count;
			} else {
				query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "] from masterword where [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%'"
						+ " and ([" + targetLangName + "] like 'meaning=_______%|phonetic%' ) "
						+ "AND ([" + targetLangName + "] Not like 'meaning=___________________%|phonetic%' ) "
						+ "ORDER BY RANDOM() LIMIT " + count;
			}
		} else if (level <= 6) {
			query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "] from masterword where [" + AppHelper.baseLanguageName + "] "
					+ " NOT LIKE 'meaning=% %|phonetic%' "
					+ " AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%?%|phonetic%' "
					+ "AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%-%|phonetic%' "
					+ "AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%!%|phonetic%' "
					+ " AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' "
					+ " AND ([" + targetLangName + "] like 'meaning=____|phonetic%' "
					+ " OR [" + targetLangName + "] like 'meaning=_____|phonetic%' "
					+ "OR [" + targetLangName + "] like 'meaning=______|phonetic%') "
					+ "ORDER BY RANDOM() LIMIT " + count;
		} else {
			query = "select [" + AppHelper.baseLanguageName + "] , [" + targetLangName + "] from masterword where [" + AppHelper.baseLanguageName + "] "
					+ " NOT LIKE 'meaning=% %|phonetic%' "
					+ " AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%?%|phonetic%' "
					+ "AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%-%|phonetic%' "
					+ "AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%!%|phonetic%' "
					+ " AND [" + AppHelper.baseLanguageName + "] NOT LIKE 'meaning=%.%|phonetic%' "
					+ "and ([" + targetLangName + "] like 'meaning=_______%|phonetic%' ) "
					+ "AND ([" + targetLangName + "] Not like 'meaning=___________________%|phonetic%' ) "
					+ "ORDER BY RANDOM() LIMIT " + count;
		}
		Cursor cursor = null;
		cursor = LanguageDatabase.database.rawQuery(query, null);
		cursor.moveToFirst();
		// Only segment 0 of each cell is kept. A row lacking '|' reuses the previous pair's text.
		// Each WordItem is tagged with the upper-cased target language name.
		String baseText = null, targetText = null;
		while (!cursor.isAfterLast()) {
			if (cursor.getString(0).contains("|")) {
				String[] baseTextSegments = cursor.getString(0).split("\\|");
				if (baseTextSegments[0] != null) {
					String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
					baseText = baseTextSegmentsArray[1];
				}
			}
			if (cursor.getString(1).contains("|")) {
				String[] targetTextSegments = cursor.getString(1).split("\\|");
				if (targetTextSegments[0] != null) {
					String[] targetTextSegmentArray = targetTextSegments[0].split("\\=");
					targetText = targetTextSegmentArray[1];
				}
			}
			wordList.add(new WordItem(baseText, targetText, targetLangName.toUpperCase()));
			cursor.moveToNext();
		}
		cursor.close();
		return wordList;
	}

	/**
	 * Applies the same length and punctuation filters as the general branch of getQuizWords. The
	 * base column is always english, whatever AppHelper's base language is.
	 */
	public ArrayList<WordItem> getRandomWords(Context context, int type, int level, int count) {
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<WordItem> wordList = new ArrayList<WordItem>();
		int targetLangId = prefs.getInt("target_language_id", 0);
		String targetLangName = AppHelper.targetLanguageName;
		System.out.println("target id:- " + targetLangId);
		String query = "";
		if (level <= 6) {
			query = "select english , [" + targetLangName + "] from masterword where " +
					"english NOT LIKE 'meaning=% %|phonetic%' " +
					"AND english NOT LIKE 'meaning=%?%|phonetic%' " +
					" AND english NOT LIKE 'meaning=%-%|phonetic%' AND " +
					"english NOT LIKE 'meaning=%!%|phonetic%' AND english NOT LIKE 'meaning=%.%|phonetic%'"
					+ " AND ([" + targetLangName + "] like 'meaning=____|phonetic%' " + "OR [" + targetLangName + "] like 'meaning=_____|phonetic%' " +
							"OR [" + targetLangName + "] like 'meaning=______|phonetic%') " + " ORDER BY RANDOM() LIMIT " + count;
		} else {
			query = "select english , [" + targetLangName + "] from masterword where " +
					"english  NOT LIKE 'meaning=% %|phonetic%' AND " +
					"english NOT LIKE 'meaning=%?%|phonetic%' AND " +
					"english NOT LIKE 'meaning=%-%|phonetic%' AND " +
					"english NOT LIKE 'meaning=%!%|phonetic%' AND " +
					"english NOT LIKE 'meaning=%.%|phonetic%' " +
					" AND ([" + targetLangName + "] like 'meaning=_______%|phonetic%' ) AND ([" + targetLangName
					+ "] Not like 'meaning=___________________%|phonetic%' ) ORDER BY RANDOM() LIMIT " + count;
		}
		Cursor cursor = null;
		cursor = LanguageDatabase.database.rawQuery(query, null);
		cursor.moveToFirst();
		String baseText = null, targetText = null;
		while (!cursor.isAfterLast()) {
			if (cursor.getString(0).contains("|")) {
				String[] baseTextSegments = cursor.getString(0).split("\\|");
				if (baseTextSegments[0] != null) {
					String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
					baseText = baseTextSegmentsArray[1];
				}
			}
			if (cursor.getString(1).contains("|")) {
				String[] targetTextSegments = cursor.getString(1).split("\\|");
				if (targetTextSegments[0] != null) {
					String[] targetTextSegmentArray = targetTextSegments[0].split("\\=");
					targetText = targetTextSegmentArray[1];
				}
			}
			wordList.add(new WordItem(baseText, targetText, targetLangName.toUpperCase()));
			cursor.moveToNext();
		}
		cursor.close();
		return wordList;
	}

	/**
	 * Loads every category word whose target meaning fits the length class and builds count
	 * questions from that pool. Each question takes up to three words with different getId()
	 * values as option/answer pairs, plus up to six more as extras. The ids come from the query's
	 * first column, cat_id.
	 */
	public ArrayList<Question3> getQuizQuestions(Context context, int type, int level, int count) {
		ArrayList<Choice> setWords = new ArrayList<Choice>();
		ArrayList<Question3> questions = new ArrayList<Question3>();
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		String query = "";
		int tLangId = prefs.getInt("target_language_id", 0);
		System.out.println("target id:- " + tLangId);
		query = "select a.cat_id , a.[" + AppHelper.baseLanguageName + "] , b.set_id , b.["
				+ tLangName + "]  " + "from category as a , masterword as b " + " where lower(a.english) = lower(b.category) ";
		// Type 4 at level 6 needs target meanings of 4 to 6 characters. Every other combination
		// needs 7 or more, with no upper bound here.
		if (type == 4 && level == 6) {
			query += " and (b.[" + tLangName + "] like 'meaning=____|phonetic%' " + "OR b.[" + tLangName
					+ "] like 'meaning=_____|phonetic%'  " + "OR b.[" + tLangName + "] like 'meaning=______|phonetic%') ";
		} else {
			query += " and b.[" + tLangName + "] like 'meaning=_______%|phonetic%' ";
		}
		Cursor cursor = null;
		cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			setWords.add(new Choice(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
			cursor.moveToNext();
		}
		// The same pool is reshuffled for every question, so one word can appear in several
		// questions.
		for (int i = 0; i < count; i++) {
			Question3 newQuestion = null;
			Collections.shuffle(setWords);
			ArrayList<Choice> choices = new ArrayList<Choice>();
			int r = 0;
			// r is a random index in [0, size): the compound assignment truncates the double, so
			// 0.73 * 10 gives 7. An empty pool makes the get(r) below throw.
			r += Math.random() * setWords.size();
			int extraCount = 0;
			// pick three choices from distinct categories, then up to six extras
			for (int k = 0; k < setWords.size(); k++) {
				// The k=0 pass is spent on the random word at r, so the word at index 0 is never
				// offered as a later choice. The two branches after it accept only words whose id
				// differs from every id already taken.
				if (choices.size() == 0) {

					choices.add(setWords.get(r));
				} else if (choices.size() == 1) {
					if (choices.get(0).getId() != setWords.get(k).getId()) {
						choices.add(setWords.get(k));
					}
				} else if (choices.size() == 2) {
					if (choices.get(0).getId() != setWords.get(k).getId() && choices.get(1).getId() != setWords.get(k).getId()) {
						choices.add(setWords.get(k));
					}
				} else {
					if (choices.size() > 2) {
						if (choices.get(0).getId() != setWords.get(k).getId() && choices.get(1).getId() != setWords.get(k).getId()
								&& choices.get(2).getId() != setWords.get(k).getId()) {
							extraCount++;
							choices.add(setWords.get(k));
							// After the sixth extra the scan stops, so a question holds at most
							// nine choices: three main ones and six extras.
							if (extraCount == 6) {
								break;
							}
						}
					} else {
						break;
					}
				}
			}


			// Only choices whose target text contains '|' are used. The first three give options
			// (id, label) and answers (set id, target segment 0); the rest give extras (set id,
			// target segment 0). Dropping a choice without '|' can leave fewer than three options.
			// An exception is printed, and the question is still added with whatever lists were
			// set.
			try {
				newQuestion = new Question3();
				ArrayList<Choice> options = new ArrayList<Choice>();
				ArrayList<Choice> answers = new ArrayList<Choice>();
				ArrayList<Choice> extras = new ArrayList<Choice>();

				for (int j = 0; j < choices.size(); j++) {
					if (choices.get(j).getTargetText().contains("|")) {
						if (j < 3) {
							// The language name and id are set only when at least one of the first
							// three choices is usable.
							newQuestion.setLanguageName(tLangName.toUpperCase());
							newQuestion.setLanguageId(tLangId);
							String[] phonologyArray = choices.get(j).getTargetText().split("\\|");
							String phonology = null;
							if (phonologyArray[0] != null) {
								String[] phonologyArrays = phonologyArray[0].split("=");
								phonology = phonologyArrays[1];
							}
							Choice option = new Choice(choices.get(j).getId(), choices.get(j).getLabel());
							Choice answer = new Choice(choices.get(j).getSetId(), phonology);
							options.add(option);
							answers.add(answer);
						} else if (j >= 3) {
							String[] phonologyArray = choices.get(j).getTargetText().split("\\|");
							String phonology = null;
							if (phonologyArray[0] != null) {
								String[] phonologyArrays = phonologyArray[0].split("=");
								phonology = phonologyArrays[1];
							}
							Choice extra = new Choice(choices.get(j).getSetId(), phonology);
							extras.add(extra);
						}
					}
				}
				newQuestion.setOptions(options);
				newQuestion.setAnswers(answers);
				newQuestion.setExtras(extras);
			} catch (Exception e) {
				e.printStackTrace();
			}
			questions.add(newQuestion);
		}
		cursor.close();
		return questions;
	}

	/**
	 * Random set rows whose base meaning length fits: 4 to 6 characters for type 4 at level 6,
	 * otherwise 7 or more. Each Question carries the set id, base segment 0 as base text and
	 * target segment 2 as target text. An exception stops reading and returns the questions built
	 * so far.
	 */
	public ArrayList<Question> getRandomSetWords(int type, int level, Context context, int count) {
		ArrayList<Question> questions = new ArrayList<Question>();
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		String query = "";
		if (type == 4 && level == 6) {
			query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword where "
					+ "( [" + AppHelper.baseLanguageName + "] like 'meaning=____|phonetic%' " + "or ["
					+ AppHelper.baseLanguageName + "] like 'meaning=_____|phonetic%' " + "or ["
					+ AppHelper.baseLanguageName + "] like 'meaning=______|phonetic%' ) "
					+ "order by random() limit " + count;
		} else {
			query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword where "
					+ "[" + AppHelper.baseLanguageName + "] like 'meaning=_______%|phonetic%' " + " order by random() limit " + count;
		}
		Cursor cursor = null;
		try {
			cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();
			String baseText = null, targetText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] baseTextSegments = cursor.getString(1).split("\\|");
					if (baseTextSegments[0] != null) {
						String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
						baseText = baseTextSegmentsArray[1];
					}
				}
				if (cursor.getString(2).contains("|")) {
					String[] targetTextSegments = cursor.getString(2).split("\\|");
					if (targetTextSegments[2] != null) {
						String[] targetTextSegmentArray = targetTextSegments[2].split("\\=");
						targetText = targetTextSegmentArray[1];
					}
				}
				Question question = new Question();
				question.setBaseText(baseText);
				question.setSetId(cursor.getInt(0));
				question.setTargetText(targetText);
				questions.add(question);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}

	/**
	 * Random rows that have an image and whose target meaning length fits. The Question's base
	 * text is target segment 0, its target text is target segment 2, and its translation is base
	 * segment 0.
	 */
	public ArrayList<Question> getRandomSetImages(int type, int level, Context context, int count) {
		ArrayList<Question> questions = new ArrayList<Question>();
		String targetLangName = AppHelper.targetLanguageName;
		String baseLangName = AppHelper.baseLanguageName;
		String query = "";
		if (type == 4 && level == 6) {
			query = "select set_id, [" + targetLangName + "], [" + baseLangName + "], image from masterword where "
					+ "( [" + targetLangName + "] like 'meaning=____|phonetic%' " + "or [" + targetLangName
					+ "] like 'meaning=_____|phonetic%' " + "or [" + targetLangName
					+ "] like 'meaning=______|phonetic%' ) " + "and image is not null order by random() limit "
					+ count;
		} else {
			query = "select set_id, [" + targetLangName + "], [" + baseLangName + "], image from masterword where " + "["
					+ targetLangName + "] like 'meaning=_______%|phonetic%' " + " and image is not null order by random() limit " + count;
		}
		Cursor cursor = null;
		// Any exception, such as a cell with too few segments, ends the loop, and the questions
		// built so far are returned.
		try {
			cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();
			String baseText = null, translation = null, targetText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] targetTextSegments = cursor.getString(1).split("\\|");
					if (targetTextSegments[0] != null) {
						String[] targetTextSegmentArray = targetTextSegments[0].split("\\=");
						baseText = targetTextSegmentArray[1];
					}
					if (targetTextSegments[2] != null) {
						String[] translationTextSegmentArray = targetTextSegments[2].split("\\=");
						translation = translationTextSegmentArray[1];
					}
				}
				if (cursor.getString(2).contains("|")) {
					String[] baseTextSegments = cursor.getString(2).split("\\|");
					if (baseTextSegments[0] != null) {
						String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
						targetText = baseTextSegmentsArray[1];
					}
					if (baseTextSegments[2] != null) {
						String[] targetTextSegmentsArray = baseTextSegments[2].split("=");
						String clearTarget = targetTextSegmentsArray[1];
					}
				}
				Question question = new Question();
				question.setBaseText(baseText);
				question.setTranslation(targetText);
				question.setTargetText(translation);
				question.setSetId(cursor.getInt(0));
				question.setImage(cursor.getString(3));
				questions.add(question);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}

	/**
	 * Up to three random target texts (segment 0) from sets other than setId, in the same length
	 * class as the quiz words. Errors return whatever was read before them.
	 */
	public ArrayList<String> getRandomTargetWords(int type, int level, int setId, Context context) {
		ArrayList<String> words = new ArrayList<String>();
		String tLangName = AppHelper.targetLanguageName;
		String query = "";
		if (type == 4 && level == 6) {
			query = "select [" + tLangName + "] from masterword where set_id not in (" + setId + ") and ( ["
					+ tLangName + "] like 'meaning=____|phonetic%' or [" + tLangName + "] like 'meaning=_____|phonetic%' or ["
					+ tLangName + "] like 'meaning=______|phonetic%' ) order by random() limit 3";
		} else {
			query = "select [" + tLangName + "] from masterword where set_id not in (" + setId + ") and ["
					+ tLangName + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
		}
		try {
			String targetText;
			Cursor cursor;
			// run the random pick; LIMIT 3 returns at most three rows
			do {
				// The query runs once. Fewer than three qualifying rows other than setId give a
				// shorter list.
				targetText = null;
				cursor = LanguageDatabase.database.rawQuery(query, null);
			} while (cursor.getCount() > 3);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getString(0).contains("|")) {
					String[] targetTextSegments = cursor.getString(0).split("\\|");
					if (targetTextSegments[0] != null) {
						// A row without '|' repeats the previous row's text, or adds null for the
						// first row.
						targetText = targetTextSegments[0].split("=")[1];
					}
				}
				words.add(targetText);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return words;
	}

	/**
	 * Up to three random base texts (segment 0) from sets other than setId, with the length class
	 * checked on the base column.
	 */
	public ArrayList<String> getRandomBaseWords(int type, int level, int setId) {
		ArrayList<String> words = new ArrayList<String>();
		String query = "";
		if (type == 4 && level == 6) {
			query = "select [" + AppHelper.baseLanguageName + "] from masterword where set_id not in (" + setId + ") and ( ["
					+ AppHelper.baseLanguageName + "] like 'meaning=____|phonetic%' or [" + AppHelper.baseLanguageName
					+ "] like 'meaning=_____|phonetic%' or [" + AppHelper.baseLanguageName
					+ "] like 'meaning=______|phonetic%' ) order by random() limit 3";
		} else {
			query = "select [" + AppHelper.baseLanguageName + "] from masterword where set_id not in (" + setId + ") and ["
					+ AppHelper.baseLanguageName + "] like 'meaning=_______%|phonetic%'  order by random() limit 3";
		}
		try {
			String baseText;
			Cursor cursor;
			// run the random pick; LIMIT 3 returns at most three rows
			do {
				// The query runs once. Fewer than three base-language rows that match the length
				// pattern outside setId give a shorter list.
				baseText = null;
				cursor = LanguageDatabase.database.rawQuery(query, null);
			} while (cursor.getCount() > 3);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getString(0).contains("|")) {
					String[] baseTextSegments = cursor.getString(0).split("\\|");
					if (baseTextSegments[0] != null) {
						baseText = baseTextSegments[0].split("=")[1];
					}
				}
				words.add(baseText);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return words;
	}

	/**
	 * Up to three random target meanings (segment 2) from any set other than setId, with no length
	 * filter.
	 */
	public ArrayList<String> getRandomTargetMeanings(int setId, Context context) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		ArrayList<String> meanings = new ArrayList<String>();
		String query = "select [" + tLangName + "] from masterword where set_id not in ( " + setId
				+ " ) order by random () limit 3";
		try {
			String meaning;
			Cursor cursor;
			// run the random pick; LIMIT 3 returns at most three rows
			do {
				// The query runs once. Every row except setId qualifies here, so a table with
				// fewer than four rows gives a shorter list.
				meaning = null;
				cursor = LanguageDatabase.database.rawQuery(query, null);
			} while (cursor.getCount() > 3);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getString(0).contains("|")) {
					String[] targetTextSegments = cursor.getString(0).split("\\|");
					if (targetTextSegments[2] != null) {
						meaning = targetTextSegments[2].split("=")[1];
					}
				}
				meanings.add(meaning);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return meanings;
	}

	/**
	 * Builds a translation question from pair_key. It picks one random key of type 1 whose name
	 * length lies in [minLength, maxLength], then that set's keys in up to three random other key
	 * types. The language name holds the type-1 key's name (alias eng). Options are the
	 * title-cased key type names, and answers are the matching (key_id, key_name) pairs in the
	 * same row order.
	 */
	public Question3 getTranslationQuestion(int minLength, int maxLength) {
		ArrayList<Choice> languages = new ArrayList<Choice>();
		ArrayList<Choice> translations = new ArrayList<Choice>();
		Question3 question = new Question3();
		String query = "SELECT a.key_name AS eng, b.key_name,b.key_id,c.key_type_name AS trans FROM pair_key a,pair_key b,key_type c WHERE a.key_type_id=1 AND a.set_id=b.set_id AND b.key_type_id=c.key_type_id  AND  a.key_id in ( select key_id from pair_key where key_type_id =1 and length(key_name) between "
				+ minLength + " AND " + maxLength
				+ " order by random () limit 1) AND b.[key_type_id] in (select [key_type_id] from [key_type] WHERE [key_type_id]<>1 ORDER BY RANDOM () LIMIT 3)";
		Cursor cursor = database.rawQuery(query, null);
		// With no row, for example when no key falls in the length range, getString throws
		// CursorIndexOutOfBoundsException to the caller.
		cursor.moveToFirst();
		question.setLanguageName(cursor.getString(0));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Choice language = new Choice(AppHelper.toTitleCase(cursor.getString(3)).toString());
			Choice translation = new Choice(cursor.getInt(2), cursor.getString(1));
			languages.add(language);
			translations.add(translation);
			cursor.moveToNext();
		}
		question.setOptions(languages);
		question.setAnswers(translations);
		cursor.close();
		return question;
	}

	/**
	 * Up to six random keys whose ids are not in the comma-separated keyIds, such as "4,9". An
	 * empty string yields "not in()", which SQLite treats as excluding nothing.
	 */
	public ArrayList<Choice> getRandomKeysExcluding(String keyIds) {
		ArrayList<Choice> keys = new ArrayList<Choice>();
		String query = "select key_name, key_id from pair_key where [key_id] not in(" + keyIds
				+ ") order BY RANDOM () LIMIT 6";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keys.add(new Choice(cursor.getInt(1), cursor.getString(0)));
			cursor.moveToNext();
		}
		cursor.close();
		return keys;
	}

	/**
	 * Builds a category question. It picks one random group category name whose length lies in
	 * range, one random active key type other than 1, and up to three keys of that type in that
	 * group. The language name field carries the category name and the language id carries
	 * key_cat_id. The single option is the key type (id, title-cased name), and the answers are
	 * the key names.
	 */
	public Question3 getCategoryQuestion(int minLength, int maxLength) {
		ArrayList<Choice> languages = new ArrayList<Choice>();
		ArrayList<Choice> elements = new ArrayList<Choice>();
		Question3 question = new Question3();
		String query = "SELECT A.key_grp_cat_name AS CATEGORY, A.[key_cat_id], B.key_name AS ELEMENTS, C.key_type_name AS LANGUAGE, c.[key_type_id] FROM key_cat A, pair_key B, key_type C WHERE A.key_cat_id = B.key_cat_id  AND A.key_grp_cat_name = ( SELECT  distinct key_grp_cat_name FROM key_cat WHERE LENGTH ( key_grp_cat_name ) BETWEEN "
				+ minLength + " AND " + maxLength
				+ " ORDER BY RANDOM() LIMIT 1) AND B.key_type_id = ( SELECT key_type_id FROM key_type WHERE key_type_id <> 1 and [is_active]=1 ORDER BY RANDOM() LIMIT 1)  AND C.key_type_id = B.key_type_id LIMIT 3";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		// These reads use the first row, so an empty result throws here.
		question.setLanguageName(cursor.getString(0));
		question.setLanguageId(cursor.getInt(1));
		languages.add(new Choice(cursor.getInt(4), AppHelper.toTitleCase(cursor.getString(3)).toString()));
		question.setOptions(languages);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			elements.add(new Choice(cursor.getString(2)));
			cursor.moveToNext();
		}
		question.setAnswers(elements);
		cursor.close();
		return question;
	}

	/**
	 * Up to six random key names of this key type from categories other than categoryId.
	 */
	public ArrayList<Choice> getRandomKeysOutsideCategory(int keyTypeId, int categoryId) {
		ArrayList<Choice> keys = new ArrayList<Choice>();
		String query = "select key_name from pair_key where key_type_id = " + keyTypeId + " and [key_cat_id] not in("
				+ categoryId + ") ORDER BY RANDOM () LIMIT 6";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keys.add(new Choice(cursor.getString(0)));
			cursor.moveToNext();
		}
		cursor.close();
		return keys;
	}

	/**
	 * User categories with their base-language and english names. Each gets a new empty word list
	 * and the flag value 1.
	 */
	public ArrayList<LanguageItem> getUserCategories() {
		ArrayList<LanguageItem> categoryItems = new ArrayList<LanguageItem>();
		String query = "select cat_id, [" + AppHelper.baseLanguageName
				+ "], [english] from category where type = 'user category'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ArrayList<Word> words = new ArrayList<Word>();
			LanguageItem categoryItem = new LanguageItem(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), 1);
			categoryItem.setWords(words);
			categoryItems.add(categoryItem);
			cursor.moveToNext();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Super categories with names from the given column, the english name and is_active.
	 */
	public ArrayList<LanguageItem> getSuperCategories(String languageColumn) {
		ArrayList<LanguageItem> categoryItems = new ArrayList<LanguageItem>();
		String query = "select cat_id, [" + languageColumn
				+ "],[english],  is_active from category where type = 'super category'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoryItems.add(new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getInt(3)));
			cursor.moveToNext();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Plain categories with names from the given column, the english name and is_active.
	 */
	public ArrayList<LanguageItem> getCategories(String languageColumn) {
		ArrayList<LanguageItem> categoryItems = new ArrayList<LanguageItem>();
		String query = "select cat_id, [" + languageColumn
				+ "],[english],  is_active from category where type = 'category'";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoryItems.add(new LanguageItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getInt(3)));
			cursor.moveToNext();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Reads the third column of each key_tag row for the user category (SELECT *), so the result
	 * depends on that table's column order. Each value becomes a Word holding only an id.
	 */
	public ArrayList<Word> getTaggedKeys(int userCategoryId) {
		ArrayList<Word> keys = new ArrayList<Word>();
		String query = "SELECT * FROM key_tag where user_cat_id=" + userCategoryId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			keys.add(new Word(cursor.getInt(2)));
			cursor.moveToNext();
		}
		cursor.close();
		return keys;
	}

	/**
	 * Finds the user category's english name from its base-language name, then loads words whose
	 * user_category contains that name anywhere. '%Food%' also matches "Seafood", because LIKE
	 * ignores ASCII case. With no matching category the name stays null and the pattern becomes
	 * "%null%".
	 */
	public ArrayList<Word> getWordsByUserCategory(String categoryName, int w, Context context) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String targetLangName = AppHelper.targetLanguageName;
		ArrayList<Word> words = new ArrayList<Word>();
		String categoryQuery = "select english from category where type = 'user category' and ["
				+ AppHelper.baseLanguageName + "] = ?";
		Cursor cursor = database.rawQuery(categoryQuery, new String[] { String.valueOf(categoryName) });
		cursor.moveToFirst();
		String englishName = null;
		while (!cursor.isAfterLast()) {
			englishName = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		String query = "select set_id,[is_sample], [" + AppHelper.baseLanguageName + "] , [" + targetLangName
				+ "] , [image]  from masterword where user_category like ? order by set_order";
		Cursor wordCursor = database.rawQuery(query, new String[] { "%" + englishName + "%" });
		wordCursor.moveToFirst();
		String targetText = null, baseText = null, phonetic = null, meaning = null, extra = null;
		while (!wordCursor.isAfterLast()) {
			Word word = new Word();
			// Uses the same segment mapping as getWordsByCategoryName: base segments 0 and 2 give
			// the base text and the extra, and target segments 0, 1 and 2 give the target text,
			// phonetic and meaning.
			if (wordCursor.getString(2).contains("|")) {
				String[] baseTextSegments = wordCursor.getString(2).split("\\|");
				if (baseTextSegments[0] != null) {
					baseText = baseTextSegments[0].split("=")[1];
				}
				if (baseTextSegments[2] != null) {
					extra = baseTextSegments[2].split("\\=")[1];
				}
			}
			if (wordCursor.getString(3).contains("|")) {
				String[] targetTextSegments = wordCursor.getString(3).split("\\|");
				if (targetTextSegments[0] != null) {
					targetText = targetTextSegments[0].split("\\=")[1];
				}
				if (targetTextSegments[1] != null) {
					phonetic = targetTextSegments[1].split("\\=")[1];
				}
				if (targetTextSegments[2] != null) {
					meaning = targetTextSegments[2].split("\\=")[1];
				}
			}
			word.setSetId(wordCursor.getInt(0));
			word.setAccessLevel(wordCursor.getInt(1));
			word.setImage(wordCursor.getString(4));
			word.setTargetText(targetText);
			word.setPhonetic(phonetic);
			word.setMeaning(meaning);
			word.setBaseText(baseText);
			word.setExtra(extra);
			words.add(word);
			wordCursor.moveToNext();
		}
		wordCursor.close();
		return words;
	}

	/**
	 * True when the user category already tags any of the comma-separated pair key ids.
	 */
	public boolean isTagged(int userCategoryId, String keyIds) {
		String query = "SELECT * FROM key_tag where user_cat_id=" + userCategoryId + " AND pair_key_id in (" + keyIds + ")";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Inserts one key_tag row linking the user category to the pair key. An exception during the
	 * insert is printed and ignored.
	 */
	public void addKeyTag(int userCategoryId, int pairKeyId) {
		ContentValues val = new ContentValues();
		val.put(userCatIdColumn, userCategoryId);
		val.put(pairKeyIdColumn, pairKeyId);
		try {
			database.insert(keyTagTable, null, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every language from another pack's file, at the extraction folder + dbName + "/" +
	 * dbName + ".db". It opens and closes its own connection and leaves the shared one alone.
	 * Names are lower-cased in Locale.US with spaces removed, so "New Lang" becomes "newlang".
	 * openOrCreateDatabase creates the file if it is missing.
	 */
	public static ArrayList<Language> getLanguagesFromDb(Context context, String dbName) {
		SQLiteDatabase otherDb = SQLiteDatabase.openOrCreateDatabase(context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("mainDBextractionPath", "")
				+ dbName + "/" + dbName + ".db", null);
		ArrayList<Language> languages = new ArrayList<Language>();
		Cursor cursor = otherDb.rawQuery("select key_type_id, key_type_name, key_type_image, key_code from ctrl_language",
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languages.add(new Language(cursor.getInt(0),
					cursor.getString(1).toLowerCase(Locale.US).replace(" ", ""), cursor.getString(2),
					cursor.getString(3)));
			cursor.moveToNext();
		}
		cursor.close();
		otherDb.close();
		return languages;
	}

	/**
	 * Name of the super category with this english name in the base language, or "" when none
	 * matches or the query fails.
	 */
	public String getSuperCategoryName(String englishName) {
		String name = "";
		String query = "select [" + AppHelper.baseLanguageName
				+ "] from category where type = 'super category' and english = ? ";
		try {
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(englishName) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				name = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * One random sample word, optionally limited to a group category compared in lower case. Both
	 * column names are backtick-quoted identifiers. Only segment 0 of each cell is kept, and null
	 * comes back when nothing matches.
	 */
	public Word getRandomSampleWord(String groupName, String baseColumn, String targetColumn) {
		String query = "select set_id , `" + baseColumn + "`, `" + targetColumn + "` from masterword where is_sample = 1 ";
		String[] queryArgs = null;
		if (groupName != null && !groupName.equalsIgnoreCase("")) {
			query += " and lower(grp_category) = lower(?) ";
			queryArgs = new String[] { groupName };
		}
		query += " ORDER BY RANDOM () LIMIT 1";
		System.out.println("WODCategoryName:- " + query);
		Word word = null;
		try {
			Cursor cursor = database.rawQuery(query, queryArgs);
			cursor.moveToFirst();
			String baseText = null, targetText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] baseTextSegments = cursor.getString(1).split("\\|");
					if (baseTextSegments[0] != null) {
						baseText = baseTextSegments[0].split("=")[1];
					}
				}
				if (cursor.getString(2).contains("|")) {
					String[] targetTextSegments = cursor.getString(2).split("\\|");
					if (targetTextSegments[0] != null) {
						targetText = targetTextSegments[0].split("=")[1];
					}
				}
				word = new Word(cursor.getInt(0), baseText, targetText);
				System.out.println("word data :-  " + cursor.getInt(0) + " , " + baseText + ", " + targetText);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}

	/**
	 * Makes languageId the only default. The first UPDATE clears is_default on every row and the
	 * second sets it on the chosen row, reusing the same ContentValues with its value replaced. If
	 * the id does not exist, no row is default afterwards. The flag preference is saved with
	 * apply, which writes asynchronously.
	 */
	public void changeDefaultLanguage(int languageId, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE).edit();
		ContentValues val = new ContentValues();
		val.put("is_default", 0);
		try {
			database.update("ctrl_language", val, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		val.put("is_default", 1);
		try {
			database.update("ctrl_language", val, "key_type_id = " + languageId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("changeDefaultLanguage:- for langID-" + languageId + " and langName-"
				+ AppHelper.baseLanguageName);
		editor.putBoolean("changeDefaultLanguageCalled", true);
		editor.apply();
	}

	/**
	 * Reads the is_default=1 row from the given table, or from ctrl_language when the name is null
	 * or empty. It stores the id and lower-cased name in AppHelper and in preferences. With no
	 * such row getInt throws, and the catch skips every write, the apply included.
	 */
	public void loadDefaultLanguage(Context context, String tableName) {
		String table = tableName == null || tableName.equalsIgnoreCase("") ? "ctrl_language" : tableName;
		SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE).edit();
		String query = "Select key_type_id , key_type_name from " + table + " where is_default=1";
		System.out.println("getDefaultLanguage:- " + query);
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			// AppHelper's base fields change before the preference editor is applied, so they hold
			// the new values even if a later step throws.
			AppHelper.baseLanguageId = cursor.getInt(0);
			AppHelper.baseLanguageName = cursor.getString(1).toLowerCase();
			editor.putInt("base_language_id", AppHelper.baseLanguageId);
			editor.putString("base_language_name", AppHelper.baseLanguageName);
			// languages 45 and 37 need the font check
			if (AppHelper.baseLanguageId != 45 && AppHelper.baseLanguageId != 37) {
				editor.putBoolean("to_check_ttf_for_base", false);
				AppHelper.checkTtfForBase = false;
			} else {
				editor.putBoolean("to_check_ttf_for_base", true);
				AppHelper.checkTtfForBase = true;
			}
			editor.apply();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Id of the first language whose name matches the LIKE pattern. The match ignores ASCII case,
	 * and '%' or '_' in the name act as wildcards. Throws when nothing matches.
	 */
	public int getKeyTypeIdByName(String languageName) {
		String query = "Select key_type_id from ctrl_language where key_type_name like ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(languageName) });
		cursor.moveToFirst();
		int keyTypeId = cursor.getInt(0);
		cursor.close();
		return keyTypeId;
	}

	/**
	 * Works like loadDefaultLanguage for the fm_active=1 row, but keeps the name as read rather
	 * than lower-casing it. It saves with commit, which writes synchronously.
	 */
	public void loadTargetLanguage(Context context, String tableName) {
		String table = tableName == null || tableName.equalsIgnoreCase("") ? "ctrl_language" : tableName;
		SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE).edit();
		String query = "Select key_type_id, key_type_name from " + table + " where fm_active=1";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors from rawQuery are only printed, so these reads still run. An empty result or a
		// failed query then throws to the caller before any preference is written.
		AppHelper.targetLanguageId = cursor.getInt(0);
		AppHelper.targetLanguageName = cursor.getString(1);
		editor.putInt("target_language_id", AppHelper.targetLanguageId);
		editor.putString("target_language_name", AppHelper.targetLanguageName);
		// languages 45 and 37 need the font check
		if (AppHelper.targetLanguageId != 45 && AppHelper.targetLanguageId != 37) {
			editor.putBoolean("to_check_ttf_for_target", false);
			AppHelper.checkTtfForTarget = false;
		} else {
			editor.putBoolean("to_check_ttf_for_target", true);
			AppHelper.checkTtfForTarget = true;
		}
		editor.commit();
	}

	/**
	 * Languages whose fm_active flag is 0, each with its key_type_translation and the name held in
	 * localeColumn. The query goes through the shared connection, so getInstance must have opened
	 * it first.
	 */
	public static ArrayList<Language> getInactiveTargetLanguages(Context context, String dbName, String localeColumn) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<Language> languages = new ArrayList<Language>();
		String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation, ["
				+ localeColumn + "] from ctrl_language where fm_active =0 ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languages.add(new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			cursor.moveToNext();
		}
		cursor.close();
		return languages;
	}

	public boolean tableExists(String tableName) {
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(tableName) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		return false;
	}

	public static ArrayList<Language> getActiveLanguages(Context context, String dbName, String localeColumn) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<Language> languages = new ArrayList<Language>();
		// Without a localeColumn, the sixth column is the literal '' so the six-argument Language
		// constructor still gets a value. A failed query leaves cursor null for the close below.
		String query = localeColumn != null && !localeColumn.equalsIgnoreCase("")
				? "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,[" + localeColumn
						+ "] from ctrl_language where is_active =1"
				: "select key_type_id, key_type_name, key_type_image, key_code ,key_type_translation,'' as localizedLanguage from ctrl_language where is_active =1";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				languages.add(new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return languages;
	}

	/**
	 * Every language with its translation and localized name. The unchecked localeColumn is
	 * spliced in bracket-quoted.
	 */
	public static ArrayList<Language> getAllLanguages(Context context, String dbName, String localeColumn) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<Language> languages = new ArrayList<Language>();
		String query = "select key_type_id, key_type_name, key_type_image, key_code,key_type_translation,["
				+ localeColumn + "] from ctrl_language";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languages.add(new Language(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			cursor.moveToNext();
		}
		cursor.close();
		return languages;
	}

	/**
	 * Id of the first fm_active=1 row. Any exception, including an empty result, gives 0.
	 */
	public static int getTargetLanguageId(Context context, String dbName) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		int languageId;
		try {
			Cursor cursor = database.rawQuery(
					"select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1",
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				languageId = cursor.getInt(0);
			} else {
				languageId = 0;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			languageId = 0;
		}
		return languageId;
	}

	/**
	 * Name of the first fm_active=1 row, or "" when the query fails or finds no row.
	 */
	public static String getTargetLanguageName(Context context, String dbName) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String languageName;
		try {
			languageName = null;
			Cursor cursor = database.rawQuery(
					"select key_type_id, key_type_name, key_type_image, key_code from ctrl_language where fm_active = 1",
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				languageName = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			languageName = "";
		}
		return languageName;
	}

	/**
	 * Moves the fm_active flag to languageId: it clears the flag where it is set, then sets it on
	 * the id. The call is recorded in preferences with commit.
	 */
	public void changeTargetLanguage(int languageId, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE).edit();
		ContentValues val = new ContentValues();
		val.put("fm_active", 0);
		try {
			database.update("ctrl_language", val, "fm_active = 1", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		val.put("fm_active", 1);
		try {
			database.update("ctrl_language", val, "key_type_id = " + languageId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putBoolean("changeTargetLanguageCalled", true);
		editor.commit();
	}

	/**
	 * Runs one getWordDetail query per word, in input order.
	 */
	public ArrayList<Word> getWordDetails(ArrayList<Word> words, Context context) {
		ArrayList<Word> details = new ArrayList<Word>();
		for (int i = 0; i < words.size(); i++) {
			// Goes through getInstance, which reopens the connection first if it has been closed.
			details.add(getInstance(context).getWordDetail(words.get(i), context));
		}
		System.out.println("size of word detail " + details.size());
		return details;
	}

	/**
	 * Full detail for the set whose id equals word.getId(). An unknown id returns an empty Word.
	 */
	public Word getWordDetail(Word word, Context context) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		Word detail = new Word();
		String targetLangName = AppHelper.targetLanguageName;
		String query = "select set_id, is_sample , [" + AppHelper.baseLanguageName + "] , [" + targetLangName
				+ "] , image from masterword where set_id =  " + word.getId();
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String targetText = null, baseText = null, phonetic = null, meaning = null, extra = null;
		while (!cursor.isAfterLast()) {
			if (cursor.getString(2).contains("|")) {
				String[] baseTextSegments = cursor.getString(2).split("\\|");
				if (baseTextSegments[0] != null) {
					baseText = baseTextSegments[0].split("=")[1];
				}
				if (baseTextSegments[2] != null) {
					extra = baseTextSegments[2].split("\\=")[1];
				}
			}
			if (cursor.getString(3).contains("|")) {
				String[] targetTextSegments = cursor.getString(3).split("\\|");
				if (targetTextSegments[0] != null) {
					targetText = targetTextSegments[0].split("\\=")[1];
				}
				if (targetTextSegments[1] != null) {
					phonetic = targetTextSegments[1].split("\\=")[1];
				}
				if (targetTextSegments[2] != null) {
					meaning = targetTextSegments[2].split("\\=")[1];
				}
			}
			detail.setSetId(cursor.getInt(0));
			detail.setAccessLevel(cursor.getInt(1));
			detail.setImage(cursor.getString(4));
			detail.setTargetText(targetText);
			detail.setPhonetic(phonetic);
			detail.setMeaning(meaning);
			detail.setBaseText(baseText);
			detail.setExtra(extra);
			cursor.moveToNext();
		}
		cursor.close();
		return detail;
	}

	/**
	 * Set id mapped from an old id, or 0 when the id is unmapped or the query fails.
	 */
	public Integer getSetIdForOldId(int oldId) {
		int setId = 0;
		try {
			String query = "select set_id from old_id_map where old_id = " + oldId;
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			setId = 0;
			while (!cursor.isAfterLast()) {
				setId = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setId;
	}

	/**
	 * Returns every language except those that AppPreferences reports as excluded. The check uses
	 * the normalized name: lower-case, with no spaces.
	 */
	public static ArrayList<Language> getAvailableLanguages(Context context, String dbName) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		ArrayList<Language> languages = new ArrayList<Language>();
		Cursor cursor = database.rawQuery("select key_type_id, key_type_name, key_type_image, key_code from ctrl_language",
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Language language = new Language(cursor.getInt(0),
					cursor.getString(1).toLowerCase(Locale.US).replace(" ", ""), cursor.getString(2),
					cursor.getString(3));
			if (!AppPreferences.getInstance(context).isLanguageExcluded(language.getName())) {
				languages.add(language);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return languages;
	}

	/**
	 * True when a ctrl_language row has this id.
	 */
	public boolean languageExists(int keyTypeId) {
		String query = "select key_type_id from ctrl_language where key_type_id=" + keyTypeId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Sets one column to the trimmed value on rows whose key_id equals keyId, which goes into the
	 * where clause as raw text. A null value throws on trim, and the catch prints it.
	 */
	public void updateColumn(String table, String keyId, String column, String value) {
		ContentValues val = new ContentValues();
		String whereClause = " key_id = " + keyId;
		try {
			// The column name is quoted with backticks.
			val.put("`" + column + "`", value.trim());
			database.update(table, val, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows of the table whose key_id is in the comma-separated list.
	 */
	public void deleteKeys(String table, String keyIds) {
		String whereClause = " key_id in ( " + keyIds + " )";
		try {
			database.delete(table, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Image values of rows whose key_id is in the list. An error returns the rows read so far.
	 */
	public ArrayList<String> getImages(String table, String keyIds) {
		ArrayList<String> images = new ArrayList<String>();
		String query = " select image from " + table;
		query = query + " where key_id in ( " + keyIds + " )";
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				images.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}

	/**
	 * True when masterword has the set, false when it does not or the query fails.
	 */
	public boolean setExists(int setId) {
		String query = "select set_id from masterword where set_id=" + setId;
		try {
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Random base/target pairs in the chosen length class. On API 21 and above, SQL takes the text
	 * between each cell's first '=' and first '|'. For "meaning=abcd|phonetic=x", instr gives 8
	 * and 13, so substr starts at 9 with length 13-8-1=4 and yields "abcd". The length filter then
	 * keeps 4 to 6 or 7 to 20 characters.
	 */
	public ArrayList<Question2> getRandomWordPairs(int type, int level, Context context, int count) {
		ArrayList<Question2> result = new ArrayList<Question2>();
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		String baseLang = AppHelper.baseLanguageName;
		String query = "";
		if (Build.VERSION.SDK_INT > 20) {
			if (type == 4 && level == 6) {
				query = "select substr([" + baseLang + "],instr([" + baseLang + "],'=')+1,(instr([" + baseLang
						+ "],'|'))-(instr([" + baseLang + "],'='))-1) as base," + "substr([" + tLangName
						+ "],instr([" + tLangName + "],'=')+1,(instr([" + tLangName + "],'|'))-(instr([" + tLangName
						+ "],'='))-1) as target from [masterword] " + "where length(target)>=4 " + "and length(target)<=6 " + "order by random() limit "
						+ count;
			} else {
				query = "select substr([" + baseLang + "],instr([" + baseLang + "],'=')+1,(instr([" + baseLang
						+ "],'|'))-(instr([" + baseLang + "],'='))-1) as base," + "substr([" + tLangName
						+ "],instr([" + tLangName + "],'=')+1,(instr([" + tLangName + "],'|'))-(instr([" + tLangName
						+ "],'='))-1) as target from [masterword] " + "where length(target)>=7 "
						+ "and length(target)<=20 " + "order by random() limit " + count;
			}
		} else {
			// The other branch uses LIKE patterns instead and parses in Java below. Its select
			// lists the target column first.
			if (type == 4 && level == 6) {
				query = "select [" + tLangName + "], [" + baseLang + "] from masterword where " + "( [" + tLangName
						+ "] like 'meaning=____|phonetic%' " + "or [" + tLangName + "] like 'meaning=_____|phonetic%' "
						+ "or [" + tLangName + "] like 'meaning=______|phonetic%') "
						+ "order by random() limit " + count;
			} else {
				query = "select [" + tLangName + "], [" + baseLang + "] from masterword where " + "[" + tLangName
						+ "] like 'meaning=_______%|phonetic%'" + "and [" + tLangName + "] Not like "
						+ "'meaning=__________________________%|phonetic%' " + " order by random() limit " + count;
			}
		}
		System.out.println(" query : " + query);
		Cursor cursor = null;
		try {
			cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();

			String baseText = null, targetText = null;
			while (!cursor.isAfterLast()) {
				// The SQL branch already returns plain base and target text. The other branch
				// reads column 0, the target cell, into targetText and column 1, the base cell,
				// into baseText.
				if (Build.VERSION.SDK_INT > 20) {
					targetText = cursor.getString(1);
					baseText = cursor.getString(0);
				} else {
					if (cursor.getString(0).contains("|")) {
						String[] baseTextSegments = cursor.getString(0).split("\\|");
						if (baseTextSegments[0] != null) {
							String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
							targetText = baseTextSegmentsArray[1];
						}
					}
					if (cursor.getString(1).contains("|")) {
						String[] targetTextSegments = cursor.getString(1).split("\\|");
						if (targetTextSegments[0] != null) {
							String[] targetTextSegmentArray = targetTextSegments[0].split("=");
							baseText = targetTextSegmentArray[1];
						}
					}
				}
				Question2 question2 = new Question2();
				question2.setTargetText(targetText);
				question2.setBaseText(baseText);
				result.add(question2);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Random target words that have an image. On API 21 and above the rows are grouped by the
	 * extracted meaning, so each meaning appears once. The grouping substr keeps the '|': for
	 * "meaning=abcd|..." it takes length 13-8=5, "abcd|", which still tells distinct meanings
	 * apart.
	 */
	public ArrayList<Question2> getRandomImageItems(int type, int level, Context context, int count) {
		ArrayList<Question2> imageItems = new ArrayList<Question2>();
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		String baseLang = AppHelper.baseLanguageName;
		String query = "";
		if (Build.VERSION.SDK_INT > 20) {
			if (type == 4 && level == 6) {
				query = "select set_id, [" + tLangName + "], image from masterword where " + "( [" + tLangName
						+ "] like 'meaning=____|phonetic%' " + "or [" + tLangName + "] like 'meaning=_____|phonetic%' "
						+ "or [" + tLangName + "] like 'meaning=______|phonetic%' ) " + "and image is not null "
						+ "group by substr([" + tLangName + "], instr([" + tLangName + "],'=')+1, instr([" + tLangName
						+ "],'|')-instr([" + tLangName + "],'='))"
						+ " order by random() limit " + count;
			} else {
				query = "select set_id, [" + tLangName + "], image from masterword where " + "[" + tLangName
						+ "] like 'meaning=_______%|phonetic%'" + "and [" + tLangName + "] Not like "
						+ "'meaning=__________________________%|phonetic%' " + " and image is not null " + "group by substr(["
						+ tLangName + "], instr([" + tLangName + "],'=')+1, instr([" + tLangName + "],'|')-instr(["
						+ tLangName + "],'='))" + "order by random() limit " + count;
			}
		} else {
			if (type == 4 && level == 6) {
				query = "select set_id, [" + tLangName + "], image from masterword where " + "( [" + tLangName
						+ "] like 'meaning=____|phonetic%' " + "or [" + tLangName + "] like 'meaning=_____|phonetic%' "
						+ "or [" + tLangName + "] like 'meaning=______|phonetic%' ) " + "and image is not null"
						+ " order by random() limit " + count;
			} else {
				query = "select set_id, [" + tLangName + "], image from masterword where " + "[" + tLangName
						+ "] like 'meaning=_______%|phonetic%'" + "and [" + tLangName + "] Not like "
						+ "'meaning=__________________________%|phonetic%' " + " and image is not null"
						+ " order by random() limit " + count;
			}
		}
		Cursor cursor = null;
		try {
			cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();
			String baseText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] baseTextSegments = cursor.getString(1).split("\\|");
					if (baseTextSegments[0] != null) {
						String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
						baseText = baseTextSegmentsArray[1];
					}
				}
				Question2 question2 = new Question2();
				System.out.println("target name: " + baseText);
				question2.setTargetText(baseText);
				question2.setSetId(cursor.getInt(0));
				question2.setImage(cursor.getString(2));
				imageItems.add(question2);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(" size :" + imageItems.size());
		return imageItems;
	}

	/**
	 * Up to three random image values from sets other than id, in the current length class.
	 */
	public ArrayList<String> getRandomImageUrls(int type, int level, int id, android.support.v4.app.FragmentActivity context) {
		ArrayList<String> strImages = new ArrayList<String>();
		SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		String tLangName = AppHelper.targetLanguageName;
		String query = "";
		if (type == 4 && level == 6) {
			query = "select image from masterword where set_id not in (" + id + ")" + " and ( " + "[" + tLangName
					+ "] like 'meaning=____|phonetic%' " + "or [" + tLangName + "] like 'meaning=_____|phonetic%' "
					+ "or [" + tLangName + "] like 'meaning=______|phonetic%' ) " + "order by random() " + "limit 3";
		} else {
			query = "select image from masterword where set_id not in (" + id + ")" + " and " + "[" + tLangName
					+ "] like 'meaning=_______%|phonetic%' " + " order by random() " + "limit 3";
		}
		Cursor cursor = null;
		try {
			// run the random pick; LIMIT 3 returns at most three rows
			do {
				// The query runs once, and fewer than three matching rows outside id give a
				// shorter list. Image may be null here because there is no "is not null" filter.
				cursor = LanguageDatabase.database.rawQuery(query, null);
			} while (cursor.getCount() > 3);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				strImages.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strImages;
	}

	/**
	 * Runs one getBaseWordDetail query per set id, in input order.
	 */
	public ArrayList<Word> getWordDetailsByIds(Context context, ArrayList<Integer> setIds) {
		ArrayList<Word> details = new ArrayList<Word>();
		for (int i = 0; i < setIds.size(); i++) {
			details.add(getInstance(context).getBaseWordDetail(setIds.get(i), context));
		}
		System.out.println("size of word detail " + details.size());
		return details;
	}

	/**
	 * Base text (segment 0) and image for one set, or an empty Word when the set is missing.
	 */
	private Word getBaseWordDetail(Integer setId, Context context) {
		context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		Word detail = new Word();
		String query = "select  [" + AppHelper.baseLanguageName + "], image from masterword where set_id =  " + setId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		String baseText = null;
		while (!cursor.isAfterLast()) {
			if (cursor.getString(0).contains("|")) {
				String[] baseTextSegments = cursor.getString(0).split("\\|");
				if (baseTextSegments[0] != null) {
					baseText = baseTextSegments[0].split("=")[1];
				}
			}
			detail.setImage(cursor.getString(1));
			detail.setBaseText(baseText);
			cursor.moveToNext();
		}
		cursor.close();
		return detail;
	}

	/**
	 * Category id for the set, matching category.english to masterword.category with case ignored.
	 * Throws when the set has no matching category.
	 */
	public int getCategoryIdForSet(int setId, Context context) {
		String query = "select category.cat_id from category,masterword where masterword.category = category.english collate nocase and set_id ="
				+ setId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		int categoryId = cursor.getInt(0);
		if (cursor != null) {
			cursor.close();
		}
		return categoryId;
	}

	/**
	 * Id and title-cased localized name of the first language whose name starts with languageName,
	 * matched with LIKE. Throws when no row matches.
	 */
	public LanguageItem getLanguageItemByName(String languageName, String localeColumn) {
		String query = "select key_type_id, [" + localeColumn + "]  from ctrl_language where key_type_name Like  ?  ";
		Cursor cursor = database.rawQuery(query, new String[] { languageName + "%" });
		cursor.moveToFirst();
		return new LanguageItem(cursor.getInt(0), AppHelper.toTitleCase(cursor.getString(1)).toString());
	}

	/**
	 * Writes is_active=0 only for items whose flag is 0. Items marked active are left as they are
	 * in the table.
	 */
	public void deactivateCategories(ArrayList<LanguageItem> categoryItems) {
		for (int i = 0; i < categoryItems.size(); i++) {
			ContentValues val = new ContentValues();
			if (categoryItems.get(i).getIsActive() == 0) {
				val.put("is_active", 0);
				try {
					database.update("category", val, "cat_id = " + categoryItems.get(i).getId(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets is_active to 0 for one category, printing any failure.
	 */
	public void deactivateCategory(int categoryId) {
		ContentValues val = new ContentValues();
		val.put("is_active", 0);
		try {
			database.update("category", val, "cat_id = " + categoryId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static list of super categories with names from the given column. It needs a connection
	 * already opened by getInstance.
	 */
	public static ArrayList<LanguageItem> getSuperCategoryItems(String languageColumn) {
		ArrayList<LanguageItem> categoryItems = new ArrayList<LanguageItem>();
		String query = "select cat_id, [" + languageColumn + "] from category where type = 'super category'";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categoryItems.add(new LanguageItem(cursor.getInt(0), cursor.getString(1)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return categoryItems;
	}

	/**
	 * Value of any ctrl_language column for the id. Returns null when there is no connection, no
	 * row or a failed query.
	 */
	public String getLanguageColumnValue(String column, int keyTypeId) {
		if (database != null) {
			String query = "select [" + column + "] from ctrl_language where key_type_id =" + keyTypeId;
			Cursor cursor = null;
			String value;
			try {
				cursor = database.rawQuery(query, null);
				cursor.moveToFirst();
				value = cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
				value = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			return value;
		}
		return null;
	}

	/**
	 * A variant of getWordGrid that chooses columns with languageDb.resolveLanguageName instead of
	 * a map and scans every ctrl_language row, the default one included. Header cells also carry
	 * the name from localeColumn. Column 0 comes from the baseLang column, while the per-language
	 * queries read AppHelper.baseLanguageName.
	 */
	public Word[][] getSelectedWordGrid(String category, LanguageDb languageDb, Boolean isUnlocked, String baseLang,
			String localeColumn) {
		String queryKeyType = "select key_type_name, key_type_id,[" + localeColumn + "] from ctrl_language  ";
		Cursor cursorKeyType = database.rawQuery(queryKeyType, null);
		cursorKeyType.moveToFirst();
		int selectedLanguageCount = 0;
		while (!cursorKeyType.isAfterLast()) {
			if (cursorKeyType.getString(0).toUpperCase()
					.equalsIgnoreCase(languageDb.resolveLanguageName(cursorKeyType.getString(0).toUpperCase()))) {
				selectedLanguageCount += 1;
				System.out.println("selected lang count :" + selectedLanguageCount);
			}
			cursorKeyType.moveToNext();
		}
		String queryCategory = "select [" + baseLang + "] from [masterword] where lower([category]) = lower('"
				+ category.replaceAll("'", "''") + "')";
		if (!isUnlocked) {
			queryCategory += " and is_sample=1";
		}
		Cursor cursorCategory = database.rawQuery(queryCategory, null);
		// Sized the same way as getWordGrid: base rows + 1 by selected languages + 1.
		Word[][] wordGrid = new Word[cursorCategory.getCount() + 1][selectedLanguageCount + 1];
		wordGrid[0][0] = new Word();
		cursorKeyType.moveToFirst();
		int row = 1;
		while (!cursorKeyType.isAfterLast()) {
			if (cursorKeyType.getString(0).toUpperCase()
					.equalsIgnoreCase(languageDb.resolveLanguageName(cursorKeyType.getString(0).toUpperCase()))) {
				wordGrid[0][row] = new Word(cursorKeyType.getInt(1), cursorKeyType.getString(0),
						cursorKeyType.getString(2));
				row += 1;
			}
			cursorKeyType.moveToNext();
		}
		cursorCategory.moveToFirst();
		row = 1;
		while (!cursorCategory.isAfterLast()) {
			try {
				// Column 0 stores the base cell's segments: 0 as both base text and target text, 1
				// as phonetic and 2 as meaning.
				if (cursorCategory.getString(0).contains("|")) {
					wordGrid[row][0] = new Word();
					wordGrid[row][0].setBaseText(cursorCategory.getString(0).split("\\|")[0].split("=")[1]);
					wordGrid[row][0].setMeaning(cursorCategory.getString(0).split("\\|")[2].split("=")[1]);
					wordGrid[row][0].setPhonetic(cursorCategory.getString(0).split("\\|")[1].split("=")[1]);
					wordGrid[row][0].setTargetText(cursorCategory.getString(0).split("\\|")[0].split("=")[1]);
					row += 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursorCategory.moveToNext();
		}
		for (int col = 1; col <= selectedLanguageCount; col++) {
			String queryWord = "select key_id, [" + AppHelper.baseLanguageName + "], [" + wordGrid[0][col].getName()
					+ "] from [masterword] where lower([category]) = lower('" + category.replaceAll("'", "''") + "') ";
			if (!isUnlocked) {
				queryWord += " and is_sample=1";
			}
			Cursor cursorWord = database.rawQuery(queryWord, null);
			cursorWord.moveToFirst();
			row = 1;
			while (!cursorWord.isAfterLast()) {
				try {
					wordGrid[row][col] = new Word(cursorWord.getInt(0), cursorWord.getString(1).split("\\|")[0].split("=")[1]);
					wordGrid[row][col].setPhonetic(cursorWord.getString(2).split("\\|")[1].split("=")[1]);
					wordGrid[row][col].setTargetText(cursorWord.getString(2).split("\\|")[0].split("=")[1]);
					wordGrid[row][col].setMeaning(cursorWord.getString(2).split("\\|")[2].split("=")[1]);
					wordGrid[row][col].setLanguageId(wordGrid[0][col].getId());
					row += 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursorWord.moveToNext();
			}
			cursorWord.close();
		}
		cursorCategory.close();
		cursorKeyType.close();
		return wordGrid;
	}

	/**
	 * Random set words from outside the NUMBERS category, where the comparison is case-sensitive,
	 * in the current length class. On API 21 and above they are grouped so each target meaning
	 * appears once. Each Question gets base segment 0 as the translation, target segment 0 as the
	 * base text and target segment 2 as the target text.
	 */
	public ArrayList<Question> getRandomSetWordsGrouped(int type, int level, Context context, int count) {
		ArrayList<Question> questions = new ArrayList<Question>();
		String tLangName = AppHelper.targetLanguageName;
		String query = "";
		if (Build.VERSION.SDK_INT > 20) {
			if (type == 4 && level == 6) {
				query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword where "
						+ "( [" + tLangName + "] like 'meaning=____|phonetic%' " + "or [" + tLangName
						+ "] like 'meaning=_____|phonetic%' " + "or [" + tLangName
						+ "] like 'meaning=______|phonetic%' )" + "   and NOT category='NUMBERS' " + "group by substr([" + tLangName + "], instr([" + tLangName + "],'=')+1, instr([" + tLangName + "],'|')-instr(["
						+ tLangName + "],'='))" + " order by random() limit " + count;
			} else {
				query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword  where " + "["
						+ tLangName + "] like 'meaning=_______%|phonetic%' " + " and NOT category='NUMBERS' " + "group by substr([" + tLangName + "], instr([" + tLangName + "],'=')+1, instr([" + tLangName + "],'|')-instr(["
						+ tLangName + "],'='))" + "order by random() limit " + count;
			}
		} else {
			if (type == 4 && level == 6) {

				query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword where "
						+ "( [" + tLangName + "] like 'meaning=____|phonetic%' " + "or [" + tLangName + "] like 'meaning=_____|phonetic%' " + "or ["
						+ tLangName + "] like 'meaning=______|phonetic%' ) " + "and NOT category='NUMBERS'"
						+ " order by random() limit " + count;
			} else {
				query = "select set_id, [" + AppHelper.baseLanguageName + "] , [" + tLangName + "] from masterword where "
						+ "[" + tLangName + "] like 'meaning=_______%|phonetic%' " + "and NOT category='NUMBERS' "
						+ " order by random() limit " + count;
			}
		}

		Cursor cursor = null;
		try {
			cursor = LanguageDatabase.database.rawQuery(query, null);
			cursor.moveToFirst();
			String baseText = null, phonology = null, targetText = null;
			while (!cursor.isAfterLast()) {
				if (cursor.getString(1).contains("|")) {
					String[] baseTextSegments = cursor.getString(1).split("\\|");
					if (baseTextSegments[0] != null) {
						String[] baseTextSegmentsArray = baseTextSegments[0].split("=");
						baseText = baseTextSegmentsArray[1];
					}
				}
				if (cursor.getString(2).contains("|")) {
					String[] targetTextSegments = cursor.getString(2).split("\\|");
					if (targetTextSegments[0] != null) {
						String[] targetTextSegmentArray = targetTextSegments[0].split("=");
						phonology = targetTextSegmentArray[1];
					}
				}
				if (cursor.getString(2).contains("|")) {
					String[] targetTextSegments = cursor.getString(2).split("\\|");
					if (targetTextSegments[2] != null) {
						String[] targetTextSegmentArray = targetTextSegments[2].split("\\=");
						targetText = targetTextSegmentArray[1];
					}
				}
				Question question = new Question();
				question.setTranslation(baseText);
				question.setBaseText(phonology);
				question.setSetId(cursor.getInt(0));
				question.setTargetText(targetText);
				questions.add(question);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}

	/**
	 * ISO code stored for the language, or null when no row matches or the query fails.
	 */
	public String getIsoCode(int keyTypeId) {
		String isoCode = null;
		Cursor cursor = null;
		String query = "select lang_iso_code from ctrl_language where key_type_id = " + keyTypeId;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				isoCode = cursor.getString(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isoCode;
	}

	/**
	 * True only when show_lang_tag is 1. Any other value, a missing row or an error gives false.
	 */
	public boolean showsLangTag(int keyTypeId) {
		boolean showLangTag = false;
		Cursor cursor = null;
		String query = "select show_lang_tag from ctrl_language where key_type_id = " + keyTypeId;
		try {
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				showLangTag = cursor.getInt(0) == 1 ? true : false;
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showLangTag;
	}

    /**
     * Adds the same single HashMap once per row, so the list holds N references to one map that
     * contains every pair. A later duplicate key overwrites the earlier value. The column name is
     * spliced in unquoted.
     */
    public ArrayList<HashMap<String,String>> getMessagesList(String column) {
        ArrayList<HashMap<String,String>> map = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> hashMap = new HashMap<String,String>();
        Cursor cursor = null;
        String query = "select keys," + column + " from app_messages";
        try {
            cursor = database.rawQuery(query,null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                hashMap.put(cursor.getString(0),cursor.getString(1));
                map.add(hashMap);
                System.out.println("keys and values : "+cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Maps the keys column to the given column. Duplicate keys keep the last row read, and an
     * error returns the pairs read so far.
     */
    public HashMap<String,String> getMessagesMap(String column) {
        HashMap<String,String> map = new HashMap<String,String>();
        Cursor cursor = null;
        String query = "select keys," + column + " from app_messages";
        try {
            cursor = database.rawQuery(query,null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                map.put(cursor.getString(0),cursor.getString(1));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cursor != null) {
            cursor.close();
        }
        return map;
    }

}
