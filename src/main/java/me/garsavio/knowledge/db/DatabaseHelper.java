/*
 * Manages a bundled SQLite database that ships as raw resource parts. initDatabaseNew reads
 * key/value rows from the status table. When the joined flag is not 1, or the stored version is
 * below Constants.DB_VERSION, it closes the handle, rewrites the database file from the parts,
 * reopens it and marks it joined at the current version. getDb opens the adapter and the handle
 * lazily, close drops both, and IS_OPEN follows that pair. joinFailed carries the outcome of the
 * latest join into initDatabaseNew.
 */
package me.garsavio.knowledge.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Subclasses supply the adapter, the database file name and the raw resource ids of its parts. The
 * garsavio_status table records whether the parts were joined and at which version.
 */
public abstract class DatabaseHelper {
	/**
	 * This is set by init, or lazily by getDb. close nulls it, so the next getDb asks getAdapter
	 * for a new one.
	 */
	private DataBaseAdapter adapter;

	/**
	 * This handle comes from adapter.getDatabase(). It is null until the first getDb and again
	 * after close.
	 */
	private SQLiteDatabase db;

	private Context mContext;

	/**
	 * This flag is reset at the start of each join and set on any exception during it.
	 * initDatabaseNew reads it to decide whether to mark the database joined.
	 */
	private boolean joinFailed = false;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_KEY = "key";
	public static final String FIELD_VALUE = "value";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ORDER = "name_order";

	public static final String STATUS_TABLE = "garsavio_status";
	public static final String KEY_DB_VERSION = "db_version";
	public static final String KEY_DB_JOINED = "db_joined";

	/**
	 * This is true from the getDb call that opens the handle until close.
	 */
	public boolean IS_OPEN = false;

	static final String[] PROJECTION_IN_DRUG = new String[] { FIELD_ID, FIELD_NAME, };

	protected DatabaseHelper(Context context) {
		mContext = context;
	}

	/**
	 * Returns the field without opening anything, so the result is null before the first getDb or
	 * after close.
	 */
	protected SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Replaces the adapter but leaves db alone. initDatabaseNew calls this after close, so the
	 * rewritten file is reopened through a fresh adapter.
	 */
	public void init() {
		adapter = getAdapter(mContext);
	}

	/**
	 * A new adapter is requested only when none is set. The handle it yields is cached until
	 * close.
	 */
	private SQLiteDatabase getDb() {
		if (db == null) {
			if (adapter == null) {
				adapter = getAdapter(mContext);
			}
			db = adapter.getDatabase();
			IS_OPEN = true;
		}
		return db;
	}

	/**
	 * The status table is made and seeded first so the join and version checks have rows to read.
	 * The handle is closed before the file is overwritten. After reopening, the table is created
	 * and seeded again, because the joined file may lack it. Only then, if the join succeeded, are
	 * db_joined set to 1 and db_version to DB_VERSION.
	 */
	public void initDatabaseNew() {
		createGarsavioStatusTable();
		initGarsavioStatusTable();

		// The || short-circuits, so the version query runs only when the joined flag is 1. For
		// example, a stored db_version of 4 with DB_VERSION 5 triggers a rejoin, while 5 or 6 does
		// not.
		if (!databaseJoined() || !databaseVersionsMatch()) {
			close();
			joinDatabaseSplitFiles();
			init();

			createGarsavioStatusTable();

			initGarsavioStatusTable();

			if (!joinFailed) {
				// These updates target the keys seeded by initGarsavioStatusTable. If the rejoined
				// file already had a status table missing those keys, seeding is skipped and the
				// UPDATEs change no rows.
				getDb().execSQL(String.format("UPDATE %s SET value = 1 WHERE key = '%s';", STATUS_TABLE, KEY_DB_JOINED));
				getDb().execSQL(String.format("UPDATE %s SET value = %d WHERE key = '%s';", STATUS_TABLE, Constants.DB_VERSION, KEY_DB_VERSION));
			}
		}
	}

