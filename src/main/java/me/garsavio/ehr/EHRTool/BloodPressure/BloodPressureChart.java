/*
 * Draws the blood pressure card as a line chart with two series: systolic values as the main line
 * and diastolic values as the minor line, over a time window split into fixed steps. RecordsChart
 * supplies the view and calls these overrides. updateLineChart puts the records into steps, picks
 * the top label and hands both point arrays to mLineChartView. Every record passed in is cast to
 * BloodPressureRecord, so it must be of that class.
 */
package me.garsavio.ehr.EHRTool.BloodPressure;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;

public class BloodPressureChart extends RecordsChart {

    public BloodPressureChart(Context context) {
        super(context);
    }

    public BloodPressureChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodPressureChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getEHRTypeID() {
        // Matches the value returned by BloodPressureRecord.getEHRTypeID and
        // BloodPressureDetailActivity.getEHRTypeID.
        return 1;
    }

    @Override
    protected float getDataY(EHRDatabaseRecord record) {
        // Only the systolic value is the record's Y value here; diastolic values are plotted as
        // the minor series in updateLineChart.
        return ((BloodPressureRecord) record).highPressure;
    }

    @Override
    protected CharSequence getTitle() {
        return "血压";
    }

    @Override
    protected String getRecentRecordText(EHRDatabaseRecord recentRecord) {
        BloodPressureRecord bp = ((BloodPressureRecord) recentRecord);
        // Example: a 120/80 reading gives the systolic label with 120, two spaces, then the
        // diastolic label with 80.
        return String.format("收缩压%d  舒张压%d", bp.highPressure, bp.lowPressure);
    }

    @Override
    protected int getIconResourceID() {
        return R.drawable.icon_health_card_blood_pressure;
    }

    @Override
    protected long getDefaultTimeRange() {
        // 7 days in milliseconds, 604,800,000, which still fits in int arithmetic.
        return 7 * 24 * 3600 * 1000;
    }

    @Override
    protected long getDefaultTimeRangeStep() {
        // 6 hours, 21,600,000 ms; with the 7-day range this makes 28 steps.
        return 3600 * 6 * 1000;
    }


    @Override
    protected void updateLineChart(List<? extends DatabasePersistableData> rawData, long timeSpan, long timeInterval, long startTime) {
        // rawData must be a LinkedList or null. Null becomes an empty list, so no points are added
        // but the labels are still set.
        LinkedList<EHRDatabaseRecord> data = rawData != null ? (LinkedList<EHRDatabaseRecord>) rawData : new LinkedList<EHRDatabaseRecord>();
        // There is one slot per step, counting both ends. For example, 7 days at 6-hour steps
        // gives 604800000 / 21600000 + 1 = 29 slots, x = 0 to 28.
        int size = (int) (timeSpan / timeInterval + 1);
        ArrayList<PointF> mainData = new ArrayList<PointF>();
        ArrayList<PointF> minorData = new ArrayList<PointF>();

        // max starts at the smallest positive float, so any positive reading replaces it. minText
        // is never changed, so the bottom label is always 0.
        float max = Float.MIN_VALUE;
        String minText = "0";
        String maxText = "0";
        int j = 0;
        for (int i = 0; i < size; i++) { //align data
            long time = startTime + i * timeInterval;
            float mainY = 0;
            float minorY = 0;
            // This is a merge step, so data must be sorted oldest first. Every unused record whose
            // time is at or before this slot's time is consumed, and the last one consumed wins.
            // All records older than startTime fall into slot 0. Example: readings at 01:00 and
            // 05:00, with slots at 00:00 and 06:00, both land in the 06:00 slot, and only the
            // 05:00 values are kept.
            while (j < data.size() && time >= data.get(j).getDateTimeMills()) {
                BloodPressureRecord bp = (BloodPressureRecord) data.get(j++);
                mainY = bp.highPressure;
                minorY = bp.lowPressure;
            }
            // A slot that consumed no record, or whose record holds a zero value, adds no point,
            // so a series can have gaps.
            if (mainY != 0) {
                mainData.add(new PointF(i, mainY));
                if (mainY > max) {
                    max = mainY;
                    // j - 1 is the last record consumed for this slot. The top label shows its
                    // high/low text, such as 140/90, even when the maximum came from the diastolic
                    // value.
                    maxText = data.get(j - 1).getValueText();
                }
            }
            if (minorY != 0) {
                minorData.add(new PointF(i, minorY));
                if (minorY > max) {
                    max = minorY;
                    maxText = data.get(j - 1).getValueText();
                }
            }
        }
        fillData(mainData, size);
        fillData(minorData, size);
        setYHighText(maxText);
        setYLowText(minText);
        mLineChartView.setDataMain(mainData.toArray(new PointF[mainData.size()]));
        mLineChartView.setDataMinor(minorData.toArray(new PointF[minorData.size()]));
    }
}
