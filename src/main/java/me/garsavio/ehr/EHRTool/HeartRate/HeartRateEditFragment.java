/*
 * Edit screen for a whole-number heart rate, also reused for fetal heart records, which pass the
 * HeartRateRecord cast because they extend it. onUpdateViewByRecord writes the BPM into the field,
 * and onSaveRecord parses the field back into mEditingRecord.
 */
package me.garsavio.ehr.EHRTool.HeartRate;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.EHRRecordEditFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_heartrate_edit")
@SuppressLint("ValidFragment")
public class HeartRateEditFragment extends EHRRecordEditFragment {

	@ViewBinding(idStr = "fragment_heartrate_edit_edt_heartrate")
	EditText mEdtHeartRate;
	
	@ViewBinding(idStr="fragment_heartrate_edit_rl_heartrate")
	ViewGroup mHeartRateCell;

	public HeartRateEditFragment(HeartRateRecord ehrRecord) {
		super(ehrRecord);
	}

	public HeartRateEditFragment() {
		super(null);
	}

	@Override
	public Class<? extends EHRDatabaseRecord> getEHRClass() {
		return HeartRateRecord.class;
	}

	@Override
	public boolean onSaveRecord() {
		// An empty field shows the incompletion toast and returns false, so nothing is written to
		// the record.
		if (TextUtils.isEmpty(mEdtHeartRate.getText())) {
			showToast(R.string.ehr_incompletion);
			return false;
		}
		String valueString = mEdtHeartRate.getText().toString();
		Log.e("HeartRateEdit", "Save: value = " + valueString);
		((HeartRateRecord) mEditingRecord).beatsPerMinute = (int) Float
				.valueOf(valueString).floatValue();
				
		// After a successful parse the field is disabled, so the saved value cannot be edited
		// again on this screen.
		mEdtHeartRate.setEnabled(false);
		return true;
	}

	@Override
	public void onContinueInitView() {
		// The field is only disabled here and never re-enabled, so an editable screen keeps
		// whatever state the layout gives it.
		if (!this.mIsEditable) {
			mEdtHeartRate.setEnabled(false);
		}

		TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action saves. Returning false lets the default Done handling
				// still run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					save();
				}
				return false;
			}
		};
		mEdtHeartRate.setOnEditorActionListener(editActionListener);
		this.bindEditTextClickListener(mEdtHeartRate);
	}

	@Override
	public void onUpdateViewByRecord(EHRDatabaseRecord ehrRecord) {
		HeartRateRecord heartRateRecord = (HeartRateRecord) ehrRecord;
		Log.e("HeartRateEdit", "Loaded BPM = " + heartRateRecord.beatsPerMinute);
		// Integer.toString shows the stored whole number, for example "72".
		mEdtHeartRate.setText(Integer.toString(heartRateRecord.beatsPerMinute));
	}
}