    /**
     * Concatenates the raw parts in array order, so getSplittedDbFiles must list them in the order
     * they were split. FileOutputStream truncates any existing file first. Errors are logged and
     * keep initDatabaseNew from marking the database as joined.
     */
    public void joinDatabaseSplitFiles() {
        joinFailed = false;
        FileOutputStream fileOutputStream = null;
        InputStream is = null;
        try
        {
            int i = 0;
            // The same name resolves here and in deleteDatabase, so both act on one file.
            File file = mContext.getDatabasePath(getDbName());
            fileOutputStream = new FileOutputStream(file);
            // One 204800-byte buffer is reused for every part.
            byte[] buffer = new byte[1024 * 200];

            int[] fileIds = getSplittedDbFiles();
            while (i < fileIds.length)
            {
                is = mContext.getResources().openRawResource(fileIds[i]);
                while (true)
                {
                    // A return of -1 ends the current part, closes it and moves to the next. A
                    // 0-byte read writes nothing and loops again.
                    int length = is.read(buffer);
                    if (length < 0)
                    {
                        is.close();
                        break;
                    }

                    if (length > 0)
                    {
                        fileOutputStream.write(buffer, 0, length);
                    }
                }
                i++;
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            joinFailed = true;
            e.printStackTrace();
        } finally {
            // After an exception mid-copy, these release the part being read and the output file.
            // On success, both were already closed inside the loop.
            closeQuietly(is);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Skips null and swallows IOException, so cleanup in finally cannot replace an exception
     * already being handled.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

	/**
	 * IF NOT EXISTS makes repeated calls harmless. SQL errors are printed, and a
	 * NullPointerException, such as from getDb when getAdapter returns null, is dropped silently.
	 */
	public void createGarsavioStatusTable() {
		try {
			getDb().execSQL("CREATE TABLE IF NOT EXISTS " + STATUS_TABLE + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + FIELD_KEY
					+ " TEXT NOT NULL, " + FIELD_VALUE + " TEXT NOT NULL" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Seeds five rows only when the table has no rows at all. A table that exists with some keys
	 * missing is left as it is.
	 */
	private void initGarsavioStatusTable() {

		Cursor cursor = getDb().rawQuery("SELECT COUNT(" + FIELD_ID + ") as count_x FROM " + STATUS_TABLE, null);

		boolean isEmpty = false;

		if (cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex("count_x");
			int status_row_count = cursor.getInt(idx);
			if (status_row_count < 1) {
				isEmpty = true;
			}
		}

		if (isEmpty) {

			// Explicit ids start at 1, so a fresh seed occupies ids 1 to 5. Both date rows get the
			// current time from getCurrentDateTime.
			int id = 1;

			insertRow(id++, "garsavio_version", "0");

			insertRow(id++, "initial_use_date", getInitialAppUseDateTime());
			insertRow(id++, "recent_update_date", getAppUpdateDate());

			insertRow(id++, KEY_DB_JOINED, "0");

			insertRow(id++, KEY_DB_VERSION, "0");
		}

		cursor.close();
	}

	/** 通过检查db_version版本号一致。 */
	protected boolean databaseVersionsMatch() {
		// The stored text is read with getInt. A value at or above DB_VERSION counts as a match,
		// and a missing row does not. For example, a freshly seeded "0" fails against 5, while "5"
		// passes.
		boolean versionMatch = false;
		Cursor versionCursor = getDb().rawQuery("SELECT " + FIELD_VALUE + " FROM " + STATUS_TABLE + " WHERE " + FIELD_KEY + "= '" + KEY_DB_VERSION + "'", null);
		if (versionCursor.moveToFirst()) {
			int idx = versionCursor.getColumnIndex(FIELD_VALUE);
			int versionNumberInTable = versionCursor.getInt(idx);

			if (versionNumberInTable >= Constants.DB_VERSION) {
				versionMatch = true;
			}
		}
		versionCursor.close();

		return versionMatch;
	}

	private String getAppUpdateDate() {
		return getCurrentDateTime();
	}

	private String getInitialAppUseDateTime() {
		return getCurrentDateTime();
	}

	/**
	 * Formats the current time in GMT, replacing the space with "T" and appending "+0000". Because
	 * hh is the 12-hour field and no AM/PM marker is written, 14:05:09 GMT comes out as
	 * ...T02:05:09+0000.
	 */
	private String getCurrentDateTime() {
		Date data = new Date();
		String datePattern = "yyyy-MM-dd hh:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		String now = formatter.format(data).replace(" ", "T");
		return now + "+0000";
	}

	/**
	 * insertOrThrow raises SQLException on a conflict such as a duplicate _id. It is printed, and
	 * that row is skipped.
	 */
	private void insertRow(int id, String key, String value) {

		ContentValues login = new ContentValues();
		login.put(FIELD_ID, id);
		login.put(FIELD_KEY, key);
		login.put(FIELD_VALUE, value);

		try {
			getDb().insertOrThrow(STATUS_TABLE, null, login);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭DB
	 */
	public void close() {
		// The adapter is closed before the handle, and both are nulled, so the next getDb reopens
		// through a new adapter.
		if (adapter != null) {
			adapter.close();
			adapter = null;
		}

		if (db != null) {
			db.close();
			db = null;
		}

		IS_OPEN = false;
	}

	/** 通过检查db_joined字段，确定db合并过了。 */
	public boolean databaseJoined() {
		// Only a stored value of exactly 1 counts as joined. A value of 0, any other number or a
		// missing row yields false.
		boolean joinSuccess = false;
		Cursor dbJoinCursor = getDb().rawQuery("SELECT " + FIELD_VALUE + " FROM " + STATUS_TABLE + " WHERE " + FIELD_KEY + "= '" + KEY_DB_JOINED + "'", null);
		if (dbJoinCursor.moveToFirst()) {
			int idx = dbJoinCursor.getColumnIndex(FIELD_VALUE);
			int dbJoinedStr = dbJoinCursor.getInt(idx);
			if (dbJoinedStr == 1) {
				joinSuccess = true;
			}
		}
		dbJoinCursor.close();

		return joinSuccess;
	}

	/**
	 * 删除数据库
	 */
	public boolean deleteDatabase() {
		// Neither db nor the adapter is closed or cleared here.
		return mContext.deleteDatabase(getDbName());
	}

	/**
	 * This is called by init and by getDb whenever no adapter is set, so it can run again after
	 * every close.
	 */
	protected abstract DataBaseAdapter getAdapter(Context context);

	protected abstract String getDbName();
	
	/**
	 * An empty array leaves an empty database file without setting joinFailed, so initDatabaseNew
	 * still creates, seeds and marks the status table in it.
	 */
	protected abstract int[] getSplittedDbFiles();
}
