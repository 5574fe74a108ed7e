/*
 * Profile record for one monitored member, mapped to JSON by annotated fields and converted to and
 * from the MATMonitoredObject network model. Its reported value is the basal metabolic rate in
 * kcal, computed from weight, height, sex and the age derived from birth. Monitored dimensions are
 * kept as a comma-separated string of 1-based codes into a fixed name table; getDimensionList and
 * getDimensionDescStr decode it, and parseDimensionList encodes names back into codes.
 */
package me.garsavio.ehr.EHRAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation.MATMonitoredObject;

import org.json.JSONObject;

public class BasicProfileRecord extends EHRDatabaseRecord {
	public static final String KEY_OBJECTNAME = "objectName";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_SMOKE = "smoke";
	public static final String KEY_DRINK = "drink";
	public static final String KEY_BIRTH = "birth";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_RELATION = "relation";
	public static final String KEY_HEALTH_TARGET = "health_target";
	public static final String KEY_IS_DEFAULT = "isdefault";

	public static final String KEY_DIMENSIONS = "dimensionList";

	/**
	 * Code n in dimensionList selects entry n-1 here, so the order must not change;
	 * dimensionDescStrs must keep the same length and index alignment, since the static block
	 * pairs them by position.
	 */
	private static final String[] dimensionStrings = { "wendu", "xueya",
			"xuetang", "xinglv", "taixing" };
	private static final String[] dimensionDescStrs = { "体温", "血压", "血糖", "心率",
			"胎心" };
	private static final HashMap<String, String> dimensionDescMap = new HashMap<String, String>();
	static {
		for (int i = 0; i < dimensionStrings.length; i++) {
			dimensionDescMap.put(dimensionStrings[i], dimensionDescStrs[i]);
		}
	}

	@JSONDict(key = KEY_OBJECTNAME)
	public String objectName;
	@JSONDict(key = KEY_RELATION)
	public String relation;
	@JSONDict(key = KEY_GENDER)
	public int genderIsMale = 1;
	@JSONDict(key = KEY_SMOKE)
	public int smoke;
	@JSONDict(key = KEY_DRINK)
	public int drink;
	@JSONDict(key = KEY_WEIGHT)
	public float weight;
	@JSONDict(key = KEY_HEIGHT)
	public int height;
	@JSONDict(key = KEY_BIRTH)
	public long birth;
	@JSONDict(key = KEY_AVATAR)
	public String avatar;
	@JSONDict(key = KEY_DIMENSIONS)
	public String dimensionList;
	@JSONDict(key = KEY_IS_DEFAULT)
	public int isDefault;

	@JSONDict(key = "photo")
	public String photo;

	public BasicProfileRecord() {
	}

	public BasicProfileRecord(int memberID, long timeMills) {
		super(memberID, timeMills);
	}

	@Override
	public int getEHRTypeID() {
		return -1;
	}

	@Override
	protected void fromEHRJsonRecordImpl(JSONObject jsonRecord) {
	}

	@Override
	public float getValue() {
		return getBMR();
	}

	@Override
	public String getValueText() {
		return String.format("%.2f", getValue());
	}

	@Override
	public String getValueJson() {
		return null;
	}

	@Override
	public String getUnitText() {
		return "kcal";
	}

	/**
	 * Subtracts calendar years only, ignoring month and day: born in December 1990 and asked in
	 * January 2020 gives 30.
	 */
	public int getAgeInYear(long nowTimeMills) {
		Date nowDate = new Date(nowTimeMills);
		Date birthDate = new Date(birth);
		return nowDate.getYear() - birthDate.getYear();
	}

	/**
	 * Mifflin-St Jeor with weight in kg and height in cm: a 70 kg, 175 cm, 30-year-old male gives
	 * 700 + 1093.75 - 150 + 5 = 1648.75; a female uses -161 instead of +5, giving 1482.75.
	 */
	public float getBMR() {
		int age = getAgeInYear(System.currentTimeMillis());
		if (genderIsMale == 1) {
			return 10 * weight + 6.25f * height - 5 * age + 5;
		} else {
			return 10 * weight + 6.25f * height - 5 * age - 161;
		}
	}

	/**
	 * Height is converted from centimetres to metres: 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86.
	 */
	public float getBMI() {
		return (float) (weight / (Math.pow(height / 100.0f, 2)));
	}

	public ArrayList<String> getDimensionList() {
		ArrayList<String> dimensionArray = null;
		// Null or empty input returns null rather than an empty list, and getDimensionDescStr
		// checks for that.
		if (dimensionList != null && !dimensionList.equals("")) {
			String[] dimensionInt = dimensionList.split(",");
			dimensionArray = new ArrayList<String>(dimensionInt.length);
			for (int i = 0; i < dimensionInt.length; i++) {
				// Entries that are not integers are skipped, so "1,3" yields [wendu, xuetang].
				try {
					dimensionArray.add(dimensionStrings[Integer
							.parseInt(dimensionInt[i]) - 1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return dimensionArray;
	}

	public String getDimensionDescStr() {
		// Descriptions follow the stored code order and are joined with 、; with no dimensions the
		// result is an empty string.
		StringBuilder dimensionBuilder = new StringBuilder();
		ArrayList<String> dimensionList = getDimensionList();
		if (dimensionList != null) {
			for (int i = 0; i < dimensionList.size(); i++) {
				dimensionBuilder.append(dimensionDescMap.get(dimensionList
						.get(i)));
				if (i < dimensionList.size() - 1) {
					dimensionBuilder.append("、");
				}
			}
			return dimensionBuilder.toString();
		} else {
			return "";
		}
	}

	public String parseDimensionList(ArrayList<String> dimensionList) {
		StringBuilder dimensionBuilder = new StringBuilder();
		// Walks the table rather than the input, so codes come out in table order and names not in
		// the table are dropped; ["taixing"] gives "5".
		for (int i = 0; i < dimensionStrings.length; i++) {
			if (dimensionList.contains(dimensionStrings[i])) {
				dimensionBuilder.append(i + 1);
				if (i + 1 < dimensionStrings.length) {
					dimensionBuilder.append(',');
				}
			}
		}
		return dimensionBuilder.toString();
	}

	public MATMonitoredObject toMonitoredObject() {
		MATMonitoredObject obj = new MATMonitoredObject();
		obj.objectName = objectName;
		obj.objectID = this.getMemberID();
		obj.birthday = birth;
		obj.relation = relation;
		// The network model uses "1" for male and "2" otherwise, matching the reverse mapping in
		// parseBasicProfileRecord.
		obj.sex = genderIsMale == 1 ? "1" : "2";
		obj.dimensionList = dimensionList;
		obj.objectPhoto = photo;
		return obj;
	}

	public static BasicProfileRecord parseBasicProfileRecord(
			MATMonitoredObject obj) {
		// The record's timestamp is the current time, not a value taken from the server object.
		BasicProfileRecord basicProfileRecord = new BasicProfileRecord(
				obj.objectID, System.currentTimeMillis());
		basicProfileRecord.objectName = obj.objectName;
		basicProfileRecord.dimensionList = obj.dimensionList;
		basicProfileRecord.birth = obj.birthday;
		basicProfileRecord.relation = obj.relation;
		// Any value other than "1", or none, becomes 2.
		basicProfileRecord.genderIsMale = "1".equals(obj.sex) ? 1 : 2;
		basicProfileRecord.photo = obj.objectPhoto;
		basicProfileRecord.uploaded = 1;// 因为是服务器返回的，所以uploaded首先为1
		return basicProfileRecord;
	}
}
