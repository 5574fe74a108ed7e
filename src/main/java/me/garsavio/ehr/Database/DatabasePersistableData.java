package me.garsavio.ehr.Database;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.network.weboperations.MatOperation;

/**
 * DatabasePersistableData
 * 
 * Record in EHR database should extend this class
 * 
 */

public class DatabasePersistableData extends MatOperation.MatResonseJsonObject {

	/**
	 * -1 marks a record not yet stored; getContentValues then drops _id so SQLite assigns one.
	 */
	public static final String KEY_DATABASEUID = "_id";
	@JSONDict(key = KEY_DATABASEUID)
	public long databaseUID = -1; // database record identify number

	/**
	 * Overwritten to 0 by getContentValues on every write.
	 */
	public static final String KEY_UPLOADED = "uploaded";
	@JSONDict(key = KEY_UPLOADED)
	public int uploaded = 0; // upload traffic control
}
