/*
 * Lists patient profiles as inflated rows inside a LinearLayout, taking them from
 * PatientProfileManager's local data or, when RefreshService flags the list for refresh, from a
 * remote fetch. showPatientData stores the list back in the manager and rebuilds every row. Each
 * row carries its PatientProfileInfo as a view tag: a tap opens the edit screen with it, and a
 * long press asks for confirmation and then deletes by patient id, removing the matching row once
 * the manager reports success. A RESULT_OK return for REQCODE_ADD_PATIENT reloads the list.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.utils.RefreshService;

@ContentView(idStr = "activity_patient_info_list_40")
@URLRegister(url = "garsavio://usercenter/user/profile/")
public class PatientProfileInfoActivity40 extends CYSupportNetworkActivity {
	/**
	 * Tag that pairs the progress dialog shown in deletePatientProfileInfo with its later
	 * dismissDialog call.
	 */
	private static final String DELETE_DIALOG = "ddd";
	@ViewBinding(idStr = "patientprofile_linearlayout_content")
	private LinearLayout mContentLayout;

	@ClickResponder(idStr = "patientprofile_textview_add")
	public void addProfile(View view) {
		// REQCODE_ADD_PATIENT is the code onActivityResult checks before reloading the list.
		NV.or(this, RequestCode.REQCODE_ADD_PATIENT, PatientProfileEditActivity40.class);
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		setTitle(R.string.personal_info_new);
		loadPatientProfileInfo();
	}

	/**
	 * The local list is read first but used only when no refresh is flagged; otherwise the remote
	 * result replaces it.
	 */
	private void loadPatientProfileInfo() {
		@SuppressWarnings("unchecked")
		ArrayList<PatientProfileInfo> patientList = PatientProfileManager.getInstance().getLocalData();

		// Hiding first keeps the loading indicator off on the local path; the remote path shows it
		// again until its callback runs.
		getLoadingFragment().hide();
		if (RefreshService.isRefresh(RefreshService.Key.PATIENT_PROFILE_LIST)) {
			getLoadingFragment().showLoading();
			PatientProfileManager.getInstance().getRemoteData(getApplicationContext(), new DataManager.OnGetRemoteDataListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onGetRemoteDataFinish(Object remoteData, Exception error) {
					getLoadingFragment().hide();
					// Both a null error and non-null data are required; on failure the rows
					// already shown stay as they are.
					if (error == null && remoteData != null) {
						showPatientData((ArrayList<PatientProfileInfo>) remoteData);
					} else {
						showToast(R.string.default_network_error);
					}
				}
			});
		} else {
			showPatientData(patientList);
		}
	}

	private void showPatientData(ArrayList<PatientProfileInfo> patientList) {
		// Keeps the manager's copy equal to what is displayed, so a remotely fetched list also
		// becomes the local data.
		PatientProfileManager.getInstance().setPatientProfiles(patientList);
		// Clearing first lets a reload rebuild the rows without duplicating them.
		mContentLayout.removeAllViews();
		for (PatientProfileInfo patient : patientList) {
			appendPatientProfileView(mContentLayout, patient);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode.REQCODE_ADD_PATIENT:
			// Any other result code, such as a cancelled edit, leaves the list unchanged.
			if (resultCode == RESULT_OK) {
				loadPatientProfileInfo();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * 将患者信息添加到container中
	 * 
	 * @param container
	 * @param patientInfo
	 */
	protected void appendPatientProfileView(ViewGroup container, PatientProfileInfo patientInfo) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ret = inflater.inflate(R.layout.cell_patient_profile_40, null);

		container.addView(ret);
		TextView tv = (TextView) ret.findViewById(R.id.patientprofile_textview_name);
		tv.setText(patientInfo.getPatientName());

		// The tag is how the click handlers and the delete loop recover which profile a row shows.
		ret.setTag(patientInfo);
		ret.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				PatientProfileInfo patientInfo = (PatientProfileInfo) v.getTag();
				// The id is captured as a final local so the dialog's button callback can use it
				// after this method returns.
				final int patientInfoId = patientInfo.getPatientId();
				new AlertDialog.Builder(PatientProfileInfoActivity40.this).setTitle(R.string.patientprofile_delete_confirm)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								deletePatientProfileInfo(patientInfoId);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		ret.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PatientProfileInfo patientInfo = (PatientProfileInfo) v.getTag();
				NV.or(PatientProfileInfoActivity40.this, RequestCode.REQCODE_ADD_PATIENT, PatientProfileEditActivity40.class, "z13", patientInfo);
			}
		});
	}

	private void deletePatientProfileInfo(final int patientInfoId) {
		showDialog(new ProgressDialogFragment().setTitle(getString(R.string.deleting)), DELETE_DIALOG);

		PatientProfileManager.getInstance().removePatientInfo(getApplicationContext(), patientInfoId, new PatientProfileManager.OnPatientOperationFinishListener() {

			@Override
			public void onPatientOperationFinish(PatientProfileInfo patientInfo, Exception error) {
				// Runs on both success and failure, so the progress dialog never stays open.
				dismissDialog(DELETE_DIALOG);
				if (error == null) {
					showToast(R.string.general_delete_succ);

					// Rows are matched by tagged patient id; the loop stops at the first match, so
					// only one row is removed.
					for (int i = 0; i < mContentLayout.getChildCount(); ++i) {
						View child = mContentLayout.getChildAt(i);
						PatientProfileInfo patient = (PatientProfileInfo) child.getTag();
						if (patient.getPatientId() == patientInfoId) {
							mContentLayout.removeView(child);
							break;
						}
					}

				} else {
					// On failure no row is removed.
					showToast(R.string.general_delete_failed);
				}
			}
		});
	}
}
