/*
 * Body temperature card that plots the newest 15 records by count rather than by time window.
 * getDefaultDatas loads them, and updateWithDatas hands them to updateLineChart and
 * updateDescribe, both of which treat index 0 as the newest. updateLineChart places records left
 * to right from oldest to newest, pads the left side with zero points, and repeats manual entries
 * as a highlighted special series. updateDescribe shows the newest reading and its time, and marks
 * it with a warning and a red text color when WarnUtil.compareTo returns non-zero for its value.
 */
package me.garsavio.ehr.EHRTool.BodyTemperature;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRDevices.WarnUtil;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;

public class BodyTemperatureChart extends RecordsChart {

    /**
     * Number of x slots on the chart and the number of records loaded for it.
     */
    public static final int POINT_COUNT = 15;

    /**
     * Default description text colors, captured the first time a warning recolors the text so that
     * they can be restored later.
     */
    private ColorStateList mDefaultDescriptionColors;

    @Override
    public int getEHRTypeID() {
        return 0;
    }

    @Override
    protected float getDataY(EHRDatabaseRecord record) {
        return ((BodyTemperatureRecord) record).temperature;
    }

    @Override
    protected CharSequence getTitle() {
        return "体温";
    }

    @Override
    protected String getRecentRecordText(EHRDatabaseRecord recentRecord) {
        StringBuilder sb = new StringBuilder();
        sb.append(recentRecord.getValueText())
                .append(recentRecord.getUnitText());
        return sb.toString();
    }

    @Override
    protected int getIconResourceID() {
        return R.drawable.icon_health_card_body_temperature;
    }

    @Override
    protected long getDefaultTimeRange() {
        // 30 days. The L suffix makes this long arithmetic, because 2,592,000,000 ms is above the
        // int range.
        return 30L * 24 * 3600 * 1000;
    }

    @Override
    protected long getDefaultTimeRangeStep() {
        // One day, 86,400,000 ms.
        return 24 * 3600 * 1000;
    }

    public BodyTemperatureChart(Context context) {
        super(context);
    }

