/*
 * Holds one heart rate as whole beats per minute under type ID 3, and serves as the base for
 * FetalHeartRecord. JSON loading reads the "value" and "manual" keys, and getValueJson writes them
 * back together with the member ID.
 */
package me.garsavio.ehr.EHRTool.HeartRate;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;

import org.json.JSONObject;

public class HeartRateRecord extends EHRDatabaseRecord {
	public static final String KEY_BPM = "bpm";
	
	@JSONDict(key=KEY_BPM)
	public int beatsPerMinute = 0;

	public HeartRateRecord() {
		super();
	}
	
	/**
	 * Sets the member and time through the parent constructor, then stores the given rate as
	 * beatsPerMinute.
	 */
	public HeartRateRecord(int memberId, long timeInMills, int heartRate) {
        super(memberId, timeInMills);
        beatsPerMinute = heartRate;
    }
    
    @Override
	public int getEHRTypeID() {
		return 3;
	}
	
	@Override
	public float getValue() {
	    return beatsPerMinute;
	}

	@Override
	public String getUnitText() {
		return "次/分";
	}

	@Override
	public String getValueText() {
		// getValue returns the int widened to float, so the cast back gives the exact BPM, for
		// example "72".
		return String.format("%d", (int)getValue());
	}

	@Override
	public String getValueJson() {
		// With manual=0, 72 BPM and member 7, the result is "{"manual":0,"value":72,"objectId":7}"
		// including the outer quote characters.
		return String.format("\"{\"%s\":%s,\"%s\":%s,\"%s\":%s}\"",
                        "manual", manual,
                        "value", beatsPerMinute,
                        "objectId", mMemberID);
	}

	@Override
	public void fromEHRJsonRecordImpl(JSONObject jsonObj) {
		// optInt returns 0 when "value" is missing and drops the fraction of a decimal value, so
		// 72.8 becomes 72.
		this.beatsPerMinute = jsonObj.optInt("value");
		this.manual = jsonObj.optInt("manual");
	}
	
	@Override
	public String toString() {
		// Appends the BPM to the parent's text, for example ", BPM=72".
		return String.format("%s, BPM=%d", super.toString(), beatsPerMinute);
	}
}
