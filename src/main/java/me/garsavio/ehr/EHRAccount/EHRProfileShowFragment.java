/*
 * Shows the profile of the currently selected family member: avatar, gender, age and relation, a
 * row of health-dimension tags, and the member's past questions. Each onResume loads the
 * BasicProfileRecord for EHRDataManager's current EHR id and hands it to updateViewByRecord. That
 * method fills the header, builds the tag row and starts the history request. Tapping a selected
 * tag fetches that dimension's records from the server, then opens a chart of them in a dialog.
 * The history list is filled by the question-history operation through ProblemHistoryViewHolder,
 * whose cells open the question when tapped.
 */
package me.garsavio.ehr.EHRAccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.data.UserProblem.ProblemStatus;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatGetQuestionHistoryByObjectOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.widget.dialog.EmptyAlertDialogFragment;

@SuppressLint("ValidFragment")
@ContentView(idStr = "fragment_ehr_health_profile_show")
public class EHRProfileShowFragment extends CYDoctorFragment {

	@ViewBinding(idStr = "fragment_profile_show_iv_avatar")
	WebImageView mAvatarView;

	@ViewBinding(idStr = "fragment_profile_show_ll_dimension")
	LinearLayout mDimensionLayout;

	@ViewBinding(idStr = "fragment_profile_show_lv_problem_history")
	ListView mLVHistory;

	@ViewBinding(idStr = "fragment_profile_show_tv_no_history")
	TextView mTVNoHistory;

	@ViewBinding(idStr = "fragment_profile_show_tv_gender")
	TextView mTxtGender;

	@ViewBinding(idStr = "fragment_profile_show_tv_age")
	TextView mTxtAge;

	@ViewBinding(idStr = "fragment_profile_show_tv_relation")
	TextView mTxtRelation;

	/**
	 * Rebuilt on every onResume, mapping UserProblem items to ProblemHistoryViewHolder;
	 * refreshHistoryLV replaces its items.
	 */
	G7BaseAdapter mAdapter;

