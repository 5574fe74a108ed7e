/*
 * Holds one record as strings: family role, two values and a time. These are tagged through
 * @JSONDict with the keys relation, value1, value2 and time, which the KEY_ constants repeat.
 */
package me.garsavio.ehr.EHRRecord;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class EHRRecord extends JSONableObject {
	public static final String KEY_VALUE1 = "value1";
	public static final String KEY_VALUE2 = "value2";
	public static final String KEY_ROLE = "relation";
	public static final String KEY_TIME = "time";

	@JSONDict(key = "relation")
	public String family_role;

	@JSONDict(key = "value1")
	public String value1;
	@JSONDict(key = "value2")
	public String value2;

	@JSONDict(key = "time")
	public String time;

}
