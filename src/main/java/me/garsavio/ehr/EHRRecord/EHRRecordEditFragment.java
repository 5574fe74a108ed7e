/*
 * Base for the screens that edit one health record: it holds the record, shows and changes its
 * date and time through picker dialogs, and uploads the record before storing it locally.
 * createEHREditFragment picks the subclass for a type id. Subclasses fill their own fields in
 * onUpdateViewByRecord and copy them back in onSaveRecord. save() needs a device: the first call
 * looks up or registers one for the record's tool and caches it in mMatDevice, and then upload()
 * sends the record as a single data stream. The record is added to or updated in the local
 * database, and the screen closed, only after the server accepts it.
 */
package me.garsavio.ehr.EHRRecord;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRDevices.DeviceManager;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureEditFragment;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureEditFragment;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartRecord;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseEditFragment;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateEditFragment;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.data.mat.DataStream;
import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatUploadDataPointOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@SuppressLint("ValidFragment")
public abstract class EHRRecordEditFragment extends CYDoctorFragment {

	/**
	 * The record being shown and edited. The picker listeners write its dateTime directly, and
	 * upload() may swap it for the copy returned by the database.
	 */
	protected EHRDatabaseRecord mEditingRecord;
	/**
	 * Device the record is uploaded under. It stays null until the first successful device lookup
	 * in save(), and later saves reuse it.
	 */
	public MatDevice mMatDevice = null;
	/**
	 * When false, the date and time cells ignore clicks; the activity sets this right after
	 * creating the fragment.
	 */
	protected boolean mIsEditable = true;
	
	/**
	 * Date and time cells and their labels: the cells open the pickers, and updateViewByRecord
	 * fills the labels.
	 */
	@ViewBinding(idStr = "view_ehr_datetime_edit_rl_date")
	ViewGroup mDateCell;
	@ViewBinding(idStr = "view_ehr_datetime_edit_rl_time")
	ViewGroup mTimeCell;
	@ViewBinding(idStr = "view_ehr_datetime_edit_tv_date")
	TextView mTxtDate;
	@ViewBinding(idStr = "view_ehr_datetime_edit_tv_time")
	TextView mTxtTime;

	/**
	 * A null record is replaced by a fresh instance of getEHRClass(); if that fails, the field
	 * stays null.
	 */
	public EHRRecordEditFragment (EHRDatabaseRecord record){
		mEditingRecord = record;
		if(record == null){
			try {
				mEditingRecord = (EHRDatabaseRecord) getEHRClass().newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public abstract Class<? extends EHRDatabaseRecord> getEHRClass();
	
	/**
	 * Hook run from initView before any record values are shown, so subclasses can prepare their
	 * views first.
	 */
	public void onContinueInitView(){}
	public abstract void onUpdateViewByRecord(EHRDatabaseRecord record);
	/**
	 * Copies the field values into mEditingRecord. Returning false stops save() before any dialog
	 * or network call.
	 */
	public abstract boolean onSaveRecord();
	
	/**
	 * Maps a type id to its editor and casts the record to the matching record class. A null
	 * record casts without error, but a record of another class throws ClassCastException. Any
	 * other id returns null.
	 */
	public static EHRRecordEditFragment createEHREditFragment(int type,EHRDatabaseRecord record){
		EHRRecordEditFragment fragment;
		switch(type){
		case 0:
		{
			BodyTemperatureRecord temperature = (BodyTemperatureRecord) record;
			fragment = new BodyTemperatureEditFragment(temperature);
			break;
		}
		case 1:
		{
			BloodPressureRecord bp = (BloodPressureRecord) record;
			fragment = new BloodPressureEditFragment(bp);
			break;
		}
		case 2:
		{
			GlucoseRecord glucose = (GlucoseRecord) record;
			fragment = new GlucoseEditFragment(glucose);
			break;
		}
		case 3:
		{
			HeartRateRecord hrr = (HeartRateRecord)record;
			fragment = new HeartRateEditFragment(hrr);
			break;
		}
		case 4:
		{
			FetalHeartRecord fhr = (FetalHeartRecord)record;
			fragment = new HeartRateEditFragment(fhr);
			break;
		}
		default:
			fragment = null;
			break;
		}
		return fragment;
	}

	public void save(){
		if(!onSaveRecord()){
			return ;
		}
		// The callback below dismisses this tagged dialog on either outcome.
		showDialog("正在保存", "saving");
		final WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult data) {
				dismissDialog("saving");
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {
				dismissDialog("saving");
			}
		};
		
		if(mMatDevice == null){
				EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
				EHRConstants.EHRTypeInfo typeInfo = EHRConstants.getEHRTypeInfo(mEditingRecord.getEHRTypeID()); 
				
				// Describes the device from the record type's tool name and the current member id,
				// so queryOrAddDevice can find or create the matching server device.
				final MatDevice fake = new MatDevice();
				fake.deviceName = typeInfo.ehrToolName;
				fake.deviceType = MatDevice.getDeviceTypeByDimension(typeInfo.ehrToolName);
				fake.objectID = ehrMgr.getCurrentEhrID();

				final DeviceManager dm = new DeviceManager(getActivity());
				dm.queryOrAddDevice(fake, new WebOperation.WebOperationCallback() {
					public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
						// Caching the device lets the next save skip the lookup.
						mMatDevice = dm.mMatDevice;
						upload(dm.mMatDevice,callback);
					}
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						if (callback!=null){
							// Passes on the failure so the saving dialog closes.
							callback.operationExecutedFailed(null, null);
						}
						showToast(exception.toString());
					}
				});
		
		}else{
			upload(mMatDevice,callback);
		}
	}
	
