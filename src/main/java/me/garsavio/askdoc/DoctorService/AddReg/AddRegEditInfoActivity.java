/*
 * Runs the screen where a patient creates or edits an outpatient appointment request: a disease
 * description, a visit date, a phone number and one optional photo. A non-null addRegDetail
 * switches the screen to edit mode, which pre-fills the fields and may lock them. A null
 * addRegDetail means create mode, which shows the steps fragment and a price-dependent submit
 * label. On submit the three fields are checked in order. If the photo view's tag holds a newly
 * picked path, that photo is uploaded first and its URL is chained into createAddReg or
 * updateAddReg. Otherwise those methods are called directly. The photo view's tag and
 * addRegDetail.imageList together decide which image URL is sent.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.StepsFragment;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;

/**
 * 门诊预约编辑患者信息页
 */
@ContentView(idStr = "activity_add_reg_edit_info")
@LoginRequired
public class AddRegEditInfoActivity extends CYSupportNetworkActivity {

	/**
	 * Existing appointment being edited; null means a new one is being created.
	 * onDeletePhotoClicked clears its imageList, and onSubmiteClicked later reads that list.
	 */
	@IntentArgs(key = "add_reg_detail")
	private AddRegDetail addRegDetail;
	
	@ViewBinding(idStr = "add_reg_layout_root")
	private ScrollView mRootLayout;

	@IntentArgs(key = "f4")
	private String docId;

	@IntentArgs(key = "f5")
	private String docName;

	/**
	 * Stays -1 when the intent lacks the argument. In that case the creation callback navigates
	 * nowhere, because it only handles price > 0 and price == 0.
	 */
	@IntentArgs(key = "g9")
	private int price = -1;

	@ViewBinding(idStr = "add_reg_et_disease_detail")
	private EditText diseaseDetailView;

	@ViewBinding(idStr = "add_reg_tv_time")
	private TextView timeView;

	@ViewBinding(idStr = "add_reg_et_cellphone")
	private EditText cellphoneView;

	@ViewBinding(idStr = "add_reg_tv_submit")
	private TextView submitView;

	@ViewBinding(idStr = "add_reg_iv_photo")
	private WebImageView photoView;

	@ViewBinding(idStr = "add_reg_iv_delete_photo")
	private ImageView deletePhotoView;

	@ViewBinding(idStr = "add_reg_layout_photo")
	private ViewGroup photoLayout;
	@ViewBinding(idStr = "add_reg_tv_upload_photo")
	private TextView uploadPhotoTextView;
	
	private StepsFragment stepsFragment;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		setTitle(getString(R.string.add_reg_title, docName));

		// The fragment is declared in the layout, so it already exists here. Both branches below
		// call getView() on it.
		stepsFragment = (StepsFragment) getSupportFragmentManager().findFragmentById(R.id.add_reg_fragment_step);
		if (addRegDetail != null) {	
			stepsFragment.getView().setVisibility(View.GONE);
			
			diseaseDetailView.setText(addRegDetail.content);
			timeView.setText(addRegDetail.userTmpTime);
			cellphoneView.setText(addRegDetail.cellphone);
			// Only the first image URL is shown, matching the single photo slot on the screen.
			if (addRegDetail.imageList != null && addRegDetail.imageList.size() > 0) {
				photoView.setImageURL(addRegDetail.imageList.get(0),this);
				uploadPhotoTextView.setVisibility(View.INVISIBLE);
				deletePhotoView.setVisibility(View.VISIBLE);
			}
			submitView.setText(R.string.add_reg_edit_update);

			// Status "r" or "a", or an expired appointment, makes the screen read-only. Inputs are
			// disabled, any click listener on the photo area is cleared, and submit is hidden.
			if ("r".equals(addRegDetail.status) || "a".equals(addRegDetail.status) || addRegDetail.isExpired) {
				diseaseDetailView.setEnabled(false);
				deletePhotoView.setVisibility(View.INVISIBLE);
				photoLayout.setOnClickListener(null);
				timeView.setEnabled(false);
				cellphoneView.setEnabled(false);
				submitView.setVisibility(View.GONE);
			}
		} else {
			stepsFragment.getView().setVisibility(View.VISIBLE);
			
			// A price of exactly 0 gets the free-submit label. Any other value, including the -1
			// default, gets the normal label.
			if (price == 0) {
				submitView.setText(R.string.add_reg_edit_free_submit);
			} else {
				submitView.setText(R.string.add_reg_edit_submit);
			}
			stepsFragment.setStep(0, -1, getResources().getStringArray(R.array.add_reg_steps));
		}
		
