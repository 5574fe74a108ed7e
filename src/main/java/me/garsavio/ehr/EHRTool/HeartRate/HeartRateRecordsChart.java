/*
 * Plots heart rate records of type ID 3 through the RecordsChart hooks. FetalHeartRecordsChart
 * reuses it by overriding the type, title and icon.
 */
package me.garsavio.ehr.EHRTool.HeartRate;

import android.content.Context;
import android.util.AttributeSet;

import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;

public class HeartRateRecordsChart extends RecordsChart {
	
	@Override
	public int getEHRTypeID() {
		return 3;
	}

	@Override
	public float getDataY(EHRDatabaseRecord ehrDatabaseRecord) {
		// The cast also holds for fetal heart records, because FetalHeartRecord extends
		// HeartRateRecord.
		return ((HeartRateRecord)ehrDatabaseRecord).beatsPerMinute;
	}
	
	@Override
	public CharSequence getTitle() {
		return "心率";
	}
	
	@Override
	protected String getRecentRecordText(EHRDatabaseRecord recentRecord) {
		// Joins the value text and the record's own unit with no space, so a subclass record's
		// unit text is used automatically.
		return new StringBuilder(String.valueOf(recentRecord.getValueText())).append(recentRecord.getUnitText()).toString();
	}
	
	@Override
	public int getIconResourceID() {
		return R.drawable.icon_health_card_heart_rate;
	}
	
	@Override
	protected long getDefaultTimeRange() {
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms, which is seven days.
		return 604800000L;
	}
	
	@Override
	protected long getDefaultTimeRangeStep() {
		// 6 × 3600 × 1000 = 21,600,000 ms, which is six hours, giving 28 steps across the default
		// window.
		return 21600000L;
	}

	public HeartRateRecordsChart(Context context) {
		super(context);
	}

	public HeartRateRecordsChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartRateRecordsChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
