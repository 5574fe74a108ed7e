/*
 * Popup that shows one blood-pressure record: a normal or abnormal status with its icon, systolic
 * and diastolic values, the paired heart rate and a close button. The record comes from setRecord
 * or, after recreation, from the saved-state bundle under the key "mRecord", which
 * onSaveInstanceState writes.
 */
package me.garsavio.ehr.EHRTarget.BloodPressure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

public class BloodPressureStatusDialog extends CYDialogFragment {
    @ViewBinding(idStr = "ehr_tv_status")
    private TextView mStatusView;

    @ViewBinding(idStr = "ehr_tv_systolic")
    private TextView mSystolicView;

    @ViewBinding(idStr = "ehr_tv_diastolic")
    private TextView mDiastolicView;

    @ViewBinding(idStr = "ehr_tv_heartrate")
    private TextView mHeartrateView;

    private BloodPressureRecord mRecord;

    /**
     * Must be called before the view is created, because onCreateView reads the record without a
     * null check. The record is kept in the saved state for the dialog restored after a
     * recreation.
     */
    public void setRecord(BloodPressureRecord mRecord) {
        this.mRecord = mRecord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back what onSaveInstanceState stored, so both key strings must stay identical.
            mRecord = (BloodPressureRecord) savedInstanceState.getSerializable("mRecord");
        }

        // The style is set here because a dialog fragment's style has to be chosen before its
        // dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_ehr_blood_pressure_status, null);

        // Binding fills the annotated text-view fields from the inflated layout and must run
        // before they are used below.
        ViewBinder.bindView(v, this);
        ClickUtils.p(v, this);

        // isNormotensive picks both the status text and its left-hand icon; passing 0 leaves the
        // other three drawable slots empty.
        if (mRecord.isNormotensive()) {
            mStatusView.setText(R.string.ehr_status_normal);
            mStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ehr_ok, 0, 0, 0);
        }
        else {
            mStatusView.setText(R.string.ehr_status_abnormal);
            mStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ehr_abnormal, 0, 0, 0);
        }

        // The numbers are concatenated into strings because TextView.setText with an int would be
        // taken as a string resource id.
        mSystolicView.setText("" + mRecord.highPressure);
        mDiastolicView.setText("" + mRecord.lowPressure);
        mHeartrateView.setText("" + mRecord.getHeartRateRecord().beatsPerMinute);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mRecord", mRecord);
    }

    @ClickResponder(idStr = "ehr_iv_close")
    private void onCloseClick(View v) {
        dismiss();
    }
}
