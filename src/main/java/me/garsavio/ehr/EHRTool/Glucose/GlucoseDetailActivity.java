/*
 * Detail screen for glucose records, linked to them by type ID 2.
 */
package me.garsavio.ehr.EHRTool.Glucose;

import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;

public class GlucoseDetailActivity extends EHRRecordDetailActivity {

	@Override
	public int getEHRTypeID() {
		return 2;
	}

}
