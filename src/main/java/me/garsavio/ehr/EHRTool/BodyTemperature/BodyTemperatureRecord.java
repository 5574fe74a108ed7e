/*
 * Data holder for one body temperature reading in degrees Celsius, stored as a float. The field
 * maps to the JSON key temperature through @JSONDict, while getValueJson and fromEHRJsonRecordImpl
 * use the key value instead. Display text is rounded to one decimal place.
 */
package me.garsavio.ehr.EHRTool.BodyTemperature;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;

import org.json.JSONObject;

/**
 * 体温数据entity
 */
public class BodyTemperatureRecord extends EHRDatabaseRecord {

    public static final String KEY_BODY_TEMPERATURE = "temperature";

    // 温度
    @JSONDict(key = BodyTemperatureRecord.KEY_BODY_TEMPERATURE)
    public float temperature;

    public BodyTemperatureRecord(int memberID, long timeMills) {
        super(memberID, timeMills);
    }

    public BodyTemperatureRecord() {
    }

    @Override
    public int getEHRTypeID() {
        return 0;
    }

    @Override
    public String getUnitText() {
        return "℃";
    }

    @Override
    public String getValueText() {
        // For example, 36.5 gives "36.5" and 37 gives "37.0"; getValue returns the temperature
        // itself.
        return String.format("%.1f", getValue());
    }

    @Override
    public String getValueJson() {
        // Example: manual 0, 36.5 and member 5 give {"manual":0,"value":36.5,"objectId":5} wrapped
        // in an extra pair of quotes.
        return String.format("\"{\"%s\":%s,\"%s\":%s,\"%s\":%s}\"",
                "manual", manual,
                "value", temperature,
                "objectId", mMemberID);
    }

    @Override
    public float getValue() {
        return temperature;
    }

    @Override
    protected void fromEHRJsonRecordImpl(JSONObject jsonObject) {
        // optDouble yields NaN when value is missing or not a number, and the float cast keeps it
        // NaN. manual falls back to 0.
        temperature = (float) jsonObject.optDouble("value");
        manual = jsonObject.optInt("manual");
    }
}
