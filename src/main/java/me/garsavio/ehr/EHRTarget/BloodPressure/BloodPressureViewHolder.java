/*
 * List row for one blood-pressure record. The annotated fields are bound from
 * cell_ehr_target_blood_pressure, the single layout returned for every record, and setData then
 * writes the status, pressure text, heart rate and time.
 */
package me.garsavio.ehr.EHRTarget.BloodPressure;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.matdoctor.R;

public class BloodPressureViewHolder extends G7ViewHolder<BloodPressureRecord> {
    @ViewBinding(idStr = "ehr_target_tv_status")
    private TextView mStatusView;

    @ViewBinding(idStr = "ehr_target_tv_pressure")
    private TextView mPressureView;

    @ViewBinding(idStr = "ehr_target_tv_heart_rate")
    private TextView mHeartRateView;

    @ViewBinding(idStr = "ehr_target_tv_datetime")
    private TextView mDatetimeView;

    @Override
    public int getViewLayout(BloodPressureRecord obj) {
        return R.layout.cell_ehr_target_blood_pressure;
    }

    @Override
    protected void setData(Context context, BloodPressureRecord obj) {
        // The status label switches background and text together: green with the normal label,
        // otherwise red with the abnormal one.
        if (obj.isNormotensive()) {
            mStatusView.setBackgroundResource(R.drawable.button_bkg_green_normal_40);
            mStatusView.setText(context.getString(R.string.ehr_status_normal));
        } else {
            mStatusView.setBackgroundResource(R.drawable.button_bkg_red_ff726f);
            mStatusView.setText(context.getString(R.string.ehr_status_abnormal));
        }

        mPressureView.setText(obj.getValueText());
        // Concatenation turns beatsPerMinute into text so setText does not treat it as a resource
        // id.
        mHeartRateView.setText("" + obj.getHeartRateRecord().beatsPerMinute);
        // The pattern gives year/month/day and 24-hour time, zero-padded.
        mDatetimeView.setText(TimeUtils.formatDate(obj.getDateTimeMills(), "yyyy/MM/dd HH:mm"));
    }
}
