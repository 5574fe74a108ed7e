/*
 * Plots one kind of health record as a line chart inside an inflated layout, with axis labels and
 * a line describing the latest reading. Subclasses supply the title, icon, type id, window length,
 * sampling step and reading text. Data enters through updateWithTimeRange or
 * updateWithDefaultDatas. getDatasOfTimeRange loads the records of the window plus one neighbour
 * on each side. updateWithDatas then samples them into chart points, labels the x axis and
 * describes the newest in-range record. createDataChart maps an integer type to a concrete
 * subclass.
 */
package me.garsavio.ehr.EHRRecord;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureChart;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureChart;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartRecordsChart;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseChart;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecordsChart;
import me.garsavio.matdoctor.R;

public abstract class RecordsChart extends RelativeLayout{

	@ViewBinding(idStr = "view_ehr_datachart_tv_title")
	protected TextView mTxtTitle;
	@ViewBinding(idStr = "view_ehr_datachart_tv_description")
	protected TextView mTxtDescription;
	@ViewBinding(idStr = "view_ehr_datachart_tv_time")
	protected TextView mTxtTime;
	@ViewBinding(idStr = "view_ehr_datachart_emptyview")
	protected View mEmptyView;
	@ViewBinding(idStr = "view_ehr_datachart_icon")
	protected ImageView mImageView;
	@ViewBinding(idStr = "view_ehr_datachart_datachart")
	protected LineChartView mLineChartView;
	@ViewBinding(idStr = "view_ehr_datachart_tv_xleft")
	protected TextView mTxtXLeft;
	@ViewBinding(idStr = "view_ehr_datachart_tv_xmid")
	protected TextView mTxtXMid;
	@ViewBinding(idStr = "view_ehr_datachart_tv_xright")
	protected TextView mTxtXRight;
	@ViewBinding(idStr = "view_ehr_datachart_tv_ybot")
	protected TextView mTxtYBottom;
	@ViewBinding(idStr = "view_ehr_datachart_tv_ytop")
	protected TextView mTxtYTop;
	@ViewBinding(idStr = "view_ehr_datachart_tv_warning")
	public TextView mTVWarning;
	
	boolean mLinkOnlyAdjacentPeaks = false;
	public boolean mDisplayDescription=true;
	
	protected abstract CharSequence getTitle();
	protected abstract int getIconResourceID();
	public abstract int getEHRTypeID();
	protected abstract String getRecentRecordText(EHRDatabaseRecord rawDataRecord);
	protected abstract long getDefaultTimeRange();
	protected abstract long getDefaultTimeRangeStep();
	protected abstract float getDataY(EHRDatabaseRecord rawDataRecord);
	
	/**
	 * Asks TimeUtils for the UTC time of hour 24 on today's local date. All default windows end at
	 * this instant and reach back getDefaultTimeRange from it.
	 */
	protected long getDefaultTimeRangeHigh(){
		Date date=new Date();
		long timeHigh=TimeUtils.getUTCOfLocalDateTime(date.getYear(), date.getMonth(), date.getDate(), 24, 0, 0, 0);
		return timeHigh;
	}
	
	/**
	 * The right label formats endTime-1 so that an exclusive end falling exactly on midnight shows
	 * the last moment inside the window (for example "23:59", or today's date) rather than the
	 * next day.
	 */
	protected void updateXAxis(boolean isDaySpan, long startTime, long endTime) {
		
		SimpleDateFormat sdf=new SimpleDateFormat(isDaySpan?"HH:mm":"MM.dd");
        setXLowText(sdf.format(new Date(startTime)));
        setXMidText(sdf.format(new Date((startTime+endTime)/2)));
        setXHighText(sdf.format(new Date(endTime-1)));
    
	}
	
