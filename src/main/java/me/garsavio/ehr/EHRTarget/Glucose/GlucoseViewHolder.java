/*
 * List row for one glucose record. Every record uses the cell_ehr_target_glucose layout, whose
 * views are bound to the annotated fields; setData writes the status, value text and time.
 */
package me.garsavio.ehr.EHRTarget.Glucose;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.matdoctor.R;

public class GlucoseViewHolder extends G7ViewHolder<GlucoseRecord> {
    @ViewBinding(idStr = "ehr_target_tv_status")
    private TextView mStatusView;

    @ViewBinding(idStr = "ehr_target_tv_glucose")
    private TextView mGlucoseView;

    @ViewBinding(idStr = "ehr_target_tv_datetime")
    private TextView mDatetimeView;

    @Override
    public int getViewLayout(GlucoseRecord obj) {
        return R.layout.cell_ehr_target_glucose;
    }

    @Override
    protected void setData(Context context, GlucoseRecord obj) {
        // Green background and normal label when isNormotensive is true, red and abnormal
        // otherwise.
        if (obj.isNormotensive()) {
            mStatusView.setBackgroundResource(R.drawable.button_bkg_green_normal_40);
            mStatusView.setText(context.getString(R.string.ehr_status_normal));
        } else {
            mStatusView.setBackgroundResource(R.drawable.button_bkg_red_ff726f);
            mStatusView.setText(context.getString(R.string.ehr_status_abnormal));
        }

        mGlucoseView.setText(obj.getValueText());
        // The timestamp is shown as year/month/day and 24-hour minutes.
        mDatetimeView.setText(TimeUtils.formatDate(obj.getDateTimeMills(), "yyyy/MM/dd HH:mm"));
    }
}
