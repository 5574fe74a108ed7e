/*
 * Heart rate record stored under type ID 4 instead of 3. It inherits the BPM field, JSON handling
 * and text from HeartRateRecord.
 */
package me.garsavio.ehr.EHRTool.FetalHeart;

import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;

public class FetalHeartRecord extends HeartRateRecord {

    public FetalHeartRecord() {
        super();
    }

    public FetalHeartRecord(int memberId, long timeInMills, int heartRate) {
        super(memberId, timeInMills, heartRate);
    }

    @Override
    public int getEHRTypeID() {
        return 4;
    }
    
    

}
