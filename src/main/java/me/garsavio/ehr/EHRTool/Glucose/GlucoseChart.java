/*
 * Plots glucose records of type ID 2 by filling in the RecordsChart hooks: the Y value, title,
 * latest-value text, icon and default time window.
 */
package me.garsavio.ehr.EHRTool.Glucose;

import android.content.Context;
import android.util.AttributeSet;

import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;

public class GlucoseChart extends RecordsChart {
	
	@Override
	public int getEHRTypeID() {
		return 2;
	}

	@Override
	protected float getDataY(EHRDatabaseRecord ehrDatabaseRecord) {
		// The cast requires every record given to this chart to be a GlucoseRecord, which holds
		// when the records are chosen by type ID 2.
		return ((GlucoseRecord)ehrDatabaseRecord).glucose;
	}
	
	@Override
	protected CharSequence getTitle() {
		return "血糖";
	}
	
	@Override
	protected String getRecentRecordText(EHRDatabaseRecord recentRecord) {
		// The unit is written here as fixed text instead of coming from getUnitText, so changing
		// GlucoseRecord's unit does not change this label.
		return new StringBuilder(String.valueOf(recentRecord.getValueText())).append("毫摩尔/升").toString();
	}
	
	@Override
	protected int getIconResourceID() {
		return R.drawable.icon_health_card_glucose;
	}
	
	@Override
	protected long getDefaultTimeRange() {
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms, which is a seven-day window.
		return 604800000L;
	}
	
	@Override
	protected long getDefaultTimeRangeStep() {
		// 6 × 3600 × 1000 = 21,600,000 ms, which is six hours, so the default window spans 28
		// steps.
		return 21600000L;
	}
	

	public GlucoseChart(Context context) {
		super(context);
	}

	public GlucoseChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlucoseChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
