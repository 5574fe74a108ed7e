/*
 * Detail screen for fetal heart records, linked to them by type ID 4.
 */
package me.garsavio.ehr.EHRTool.FetalHeart;

import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;

public class FetalHeartDetailActivity extends EHRRecordDetailActivity {

	@Override
	public int getEHRTypeID() {
		return 4;
	}

}
