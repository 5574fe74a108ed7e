package me.garsavio.knowledge.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens (creating it if absent) one database file under the app's databases directory, read-write.
 * DatabaseHelper closes it before it copies the raw parts over the file, and the next
 * getDatabase() opens the new file.
 */
public class DataBaseAdapter {

	private final Context mContext;

	private final String mDbName;

	private SQLiteDatabase mDatabase;

	protected DataBaseAdapter(Context context, String dbName) {
		mContext = context.getApplicationContext();
		mDbName = dbName;
	}

	public SQLiteDatabase getDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
		}
		return mDatabase;
	}

	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
