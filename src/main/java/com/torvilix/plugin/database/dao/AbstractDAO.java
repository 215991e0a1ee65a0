/*
 * Base for the DAOs: it keeps the Context, and open builds a DatabaseHelper and stores its
 * writable SQLiteDatabase, which subclasses reach through getmDb. Call open before any query,
 * because mDb is null until then.
 */
package com.torvilix.plugin.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvilix.plugin.database.DatabaseHelper;

public abstract class AbstractDAO {

	private SQLiteDatabase mDb;
	private Context mContext;
	private DatabaseHelper databaseHelper;

	public AbstractDAO(Context context) {
		this.mContext = context;
	}

	public void open() {
		databaseHelper = new DatabaseHelper(mContext);
		this.mDb = databaseHelper.getWritableDatabase();
	}

	/**
	 * Closes only a handle that exists and is still open, so repeated calls are harmless and log
	 * just once.
	 */
	public void close() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			String str = this.getClass().getName();
			Log.i("Database", "database closed on : "+str);
		}
	}

	public SQLiteDatabase getmDb() {
		return mDb;
	}

}