	/**
	 * The last element is taken as the most recent record, so the list must be in ascending time
	 * order and must not be null. An empty list clears both the description and the time texts.
	 */
	protected void updateDescribe(List<? extends DatabasePersistableData> dataset) {
		if(dataset.size()>0){
			EHRDatabaseRecord record = (EHRDatabaseRecord)dataset.get(dataset.size()-1);
			setDescriptionText(getRecentRecordText(record));
            setTimeText(TimeUtils.getDisplayedTimestamp(System.currentTimeMillis(), record.getDateTimeMills()));
		}
		else{
			setDescriptionText(null);
            setTimeText(null);
		}
	}

	/**
	 * A non-null datas must actually be a LinkedList of EHRDatabaseRecord, or the cast throws.
	 * Points use the sample index as x, not a timestamp, so the chart spaces samples evenly.
	 */
	protected void updateLineChart(List<? extends DatabasePersistableData> datas, long timeRangeSpan, long timeRangeStep, long timeRangeLow) {
		
		final LinkedList<EHRDatabaseRecord> data = datas != null ? (LinkedList<EHRDatabaseRecord>) datas
				: new LinkedList<EHRDatabaseRecord>();

		// The two ends are included. For example, a 7-day span with a 1-day step gives 8 samples
		// at indices 0 to 7, the last one lying exactly on the window end.
		final int totalPoints = (int) (timeRangeSpan / timeRangeStep + 1);
		final ArrayList<PointF> convertedData = new ArrayList<PointF>();
		float value = 0;
		// Float.MIN_VALUE is the smallest positive float, so only positive readings can raise the
		// maximum and set the top label.
		float maxNZData = Float.MIN_VALUE;
		final String minYData="0";
		String maxYData="0";
		int idx = 0;
		for (int i = 0; i < totalPoints; i++) {
			long pointTime = timeRangeLow + i * timeRangeStep;
			// Each sample takes the value of the last record that the while loop consumes. The
			// loop only consumes records after the previous sample and at or before this one. If
			// none qualify, the value stays 0 and no point is added, leaving a gap. A reading of
			// exactly 0 is therefore indistinguishable from no reading.
			value = 0;
			while (idx < data.size()) {
				if (pointTime < data.get(idx).getDateTimeMills()) {
					// the value of pointTime is the last record at or before it
					break;
				}
				value = data.get(idx).getValue();
				idx++;
			}

			if (value != 0){
				convertedData.add(new PointF(i, value));	
				if(value>maxNZData){
					maxNZData=value;
					// idx-1 is the record that supplied value, so the top y label shows that
					// record's own text rather than the float.
					maxYData=data.get(idx-1).getValueText();
				}
				
			}
		}
		
		fillData(convertedData, totalPoints);
		
		setYHighText(maxYData);
		setYLowText(minYData);
		
		mLineChartView.setDataMain(convertedData
				.toArray(new PointF[convertedData.size()]));
	}

	/**
	 * Pads the line with zero points so it drops to the baseline beside the data and spans the
	 * full x range. For example, with 8 samples and data at x=3 and x=4, it adds (2,0) and (0,0)
	 * in front and (5,0) and (7,0) behind. The second check on each side adds the edge point only
	 * when the neighbouring zero is not already at the edge. With no data, the result is a flat
	 * line from (0,0) to (totalPoints-1,0).
	 */
	protected void fillData(final ArrayList<PointF> convertedData,int totalPoints) {
		if (convertedData.size()==0){
            convertedData.add(0,new PointF(0,0));
            convertedData.add(new PointF(totalPoints-1,0));
        }else{
            if (convertedData.get(0).x>0){
                convertedData.add(0,new PointF(convertedData.get(0).x-1,0));
            }
            if (convertedData.get(0).x>0){
                convertedData.add(0,new PointF(0,0));
            }
            if (convertedData.get(convertedData.size()-1).x<totalPoints-1){
                convertedData.add(new PointF(convertedData.get(convertedData.size()-1).x+1,0));
            }
            if (convertedData.get(convertedData.size()-1).x<totalPoints-1){
                convertedData.add(new PointF(totalPoints-1,0));
            }
        }
	}

