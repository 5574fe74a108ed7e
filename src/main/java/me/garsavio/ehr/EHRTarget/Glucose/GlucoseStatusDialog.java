/*
 * Popup that shows one glucose record: a status line with a normal or abnormal icon, the glucose
 * value text and a close button. The record is set through setRecord or restored from the bundle
 * key "mRecord" written by onSaveInstanceState, so it survives recreation.
 */
package me.garsavio.ehr.EHRTarget.Glucose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

public class GlucoseStatusDialog extends CYDialogFragment {
    @ViewBinding(idStr = "ehr_tv_status")
    private TextView mStatusView;

    @ViewBinding(idStr = "ehr_tv_glucose")
    private TextView mGlucoseView;

    private GlucoseRecord mRecord;

    /**
     * Must be called before the view is created, because onCreateView reads the record without a
     * null check. The record is kept in the saved state for the dialog restored after a
     * recreation.
     */
    public void setRecord(GlucoseRecord mRecord) {
        this.mRecord = mRecord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the record from the same key onSaveInstanceState uses.
            mRecord = (GlucoseRecord) savedInstanceState.getSerializable("mRecord");
        }

        // The style has to be chosen before the dialog is built, which is why it is set in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_ehr_glucose_status, null);

        // Binding assigns the annotated text views from the inflated layout; they stay null until
        // this runs.
        ViewBinder.bindView(v, this);
        ClickUtils.p(v, this);

        // isNormotensive drives both the label and the left icon; the zeros leave the top, right
        // and bottom drawables empty.
        if (mRecord.isNormotensive()) {
            mStatusView.setText(R.string.ehr_status_normal);
            mStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ehr_ok, 0, 0, 0);
        }
        else {
            mStatusView.setText(R.string.ehr_status_abnormal);
            mStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ehr_abnormal, 0, 0, 0);
        }

        // getValueText already returns text, so no string conversion is needed, unlike the numeric
        // fields of the blood-pressure dialog.
        mGlucoseView.setText(mRecord.getValueText());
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