	/**
	 * Tag under which the dimension chart dialog is shown.
	 */
	private final String dimensionDialog = "dimensionDialog";

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
	}

	/**
	 * Record for the current EHR id, loaded in onResume; the dimension row and the chart click
	 * handlers read its member id.
	 */
	protected BasicProfileRecord mEditingRecord = null;

	@Override
	public void onResume() {
		super.onResume();

		Class<BasicProfileRecord> c = BasicProfileRecord.class;
		EHRDataManager ehrMgr = EHRDataManager
				.getInstance(getAppContext());
		long nowTime = System.currentTimeMillis();
		// Looks up, or creates stamped with the current time, the basic profile for whichever EHR
		// id EHRDataManager holds as current, so the page follows the member chosen elsewhere.
		mEditingRecord = (BasicProfileRecord) ehrMgr.obtainOrCreateOne(c,
				ehrMgr.getCurrentEhrID(), nowTime);
		// A new adapter is set on each resume, so the list is empty until refreshHistoryLV's
		// request returns.
		mAdapter = new G7BaseAdapter(getActivity());
		mAdapter.setHolderForObject(UserProblem.class,
				ProblemHistoryViewHolder.class);
		mLVHistory.setAdapter(mAdapter);
		updateViewByRecord(mEditingRecord);
	}

	protected void updateViewByRecord(BasicProfileRecord record) {
		// The default picture, chosen from age and gender, is set first so members without a photo
		// still get one; a non-empty photo URL then replaces it.
		mAvatarView.setImageResource(MatMonitoredObjectOperation.MATMonitoredObject
				.getDefaultPhotoByAge(
						record.getAgeInYear(System.currentTimeMillis()),
						(record.genderIsMale == 1)));
		if (!TextUtils.isEmpty(record.photo)) {
			mAvatarView.setImageURL(record.photo, getActivity());
		}

		// Only genderIsMale == 1 counts as male; any other value, such as the 2 written by the
		// fill-profile page, shows as female.
		mTxtGender.setText(record.genderIsMale == 1 ? R.string.male
				: R.string.female);
		mTxtAge.setText(String.format("%d",
				record.getAgeInYear(System.currentTimeMillis())));
		mTxtRelation.setText(record.objectName);

		refreshDimensionLayout(record.dimensionList);
		refreshHistoryLV();
	}
	 /**
	  * Rebuilds the tag row from the record's dimension list: selected dimensions first as colored
	  * clickable tags, then each type not in the list as a gray placeholder.
	  */
	 private void refreshDimensionLayout(final String dimensionList) {
			if (mEditingRecord != null && mDimensionLayout.getWidth() == 0) {
				// Before the row's first layout its width is 0, so the tags are built once it has
				// one.
				mDimensionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom,
											   int oldLeft, int oldTop, int oldRight, int oldBottom) {
						v.removeOnLayoutChangeListener(this);
						refreshDimensionLayout(dimensionList);
					}
				});
			}
			if(mEditingRecord!=null){
			ArrayList<Integer> dimensions = MatMonitoredObjectOperation.MATMonitoredObject.getDimensionIntList(dimensionList);
				EHRConstants.EHRTypeInfo[] types = EHRConstants.getEHRTypeInfos();
				mDimensionLayout.removeAllViews();
				mDimensionLayout.setVisibility(View.VISIBLE);
				// Five tag widths share the row minus 100 px, computed in int before the float
				// cast: a 600 px row gives (600 - 100) / 5 = 100, and 603 also gives 100.
				float dimensionSize = (mDimensionLayout.getWidth()-100) / 5;
				for (Integer dimension : dimensions) {
					// Each parsed value indexes types directly, so it must lie in 0..types.length
					// - 1.
					mDimensionLayout.addView(createTextView(true, types[dimension], dimensionSize));
				}
				// unselected dimensions keep their slot but stay invisible
				for (int i = 0; i < types.length; i++) {
					if(!dimensions.contains(i)) {
						TextView tv = createTextView(false, types[i], dimensionSize);
						mDimensionLayout.addView(tv);
						tv.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				mDimensionLayout.setVisibility(View.GONE);
			}
	    }
	 
	private TextView createTextView(boolean clickable, final EHRConstants.EHRTypeInfo typeInfo, float dimensionSize) {
		View dimensionView = getActivity().getLayoutInflater().inflate(R.layout.activity_dimension_textview, null);
		TextView tv =(TextView) dimensionView.findViewById(R.id.start_ask_tv_dimension);
		// detach the text view from its inflated parent so it can be added elsewhere
		((LinearLayout)dimensionView).removeAllViews();
		tv.invalidate();
		// The params object left over from the inflated wrapper is reused, cast to
		// LinearLayout.LayoutParams, with only its width set to the computed tag width.
		LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) tv.getLayoutParams();
		pm.width = (int)dimensionSize;
		tv.setLayoutParams(pm);
		tv.setText(typeInfo.typeName);

		if (clickable) {
			tv.setBackgroundColor(typeInfo.themeColor);
			tv.setClickable(true);
			// A tap first fetches this dimension's records for the member, then shows them as a
			// chart; the progress dialog tagged updateRomoteData is dismissed on both success and
			// failure.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("数据获取中", "updateRomoteData");
					WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
						
						@Override
						public void operationExecutedSuccess(WebOperation operation,
								WebOperation.WebOperationRequestResult result) {
							dismissDialog("updateRomoteData");
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
							layoutParams.topMargin = 10;
							// The chart is created only after the fetch succeeds and draws the
							// member's default data for this dimension type, inside a cancelable
							// dialog tagged dimensionDialog.
							RecordsChart datachart = RecordsChart.createDataChart(typeInfo.typeID, getAppContext()) ;
							datachart.setLayoutParams(layoutParams);
							datachart.setBackgroundColor(Color.WHITE);
							datachart.setDisplayDescription(false);
							datachart.updateWithDefaultDatas(mEditingRecord.getMemberID());
							showDialog(new EmptyAlertDialogFragment().setCanCancel(true).setLinearLayoutChild(datachart), dimensionDialog);
						}
						
						@Override
						public void operationExecutedFailed(WebOperation operation, Exception exception) {
							dismissDialog("updateRomoteData");
							// Shows the exception text, or a fixed failure message when no
							// exception is passed.
							showToast(exception != null ? exception.toString() : "数据获取失败");
						}
					};
					updateRomoteData(typeInfo.ehrToolName, callback);
				}
			});
		
		} else {
			tv.setBackgroundColor(getResources().getColor(R.color.text_gray_1));
			tv.setClickable(false);
		}
		
		return tv;
	}

	
	/**
	 * Asks EHRDataManager to fetch one EHR tool's records for the edited member as of now; the
	 * outcome arrives through the given callback.
	 */
	private void updateRomoteData(String ehrToolName,
			WebOperation.WebOperationCallback callback) {
		EHRDataManager manager = EHRDataManager.getInstance(getAppContext());
		manager.fetchEHRRecordsByDimension(ehrToolName,
				mEditingRecord.getMemberID(), System.currentTimeMillis(),
				callback);
	}
	

	/**
	 * Requests the question history for the current EHR id, sent as a decimal string, and then
	 * shows either the list or the no-history text.
	 */
	private void refreshHistoryLV() {
		showDialog("数据获取中", "refresh_problem_history");
		WebOperation op = new MatGetQuestionHistoryByObjectOperation(
				Integer.toString(EHRDataManager.getInstance(getAppContext())
						.getCurrentEhrID()), UserProblem.class,
				new WebOperation.WebOperationCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void operationExecutedSuccess(WebOperation op,
							WebOperation.WebOperationRequestResult result) {
						dismissDialog("refresh_problem_history");
						// The result data is cast to a LinkedList of UserProblem, the item class
						// given when the operation is built.
						LinkedList<UserProblem> problems = (LinkedList<UserProblem>) result
								.getData();
						// A null or empty result hides the list and shows the no-history text;
						// otherwise the adapter's items are replaced, not appended.
						if (problems != null && problems.size() > 0) {
							mLVHistory.setVisibility(View.VISIBLE);
							mTVNoHistory.setVisibility(View.GONE);
							mAdapter.clearItems();
							mAdapter.addAllItems(problems);
							mAdapter.notifyDataSetChanged();
						} else {
							mLVHistory.setVisibility(View.GONE);
							mTVNoHistory.setVisibility(View.VISIBLE);

						}

					}

					@Override
					public void operationExecutedFailed(WebOperation op,
							Exception exception) {
						dismissDialog("refresh_problem_history");
						showToast(exception != null ? exception.toString()
								: "数据获取失败");
					}
				});
		WebOperationScheduler scheduler = new WebOperationScheduler(
				getAppContext());
		scheduler.sendOperation(op);
	}

