/*
 * Data holder for one blood pressure reading, with integer systolic and diastolic values and an
 * attached heart rate record. The two pressures map to the JSON keys systolic_pressure and
 * diastolic_pressure for loading, for getValueJson and for the JSON record's value fields. Display
 * text and a normal-range check are derived from them. The heart rate record has no JSON key here;
 * the edit fragment stores it as its own database row.
 */
package me.garsavio.ehr.EHRTool.BloodPressure;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.EHRRecord;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;

import org.json.JSONObject;

/**
 * 血压数据entity
 */
public class BloodPressureRecord extends EHRDatabaseRecord {

    public static final String KEY_BLOOD_PRESSURE_HIGH = "systolic_pressure";

    public static final String KEY_BLOOD_PRESSURE_LOW = "diastolic_pressure";

    public static final String KEY_HEART_RATE = "heartrate";

    // 高压值/收缩压
    @JSONDict(key = BloodPressureRecord.KEY_BLOOD_PRESSURE_HIGH)
    public int highPressure;

    // 低压值／舒张压
    @JSONDict(key = BloodPressureRecord.KEY_BLOOD_PRESSURE_LOW)
    public int lowPressure;

    private HeartRateRecord heartRateRecord;

    public BloodPressureRecord(int memberID, long timeMills) {
        super(memberID, timeMills);
    }

    public BloodPressureRecord() {
    }

    @Override
    public void setValuesOfJsonEHRRecord(EHRRecord jsonRecord) {
        // Order matters: the diastolic value goes to value1 and the systolic value to value2. For
        // example, 120/80 gives value1 "80" and value2 "120".
        jsonRecord.value1 = Integer.toString(lowPressure);
        jsonRecord.value2 = Integer.toString(highPressure);
    }

    @Override
    public int getEHRTypeID() {
        return 1;
    }

    /**
     * 高压值作为可以比较的标准值
     */
    @Override
    public float getValue() {
        return highPressure;
    }

    @Override
    public String getValueText() {
        // Systolic comes first, so a reading gives text such as 120/80.
        return String.format("%d/%d", highPressure, lowPressure);
    }

    @Override
    public String getValueJson() {
        // objectId carries mMemberID, and the whole object text sits inside an extra pair of
        // quotes. Example: manual 1, 120/80 and member 5 give
        // {"manual":1,"systolic_pressure":120,"diastolic_pressure":80,"objectId":5} wrapped in
        // quotes.
        return String.format("\"{\"%s\":%s,\"%s\":%s,\"%s\":%s,\"%s\":%s}\"",
                "manual", manual,
                KEY_BLOOD_PRESSURE_HIGH, highPressure,
                KEY_BLOOD_PRESSURE_LOW, lowPressure,
                "objectId", mMemberID);
    }

    @Override
    public String getUnitText() {
        return "";
    }

    public HeartRateRecord getHeartRateRecord() {
        if (heartRateRecord == null) {
            // The new record copies the member and time as they are at this first call, with 0
            // bpm. Later changes to this reading's time are not copied into it here.
            heartRateRecord = new HeartRateRecord(getMemberID(), getDateTimeMills(), 0);
        }
        return heartRateRecord;
    }

    public void setHeartRateRecord(HeartRateRecord heartRateRecord) {
        this.heartRateRecord = heartRateRecord;
    }

    @Override
    protected void fromEHRJsonRecordImpl(JSONObject jsonObject) {
        // optInt gives 0 for a missing or non-numeric key, so absent values load as 0.
        lowPressure = jsonObject.optInt(KEY_BLOOD_PRESSURE_LOW);
        highPressure = jsonObject.optInt(KEY_BLOOD_PRESSURE_HIGH);
        manual = jsonObject.optInt("manual");
    }

    /**
     * 是否正常血压
     */
    public boolean isNormotensive() {
        // Both bounds are inclusive: 140/90 and 90/60 count as normal, while 141/80 and 120/59 do
        // not.
        return (highPressure >= 90 && highPressure <= 140 && lowPressure >= 60 && lowPressure <= 90);
    }

}