    public BodyTemperatureChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BodyTemperatureChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        // 添加虚线: 10份
        this.mLineChartView.setGridLines(10, POINT_COUNT - 1);
        // 设置特殊点的颜色
        this.mLineChartView.setSpecialMainShadowColor(Color.rgb(0x8d, 0xc9, 0x2f));
    }

    @Override
    public final List<? extends DatabasePersistableData> getDefaultDatas(int member) {
        // Declared final, so the data for this chart is always chosen by count.
        return getDatasLastCounts(member, POINT_COUNT);
    }

    protected List<? extends DatabasePersistableData> getDatasLastCounts(int member, int count) {
        List<EHRDatabaseRecord> dataset = null;
        // 读取point_count个数据点而不是按时间
        EHRDataManager ehrDatabaseHelper = EHRDataManager.getInstance(getContext());
        EHRConstants.EHRTypeInfo ehrTypeInfo = EHRConstants.getEHRTypeInfo(getEHRTypeID());
        // Asks for at most count records at or before the current time. The result is cast to
        // LinkedList, which updateLineChart also expects.
        dataset = (LinkedList) ehrDatabaseHelper.getNearbyEHRRecords(ehrTypeInfo.clazz,
                member,
                System.currentTimeMillis(),
                "<=",
                count);
        // A null result becomes an empty list, so callers always get a list.
        if (dataset == null) {
            dataset = new LinkedList();
        } else if (dataset.isEmpty()) {
        }
        return dataset;
    }

    @Override
    public void updateWithDatas(List<? extends DatabasePersistableData> rawData) {
        // The empty view is hidden even for an empty list; the chart then shows only the 15 zero
        // padding points and 0 labels.
        showEmptyView(false);
        updateLineChart(rawData);
        updateDescribe(rawData);
    }

    protected void updateLineChart(List<? extends DatabasePersistableData> rawData) {
        LinkedList<EHRDatabaseRecord> data = rawData != null ? (LinkedList<EHRDatabaseRecord>) rawData : new LinkedList<EHRDatabaseRecord>();
        int pointNum = data.size();
        ArrayList<PointF> points = new ArrayList<PointF>(POINT_COUNT);
        ArrayList<PointF> specialPoints = new ArrayList<PointF>(POINT_COUNT);
        
        float max = Float.MIN_VALUE;
        float min = Float.MAX_VALUE;
        String minText = "0";
        String maxText = "0";
        // Left padding example: with 4 records, tmp is 11, so zeros sit at x 0 to 10 and the
        // records at x 11 to 14.
        int tmp = POINT_COUNT - pointNum;
        for (int i = 0; i < tmp; i++) {
            points.add(new PointF(i, 0));
        }
        boolean isToday = false;
        // The calendar dates of the newest and oldest records are compared. If they match, the
        // axis labels show the time; otherwise they show month.day.
        if (pointNum > 1) {
        	// Index 0 is taken as the newest record and the last index as the oldest. With a
        	// single record, isToday stays false and the labels use MM.dd.
        	Date newest = new Date(data.get(0).dateTime);
        	Date oldest = new Date(data.get(pointNum - 1).dateTime);
        	isToday = newest.getYear() == oldest.getYear() && newest.getMonth() == oldest.getMonth()
        			&& newest.getDate() == oldest.getDate();
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat(isToday ? "HH:mm" : "MM.dd");
        
        for (int i = 0; i < pointNum; i++) {
            // Walks from the last index to the first, so the points run from oldest to newest.
            EHRDatabaseRecord record = data.get(pointNum - i - 1);
            // With a single record, only the high label is set, because the first branch needs
            // more than one point.
            if (i == 0 && pointNum > 1) {
                setXLowText(sdf.format(record.dateTime));
            } else if (i == pointNum - 1) {
                setXHighText(sdf.format(record.dateTime));
            }
            float y = record.getValue();
            points.add(new PointF(tmp + i, y));
            if (y > max) {
                max = y;
                maxText = record.getValueText();
            }
            if (y < min) {
                min = y;
                minText = record.getValueText();
            }
            // Manual entries are drawn a second time as special points, using the color set in
            // initView.
            if(record.manual == 1){
            	specialPoints.add(new PointF(tmp + i, y));
            }
        }
        fillData(points, pointNum);
        // With fewer than 15 records, the padded zeros are the lowest points, so the low label is
        // forced to 0.
        minText = POINT_COUNT > pointNum ? "0" : minText;
        if (pointNum >= 2) {
            // Index pointNum / 2 in newest-first order; for example, 5 records give index 2, the
            // middle one.
            setXMidText(sdf.format(data.get(pointNum / 2).dateTime));
        }
        setYHighText(maxText);
        setYLowText(minText);
        mLineChartView.setDataMain(points.toArray(new PointF[points.size()]));
        mLineChartView.setDataMainSpecial(specialPoints.toArray(new PointF[specialPoints.size()]));
    }
    
	@Override
	protected void updateDescribe(List<? extends DatabasePersistableData> dataset) {
		if (dataset.size() > 0) {
			// Index 0 is the newest record.
			EHRDatabaseRecord lastRecord = (EHRDatabaseRecord) dataset.get(0);
			setDescriptionText(getRecentRecordText(lastRecord));
			setTimeText(TimeUtils.getDisplayedTimestamp(System.currentTimeMillis(), lastRecord.getDateTimeMills()));
			if(mDisplayDescription){
				if (WarnUtil.compareTo(lastRecord.getValue()) != 0) {
					mTVWarning.setVisibility(VISIBLE);
					// The default colors are saved once, before the first recolor, so a later
					// reading with no warning can restore them.
					if (mDefaultDescriptionColors == null) {
						mDefaultDescriptionColors = mTxtDescription.getTextColors();
					}
					mTxtDescription.setTextColor(Color.rgb(0xF6, 0x5E, 0x73));
				} else {
					mTVWarning.setVisibility(GONE);
					if (mDefaultDescriptionColors != null) {
						mTxtDescription.setTextColor(mDefaultDescriptionColors);
					}
				}
			}
			else{
				// When description display is off, no warning is shown, whatever the value.
				mTVWarning.setVisibility(GONE);
			}
		} else {
			mTVWarning.setVisibility(GONE);
			setDescriptionText(null);
			setTimeText(null);
		}
	}
}