	/**
	 * The default window ends at getDefaultTimeRangeHigh and reaches back one getDefaultTimeRange.
	 */
	public void updateWithDatas(List<? extends DatabasePersistableData> datas) {
		long timeRangeHigh = getDefaultTimeRangeHigh();
		updateWithDatas(datas, timeRangeHigh - getDefaultTimeRange(), timeRangeHigh);
	}

	private void updateWithDatas(List<? extends DatabasePersistableData> datas, long timeRangeLow, long timeRangeHigh) {
		
		// The plotted window is the range the datas were fetched for.
		long timeRangeSpan = timeRangeHigh - timeRangeLow;
		
		// The chart is always shown here, even with no records, because fillData turns an empty
		// set into a flat baseline.
		showEmptyView(false);
		updateLineChart(datas, timeRangeSpan, getDefaultTimeRangeStep(),
				timeRangeLow);
		// spans of up to one day are labelled with times, longer ones with dates
		updateXAxis(timeRangeSpan<=86400000L, timeRangeLow, timeRangeHigh);
		// Trailing records are dropped only from the copy passed to updateDescribe, so the
		// description uses the newest record at or before timeRangeHigh.
		List<? extends DatabasePersistableData> recent = datas;
		// records after the range end only connect the graph and are not described
		while (recent != null && recent.size() > 0
				&& ((EHRDatabaseRecord)recent.get(recent.size()-1)).getDateTimeMills() > timeRangeHigh) {
			recent = recent.subList(0, recent.size()-1);
		}
		updateDescribe(recent);
		
	}

	/**
	 * Returns a LinkedList so that updateLineChart's cast holds. A null result from the manager
	 * becomes an empty list. Neighbours are fetched only when the window itself has records. The
	 * lower one goes first and the higher one last, keeping the list in time order.
	 */
	protected List<? extends DatabasePersistableData> getDatasOfTimeRange(int userUID, long timeRangeLow, long timeRangeHigh) {
		
		EHRDataManager dataManager=EHRDataManager.getInstance(getContext());
		EHRConstants.EHRTypeInfo typeInfo=EHRConstants.getEHRTypeInfo(getEHRTypeID());
		LinkedList data = (LinkedList) dataManager.getEHRRecordsOfTimeRange(typeInfo.clazz, userUID, timeRangeLow, timeRangeHigh, true);
		
		if(data==null){
			data = new LinkedList<EHRDatabaseRecord>();
		}
		else if(!data.isEmpty()){
			// add records to let graph connect to
			List<DatabasePersistableData> lesslist = dataManager.getNearbyEHRRecords(typeInfo.clazz, userUID, timeRangeLow, "<", 1);
			List<DatabasePersistableData> greaterlist = dataManager.getNearbyEHRRecords(typeInfo.clazz, userUID, timeRangeHigh, ">", 1);
			if(lesslist!=null&&lesslist.size()>0){
				DatabasePersistableData lower=lesslist.get(0);
				data.addFirst(lower);
			}
			if(greaterlist!=null&&greaterlist.size()>0){
				DatabasePersistableData higher=greaterlist.get(0);
				data.addLast(higher);
			}
		}
		
		return data;
	}
	
	/**
	 * Types 0 to 4 map to the five concrete charts. Any other value returns null, which callers
	 * must check.
	 */
	public static RecordsChart createDataChart(int type, Context context){
		RecordsChart chart=null;
        switch (type) {
        case 0:
        	chart = new BodyTemperatureChart(context);
            break;
        case 1:
        	chart = new BloodPressureChart(context);
            break;
        case 2:
        	chart = new GlucoseChart(context);
            break;
        case 3:
            chart = new HeartRateRecordsChart(context);
            break;
        case 4:
            chart = new FetalHeartRecordsChart(context);
            break;
        default:
            chart = null;
            break;
    	}
        
        return chart;
	}
	
