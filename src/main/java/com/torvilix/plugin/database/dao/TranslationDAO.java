package com.torvilix.plugin.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvilix.plugin.database.DbConstants.TranslationConst;
import com.torvilix.plugin.database.Translation;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Translation table. Every method needs open() to have been called first.
 * Resource lookups match resourceId, aIndex and quantity together.
 */
public class TranslationDAO extends AbstractDAO {


	public TranslationDAO(Context context) {
		super(context);
	}

	/**
	 * method adds one translation to the translation table in DB
	 * @param translation should contain actualText, resourceId, aIndex, quantity, langId
	 * @return ID of the created translation
	 */
	public long create(Translation translation) {
		// id and prevText are not written. Returns -1 when actualText or resourceId is null, since
		// both columns are not null.
		ContentValues values = new ContentValues();
		values.put(TranslationConst.KEY_ACTUAL_TEXT, translation.actualText);
		values.put(TranslationConst.KEY_LANG_ID, translation.langId);
		values.put(TranslationConst.KEY_RESOURCE_ID, translation.resourceId);
		values.put(TranslationConst.KEY_ARRAY_INDEX, translation.aIndex);
		values.put(TranslationConst.KEY_QUANTITY, translation.quantity);
		return this.getmDb().insert(TranslationConst.TABLE_NAME, null, values);
	}

	/**
	 * method inserts to database all given translations
	 * @param list list of translations to be inserted to DB
	 * @return list of the row IDs of the created translations in DB
	 */
	public List<Long> createAll(ArrayList<Translation> list) {
		// All inserts run in one transaction. The result holds one row ID per input, in input
		// order. A failed insert adds -1 and the other rows still commit. An exception skips
		// setTransactionSuccessful, so endTransaction rolls back every row.
		List<Long> result = new ArrayList<Long>();
		SQLiteDatabase mDb = this.getmDb();
		mDb.beginTransaction();
		// One ContentValues is reused for every row; clear() keeps values from the previous
		// translation out of the next row.
		ContentValues values = new ContentValues();
		try {
			
			for (Translation trans: list) {
				values.clear();
				values.put(TranslationConst.KEY_ACTUAL_TEXT, trans.actualText);
				values.put(TranslationConst.KEY_LANG_ID, trans.langId);
				values.put(TranslationConst.KEY_RESOURCE_ID, trans.resourceId);
				values.put(TranslationConst.KEY_ARRAY_INDEX, trans.aIndex);
				values.put(TranslationConst.KEY_QUANTITY, trans.quantity);
				result.add(mDb.insert(TranslationConst.TABLE_NAME, null, values));
			}
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
		
		return result;
	}

	/**
	 * Overwrites every column except prevText. The row is chosen by translationId, not by
	 * translation.id.
	 */
	public boolean update(long translationId, Translation translation) {
		ContentValues values = new ContentValues();
		values.put(TranslationConst.KEY_ACTUAL_TEXT, translation.actualText);
		values.put(TranslationConst.KEY_LANG_ID, translation.langId);
		values.put(TranslationConst.KEY_RESOURCE_ID, translation.resourceId);
		values.put(TranslationConst.KEY_ARRAY_INDEX, translation.aIndex);
		values.put(TranslationConst.KEY_QUANTITY, translation.quantity);
		long ret = this.getmDb().update(TranslationConst.TABLE_NAME, values, 
				TranslationConst.KEY_ID+"= ?", new String[]{Long.toString(translationId)});
		if (ret > 0) return true;
		return false;
	}
	
	/**
	 * method updates all given translations stored in DB
	 * @param list list of translations to be updated in DB
	 * @return for each passed translation, whether it was
	 * successfully updated in DB
	 */
	public List<Boolean> updateAll(ArrayList<Translation> list) {
		// Each row is chosen by that translation's own id. A result entry is false when no row has
		// that id. As in createAll, all rows commit together, or all roll back on an exception.
		List<Boolean> result = new ArrayList<Boolean>();
		SQLiteDatabase mDb = this.getmDb();
		mDb.beginTransaction();
		ContentValues values = new ContentValues();
		try {
			
			for (Translation trans: list) {
				values.clear();
				values.put(TranslationConst.KEY_ACTUAL_TEXT, trans.actualText);
				values.put(TranslationConst.KEY_LANG_ID, trans.langId);
				values.put(TranslationConst.KEY_RESOURCE_ID, trans.resourceId);
				values.put(TranslationConst.KEY_ARRAY_INDEX, trans.aIndex);
				values.put(TranslationConst.KEY_QUANTITY, trans.quantity);
				long ret = mDb.update(TranslationConst.TABLE_NAME, values, 
						TranslationConst.KEY_ID+"= ?",
						new String[] {Integer.toString(trans.id)});
				result.add((ret > 0) ? true : false);
			}
			mDb.setTransactionSuccessful();
		}
		finally {
			mDb.endTransaction();
		}
		
		return result;
	}

	public boolean delete(long translationId) {
		if (this.getmDb().delete(TranslationConst.TABLE_NAME,
				TranslationConst.KEY_ID+"= ?", new String[]{Long.toString(translationId)}) > 0) {
			return true;
		}
		return false;
	}
	
	public boolean deleteAll() {
		// _id > -1 matches every row, because autoincrement ids are positive. Returns false when
		// the table was already empty.
		return (this.getmDb().delete(TranslationConst.TABLE_NAME,
				TranslationConst.KEY_ID+"> ?", new String[]{Long.toString(-1)}) > 0) ? true : false;
	}
	
	/**
	 * method returns true if there are no data stored in the database, otherwise it returns false.
	 * @return true if there is no data in the DB
	 */
	public boolean isDatabaseEmpty() {
		// Uses the same all-rows condition as deleteAll; only the row count is used.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, TranslationConst.KEY_ID+"> ?", 
				new String[]{Long.toString(-1)}, null, null, null);
		boolean empty = (c.getCount() > 0) ? false : true;
		c.close();
		return empty;
	}