		//解决scrollview和edit之间的冲突问题
		diseaseDetailView.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from intercepting this gesture, so the multi-line
				// EditText can scroll its own text. Returning false still lets the EditText handle
				// the event normally.
				mRootLayout.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@ClickResponder(idStr = "add_reg_layout_photo")
	private void onUploadImage(View view) {
		ChoosePhotoDialogFragment dialogFragment = ChoosePhotoDialogFragment.getNewInstance();
		// After the base callback handles the photo view, the upload prompt is hidden and the
		// delete button shown. This mirrors the pre-filled state in edit mode.
		dialogFragment.setPhotoCompletedCallback(new ChoosePhotoDialogFragment.PhotoCompletedCallBack(photoView) {
			@Override
			protected void onSuccess(Uri imgUri, String path) {
				super.onSuccess(imgUri, path);
				uploadPhotoTextView.setVisibility(View.INVISIBLE);
				deletePhotoView.setVisibility(View.VISIBLE);
			}
		});
		showDialog(dialogFragment, "");
	}

	@ClickResponder(idStr = "add_reg_iv_delete_photo")
	private void onDeletePhotoClicked(View view) {
		// Clearing the tag makes onSubmiteClicked see no new photo. Clearing imageList in edit
		// mode makes the update send a null image URL.
		photoView.setImageDrawable(null);
		photoView.setTag(null);
		if(addRegDetail != null && addRegDetail.imageList != null){
			addRegDetail.imageList.clear();
		}
		uploadPhotoTextView.setVisibility(View.VISIBLE);
		deletePhotoView.setVisibility(View.INVISIBLE);
	}

