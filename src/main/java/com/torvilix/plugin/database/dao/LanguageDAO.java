package com.torvilix.plugin.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torvilix.plugin.database.DbConstants.LanguageConst;
import com.torvilix.plugin.database.Language;

/**
 * Data access for the Language table. Every method needs open() to have been called first.
 */
public class LanguageDAO extends AbstractDAO {

	public LanguageDAO(Context context) {
		super(context);
	}


	/**
	 * method inserts language into Language table
	 * @param language
	 * @return if success the row ID of the created language 
	 * or -1 in case of failure
	 */
	public long create(Language language) {
		// id is not written, because SQLite assigns _id. Returns -1 when name is null, since that
		// column is not null.
		ContentValues values = new ContentValues();
		values.put(LanguageConst.KEY_CODE, language.code);
		values.put(LanguageConst.KEY_NAME, language.name);
		long ret = this.getmDb().insert(LanguageConst.TABLE_NAME, null, values);
		return ret;
	}

	/** 
	 * method updates language using given language object
	 * into the database using language ID 
	 * @param languageId
	 * @param language
	 * @return true if success
	 */
	public boolean update(long languageId, Language language) {
		// Both columns are overwritten, so a null code clears the stored one. Returns true only
		// when a row with languageId existed.
		ContentValues values = new ContentValues();
		values.put(LanguageConst.KEY_CODE, language.code);
		values.put(LanguageConst.KEY_NAME, language.name);
		long ret = this.getmDb().update(LanguageConst.TABLE_NAME, values, 
				LanguageConst.KEY_ID+"= ?", new String[]{Long.toString(languageId)});
		if (ret > 0) return true;
		return false;
	}

	/**
	 * method deletes language from the Language database table
	 * @param languageId
	 * @return true if success
	 */
	public boolean delete(long languageId, Language language) {
		long ret = this.getmDb().delete(LanguageConst.TABLE_NAME,
				LanguageConst.KEY_ID+"= ?", new String[]{Long.toString(languageId)});
		if (ret > 0) return true;
		return false;
	}

	/**
	 * Returns null when no row has that id.
	 */
	public Language fetch(long rowId) {
		Cursor c = this.getmDb().query(LanguageConst.TABLE_NAME, null, LanguageConst.KEY_ID+"= ?", 
				new String[]{Long.toString(rowId)}, null, null, null);
		Language language;
		if (c.moveToFirst()){
			language = getLanguageByCursor(c);
			c.close();
			return language;
		}
		else {
			c.close();
			return null;
		}
	}

	/**
	 * method looks language by language code and returns the Language object
	 * @param languageCode - ISO code of the language
	 * @return Language object if found or NULL if no such language found
	 */
	public Language fetch(String languageCode) {
		// languageCode is bound as a selection argument and must not be null. code is not unique,
		// so the first matching row is returned.
		Cursor c = this.getmDb().query(LanguageConst.TABLE_NAME, null, LanguageConst.KEY_CODE+"= ?", 
				new String[]{languageCode}, null, null, null);
		Language language;
		if (c.moveToFirst()){
			language = getLanguageByCursor(c);
			c.close();
			return language;
		}
		else {
			c.close();
			return null;
		}
	}

	/**
	 * Returns null, not an empty array, when the table is empty. Array slots follow cursor
	 * positions 0 to count-1.
	 */
	public Language[] fetchAll() {
		Language[] languageArr = null;
		Cursor c = this.getmDb().query(LanguageConst.TABLE_NAME, null, null, null, 
				null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			languageArr = new Language[c.getCount()];
			do {
				languageArr[c.getPosition()] = getLanguageByCursor(c);
			} while(c.moveToNext());
		}
		c.close();
		return languageArr;
	}
	
	/**
	 * method fetches All languages from DB
	 * @return all languages in a Cursor, which is empty if there is no language in DB
	 */
	public Cursor fetchAllInCursor() {
		// The caller owns the returned cursor and must close it.
		Cursor c = this.getmDb().query(LanguageConst.TABLE_NAME, null, null, 
				null, null, null, null);
		return c;
	}
	
	/**
	 * The query selects only the code column, so getLanguageByCursor cannot be used here. Returns
	 * null when the table is empty.
	 */
	public String[] getLanguageCodes() {
		Cursor c = this.getmDb().query(LanguageConst.TABLE_NAME, 
				new String[] {LanguageConst.KEY_CODE}, null, null, 
				null, null, null);
		String[] langCodes;
		if (c.getCount() > 0) {
			c.moveToFirst();
			langCodes = new String[c.getCount()];
			do {
				langCodes[c.getPosition()] = c.getString(c.getColumnIndex(LanguageConst.KEY_CODE));
			} while(c.moveToNext());
		}
		else {
			c.close();
			return null;
		}
		c.close();
		return langCodes;
	}

	/**
	 * Reads columns by name, so the cursor must include _id, code and name, as the full-row
	 * queries here do.
	 */
	private Language getLanguageByCursor(Cursor c) {
		Language language = new Language();
		language.id = c.getInt(c.getColumnIndex(LanguageConst.KEY_ID));
		language.code = c.getString(c.getColumnIndex(LanguageConst.KEY_CODE));
		language.name = c.getString(c.getColumnIndex(LanguageConst.KEY_NAME));
		return language;
	}


}
