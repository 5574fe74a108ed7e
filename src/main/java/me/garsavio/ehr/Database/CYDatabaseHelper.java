/*
 * Maps annotated Java objects onto SQLite tables by reflection: each record class gets a table
 * named after its simple class name, and each field with a JSONDict key becomes a column named by
 * that annotation's first key. A static map from Java field type to SQL type, Cursor getter and
 * Field setter drives both table creation and the reading of rows back into new instances. Writes
 * take the other path, through getContentValues, which reads field values into ContentValues for
 * insert and update. Subclasses supply the list of table classes. SQLiteOpenHelper calls onCreate
 * the first time the database is opened, and onCreate creates those tables.
 */
package me.garsavio.ehr.Database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Utils.ReflectUtils;

/**
 * CYDatabaseHelper
 *
 * A helper should be extended for a package that should have local database.
 * For subclass definition, see "EHRDatabaseHelper"
 *
 * To get full support for local persistency from your subclass, the following
 * should be done:
 * 1) Refer to "EHRDatabaseHelper"
 * 2) The good practice is overriding the construct and public static getInstance()
 *    like ones exists in "EHRDatabaseHelper"
 * 3) The arguments in the construct override should be refined, do not allow any
 *    database configuration can be passed into current package
 *
 * For database helper usage, see "EHRDatabaseRecord" and "EHRDatabaseHelper"
 *
 */

@SuppressLint("DefaultLocale")
public abstract class CYDatabaseHelper extends SQLiteOpenHelper {
	// predefined data type mapping in database
	private static Map<Class<?>, SQLDataTypeInfo> sSQLDataTypeInfos = null;

	/**
	 * Looks up the field's exact declared type, so boxed types such as Long, and short or byte
	 * fields, return null; createTables treats null as no column.
	 */
	public final static SQLDataTypeInfo getSQLDataTypeInfo(Field field) {
		return sSQLDataTypeInfos.get(field.getType());
	}

	// initialize the data type mapping definitions
	static {
		// Keys are the Java field types that can become columns. Each entry pairs the SQL column
		// type with the Cursor getter used to read the value and the Field setter used to write it
		// into a record.
		sSQLDataTypeInfos = new HashMap<Class<?>, SQLDataTypeInfo>();
		sSQLDataTypeInfos.put(long.class, new SQLDataTypeInfo("%ld", "INTEGER",
				"getLong", "setLong", Long.class, "longValue"));
		sSQLDataTypeInfos.put(int.class, new SQLDataTypeInfo("%d", "INTEGER",
				"getInt", "setInt", Integer.class, "intValue"));
		// String has no unboxing step: the cursor value is cast to Object and stored with
		// Field.set.
		sSQLDataTypeInfos
				.put(String.class, new SQLDataTypeInfo("%s", "TEXT",
						"getString", "set", Object.class, null));
		sSQLDataTypeInfos
				.put(boolean.class, new SQLDataTypeInfo("%d", "INTEGER",
						"getInt", "setBoolean", Boolean.class, "booleanValue"));
		sSQLDataTypeInfos.put(float.class, new SQLDataTypeInfo("%f", "REAL",
				"getFloat", "setFloat", Float.class, "floatValue"));
		sSQLDataTypeInfos.put(double.class, new SQLDataTypeInfo("%f", "REAL",
				"getDouble", "setDouble", Double.class, "doubleValue"));
	}

	/**
	 * The pre-defined SQL data type mapping information
	 */
	public static class SQLDataTypeInfo {
		public Method cursorGetMethod = null; // data value retrieve
		public Method fieldSetMethod = null; // field value assignment
		/**
		 * Boxed class that the Cursor getter's result is cast to before it is stored; it also
		 * supplies the unboxing method.
		 */
		Class fieldSetValuePackedType = null;
		/**
		 * No-argument method on the packed class, such as Long.longValue, that turns the boxed
		 * cursor value into the primitive the setter expects; it is null for String.
		 */
		public Method toBaseTypeMethod = null;
		public String formatString = "";
		/**
		 * Column type written into CREATE TABLE for fields of this Java type.
		 */
		public String sqlType = "";

