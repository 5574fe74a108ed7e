/*
 * Detail screen for heart rate records, linked to them by type ID 3.
 */
package me.garsavio.ehr.EHRTool.HeartRate;

import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;

public class HeartRateDetailActivity extends EHRRecordDetailActivity {
	@Override
	public int getEHRTypeID() {
		return 3;
	}
}