	@ClickResponder(idStr = "add_reg_tv_time")
	@SuppressLint("NewApi")
	private void onTimeViewClicked(View view) {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, hence +1. Parts are not zero-padded, so month
				// index 2 and day 5 appear as "-3-5".
				timeView.setText(String.format("%d-%d-%d", year, monthOfYear+1, dayOfMonth));
			}
		};
		Calendar cal = Calendar.getInstance();
		// Tomorrow is used both as the initial selection and as the earliest allowed date.
		cal.add(Calendar.DAY_OF_MONTH, 1);

		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// setMinDate exists only from API 11, so older devices get no lower bound on the date.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
		}
		dialog.show();
	} 

	@ClickResponder(idStr = "add_reg_tv_submit")
	protected void onSubmiteClicked(View subView) {
		// Checks run description, then date, then phone. The first failure shows its toast and
		// stops the submit.
		String diseaseDetail = diseaseDetailView.getText().toString();
		if (TextUtils.isEmpty(diseaseDetail)) {
			showToast(R.string.add_reg_disease_detail_empty);
			return;
		}

		String time = timeView.getText().toString();

		if (TextUtils.isEmpty(time)) {
			showToast(R.string.add_reg_time_empty);
			return;
		}

		String numer = cellphoneView.getText().toString();
		if (!AccountUtils.isCellphoneValid(numer)) {
			showToast(R.string.cellphone_err);
			return;
		}

		// A non-empty tag marks a photo picked during this session that still needs uploading.
		String path = (String) photoView.getTag();
		
		//新建预约
		if(addRegDetail == null){	
			//有图片
			if (!TextUtils.isEmpty(path)) {
				uploadImageAndCreate();
			//没图片
			} else {
				createAddReg(null);
			}
		//预约更新
		} else {
			//有新图片，先上传图片
			if(!TextUtils.isEmpty(path)){
				uploadImageAndUpdateInfo(diseaseDetail,numer);
			//没有新图片，使用已有图片
			} else {			
				// Without a new photo, the first existing image URL is kept. If the list was
				// cleared by delete, null is sent.
				String imagePath = null;
				if(addRegDetail != null && addRegDetail.imageList != null && addRegDetail.imageList.size() > 0){
					imagePath = addRegDetail.imageList.get(0);	
				}
				updateAddReg(imagePath);
			}
		}
	}

	private void updateAddReg(String imgUrl){
		// Field values are read again here rather than passed in, so the upload path and the
		// direct path send the same current text.
		String diseaseDetail = diseaseDetailView.getText().toString();
		String time = timeView.getText().toString();
		String numer = cellphoneView.getText().toString();

		UpdateAddRegInfoOperation operation = new UpdateAddRegInfoOperation(addRegDetail.id, diseaseDetail, imgUrl, time, numer, new EmptyWebOperationCallback(this) {
			@Override
			public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult rs) {
				showToast(R.string.update_success);
				// RESULT_OK tells the caller that the appointment changed.
				setResult(RESULT_OK);
				finish();
			}
		});

		// Sent as a blocking operation that shows the "submitting" text while it runs.
		getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
	}

	private void uploadImageAndUpdateInfo(final String diseaseDetail, final String numer) {
		// The progress dialog stays up during the upload. It is dismissed in onUploadReturn.
		showProgressDialog();
		GarsavioMediaUploaderNew.ToUploadTask task = new GarsavioMediaUploaderNew.ToUploadTask((String) photoView.getTag(), 67);

		new GarsavioMediaUploaderNew();
		final GarsavioMediaUploaderNew.DefaultMediaUploadListener listener = new GarsavioMediaUploaderNew.DefaultMediaUploadListener(this) {
			@Override
			public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> uploadTasks, Exception exception) {
				// The dialog is dismissed before the base listener handles the return. The success
				// hook then passes the uploaded URL on to updateAddReg.
				dismissProgressDialog();
				super.onUploadReturn(uploadTasks, exception);
			}

			@Override
			public void onUploadSucceed(GarsavioMediaUploaderNew.ToUploadTask task) {
				updateAddReg(task.uploadedUrl);
			}
		};
		GarsavioMediaUploaderNew.uploadOneMedia(this, task, listener);
	}

	private void uploadImageAndCreate() {
		// This follows the same upload flow as uploadImageAndUpdateInfo, but the success hook
		// creates a new appointment instead.
		showProgressDialog();
		GarsavioMediaUploaderNew.ToUploadTask task = new GarsavioMediaUploaderNew.ToUploadTask((String) photoView.getTag(), 67);

		new GarsavioMediaUploaderNew();
		final GarsavioMediaUploaderNew.DefaultMediaUploadListener listener = new GarsavioMediaUploaderNew.DefaultMediaUploadListener(this) {
			@Override
			public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> uploadTasks, Exception exception) {
				dismissProgressDialog();
				super.onUploadReturn(uploadTasks, exception);
			}

			@Override
			public void onUploadSucceed(GarsavioMediaUploaderNew.ToUploadTask task) {
				createAddReg(task.uploadedUrl);
			}
		};
		GarsavioMediaUploaderNew.uploadOneMedia(this, task, listener);
	}

	private void createAddReg(String path) {
		String diseaseDetail = diseaseDetailView.getText().toString();
		String time = timeView.getText().toString();
		String numer = cellphoneView.getText().toString();
		EmptyWebOperationCallback webCB = new EmptyWebOperationCallback(this) {
			@Override
			public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult rs) {
				// The response data is the created appointment. Its id and doctor fields are
				// forwarded to the payment screen.
				AddRegDetail addRegDetail = (AddRegDetail) rs.getData();
				//有价格走付款
				if (price > 0) {
					NV.o(AddRegEditInfoActivity.this ,AddRegPayActivity.class, 
							"add_reg_id", addRegDetail.id,
							"f4", addRegDetail.doctor.mDoctorId,
							"g8", addRegDetail.doctor.mAvatar,
							"f5", addRegDetail.doctor.mDoctorName);
				//免费挂号直接到列表
				} else if(price == 0){
					// A free appointment skips payment: the user center opens first, then the
					// history tabs with "r" in the "f0" argument.
					NV.o(AddRegEditInfoActivity.this , "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
					NV.o(AddRegEditInfoActivity.this , ServiceHisTabActivity.class, "f0", "r");
				}
			}
		};

		// path is the uploaded image URL, or null when no photo was picked.
		CreateAddRegOperation operation = new CreateAddRegOperation(docId, path, diseaseDetail, time, numer, webCB);
		getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
	}
}
