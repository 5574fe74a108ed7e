/*
 * Blood pressure detail screen; it only supplies the type value 1 shared with BloodPressureRecord
 * and BloodPressureChart.
 */
package me.garsavio.ehr.EHRTool.BloodPressure;

import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;

public class BloodPressureDetailActivity extends EHRRecordDetailActivity {

    @Override
    public int getEHRTypeID() {
        return 1;
    }
}
