/*
 * Lets a logged-in user write a question, pick which patient profile it is for, add dictated text
 * or images, and submit it to the server. onContinueCreate wires the views and listeners, and
 * onResume reloads the patient profiles. Each profile change comes from the fetch, the popup or
 * the add-patient result; when mType is 0 it posts a Handler message that rebuilds the
 * health-dimension strip. Submitting goes through onSubmit, then a permission check when mType is
 * 0, then onAvaiableSubmit, which uploads any images before calling createFreeProblem.
 * mLeaveReason keeps why the last attempt stopped, and onStop reports it.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.voicedemo.BaiduVoiceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.vip.MatPayGoodsActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CreateFreeProblemOperation;
import me.garsavio.model.network.weboperations.MatCheckServiceOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.EmptyAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "activity_start_ask")
public class StartAskActivity extends CYSupportNetworkActivity {
	/**
	 * Question text passed in the intent; it is copied into the edit box only when non-empty.
	 */
	@IntentArgs(key = "hp12")
	private String mContent;

	/**
	 * Image path passed in the intent; it is added to the picker only when it does not start with
	 * "http", so remote URLs are ignored.
	 */
	@IntentArgs(key = "g8")
	private String mImageUrl;

	/**
	 * The clinic ClinicProblemsActivity asks in ("咨询专家"); the question is asked in it. 0 when
	 * the screen is opened from elsewhere.
	 */
	@IntentArgs(key = "f2")
	private int mClinicId;

	/**
	 * Sent with mClinicId through CreateFreeProblemOperation.setClinic when the question is
	 * created.
	 */
	@IntentArgs(key = "f3")
	private String mClinicName;

	@ViewBinding(idStr = "start_ask_root_layout")
	private View mRootView;

	@ViewBinding(idStr = "start_ask_tv_target_user")
	protected TextView mTargetUserView;

	@ViewBinding(idStr = "start_ask_layout_content")
	protected LinearLayout mContentLayout;

	@ViewBinding(idStr = "start_ask_edit_content")
	protected EditText mContentEdit;

	/**
	 * Replaced with a new PopupWindow on each tap of the target-user label, so it always lists the
	 * latest profiles.
	 */
	private PopupWindow mNamePopWindow;

	/**
	 * Null until the first fetch or add-patient result; while null, the popup shows only the
	 * add-person entry.
	 */
	public ArrayList<PatientProfileInfo> mPatientProfileInfoList;
	/**
	 * The profile the question is for; onSubmit refuses to continue while it is null.
	 */
	public PatientProfileInfo mCurrentProfileInfo;
	/**
	 * Only 0 turns on the permission check and the dimension strip; it is also passed as "z4" to
	 * the detail screen.
	 */
	public int mType = 0;
	
	@ViewBinding(idStr = "start_ask_rb_keyboard")
	protected RadioButton mKeyboardButton;
	@ViewBinding(idStr = "start_ask_rb_voice")
	protected RadioButton mVoiceButton;
	@ViewBinding(idStr = "start_ask_rb_picture")
	protected RadioButton mPictureButton;

	/**
	 * Holds the chosen images; whether its path list is empty decides if submitting uploads first.
	 */
	@ViewBinding(idStr = "start_ask_fragment_upload_image")
	protected UploadImageGridViewFragment mUploadImageFragment;

	/**
	 * Any message sent to it runs refreshDimensionLayout on the main thread, so the message
	 * carries no data.
	 */
	private Handler mHandler;
	
	@ViewBinding(idStr = "start_ask_ll_dimensions")
	public LinearLayout mDimensionLayout;

	/**
	 * Its state shows or hides the dimension strip and is sent with the question as the
	 * health-data flag.
	 */
	@ViewBinding(idStr = "start_ask_cb_showHealthDataToDoctor")
	public CheckBox mShowHealthDataCB;

	/**
	 * Shows the dimension strip when the box is checked and hides it otherwise; it does nothing if
	 * the strip is not bound.
	 */
	public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mDimensionLayout != null) {
				if (isChecked) {
					mDimensionLayout.setVisibility(View.VISIBLE);
				} else {
					mDimensionLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		setTitle(R.string.start_ask_title);

		// The action-bar button is the only path to onSubmit.
		this.getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.start_ask_submit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		this.getCYSupportActionBar().showNaviBtn(true);

		if (!TextUtils.isEmpty(mContent)) {
			mContentEdit.setText(mContent);
		}

		// Placeholder label until a profile is loaded and its name replaces it.
		mTargetUserView.setText(getString(R.string.start_ask_ask_for_who, "谁"));
		mTargetUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The popup is rebuilt before each show so that profiles loaded since the last tap
				// appear.
				updateNamePopWindow();
				mNamePopWindow.showAsDropDown(mTargetUserView, 0, 0);
			}
		});

		if (!TextUtils.isEmpty(mImageUrl)) {
			if (!mImageUrl.startsWith("http")) {
				mUploadImageFragment.addImagePath(mImageUrl);
			}
		}

		mContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delayShowSoftkeyboard();
			}
		});

		mContentEdit.requestFocus();

		initBottomButtons();

		// Detects the soft keyboard by height: heightDif is the window height minus the content
		// height, and the largest value seen is kept. A drop below that maximum counts as hidden.
		// For example, after the keyboard opens with a difference of 800, closing it gives 100;
		// since 100 < 800, the keyboard button is unchecked. A value equal to or above the maximum
		// counts as shown.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDif = mRootView.getRootView().getHeight() - mRootView.getHeight();
				if (mHeightDifMax > heightDif) {
					mKeyboardButton.setChecked(false);
					isSoftKeyBoardShow = false;
				} else {
					mHeightDifMax = heightDif;
					mKeyboardButton.setChecked(true);
					isSoftKeyBoardShow = true;
				}
			}
		});

		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				refreshDimensionLayout();
			};
		};

		// Starting visibility follows the checkbox; refreshDimensionLayout later sets the strip
		// visible whenever a profile exists and mType is 0.
		if (mShowHealthDataCB != null && mShowHealthDataCB.isChecked()) {
			mDimensionLayout.setVisibility(View.VISIBLE);
		} else {
			mDimensionLayout.setVisibility(View.GONE);
		}

		mShowHealthDataCB.setOnCheckedChangeListener(new CheckBoxListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so a profile added in FillProfilePage0Activity, which is
		// opened without a result, appears on return.
		fetchPatientInfo();
		delayShowSoftkeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the chart dialog opened from a dimension chip when the screen leaves the
		// foreground.
		dismissDialog(dimensionDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from adding a patient: reloads the local list, takes the new profile from extra
		// "m8" and marks it selected in the manager.
		if (requestCode == RequestCode.REQCODE_ADD_PATIENT) {
			if (resultCode == RESULT_OK) {
				mPatientProfileInfoList = PatientProfileManager.getInstance().getLocalData();
				mCurrentProfileInfo = (PatientProfileInfo) data.getSerializableExtra("m8");
				if (mCurrentProfileInfo != null) {
					PatientProfileManager.getInstance().setSelected(mCurrentProfileInfo.getPatientId());
				}

				mTargetUserView.setText(getString(R.string.start_ask_ask_for_who, mCurrentProfileInfo.getPatientName()));
				if (mType == 0) {
					Message mess = new Message();
					mHandler.sendMessage(mess);
				}
			}
		} else if (requestCode == RequestCode.REQCODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				fetchPatientInfo();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void fetchPatientInfo() {
		// The dialog tag must match the one dismissed in the callback.
		showDialog(R.string.loading, "patient_profile_info_dlg");
		PatientProfileManager.getInstance().getRemoteData(this, new DataManager.OnGetRemoteDataListener() {
			@Override
			public void onGetRemoteDataFinish(Object object, Exception exception) {
				dismissDialog("patient_profile_info_dlg");
				// A null result leaves the list, the label and the current profile unchanged; the
				// exception is not shown.
				if (object != null) {
					mPatientProfileInfoList = (ArrayList<PatientProfileInfo>) object;
					// The selection is read from the manager, so a choice made earlier is kept
					// across screens.
					mCurrentProfileInfo = PatientProfileManager.getInstance().getSelectedPatientProfile();
					if (mCurrentProfileInfo != null) {
						mTargetUserView.setText(getString(R.string.start_ask_ask_for_who, mCurrentProfileInfo.getPatientName()));
						if (mType == 0) {
							Message mess = new Message();
							mHandler.sendMessage(mess);
						}
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the strip with monitored dimensions first as coloured, clickable chips, then all
	 * others in grey. For example, with six type infos and monitored indices [2,4], the order is
	 * 2,4,0,1,3,5. Monitored values are used directly as indices into ehrTypeInfos, so they must
	 * lie within its length.
	 */
	private void refreshDimensionLayout() {
		if (mType == 0 && mCurrentProfileInfo != null) {
			ArrayList<Integer> tempList = MatMonitoredObjectOperation.MATMonitoredObject.getDimensionIntList(mCurrentProfileInfo.dimensions);
			EHRConstants.EHRTypeInfo[] ehrTypeInfos = EHRConstants.getEHRTypeInfos();

			mDimensionLayout.removeAllViews();
			mDimensionLayout.setVisibility(View.VISIBLE);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The division is done in integers, so a width of 1080 pixels gives (1080-100)/5 =
			// 196.
			float tvWidth = (dm.widthPixels - 100) / 5;

			for (Integer integer : tempList) {
				mDimensionLayout.addView(createTextView(true, ehrTypeInfos[integer], tvWidth));
			}
			// 加入未监测的
			for (int i = 0; i < ehrTypeInfos.length; i++) {
				if (!tempList.contains(i)) {
					mDimensionLayout.addView(createTextView(false, ehrTypeInfos[i], tvWidth));
				}
			}

		} else {
			mDimensionLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates a chip layout, takes its TextView and detaches it from the inflated parent with
	 * removeAllViews. A view that still has a parent cannot be added to mDimensionLayout. The
	 * params stay LinearLayout.LayoutParams from inflation, which makes the cast and the width
	 * change valid.
	 */
	private TextView createTextView(boolean isObserved, final EHRConstants.EHRTypeInfo typeInfo, final float width) {
		View testView = getLayoutInflater().inflate(R.layout.activity_dimension_textview, null);
		final TextView textView = (TextView) testView.findViewById(R.id.start_ask_tv_dimension);
		LinearLayout layout = (LinearLayout) testView;
		layout.removeAllViews();
		textView.invalidate();
		LinearLayout.LayoutParams ml = (LinearLayout.LayoutParams) textView.getLayoutParams();
		ml.width = (int) width;

		textView.setLayoutParams(ml);
		textView.setText(typeInfo.typeName);

		// Tapping a monitored chip fetches that dimension's records; on success, the callback
		// builds a chart for it in a dialog.
		if (isObserved) {
			textView.setBackgroundColor(typeInfo.themeColor);
			// 可以点击
			textView.setClickable(true);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					showDialog("数据获取中", "updateRomoteData");

					WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

						@Override
						public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
							dismissDialog("updateRomoteData");
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER_HORIZONTAL;
							lp.topMargin = 10;
							// The chart is created for the dimension's typeID and filled with
							// default data for the current patient.
							RecordsChart datachart = RecordsChart.createDataChart(typeInfo.typeID, getApplicationContext());
							datachart.setLayoutParams(lp);
							datachart.setBackgroundColor(Color.WHITE);
							datachart.setDisplayDescription(false);

							datachart.updateWithDefaultDatas(mCurrentProfileInfo.getPatientId());

							EmptyAlertDialogFragment fragment = new EmptyAlertDialogFragment().setCanCancel(true).setLinearLayoutChild(datachart);
							// Shown under the dimensionDialog tag so that onPause can dismiss it
							// by name.
							showDialog(fragment, dimensionDialog);
						}

						@Override
						public void operationExecutedFailed(WebOperation operation, Exception exception) {
							dismissDialog("updateRomoteData");
							// Shows the exception text, or a fixed message when there is no
							// exception.
							showToast(exception != null ? exception.toString() : "数据获取失败");
						}
					};

					// 获取远程数据
					updateRomoteData(typeInfo.ehrToolName, callback);

				}
			});
		} else {
			textView.setBackgroundColor(getResources().getColor(R.color.text_gray_1));
			// 不可以点击
			textView.setClickable(false);
		}

		return textView;
	}

	/**
	 * Dialog tag shared by the chart display and onPause.
	 */
	private final String dimensionDialog = "dimensionDialog";

	/**
	 * Asks the EHR data manager for records of the given tool name and patient, passing the
	 * current time. Without a current profile, no request is sent.
	 */
	private void updateRomoteData(String ehrToolName, WebOperation.WebOperationCallback callback) {

		if (mCurrentProfileInfo != null) {

			EHRDataManager manager = EHRDataManager.getInstance(this);
			manager.fetchEHRRecordsByDimension(ehrToolName, mCurrentProfileInfo.getPatientId(), System.currentTimeMillis(), callback);

		}

	}

	/**
	 * The largest height difference seen by the layout listener; it serves as the keyboard-open
	 * reference.
	 */
	private int mHeightDifMax = 0;
	/**
	 * Read by the keyboard button to decide whether a tap hides or shows the keyboard.
	 */
	private boolean isSoftKeyBoardShow = false;

	/**
	 * Wires the bottom bar: keyboard toggle, voice dictation inserted at the cursor, image picker,
	 * and showing the keyboard again when the picker is cancelled.
	 */
	private void initBottomButtons() {
		mKeyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSoftKeyBoardShow) {
					// 因为键盘是弹出的，所以调用hide input
					hideSoftKeyboard();
				} else {
					AppUtils.showSoftKeyBoard(getApplicationContext(), mContentEdit);
				}
			}
		});

		mVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaiduVoiceUtils.startRecognize(StartAskActivity.this, new BaiduVoiceUtils.BaiduVoiceCallback() {
					@Override
					public void onRecognizeVoice(String results) {
						if (results != null) {
							try {
								// Replaces the current selection with the recognized text. For
								// example, with "abcdef", the cursor at 3 and result "XY", the
								// text becomes "abcXYdef" and the cursor moves to 5. Any
								// exception, such as a -1 selection making substring throw,
								// replaces the whole content with the result.
								int selectionEnd = mContentEdit.getSelectionEnd();
								int selectionStart = mContentEdit.getSelectionStart();
								String contentString = mContentEdit.getText().toString();
								String front = contentString.substring(0, selectionStart);
								String end = contentString.substring(selectionEnd, contentString.length());
								mContentEdit.setText(front + results + end);
								mContentEdit.setSelection(selectionEnd + results.length());
							} catch (Exception e) {
								mContentEdit.setText(results);
							}

						}
						// Runs even when recognition returned null, so the keyboard comes back
						// either way.
						delayShowSoftkeyboard();
					}
				});
			}
		});
		mPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUploadImageFragment.uploadImage();
			}
		});
		mUploadImageFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				delayShowSoftkeyboard();
			}
		});
	}

	/**
	 * Builds a vertical list inside a scroll view: a divider, then each profile followed by a
	 * divider, then the add-person entry and a last divider. The transparent background together
	 * with focusable and outside-touchable lets a touch outside close the popup.
	 */
	private void updateNamePopWindow() {
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		layout.addView(getSplitLineView());
		if (mPatientProfileInfoList != null) {
			for (final PatientProfileInfo profileInfo : mPatientProfileInfoList) {
				layout.addView(getNameItemView(profileInfo));
				layout.addView(getSplitLineView());
			}
		}
		layout.addView(getAddOtherPeopleView());
		layout.addView(getSplitLineView());
		scrollView.addView(layout);
		mNamePopWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		mNamePopWindow.setBackgroundDrawable(new ColorDrawable(0));

		mNamePopWindow.setFocusable(true);
		mNamePopWindow.setOutsideTouchable(true);
		mNamePopWindow.update();
	}

	/**
	 * Creates one profile row. Tapping it closes the popup, makes that profile current and
	 * selected, updates the label, refreshes the strip when mType is 0 and shows the keyboard
	 * again.
	 */
	private View getNameItemView(final PatientProfileInfo profileInfo) {
		View view = getLayoutInflater().inflate(R.layout.cell_start_ask_user_detail, null);
		TextView nameView = (TextView) view.findViewById(R.id.cell_start_ask_user_detail_tv_name);
		TextView detailView = (TextView) view.findViewById(R.id.cell_start_ask_user_detail_tv_detail);

		nameView.setText(profileInfo.getPatientName());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNamePopWindow.dismiss();

				mCurrentProfileInfo = profileInfo;
				PatientProfileManager.getInstance().setSelected(mCurrentProfileInfo.getPatientId());

				mTargetUserView.setText(getString(R.string.start_ask_ask_for_who, profileInfo.getPatientName()));

				if (mType == 0) {
					Message mess = new Message();
					mHandler.sendMessage(mess);
				}

				delayShowSoftkeyboard();
			}
		});

		// The detail line is filled with the profile's gender and age through a format string.
		detailView.setText(getString(R.string.start_ask_ask_user_detail, profileInfo.getGender(), profileInfo.getPatientAge()));
		return view;
	}

	/**
	 * Opens profile creation with "an_from" set to this class name; no result is requested, so the
	 * new profile arrives through the fetch in onResume.
	 */
	private View getAddOtherPeopleView() {
		View view = getLayoutInflater().inflate(R.layout.cell_start_ask_user_detail, null);
		TextView nameView = (TextView) view.findViewById(R.id.cell_start_ask_user_detail_tv_name);
		nameView.setText("添加我关心的人");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNamePopWindow.dismiss();
				NV.o(StartAskActivity.this, FillProfilePage0Activity.class, "an_from", StartAskActivity.class.getSimpleName());
			}
		});
		return view;
	}

	private View getSplitLineView() {
		View view = new View(this);
		// One-dp-high divider in the darker divider colour.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1)));
		view.setBackgroundColor(getResources().getColor(R.color.divider_darker));
		return view;
	}

	/**
	 * Returns true at the first keyword from the array that occurs anywhere in the content as a
	 * substring; an empty array gives false.
	 */
	private boolean hasKeyword(String content) {
		String[] keyword = getResources().getStringArray(R.array.start_ask_keyword);
		for (String tmp : keyword) {
			if (content.contains(tmp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in order: login, then a chosen profile, then non-empty text, then at least 10
	 * characters after trimming. For example, "  headache " trims to 8 characters and is rejected
	 * as too short. Each rejection records its reason in mLeaveReason and in usage stats.
	 */
	protected void onSubmit() {

		if (!hasLoggedIn()) {
			UsageInfoUploadService.recordUsageInfo("tiwen", "zhuce", "");
			// Login is opened for a result; onActivityResult refetches profiles on success.
			NV.or(this, RequestCode.REQCODE_LOGIN, GarsavioLoginActivity40.class);
			return;
		}

		if (mCurrentProfileInfo == null) {
			showToast(getString(R.string.problem_init_no_user), Toast.LENGTH_SHORT, Gravity.CENTER);
			mLeaveReason = "nouser";
			UsageInfoUploadService.recordUsageInfo("tiwen", "tiwen", mLeaveReason);
			return;
		}

		final String content = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.problem_init_input_empty_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
			mLeaveReason = "nocontent";
			UsageInfoUploadService.recordUsageInfo("tiwen", "tiwen", mLeaveReason);
			return;
		} else if (content.length() < 10) {
			showToast(getString(R.string.problem_init_input_short_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
			mLeaveReason = "less10";
			UsageInfoUploadService.recordUsageInfo("tiwen", "tiwen", mLeaveReason);
			return;
		}

		// When mType is 0, the server is asked first whether the user may ask. If yes, submitting
		// continues; if not, a dialog offers the purchase screen with "z4" set to 1.
		if (mType == 0) {
			// 先查询是否有提问权限
			showDialog("验证提问权限", "CheckService");
			MatCheckServiceOperation op = new MatCheckServiceOperation("MSG_ADD_QUESTION_REQ", new WebOperation.WebOperationCallback() {

				@Override
				public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
					dismissDialog("CheckService");
					MatCheckServiceOperation.CheckServiceResult hasService = (MatCheckServiceOperation.CheckServiceResult) result.getData();

					if (hasService.getIsAvailable() == true) {
						onAvaiableSubmit(content);
					} else {
						AlertDialogFragment alertDialogFragment = new AlertDialogFragment().setTitle("购买服务").setMessage("对不起，您没有提问权限，请购买服务后再进行提问").setCanCancel(true)
								.setButtons("前去购买").setOnButtonClickListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										NV.or(StartAskActivity.this, RequestCode.REQCODE_VIP_PAY, MatPayGoodsActivity.class, "z4", 1);
									}
								});
						showDialog(alertDialogFragment, "");
					}
				}

				@Override
				public void operationExecutedFailed(WebOperation operation, Exception exception) {
					dismissDialog("CheckService");
					showExceptionToast(exception);
				}
			});
			op.sendOperation(getScheduler());
			return;
		}

		onAvaiableSubmit(content);

	}

	/**
	 * With no images and a keyword in the text, offers a choice: button 1 opens the picker and the
	 * other button submits text only. With no images and no keyword, it submits at once. With
	 * images, it uploads first.
	 */
	private void onAvaiableSubmit(final String content) {
		if (mUploadImageFragment.getImagePathList().size() <= 0) {
			if (hasKeyword(content)) {
				AlertDialogFragment fragment = new AlertDialogFragment().setTitle("提问帮助").setMessage("有关皮肤的问题建议上传图片，以便医生更好的帮您解答问题").setButtons("提交问题", "上传图片")
						.setOnButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 1) {
									mUploadImageFragment.uploadImage();
								} else {
									// 提交问题
									createFreeProblem(null, content);
								}
							}
						});
				showDialog(fragment, "");
				// Kept as the leave reason if the user leaves after the prompt; createFreeProblem
				// clears it when a question is sent.
				mLeaveReason = "chuanphoto";
			} else {
				createFreeProblem(null, content);
			}
		} else {
			// 上传图片，上传完成后调用createfreeproblem
			uploadImageAndCreateFreeProblem(mUploadImageFragment.getImagePathList(), content);
		}
	}

	private void uploadImageAndCreateFreeProblem(ArrayList<String> imagePathList, final String text) {
		final GarsavioMediaUploaderNew.MediaUploadListener listener = new GarsavioMediaUploaderNew.MediaUploadListener() {

			@Override
			public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> toUploadTaskList, Exception error) {
				StartAskActivity.this.dismissProgressDialog();
				if (error == null) {
					// 解析返回结果获取url, 并createfreeproblem
					ArrayList<String> imageUrlList = new ArrayList<String>();
					for (final GarsavioMediaUploaderNew.ToUploadTask toUploadTask : toUploadTaskList) {
						imageUrlList.add(toUploadTask.uploadedUrl);
					}

					createFreeProblem(imageUrlList.toArray(new String[imageUrlList.size()]), text);
				} else {
					if (error instanceof IOException) {
						Toast.makeText(StartAskActivity.this, "上传失败，可能是您的SD卡存在问题", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StartAskActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		List<GarsavioMediaUploaderNew.ToUploadTask> toUploadTaskList = new ArrayList<GarsavioMediaUploaderNew.ToUploadTask>();
		for (String imagePath : imagePathList) {
			toUploadTaskList.add(new GarsavioMediaUploaderNew.ToUploadTask(imagePath.replace("file://", ""), 67));
		}
		showProgressDialog("正在上传图片");
		GarsavioMediaUploaderNew.uploadMedia(toUploadTaskList, listener, StartAskActivity.this);

	}

	/**
	 * Sends a blocking create operation with the image URLs (null when none), the text, the
	 * profile, the health-data flag and the clinic. On success, it reads questionID from the
	 * response JSON and opens the question detail after two other screens.
	 */
	protected void createFreeProblem(String[] imageUrls, final String text) {
		final WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
				String questionID = "";
				try {
					MatOperation.MatResonseJsonObject jsonObject = (MatOperation.MatResonseJsonObject) result.getData();
					JSONObject obj = new JSONObject(jsonObject.responseJsonStr);
					questionID = obj.getString("questionID");
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without a parsable questionID is treated as a failure with no
					// exception, which shows the generic failure toast.
					operationExecutedFailed(operation, null);
					return;
				}

				Intent intent = NV.buildIntent(StartAskActivity.this, MineProblemDetailActivity.class, "f1", questionID, "h0", 1, "z4",
						mType, "objectID", Integer.toString(mCurrentProfileInfo.getPatientId()));
				NV.o(StartAskActivity.this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
				NV.o(StartAskActivity.this, "me.garsavio.GarsavioIntent.PROBLEM_HISTORY");

				startActivity(intent);
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				showToast(exception != null ? exception.toString() : "提交失败");
				// Only an exception whose text equals this exact string opens the purchase screen.
				if (exception != null && exception.toString().equals("没有可用的服务")) {
					NV.or(StartAskActivity.this, RequestCode.REQCODE_VIP_PAY, MatPayGoodsActivity.class, "z4", 1);
				}
			}
		};

		CreateFreeProblemOperation operation = new CreateFreeProblemOperation(imageUrls, text, mCurrentProfileInfo, mShowHealthDataCB.isChecked(), callback);
		operation.setClinic(mClinicId, mClinicName);
		getScheduler().sendBlockOperation(this, operation, "正在提交问题");

		UsageInfoUploadService.recordUsageInfo("tiwen", "wenti", "tijiao");
		// Cleared so that onStop reports no leave reason once a question has been sent.
		mLeaveReason = null;
	}

	/**
	 * Reason the last submit attempt stopped; null or empty means nothing is reported in onStop.
	 */
	private String mLeaveReason = null;

	@Override
	protected void onStop() {
		super.onStop();
		if (!TextUtils.isEmpty(mLeaveReason)) {
			UsageInfoUploadService.recordUsageInfo("tiwen", "leave", mLeaveReason);
		}
	}

	/**
	 * Unchecks the picture and voice buttons and shows the keyboard after 200 ms, posted on the
	 * edit box; the delay lets a closing popup or dialog finish first.
	 */
	private void delayShowSoftkeyboard() {
		mPictureButton.setChecked(false);
		mVoiceButton.setChecked(false);
		mContentEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.showSoftKeyBoard(StartAskActivity.this, mContentEdit);
			}
		}, 200);
	}

	private void hideSoftKeyboard() {
		AppUtils.hideSoftInput(this);
	}
}