/**
 * Binds one past question to a history cell and opens that question when the cell is tapped.
 */
public static class ProblemHistoryViewHolder extends
		G7ViewHolder<me.garsavio.model.data.UserProblem> {

	@ViewBinding(idStr = "cell_profile_show_clinic")
	TextView mTVClinic;

	@ViewBinding(idStr = "cell_profile_show_content")
	TextView mTVContent;

	@ViewBinding(idStr = "cell_profile_show_time")
	TextView mTVTime;

	@ViewBinding(idStr = "cell_profile_show_doctor")
	TextView mTVDoctor;

	@ViewBinding(idStr = "cell_problem_history_ll")
	LinearLayout mLL;

	@Override
	public int getViewLayout(UserProblem obj) {
		return R.layout.cell_profile_show_problem_history;
	}

	@Override
	protected void setData(final Context context, final UserProblem item) {

		// Questions whose status is STATUS_EMPTY show no title.
		if (item.getProblemStatus() != ProblemStatus.STATUS_EMPTY) {
			mTVContent.setText(item.getProblemTitle());
		} else {
			mTVContent.setText("");
		}
		mTVTime.setText(TimeUtils.getRelativeTimeRepresentation(context,
				item.getCreatedTime()));

		// Clinic and doctor text are empty when missing, so a recycled cell drops the last ones.
		if (item.getProblemClinicName() != null
				&& !item.getProblemClinicName().equals("")) {
			mTVClinic.setText(item.getProblemClinicName());
		} else {
			mTVClinic.setText("");
		}

		if (!TextUtils.isEmpty(item.mDoctorName)) {
			mTVDoctor.setText(item.mDoctorName);
		} else {
			mTVDoctor.setText("");
		}

		mLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the problem screen through the intent action, passing the problem, clinic,
				// status, price, doctor-ask flag, object id and question id under the keys shown,
				// with k1 fixed at 0.
				NV.o(context, "me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM",
						"f1", item.getProblemId(),
						"f2", item.getClinicId(),
						"h0",
						item.getProblemStatus(),
						"g9",
						item.getProblemPrice(),
						"z4",
						item.isDoctorAsk,
						"objectID",
						item.mObjectID,
						"cyQuestionId", item.cyQuestionId,
						"k1", 0);
			}
		});
	}

}

}