		/**
		 * Resolves the reflective methods once, so reading each row only invokes them. The setter
		 * is looked up on Field as (Object, X), where X is what
		 * ReflectUtils.mappingBackToPrimaryClass returns for the packed class; the lookup succeeds
		 * only if that pair matches a real Field method, such as setLong(Object, long).
		 */
		public SQLDataTypeInfo(String formatStr, String type,
				String getmethodname, String setmethodname,
				Class packedValueTypeClass, String toBaseTypeMethodName) {
			formatString = formatStr;
			sqlType = type;
			this.fieldSetValuePackedType = packedValueTypeClass;

			try {
				// method from "Cursor"
				cursorGetMethod = ReflectUtils.getMethod(Cursor.class,
						getmethodname, new Class[] { int.class });

				// method from "Field", using primary class name
				fieldSetMethod = ReflectUtils
						.getMethod(
								Field.class,
								setmethodname,
								new Class[] { Object.class,
										ReflectUtils
												.mappingBackToPrimaryClass(packedValueTypeClass) });

				if ((null != packedValueTypeClass)
						&& (null != toBaseTypeMethodName)) {
					toBaseTypeMethod = ReflectUtils.getMethod(
							packedValueTypeClass, toBaseTypeMethodName,
							new Class[] {});

				} else
					toBaseTypeMethod = null;
			} catch (NoSuchMethodException e) {
				// When a lookup fails, the error is printed and cursorGetMethod is cleared;
				// methods resolved before the failure stay set.
				e.printStackTrace();
				cursorGetMethod = null;
			}
		}
	}

	/**
	 * Keeps only fields whose JSONDict annotation has at least one key; every caller uses key()[0]
	 * as the column name, so this check makes sure that index exists.
	 */
	public static final List<Field> getDatabaseFields(Class<?> clazz) {
		List<Field> fieldsForDatabase = new LinkedList<Field>();
		List<Field> fields = ReflectUtils.getFields(clazz);
		for (Field field : fields) {
			JSONDict ann = field.getAnnotation(JSONDict.class);
			if (ann != null) {
				String[] keys = ann.key();
				if ((keys != null) && (keys.length != 0))
					fieldsForDatabase.add(field);
			}
		}
		return fieldsForDatabase;
	}

