/*
 * Shows year, month and day pickers over a single Calendar and keeps the Calendar in step with
 * them. Each picker's scroll-finished callback writes its value into the Calendar. Year and month
 * changes go through setKeepingValidDay, which also resizes the day picker to the new month's
 * length. Callers read the result through getCalendar or getFormatDate once onCreate has created
 * the Calendar.
 */
package me.garsavio.ehr.EHRWidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

public class DatePickerFragment extends Fragment {

    /**
     * Created in onCreate with the current date; null before that.
     */
    private Calendar mCalendar;
    
    @ViewBinding(idStr = "date_picker_year")
    private CYNumberPicker mYearPicker;
    
    @ViewBinding(idStr = "date_picker_month")
    private CYNumberPicker mMonthPicker;
    
    @ViewBinding(idStr = "date_picker_day")
    private CYNumberPicker mDayPicker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = Calendar.getInstance();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_date_picker, null);
        ViewBinder.bindView(v, this);
        
        mYearPicker.setMinValue(1900);
        mYearPicker.setMaxValue(2100);
        mYearPicker.setCurValue(mCalendar.get(Calendar.YEAR));
        mYearPicker.setScrollListener(new CYNumberPicker.ScrollListener() {

            @Override
            public void onScrollFinished() {
                setKeepingValidDay(Calendar.YEAR, mYearPicker.getCurValue());
            }
        });
        
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0 while the picker shows 1 to 12, so the value is shifted up
        // here and back down in the listener.
        mMonthPicker.setCurValue(mCalendar.get(Calendar.MONTH) + 1);
        mMonthPicker.setScrollListener(new CYNumberPicker.ScrollListener() {
            
            @Override
            public void onScrollFinished() {
                setKeepingValidDay(Calendar.MONTH, mMonthPicker.getCurValue() - 1);
            }
        });
        
        mDayPicker.setMinValue(1);
        // The day range starts at the length of the current month and is updated by
        // setKeepingValidDay.
        mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDayPicker.setCurValue(mCalendar.get(Calendar.DAY_OF_MONTH));
        mDayPicker.setScrollListener(new CYNumberPicker.ScrollListener() {
            
            @Override
            public void onScrollFinished() {
                mCalendar.set(Calendar.DAY_OF_MONTH, mDayPicker.getCurValue());
            }
        });

        
        return v;
    }
    
    /**
     * Returns the same object the pickers edit, so a caller's changes affect later picker edits.
     */
    public Calendar getCalendar() {
        return mCalendar;
    }
    
    /**
     * MM is the 1-based month, and the formatter uses the default locale.
     */
    public String getFormatDate() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        String dateText = formater.format(mCalendar.getTime());
        return dateText;
    }

    /**
     * Sets the day to 1 before changing year or month, so a lenient Calendar cannot roll an
     * out-of-range day into the next month. It then restores the old day, clamped to the new
     * month's length. For example, day 31 with the month changed to February of a non-leap year
     * gives maxDay 28, so the Calendar and the day picker both end on 28.
     */
    private void setKeepingValidDay(int field, int value) {
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(field, value);
        int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
        mDayPicker.setMaxValue(maxDay);
        mDayPicker.setCurValue(mCalendar.get(Calendar.DAY_OF_MONTH));
    }
}
