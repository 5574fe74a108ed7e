/*
 * Holds a baby's birthday and sex for JSON mapping; the birthday is stored as a string in the
 * yyyy-MM-dd pattern, and both methods convert through that same pattern.
 */
package me.garsavio.ehr.EHRAccount;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Utils.TimeUtils;

public class BabyProfile extends JSONableObject {
	@JSONDict(key = "baby_birthday")
	public String birthday;
	@JSONDict(key = "baby_sex")
	public String sex;
	private static final String BIRTH_DAY_FORMAT = "yyyy-MM-dd";

	public void setBirthday(long birthDayMS) {
		birthday = TimeUtils.formatDate(birthDayMS, BIRTH_DAY_FORMAT);
	}

	public long getBirthdayMS() {
		return TimeUtils.getTimeStamp(BIRTH_DAY_FORMAT, birthday);
	}

}
