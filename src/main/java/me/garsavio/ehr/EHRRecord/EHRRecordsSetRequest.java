/*
 * JSON request body that uploads several groups of records at once. It holds the EHR ID under
 * ehr_id and a list of groups under data, and each group holds its records under records and a
 * tool string under tool.
 */
package me.garsavio.ehr.EHRRecord;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

// 这个条目用于一次性上传多组记录
public class EHRRecordsSetRequest extends JSONableObject {

	public static final String KEY_EHR_ID = "ehr_id";
	public static final String KEY_DATA = "data";

	@JSONDict(key=KEY_EHR_ID)
	public int ehrID;

	@JSONDict(key=KEY_DATA)
	public ArrayList<EHRRecords> datas;


	public static class EHRRecords extends JSONableObject {
		public static final String KEY_RECORDS = "records";
		public static final String KEY_TOOL = "tool";

		@JSONDict(key=KEY_RECORDS)
		public ArrayList<EHRRecord> records;
		@JSONDict(key=KEY_TOOL)
		public String tool;
	}
}
