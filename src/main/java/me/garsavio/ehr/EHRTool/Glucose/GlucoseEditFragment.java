/*
 * Edit screen for one glucose reading. onUpdateViewByRecord fills the field from a record, and
 * onSaveRecord parses the field back into mEditingRecord. On success the status dialog is shown
 * first, and the parent's success handling runs only after that dialog is dismissed.
 */
package me.garsavio.ehr.EHRTool.Glucose;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRRecord.EHRRecordEditFragment;
import me.garsavio.ehr.EHRTarget.Glucose.GlucoseStatusDialog;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

@ContentView(idStr="fragment_glucose_edit")
@SuppressLint("ValidFragment")
public class GlucoseEditFragment extends EHRRecordEditFragment {
	
	@ViewBinding(idStr="fragment_glucose_edit_edt_glucose")
	EditText mEdtGlucose;
	

	public GlucoseEditFragment() {
		super(null);
	}

	public GlucoseEditFragment(EHRDatabaseRecord ehrRecord) {
		super(ehrRecord);
	}

	@Override
	public Class<? extends EHRDatabaseRecord> getEHRClass() {
		return GlucoseRecord.class;
	}

	@Override
	public boolean onSaveRecord() {
		// An empty field shows the incompletion toast and returns false, so the record is left
		// unchanged.
		if(TextUtils.isEmpty(mEdtGlucose.getText())) {
			showToast(R.string.ehr_incompletion);
			return false;
		}
		String valueString = mEdtGlucose.getText().toString();
		// Float.valueOf accepts forms such as "5.6" or "5" and trims surrounding whitespace. Input
		// such as "abc" throws, which leads to the same toast and a false result.
		try {
			((GlucoseRecord)mEditingRecord).glucose = Float.valueOf(valueString);
		} catch (NumberFormatException e) {
			showToast(R.string.ehr_incompletion);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onSaveSuccess() {
		// The dialog receives the record that was just saved. Calling super.onSaveSuccess from the
		// dismiss listener delays the base class's follow-up until the user closes the dialog.
		GlucoseStatusDialog dlgGlucoseStatus = new GlucoseStatusDialog();
		dlgGlucoseStatus.setRecord((GlucoseRecord) mEditingRecord);
		dlgGlucoseStatus.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GlucoseEditFragment.super.onSaveSuccess();
			}
		});
		showDialog(dlgGlucoseStatus);
	}

	

	@Override
	public void onContinueInitView() {
		// The field's enabled state follows mIsEditable in both directions.
		mEdtGlucose.setEnabled(this.mIsEditable);
		
		TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action saves. Returning false leaves the event unconsumed,
				// so the default Done handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					save();
				}
				return false;
			}
		};
		mEdtGlucose.setOnEditorActionListener(editActionListener);
		this.bindEditTextClickListener(mEdtGlucose);
	}

	@Override
	public void onUpdateViewByRecord(EHRDatabaseRecord ehrRecord) {
		GlucoseRecord glucoseRecord = (GlucoseRecord) ehrRecord;
		// Float.toString shows 5.6f as "5.6" and the default 0 as "0.0".
		mEdtGlucose.setText(Float.toString(glucoseRecord.glucose));
	}
}