	public void upload(final MatDevice matDevice,final WebOperation.WebOperationCallback callback) {
		
		ArrayList<DataStream> dataStreams = new ArrayList<DataStream>(1);
		// Only the edited record is sent, as one data stream.
		dataStreams.add(mEditingRecord.toDataStream());
		final EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
		WebOperationScheduler scheduler = new WebOperationScheduler(getAppContext());

		new MatUploadDataPointOperation(matDevice.sdDeviceID, matDevice.sdDeviceKey,
				dataStreams,
				new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult data) {
				
				mEditingRecord.uploaded = 1;
				// A new record (uid -1) is inserted and replaced by the returned copy when there
				// is one; a stored record is updated in place.
				if(mEditingRecord.databaseUID == -1){
					EHRDatabaseRecord addedRecord = (EHRDatabaseRecord) ehrMgr.getDatabaseHelper().addRecord(mEditingRecord);
					if(addedRecord != null){
						mEditingRecord = addedRecord;
					}
				}else{
					ehrMgr.getDatabaseHelper().updateOrAddRecord(mEditingRecord);
				}
				
				if (callback!=null){
					// Closes the saving dialog before onSaveSuccess finishes the activity.
					callback.operationExecutedSuccess(null, null);
				}
				showToast(R.string.save_success);
				onSaveSuccess();
			}

			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {
				// On failure, the local row for this record is removed.
				ehrMgr.getDatabaseHelper().deleteRecord(mEditingRecord);
				if (callback!=null){
					callback.operationExecutedFailed(null, null);
				}
				// Failures passed on from elsewhere may carry no exception, so the generic
				// save-failed text covers that case.
				showToast(exception != null ? exception.toString():getString(R.string.save_failed));
			}
		})
		.sendOperation(scheduler);
	}
	
	/**
	 * Sends a fixed request that expects a CoinTask reply, with a callback that ignores the
	 * result.
	 */
	private void sendFinishOperation() {	
		String url = "/api/gold/task/local/finish?name=RECORD_HEALTHCENTER";
		Class<CoinTask> c = CoinTask.class;
		EmptyWebOperationCallback callback = new EmptyWebOperationCallback(getAppContext());
		SimpleOperation operation = new SimpleOperation(url, c, callback);
		WebOperationScheduler scheduler = new WebOperationScheduler(getAppContext());
		scheduler.sendOperation(operation);
	}
	
	protected void onSaveSuccess() {
		// A status dialog torn down by a recreation reports its dismissal after this fragment has
		// left its activity; the recreated screen stays.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
	public void setEditable(boolean isEditable){
		mIsEditable = isEditable;
	}
	
	@ClickResponder(idStr="view_ehr_datetime_edit_rl_date")
	protected void onDateCellClicked(View v){
		// Both pickers open on the record's current time and write back through the listeners
		// below.
		if(mIsEditable){
			showDialog(new DatePickerDialogFragment(
					new Date(mEditingRecord.getDateTimeMills()),
					mDateSetListener), "datedialog");		
		}
		
	}
	@ClickResponder(idStr="view_ehr_datetime_edit_rl_time")
	protected void onTimeCellClicked(View v){
		if(mIsEditable){
			showDialog(new TimePickerDialogFragment(
					new Date(mEditingRecord.getDateTimeMills()),
					mTimeSetListener), "timedialog");
		}

	}
	
	
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		onContinueInitView();
		// The date and time labels are filled for every record, new ones included.
		updateViewByRecord(mEditingRecord);
		// A stored record opens with its values in the fields; a new one opens empty.
		if(mEditingRecord.databaseUID != -1){
			onUpdateViewByRecord(mEditingRecord);
		}
	}
	
	/**
	 * Date picker dialog that gets its starting date and its listener through the constructor.
	 */
	public static class DatePickerDialogFragment extends DialogFragment{
		
		Date mDate;
		DatePickerDialog.OnDateSetListener mListener;
		
		/**
		 * Used when the system recreates the dialog. It opens on the current date and has no
		 * listener, so a date picked then is not written to the record.
		 */
		public DatePickerDialogFragment(){
			this(new Date(), null);
		}

		public DatePickerDialogFragment(Date date,DatePickerDialog.OnDateSetListener listener){
			mDate = date;
			mListener = listener;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			// Date counts years from 1900 and months from 0. The picker also takes a 0-based
			// month, so only the year is shifted.
			int year = mDate.getYear() + 1900;
			int month = mDate.getMonth();
			int day = mDate.getDate();

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), 
					mListener,
					year, 
					month, 
					day);
			// On API levels above 11 the picker stops at the current time, so no future date can
			// be chosen.
			if(Build.VERSION.SDK_INT > 11){
				dialog.getDatePicker().setMaxDate(Calendar.getInstance()
						.getTimeInMillis());
			}
			
			return dialog;
		}	
	}
	
	public static class TimePickerDialogFragment extends DialogFragment{
		
		Date mDate;
		TimePickerDialog.OnTimeSetListener mListener;
		
		public TimePickerDialogFragment(){
			this(new Date(), null);
		}

		public TimePickerDialogFragment(Date date,TimePickerDialog.OnTimeSetListener listener){
			mDate = date;
			mListener = listener;
		}

		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			int hour = mDate.getHours();
			int minute = mDate.getMinutes();


			// The last argument puts the picker in 24-hour mode.
			return new TimePickerDialog(getActivity()
					,mListener,hour, minute,true);
		}
		
	}
	
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Date date = new Date(mEditingRecord.getDateTimeMills());
			
			// Keeps the hour, minute and second and replaces the day. The picker's full year has
			// 1900 taken off to match the years-since-1900 value that the time listener passes
			// from Date.getYear().
			mEditingRecord.dateTime = TimeUtils.getUTCOfLocalDateTime(year-1900, monthOfYear, dayOfMonth,
					date.getHours(), date.getMinutes(), date.getSeconds(), 0);
			
			updateViewByRecord(mEditingRecord);
		}
	};
	TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date(mEditingRecord.getDateTimeMills());
			
			// Keeps the day and replaces the hour and minute; seconds are set to 0.
			mEditingRecord.dateTime = TimeUtils.getUTCOfLocalDateTime(date.getYear(), date.getMonth(), date.getDate(),
					hourOfDay , minute, 0, 0);
			
			// Only the date and time labels are refreshed; the subclass's value fields are left as
			// typed.
			updateViewByRecord(mEditingRecord);
		}
	};
	protected void updateViewByRecord(EHRDatabaseRecord record) {
		Date date = new Date(record.getDateTimeMills());
		// Formats in the device's default time zone, with the time as 24-hour HH:mm.
		SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy年MM月dd日");
		mTxtDate.setText(sdfYMD.format(date));
		SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
		mTxtTime.setText(sdfHM.format(date));
	}
	
	/**
	 * Makes each EditText's parent row a tap target that focuses the field and puts the cursor
	 * after the last character, for example at 4 for "36.5". Each parent must be a ViewGroup, or
	 * the cast throws.
	 */
	protected void bindEditTextClickListener(final EditText... editTexts){
		
		for(final EditText edtText : editTexts){
			
			ViewGroup parent = (ViewGroup) edtText.getParent();
			parent.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					edtText.requestFocus();
					edtText.setSelection(edtText.getText().toString().length());
				}
			});
		}
	}
}
