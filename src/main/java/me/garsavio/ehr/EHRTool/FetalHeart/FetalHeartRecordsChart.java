/*
 * Heart rate chart for fetal heart records. It keeps the parent's Y value, unit text and time
 * range, and overrides only the type ID (4, matching FetalHeartRecord), the title and the icon.
 */
package me.garsavio.ehr.EHRTool.FetalHeart;

import android.content.Context;
import android.util.AttributeSet;

import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecordsChart;
import me.garsavio.matdoctor.R;

public class FetalHeartRecordsChart extends HeartRateRecordsChart {
	
	@Override
	public int getEHRTypeID() {
		return 4;
	}
	
	@Override
	public CharSequence getTitle() {
		return "胎心";
	}
	
	@Override
	public int getIconResourceID() {
		return R.drawable.icon_ehr_tool_fetal_heart;
	}

	/**
	 * The three constructors pass straight to the parent, so creating the chart in code and
	 * inflating it from a layout both work the same way as for the heart rate chart.
	 */
	public FetalHeartRecordsChart(Context context) {
		super(context);
	}

	public FetalHeartRecordsChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FetalHeartRecordsChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
