/*
 * Creates and opens the SQLite database behind the search history table, taking the table and
 * column names from SearchHistory. onCreate builds the table with an autoincrement row id, text
 * input, title, URL and type columns, and a LONG last-time column. onUpgrade drops the table and
 * rebuilds it, discarding every stored row.
 */
package org.android.chrome.browser.omnibox.suggestions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "searchhisory.db";

	private static final int DATABASE_VERSION = 1;

	public SearchHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + SearchHistory.TABLE_NAME + " ("
				+ SearchHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SearchHistory.INPUT + " TEXT ," + SearchHistory.TITLE
				+ " TEXT," + SearchHistory.URL + " TEXT," + SearchHistory.TYPE
				+ " TEXT," + SearchHistory.LAST_TIME + " LONG" + ");");
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SearchHistory.TABLE_NAME);
		onCreate(db);
	}

}
