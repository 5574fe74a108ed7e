/*
 * Edit form for one blood pressure reading, with systolic, diastolic and heart rate fields, built
 * on EHRRecordEditFragment, which holds mEditingRecord. onUpdateViewByRecord fills the fields from
 * a record. onSaveRecord checks them, writes both pressures into mEditingRecord and stores the
 * heart rate as its own HeartRateRecord in the database. When onSaveSuccess is called, it shows a
 * BloodPressureStatusDialog for the saved reading, and the base success handling runs only once
 * that dialog is dismissed.
 */
package me.garsavio.ehr.EHRTool.BloodPressure;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.EHRRecordEditFragment;
import me.garsavio.ehr.EHRTarget.BloodPressure.BloodPressureStatusDialog;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

/**
 * 血压编辑fragment
 */
@ContentView(idStr = "fragment_bloodpressure_edit")
@SuppressLint("ValidFragment")
public class BloodPressureEditFragment extends EHRRecordEditFragment {
    // 收缩压
    @ViewBinding(idStr = "fragment_bloodpressure_edit_high")
    private EditText mHighEdit;
    // 舒张压
    @ViewBinding(idStr = "fragment_bloodpressure_edit_low")
    private EditText mLowEdit;
    // 心率
    @ViewBinding(idStr = "fragment_bloodpressure_edit_heart_rate")
    private EditText mRateEdit;

    @Override
    public Class<? extends EHRDatabaseRecord> getEHRClass() {
        return BloodPressureRecord.class;
    }

    public BloodPressureEditFragment(BloodPressureRecord record) {
        super(record);
    }

    public BloodPressureEditFragment() {
        super(null);
    }

    @Override
    public void onContinueInitView() {
        super.onContinueInitView();

        bindEditTextClickListener(mHighEdit, mLowEdit, mRateEdit);
    }

    @Override
    public boolean onSaveRecord() {
        boolean result;
        // 检查血压值是否完整
        if (!TextUtils.isEmpty(mHighEdit.getText())
                && !TextUtils.isEmpty(mLowEdit.getText())
                && !TextUtils.isEmpty(mRateEdit.getText())) {

            String strHighValue = mHighEdit.getText().toString();
            String strLowValue = mLowEdit.getText().toString();
            BloodPressureRecord record = (BloodPressureRecord) mEditingRecord;
            // Pressures are parsed as floats and then truncated toward zero, so 120.7 is stored as
            // 120.
            record.highPressure = (int) Float.valueOf(strHighValue).floatValue();
            record.lowPressure = (int) Float.valueOf(strLowValue).floatValue();

            // The heart rate row is written here, while the save is still being checked, so it is
            // stored before this method returns true.
            saveHeartRateRecord();
            result = true;
        } else {
            showToast(R.string.ehr_incompletion);
            result = false;
        }

        return result;
    }

    @Override
    protected void onSaveSuccess(){
        // The base success handling is postponed to the dismiss listener, so whatever it does
        // happens only after the user closes the status dialog.
        BloodPressureStatusDialog dialog = new BloodPressureStatusDialog();
        dialog.setRecord((BloodPressureRecord)mEditingRecord);
        dialog.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BloodPressureEditFragment.super.onSaveSuccess();
            }
        });
        showDialog(dialog,BloodPressureStatusDialog.class.getName());
    }

    private void saveHeartRateRecord() {
        BloodPressureRecord bloodPressureRecord = (BloodPressureRecord) mEditingRecord;
        HeartRateRecord heartRateRecord = bloodPressureRecord.getHeartRateRecord();
        // The heart rate record takes the reading's current time, because the lazily created
        // HeartRateRecord keeps the time the reading had when it was first requested.
        heartRateRecord.dateTime = bloodPressureRecord.dateTime;
        try {
            // Only whole numbers parse. Text such as 72.5 throws, is logged, and leaves
            // beatsPerMinute at its previous value, which is 0 for a newly created heart rate
            // record.
            heartRateRecord.beatsPerMinute = Integer.parseInt(mRateEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        EHRDatabaseHelper helper = EHRDataManager.getInstance(getAppContext()).getDatabaseHelper();
        // A databaseUID of -1 takes the add path. A non-null result from addRecord replaces the
        // heart rate record held by the blood pressure record.
        if (heartRateRecord.databaseUID == (-1)) {
            EHRDatabaseRecord addedRecord = (EHRDatabaseRecord) helper.addRecord(((BloodPressureRecord) mEditingRecord).getHeartRateRecord());
            if (addedRecord != null) {
                bloodPressureRecord.setHeartRateRecord((HeartRateRecord) addedRecord);
            }
        } else {
            helper.updateOrAddRecord(heartRateRecord);
        }
    }


    @Override
    public void onUpdateViewByRecord(EHRDatabaseRecord record) {
        BloodPressureRecord bpr = (BloodPressureRecord) record;
        mHighEdit.setText(Integer.toString(bpr.highPressure));
        mLowEdit.setText(Integer.toString(bpr.lowPressure));
        // getHeartRateRecord creates a 0 bpm record if none is attached, so the field then shows
        // 0.
        mRateEdit.setText(Integer.toString(bpr.getHeartRateRecord().beatsPerMinute));
    }

}