	/**
	 * Runs the raw SQL and turns each row into a new instance of clazz through its no-argument
	 * constructor, filling each database field from the column matching its first key. A row whose
	 * reflection fails is printed and left out rather than ending the query; a query with no rows
	 * returns an empty list.
	 */
	public static LinkedList<DatabasePersistableData> queryRecords(
			SQLiteDatabase database,
			Class<? extends DatabasePersistableData> clazz,
			List<Field> databaseFields, String rawQueryClause) {
		LinkedList<DatabasePersistableData> records = new LinkedList<DatabasePersistableData>();
		Cursor cursor = database.rawQuery(rawQueryClause, null);
		if (cursor.moveToFirst()) {
			// Column positions are resolved once from the cursor and reused for every row.
			Map<Integer, Field> fieldsMap = new HashMap<Integer, Field>();
			// check every column and their according JSONDict(key)
			// replicate all records from the cursor
			for (Field field : databaseFields) {
				JSONDict ann = field.getAnnotation(JSONDict.class);
				int index = cursor.getColumnIndex(ann.key()[0]);
				fieldsMap.put(index, field);
			}
			do {
				try {
					DatabasePersistableData record = (DatabasePersistableData) clazz
							.newInstance();

					for (Map.Entry<Integer, Field> entry : fieldsMap.entrySet()) {
						final int index = entry.getKey();
						final Field value = entry.getValue();
						SQLDataTypeInfo typeinfo = sSQLDataTypeInfos
								.get(value.getType());

						// assign value, cast to the packed type if needed
						Method getMethod = typeinfo.cursorGetMethod;
						// For a long field: getLong(index) returns a Long, which is cast to Long,
						// unboxed by longValue and stored with Field.setLong(record, value).
						Object v = getMethod.invoke(cursor, index);
						value.setAccessible(true);
						if (typeinfo.fieldSetValuePackedType != null)
							v = typeinfo.fieldSetValuePackedType.cast(v);

						Method setMethod = typeinfo.fieldSetMethod;
						if (typeinfo.toBaseTypeMethod == null)
							setMethod.invoke(value, record, v);
						else
							setMethod.invoke(value, record,
									typeinfo.toBaseTypeMethod.invoke(v));
					}
					records.add(record);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		// The cursor is closed whether or not any rows came back.
		cursor.close();
		return records;
	}

	/**
	 * Builds a SELECT over every database field's first key from the table named by the class's
	 * simple name, adding WHERE, ORDER BY and LIMIT only when they are given; whereClause and
	 * sortingKey are inserted as written, with no bound arguments. Example: sortingKey "time",
	 * isAscending false and limitSize 5 end in "ORDER BY time DESC LIMIT 5"; a limitSize of 0 or
	 * less adds no LIMIT.
	 */
	public final List<DatabasePersistableData> getRecords(
			Class<? extends DatabasePersistableData> clazz,
			String whereClause, String sortingKey, boolean isAscending,
			int limitSize) {
		StringBuilder builder = new StringBuilder("SELECT ");
		boolean firstField = true;
		List<Field> databaseFields = getDatabaseFields(clazz);
		for (Field field : databaseFields) {
			JSONDict ann = field.getAnnotation(JSONDict.class);

			if (firstField)
				firstField = false;
			else
				builder.append(", ");
			builder.append(ann.key()[0]);
		}

		builder.append(" FROM ");
		builder.append(clazz.getSimpleName());

		if (!TextUtils.isEmpty(whereClause)) {
			builder.append(" WHERE ");
			builder.append(whereClause);
		}

		if (!TextUtils.isEmpty(sortingKey)) {
			builder.append(" ORDER BY ");
			builder.append(sortingKey);
			builder.append(isAscending ? " ASC" : " DESC");
		}

		if (limitSize > 0)
			builder.append(String.format(" LIMIT %d", limitSize));
		// The same field list drives both the column list and the later mapping, so every selected
		// column has a matching field.
		return queryRecords(getReadableDatabase(), clazz, databaseFields,
				builder.toString());
	}

	/**
	 * Reads each database field by reflection; field.get boxes primitives, so an int field arrives
	 * as Integer and is put under its first key. Null values and values of other types are
	 * skipped, and read errors are printed and skipped. With enforceAddAsNewRecord true, _id is
	 * dropped even when it is set, which keeps update callers from rewriting the primary key.
	 */
	public static ContentValues getContentValues(
			DatabasePersistableData dbRecord, boolean enforceAddAsNewRecord) {
		ContentValues cv = new ContentValues();
		List<Field> databaseFields = getDatabaseFields(dbRecord.getClass());
		for (Field field : databaseFields) {
			// put data according to the JSONDict(key) defined
			try {
				JSONDict ann = field.getAnnotation(JSONDict.class);
				field.setAccessible(true);
				Object o = field.get(dbRecord);
				if (o instanceof Boolean) {
					cv.put(ann.key()[0], (Boolean) o);
					continue;
				} else if (o instanceof Integer) {
					cv.put(ann.key()[0], (Integer) o);
					continue;
				} else if (o instanceof Short) {
					cv.put(ann.key()[0], (Short) o);
					continue;
				} else if (o instanceof Long) {
					cv.put(ann.key()[0], (Long) o);
					continue;
				} else if (o instanceof Double) {
					cv.put(ann.key()[0], (Double) o);
					continue;
				} else if (o instanceof Float) {
					cv.put(ann.key()[0], (Float) o);
					continue;
				} else if (o instanceof Byte) {
					cv.put(ann.key()[0], (Byte) o);
					continue;
				} else if (o instanceof String) {
					cv.put(ann.key()[0], (String) o);
					continue;
				} else if (o instanceof byte[]) {
					cv.put(ann.key()[0], (byte[]) o);
					continue;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// if the record identify key is not set, it is better not amend it
		if ((-1 == dbRecord.databaseUID) || enforceAddAsNewRecord)
			cv.remove(DatabasePersistableData.KEY_DATABASEUID);
		// Every write marks the row as not uploaded, overriding the record's own uploaded field,
		// for inserts and updates alike.
		cv.put(DatabasePersistableData.KEY_UPLOADED, 0);
		return cv;
	}

	/**
	 * Keeps _id when the record already has one, so addRecord inserts under that id.
	 */
	public static ContentValues getContentValues(
			DatabasePersistableData dbRecord) {
		return getContentValues(dbRecord, false);
	}

	/**
	 * Inserts into the table named by the class and writes the returned row ID back into the
	 * record; SQLiteDatabase.insert returns -1 on failure, which leaves the record marked as
	 * unsaved.
	 */
	public final DatabasePersistableData addRecord(
			DatabasePersistableData newRecord) {
		ContentValues cv = getContentValues(newRecord);
		long rowID = getWritableDatabase().insert(newRecord.getClass().getSimpleName(), null, cv);
		newRecord.databaseUID = rowID;
		return newRecord;
	}

	/**
	 * Calls getRecords with LIMIT 1 and no ordering, so at most one row is read.
	 */
	public final boolean isAnyRecordExists(Class<? extends DatabasePersistableData> clazz, String whereClause) {
		List<? extends DatabasePersistableData> records = getRecords(clazz, whereClause, null, true, 1);
		return (records != null) && (records.size() > 0);
	}

	/**
	 * Matches on the record's own _id. An unsaved record (databaseUID -1) normally finds no row to
	 * update and is inserted instead.
	 */
	public synchronized DatabasePersistableData updateOrAddRecord(DatabasePersistableData newRecord) {
		return updateOrAddRecord(newRecord, DatabasePersistableData.KEY_DATABASEUID + "=?",
				new String[] { newRecord.databaseUID + "" });
	}

	/**
	 * Updates every row matching the clause with the record's values, without _id, and marks those
	 * rows not uploaded; the affected row count is discarded.
	 */
	public final DatabasePersistableData updateRecord(
			DatabasePersistableData recordToUpdate, String whereClause,
			String[] whereArgs) {
		ContentValues cv = getContentValues(recordToUpdate, true);
		getWritableDatabase().update(recordToUpdate.getClass().getSimpleName(), cv,
				whereClause, whereArgs);
		return recordToUpdate;
	}

	/**
	 * Tries an update first and falls back to addRecord when no row changes. addRecord rebuilds
	 * the values with _id kept if set, so a record with id 12 whose row no longer exists is
	 * inserted again as row 12.
	 */
	public final DatabasePersistableData updateOrAddRecord(
			DatabasePersistableData recordToUpdate, String whereClause,
			String[] whereArgs) {
		ContentValues cv = getContentValues(recordToUpdate, true);
		int changedRowNumber = getWritableDatabase().update(
				recordToUpdate.getClass().getSimpleName(), cv, whereClause,
				whereArgs);
		if (changedRowNumber == 0)
			return addRecord(recordToUpdate);
		else
			return recordToUpdate;
	}

	/**
	 * Deletes by _id; an unsaved record with id -1 normally deletes nothing.
	 */
	public final void deleteRecord(DatabasePersistableData recordToDelete) {
		getWritableDatabase().delete(
				recordToDelete.getClass().getSimpleName(),
				DatabasePersistableData.KEY_DATABASEUID + "=?",
				new String[] { Long.toString(recordToDelete.databaseUID) });
	}

	public final void deleteRecord(
			Class<? extends DatabasePersistableData> clazz,
			String whereClause, String[] whereArgs) {
		getWritableDatabase().delete(clazz.getSimpleName(), whereClause,
				whereArgs);
	}

	/**
	 * Each returned class becomes one table; createTables reads this list when the database is
	 * created.
	 */
	public abstract Class<?>[] getTabledClasses();

	/**
	 * Builds one CREATE TABLE IF NOT EXISTS statement per class, walking the array from last to
	 * first. _id is always declared first as the autoincrement key, and a field keyed _id is
	 * skipped so the column is not declared twice; fields with no type mapping get no column.
	 * Example: int member and long time fields yield "member INTEGER, time INTEGER" after the _id
	 * column.
	 */
	public final void createTables(SQLiteDatabase database) {
		Class<?>[] defineClasses = getTabledClasses();
		for(int index=defineClasses.length-1;index>=0;--index){
			Class<?> clazz = defineClasses[index];
			StringBuilder builder = new StringBuilder(String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT",
					clazz.getSimpleName(), DatabasePersistableData.KEY_DATABASEUID));
			List<Field> databaseFields = getDatabaseFields(clazz);
			for(Field field : databaseFields){
					SQLDataTypeInfo fieldSQLDataTypeInfo = CYDatabaseHelper.getSQLDataTypeInfo(field);
					if(fieldSQLDataTypeInfo != null) {
						JSONDict annotation = field.getAnnotation(JSONDict.class);
						if(!DatabasePersistableData.KEY_DATABASEUID.equals(annotation.key()[0])) {
							builder.append(", ");
							builder.append(annotation.key()[0]);
							builder.append(" ");
							builder.append(fieldSQLDataTypeInfo.sqlType);
						}
					}
			}
			builder.append(")");
			Log.e("EHRDatabase", builder.toString());
			database.execSQL(builder.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * A version change runs nothing here, so new fields add no columns to tables that already
	 * exist; table creation runs only from onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The database is not opened here; SQLiteOpenHelper opens it on the first getReadableDatabase
	 * or getWritableDatabase call, which is when onCreate can run.
	 */
	public CYDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
