package org.zaltarix;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, kept for Util.getDB(): holds the SQLiteOpenHelper given to Util.setDb().
 */
public class DB {
	private final SQLiteOpenHelper mHelper;

	/**
	 * Stores the helper as given; a null helper is not rejected here.
	 */
	public DB(SQLiteOpenHelper helper) {
		mHelper = helper;
	}
}
