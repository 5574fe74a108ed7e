/*
 * Edit form for one body temperature reading, with a single numeric field and a button that opens
 * a device purchase page. onUpdateViewByRecord fills the field from a record, and onSaveRecord
 * parses the field back into the BodyTemperatureRecord that EHRRecordEditFragment holds as
 * mEditingRecord. Pressing the keyboard's done action calls save() directly. The field is enabled
 * only when mIsEditable is set.
 */
package me.garsavio.ehr.EHRTool.BodyTemperature;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.EHRRecordEditFragment;
import me.garsavio.matdoctor.R;

/**
 * 体温测量数据编辑Fragment
 */
@ContentView(idStr = "fragment_bodytemperature_edit")
@SuppressLint("ValidFragment")
public class BodyTemperatureEditFragment extends EHRRecordEditFragment {

    // 体温数据
    @ViewBinding(idStr = "fragment_bodytemperature_edit_edt_bodytemperature")
    EditText mEdtBodyTemperature;

    @Override
    public Class<? extends EHRDatabaseRecord> getEHRClass() {
        return BodyTemperatureRecord.class;
    }

    public BodyTemperatureEditFragment() {
        super(null);
    }

    public BodyTemperatureEditFragment(EHRDatabaseRecord record) {
        super(record);
    }

    @Override
    public boolean onSaveRecord() {
        boolean result;
        if (TextUtils.isEmpty(mEdtBodyTemperature.getText())) {
            showToast(R.string.ehr_incompletion);
            result = false;
        } else {
            String strValue = mEdtBodyTemperature.getText().toString();
            BodyTemperatureRecord record = (BodyTemperatureRecord) mEditingRecord;
            // Text that is not a number is rejected. There is no range check.
            try {
                // Float.valueOf accepts forms such as 36.5 or 3.65e1.
                record.temperature = Float.valueOf(strValue);
                result = true;
            } catch (NumberFormatException e) {
                showToast(R.string.ehr_incompletion);
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onContinueInitView() {
        mEdtBodyTemperature.setEnabled(mIsEditable);
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save();
                }
                // Returning false leaves the action unconsumed, so the default done handling still
                // runs after save().
                return false;
            }
        };

        mEdtBodyTemperature.setOnEditorActionListener(onEditorActionListener);
        bindEditTextClickListener(mEdtBodyTemperature);
    }

    @Override
    public void onUpdateViewByRecord(EHRDatabaseRecord record) {
        BodyTemperatureRecord wr = (BodyTemperatureRecord) record;
        // Float.toString shows 37 as 37.0 and 36.5 as 36.5.
        mEdtBodyTemperature.setText(Float.toString(wr.temperature));
    }

    @ClickResponder(idStr = {"fragment_bodytemperature_edit_buy"})
    private void onBuyClick(View v) {
        // Passes the purchase address string resource under key z5 and the page title under key
        // z6, together with the CommonWebViewActivity40 class.
        NV.o(this, CommonWebViewActivity40.class,
                "z5", getString(R.string.ehr_healthtool_buy_addr),
                "z6", "健康智能设备购买");
    }
}
