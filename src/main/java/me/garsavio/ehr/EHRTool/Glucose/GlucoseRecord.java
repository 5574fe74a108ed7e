/*
 * Holds one blood glucose value in mmol/L under type ID 2. The value is loaded from the "value"
 * and "manual" JSON keys, formatted with one decimal place, and checked against a normal range.
 */
package me.garsavio.ehr.EHRTool.Glucose;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;

import org.json.JSONObject;

public class GlucoseRecord extends EHRDatabaseRecord {
	public static final String KEY_GLUCOSE = "glucose";
	
	@JSONDict(key=KEY_GLUCOSE)
	public float glucose = 0;

	public GlucoseRecord(int memberId, long timeInMills) {
		super(memberId, timeInMills);
	}

	public GlucoseRecord() {
	}

	@Override
	public int getEHRTypeID() {
		return 2;
	}

	@Override
	protected void fromEHRJsonRecordImpl(JSONObject jsonObj) {
		// optDouble yields NaN when "value" is missing, so glucose becomes NaN. optInt yields 0
		// for a missing "manual".
		this.glucose = (float) jsonObj.optDouble("value");
		this.manual = jsonObj.optInt("manual");
	}

	@Override
	public String getUnitText() {
		return "mmol/L";
	}

	@Override
	public String getValueText() {
		return String.format("%.1f", getValue());
	}

	@Override
	public String getValueJson() {
		// With manual=1, glucose=5.6 and member 7, the result is
		// "{"manual":1,"value":5.6,"objectId":7}" including the surrounding quote characters.
		// objectId carries mMemberID.
		return String.format("\"{\"%s\":%s,\"%s\":%s,\"%s\":%s}\"",
                "manual", manual,
                "value", glucose,
                "objectId", mMemberID);
	}
	
	@Override
    public float getValue() {
        return glucose;
    }
	
	/**
	 * Both bounds are inclusive. 6.1f widened to double is just under 6.1 and 3.9f just over 3.9,
	 * so entries of exactly 3.9 and 6.1 count as inside the range.
	 */
	public boolean isNormotensive() {
	    return getValue() >= 3.9 && getValue() <= 6.1;
	}
}