	/**
	 * Runs once from init after binding. It colours the line and both shadows with the type's
	 * theme colour and blanks every text until data arrives.
	 */
	protected void initView(){
		
		EHRConstants.EHRTypeInfo typeInfo=EHRConstants.getEHRTypeInfo(getEHRTypeID());
		final int borderColor= typeInfo.themeColor;
		    	
		mLineChartView.setMainShadowColor(borderColor);
		mLineChartView.setMinorShadowColor(borderColor);
		mLineChartView.setStrokeColor(borderColor);
		
		setDescriptionText("");
        setTimeText("");

        setYHighText("");
        setYLowText("");
		setXLowText("");
		setXMidText("");
		setXHighText("");

	}
	
	/**
	 * Loads the records of the given window for the given user, then plots them against that same
	 * window.
	 */
	public void updateWithTimeRange(int userUID, long timeRangeLow, long timeRangeHigh){
		List<? extends DatabasePersistableData> datas=getDatasOfTimeRange(userUID, timeRangeLow, timeRangeHigh);
		updateWithDatas(datas, timeRangeLow, timeRangeHigh);
	}
	
	public void updateWithDefaultDatas(int userUID){
		List<? extends DatabasePersistableData> datas=getDefaultDatas(userUID);
		updateWithDatas(datas);
	}
	
	public void setXLowText(CharSequence text){
		mTxtXLeft.setText(text);
		
	}
	
	public void setXMidText(CharSequence text){
		mTxtXMid.setText(text);
	}
	
	public void setXHighText(CharSequence text){
		mTxtXRight.setText(text);
	}
	
	public void setYLowText(CharSequence text){
		mTxtYBottom.setText(text);
	}
	
	public void setYHighText(CharSequence text){
		mTxtYTop.setText(text);
	}
	
	public void setTitleText(CharSequence text){
		mTxtTitle.setText(text);
	}
	
	public void setDescriptionText(CharSequence text){
		// With descriptions turned off the text is cleared, whatever the caller passes.
		mTxtDescription.setText(!mDisplayDescription?null:text);
	}
	
	public void setTimeText(CharSequence text){
		mTxtTime.setText(text);
	}
	
	public ImageView getIconImageView(){
		return mImageView;
	}

	/**
	 * Each of the three standard view constructors runs init, so every creation path inflates and
	 * binds the layout.
	 */
	public RecordsChart(Context context) {
		super(context);
		init();
	}

	public RecordsChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordsChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init(){
		LayoutInflater thisInflator = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = thisInflator.inflate(R.layout.view_ehr_datachart, this, true);
        ViewBinder.bindView(rootView, this);

        mTxtTitle.setText(getTitle());
		ImageView imgIcon = getIconImageView();
		imgIcon.setImageResource(getIconResourceID());
		
		initView();
	}
	
	/**
	 * Builds the same default window as updateWithDatas(List) but computes its upper bound
	 * separately.
	 */
	public  List<? extends DatabasePersistableData> getDefaultDatas(int userUID){
		long timeRangeHigh = getDefaultTimeRangeHigh();
		long timeRangeLow = getDefaultTimeRangeHigh() - getDefaultTimeRange();
		List<? extends DatabasePersistableData> data=getDatasOfTimeRange(userUID, timeRangeLow, timeRangeHigh);
		return data;
	}
	
	/**
	 * Exactly one of the empty view and the chart is visible at a time.
	 */
	protected void showEmptyView(boolean isShow) {
		if (isShow) {
			mEmptyView.setVisibility(VISIBLE);
			mLineChartView.setVisibility(GONE);
		} else {
			mEmptyView.setVisibility(GONE);
			mLineChartView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Stores the flag and requests a redraw of this view.
	 */
	public void setLinkMode(boolean toLink) {
		this.mLinkOnlyAdjacentPeaks = toLink;
		invalidate();
	}
	
	/**
	 * Only stores the flag. It takes effect on the next setDescriptionText call, such as the next
	 * data update.
	 */
	public void setDisplayDescription(boolean toDisplay){
		this.mDisplayDescription=toDisplay;
	}

}
