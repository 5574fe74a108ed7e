/*
 * Body temperature detail screen; it only supplies the type value 0 shared with
 * BodyTemperatureRecord and BodyTemperatureChart.
 */
package me.garsavio.ehr.EHRTool.BodyTemperature;

import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;

public class BodyTemperatureDetailActivity extends EHRRecordDetailActivity {

    @Override
    public int getEHRTypeID() {
        return 0;
    }
}