	/**
	 * method fetches from database all tranlations
	 * @return array fo translations or NULL if no translations found
	 */
	public Translation[] fetchAll() {
		// Returns null, not an empty array, when there are no translations.
		Translation[] translationArr = null;
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, null, 
				null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			translationArr = new Translation[c.getCount()];
			do {
				translationArr[c.getPosition()] = getTranslationByCursor(c);
			} while(c.moveToNext());
		}
		c.close();
		return translationArr;
	}

	/**
	 * method fetches All Translations from DB
	 * @return ALL translations in a Cursor, which is empty if there are no translations at all
	 */
	public Cursor fetchAllInCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, null, 
				null, null, null, null);
		return c;
	}

	public Translation fetch(long translationId) {
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, TranslationConst.KEY_ID+"= ?", 
				new String[]{Long.toString(translationId)}, null, null, null);
		Translation translation;
		if (c.moveToFirst()){
			translation = getTranslationByCursor(c);
			c.close();
			return translation;
		}
		else {
			c.close();
			return null;
		}
	}

	/**
	 * method look for all translations by language ID. 
	 * @param languageId ID of the langauge for searching
	 * @return ArrayList of all translations matching the searching criteria
	 */
	public ArrayList<Translation> fetchByLanguage(long languageId) {
		// Returns an empty list, never null, when nothing matches.
		ArrayList<Translation> listOfTranslations = new ArrayList<Translation>();
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, TranslationConst.KEY_LANG_ID+" = ? ", 
				new String[]{Long.toString(languageId)}, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			do{
				listOfTranslations.add(getTranslationByCursor(c));
			}while(c.moveToNext());
		}
		c.close();
		return listOfTranslations;
	}

	/**
	 * method returns translation
	 * @param resourceId - resource ID of the string which should be translated
	 * @param languageId ID of the translation language
	 * @return translation object if found, or NULL if no such translation in the database
	 */
	public Translation fetchByResourceId(String resourceId, long languageId, int arrayIndex, int quantity) {
		// A null resourceId returns early, because null cannot be bound as a selection argument.
		if (resourceId == null) return null;
	
		// All four columns must match. When several rows share them, the first one is returned.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, 
				TranslationConst.KEY_RESOURCE_ID+" = ? " +
				" and " + TranslationConst.KEY_LANG_ID+" = ? " +
				" and " + TranslationConst.KEY_ARRAY_INDEX+" = ? " +
				" and " + TranslationConst.KEY_QUANTITY+" = ? ", 
				new String[]{resourceId, Long.toString(languageId), Integer.toString(arrayIndex), Integer.toString(quantity)}, 
				null, null, null);
		if (c.moveToFirst()) {
			Translation translation = getTranslationByCursor(c);
			c.close();
			return translation;
		}
		c.close();
		return null;
	}
	
	/**
	 * method returns list of all existing translations for specific resource id
	 * @param resourceId
	 * @return list of all existing translations for specific resource id,
	 * or NULL if none exist
	 */
	public ArrayList<Translation> fetchTranslations(String resourceId, int arrayIndex, int quantity) {
		// Matches every language for the resource. Returns null, not an empty list, when nothing
		// matches.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, 
				TranslationConst.KEY_RESOURCE_ID+" = ?" +
				" and " + TranslationConst.KEY_ARRAY_INDEX+" = ? " +
				" and " + TranslationConst.KEY_QUANTITY+" = ? ", 
				new String[]{resourceId, Integer.toString(arrayIndex), Integer.toString(quantity)}, 
				null, null, null);
		ArrayList<Translation> list = null;
		if (c.getCount() > 0) {
			c.moveToFirst();
			list = new ArrayList<Translation>();
			do {
				Translation translation = getTranslationByCursor(c);
				list.add(translation);
				Log.v("DAO", "Translation: "+translation.toString());
			} while(c.moveToNext());
		}
		c.close();
		
		if (list != null) {
			Log.e("DAO", "list is not NULL!!");
			if (list.size() > 0) {
				Log.e("DAO", "size > 0: "+String.valueOf(list.size()));
			}
		}
		return list;
	}

	/**
	 * method returns the first translation matching criteria string and langID
	 * @param text String of the text to be translated 
	 * @param languageId ID of the language into which text should be translated
	 * @return translation matching searching criteria or 
	 * NULL if no such translation found
	 */
	public Translation fetch(String text, long languageId) {
		// Matches any aIndex and quantity, so for array or plural resources the returned row may
		// be any of the matching entries.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, 
				TranslationConst.KEY_ACTUAL_TEXT+"= ? "
				+" AND "+TranslationConst.KEY_LANG_ID+ "= ? ", 
				new String[]{text, Long.toString(languageId)}, null, null, null);
		if (c.moveToFirst()) {
			Translation translation = getTranslationByCursor(c);
			c.close();
			return translation;
		}
		c.close();
		return null;
	}
	
	/**
	 * method returns the first translation matching criteria string and langID
	 * @param text String of the text to be translated 
	 * @param languageId ID of the language into which text should be translated
	 * @param arrayIndex array index for array resources
	 * @param quantity quantity type for plurals resources
	 * @return translation matching searching criteria or 
	 * NULL if no such translation found
	 */
	public Translation fetch(String text, long languageId, int arrayIndex, int quantity) {
		// Same as fetch(String, long), but aIndex and quantity must also match.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, 
				TranslationConst.KEY_ACTUAL_TEXT+"= ? "
				+" AND "+TranslationConst.KEY_LANG_ID+ "= ?"
				+" and " + TranslationConst.KEY_ARRAY_INDEX+" = ? " +
				" and " + TranslationConst.KEY_QUANTITY+" = ? ", 
				new String[]{text, Long.toString(languageId), Integer.toString(arrayIndex), Integer.toString(quantity)}, null, null, null);
		if (c.moveToFirst()) {
			Translation translation = getTranslationByCursor(c);
			c.close();
			return translation;
		}
		c.close();
		return null;
	}
	
	/**
	 * method returns the first translation matching criteria string
	 * @param text String of the text to be translated 
	 * @return translation matching searching criteria or 
	 * NULL if no such translation found
	 */
	public Translation fetch(String text) {
		// Matches the text in any language. The query sets no ordering, so which matching row
		// comes first is up to SQLite.
		Cursor c = this.getmDb().query(TranslationConst.TABLE_NAME, null, 
				TranslationConst.KEY_ACTUAL_TEXT+"= ? ", 
				new String[]{text}, null, null, null);
		if (c.moveToFirst()) {
			Translation translation = getTranslationByCursor(c);
			c.close();
			return translation;
		}
		c.close();
		return null;
	}

	/**
	 * Reads columns by name. prevText is not read into the object.
	 */
	private Translation getTranslationByCursor(Cursor c) {
		Translation translation = new Translation();
		translation.id = c.getInt(c.getColumnIndex(TranslationConst.KEY_ID));
		translation.actualText = c.getString(c.getColumnIndex(TranslationConst.KEY_ACTUAL_TEXT));
		translation.resourceId = c.getString(c.getColumnIndex(TranslationConst.KEY_RESOURCE_ID));
		translation.langId = c.getInt(c.getColumnIndex(TranslationConst.KEY_LANG_ID));
		translation.aIndex = c.getInt(c.getColumnIndex(TranslationConst.KEY_ARRAY_INDEX));
		translation.quantity = c.getInt(c.getColumnIndex(TranslationConst.KEY_QUANTITY));
		return translation;
	}

}
