/*
 * Provides lookups of symptoms and body parts from a SQLite database, through one process-wide
 * instance built on DatabaseHelper. The overrides supply that base with its database name, adapter
 * and the raw resource R.raw.symptoms as its file list. Every query method builds SQL, runs it
 * through getDatabase().rawQuery and copies each row into a DbDataType object. It closes the
 * cursor before returning, so an empty result gives an empty list, or null or an empty string for
 * single-name lookups. Sex filtering and body-part joins are chosen in getSymptoms, and free-text
 * search goes through filterChineseQuery before a full-text MATCH.
 */
package me.garsavio.knowledge.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import me.garsavio.matdoctor.R;

@SuppressLint("DefaultLocale")
public class SymptomsDbHelper extends DatabaseHelper {

	public static String appInitialUseDate = "";

	private static SymptomsDbHelper dbHelper = null;

	/**
	 * Creates the instance and runs init() on the first call only; later calls return that same
	 * instance whatever context they pass.
	 */
	public static SymptomsDbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new SymptomsDbHelper(context);
			dbHelper.init();
		}
		return dbHelper;
	}

	protected SymptomsDbHelper(Context context) {
		super(context);
	}

	@Override
	protected DataBaseAdapter getAdapter(Context context) {
		return SymptomsDbAdapter.getInstance(context);
	}

	@Override
	protected String getDbName() {
		return "springrain.doctor.symptoms.db";
	}

	@Override
	protected int[] getSplittedDbFiles() {
		return new int[] { R.raw.symptoms };
	}

	/**
	 * A negative bid selects the query branch without the symptom_bodies join, so this returns
	 * symptoms of all body parts.
	 */
	public ArrayList<DbDataType.Symptom> getSymptoms(int sex) {
		return getSymptoms(-1, sex);
	}

	/**
	 * According to sid getting name
	 */
	public String getSymptomName(String sid) {
		// Returns null when no row has this sid; sid is pasted into the SQL text, so it must
		// already be a numeric literal.
		String result = null;
		String query = "SELECT name FROM symptom_term WHERE sid=" + sid;
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * sids is a comma-separated list placed inside IN (...), e.g. "3,7", and rows come back by
	 * name_order. Only name and sid are read, so each Symptom gets row id 0 and order 1.
	 */
	public ArrayList<DbDataType.Symptom> getSymptomNames(String sids) {
		String query = String.format(
				"SELECT name, sid, name_order FROM symptom_term WHERE sid IN (%s) ORDER BY name_order ASC", sids);
		ArrayList<DbDataType.Symptom> data = new ArrayList<DbDataType.Symptom>();
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			int nameCol = cursor.getColumnIndex("name");
			int sidCol = cursor.getColumnIndex("sid");
			do {
				String name = cursor.getString(nameCol);
				int sid = cursor.getInt(sidCol);
				DbDataType.Symptom symptom = new DbDataType.Symptom(0, sid, name, "", 1);
				data.add(symptom);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * Picks one of four queries. With bid >= 0 it joins symptom_bodies to keep symptoms linked to
	 * that body part. Sex 1 drops rows whose sex is 2, and any value other than 1 or 3 drops rows
	 * whose sex is 1. For example, bid 4 and sex 1 give "WHERE sb.bid =4 AND s.sex != 2".
	 */
	public ArrayList<DbDataType.Symptom> getSymptoms(int bid, int sex) {
		String query = null;
		// sex 3 means no filter; otherwise exclude symptoms of the opposite sex
		if (bid >= 0) {
			if (sex == 3) {
				query = String
						.format(
								"SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE sb.bid =%d ORDER BY s.name_order ASC",
								bid);
			} else {
				query = String
						.format(
								"SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN symptom_bodies sb ON s.sid=sb.sid WHERE sb.bid =%d AND s.sex != %d ORDER BY s.name_order ASC",
								bid, (sex == 1 ? 2 : 1));
			}
		} else {
			if (sex == 3) {
				query = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s ORDER BY s.name_order ASC";
			} else {
				query = String
						.format(
								"SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s WHERE s.sex != %d ORDER BY s.name_order ASC",
								(sex == 1 ? 2 : 1));
			}
		}
		ArrayList<DbDataType.Symptom> ret = new ArrayList<DbDataType.Symptom>();
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, after moveToFirst confirms at least one row, and
			// reused for every row.
			int idCol = cursor.getColumnIndex("id");
			int nameCol = cursor.getColumnIndex("name");
			int sidCol = cursor.getColumnIndex("sid");
			int nameOrderCol = cursor.getColumnIndex("name_order");
			do {

				int rowID = cursor.getInt(idCol);

				String name = cursor.getString(nameCol);
				int sid = cursor.getInt(sidCol);
				int nameOrder = cursor.getInt(nameOrderCol);
				DbDataType.Symptom symptom = new DbDataType.Symptom(rowID, sid, name, "", nameOrder);
				ret.add(symptom);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return ret;
	}

	/**
	 * The search text is bound as the MATCH argument rather than pasted into the SQL. The
	 * full-text table is joined to symptom_term through docid = s.id, and results are sorted by
	 * name_order.
	 */
	public ArrayList<DbDataType.Symptom> querySymptom(String query, int sex) {
		String sql = "SELECT s.id, s.name, s.sid, s.name_order FROM symptom_term s INNER JOIN vt_symptom_term vt ON vt.docid=s.id WHERE vt_symptom_term MATCH ? ORDER BY s.name_order ASC;";
		ArrayList<DbDataType.Symptom> ret = new ArrayList<DbDataType.Symptom>();
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { filterChineseQuery(query) });
		if (cursor.moveToFirst()) {
			int idCol = cursor.getColumnIndex("id");
			int nameCol = cursor.getColumnIndex("name");
			int sidCol = cursor.getColumnIndex("sid");
			int nameOrderCol = cursor.getColumnIndex("name_order");
			do {
				int rowID = cursor.getInt(idCol);
				int sid = cursor.getInt(sidCol);
				String name = cursor.getString(nameCol);
				int nameOrder = cursor.getInt(nameOrderCol);
				DbDataType.Symptom symptom = new DbDataType.Symptom(rowID, sid, name, "", nameOrder);
				ret.add(symptom);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/**
	 * Leaves characters below 255 unchanged and puts a space before and after every other
	 * character, except at the very start and end. For example, "ab头痛" becomes "ab 头  痛", with two
	 * spaces between the two wide characters.
	 */
	public static String filterChineseQuery(String query) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < query.length(); i++) {
			char ch = query.charAt(i);
			if (ch < 255) {
				sb.append(ch);
			} else {
				if (i > 0) {
					sb.append(" ");
				}
				sb.append(ch);
				if (i < query.length() - 1) {
					sb.append(" ");
				}
			}
		}
		return sb.toString();
	}

	public ArrayList<DbDataType.BodyPart> getBodyParts(String bids) {
		// bids goes into IN (...) as given, and rows are ordered by id.
		String query = String.format("SELECT id, name FROM bodypart WHERE id in (%s) ORDER BY id", bids);
		ArrayList<DbDataType.BodyPart> data = new ArrayList<DbDataType.BodyPart>();
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			int idCol = cursor.getColumnIndex("id");
			int nameCol = cursor.getColumnIndex("name");
			do {
				DbDataType.BodyPart bodyPart = new DbDataType.BodyPart();
				bodyPart.bodyId = cursor.getInt(idCol);
				bodyPart.bodyName = cursor.getString(nameCol);
				// One stored body-part name is swapped for a longer display label; every other
				// name passes through unchanged.
				if (bodyPart.bodyName.equals("全身")) {
					bodyPart.bodyName = "全身症状";
				}
				data.add(bodyPart);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * According to bid getting name
	 */
	public String getBodyPartName(String id) {
		// Unlike getSymptomName, this returns an empty string rather than null when the id has no
		// row.
		String result = "";
		String query = String.format("SELECT name FROM bodypart WHERE id=%s", id);

		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
}
