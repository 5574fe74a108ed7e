/*
 * Shows every stored record of one EHR type for the current EHR as a list, with a centered
 * placeholder when there are none. The type ID passed to the constructor, or read back from saved
 * state in onCreateView, picks the record class. onCreateView builds the list, the placeholder and
 * the adapter in code. Each onResume reloads the records from EHRDataManager into the adapter.
 * Each row is drawn by the nested view holder, which colors the value with the matching type's
 * theme color and formats the record time.
 */
package me.garsavio.ehr.EHRRecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.matdoctor.R;

/**
 * Besides the no-argument constructor used on restore, a constructor takes a type ID, so lint's
 * check for fragment constructors is suppressed. Create this fragment in code, passing the ID.
 */
@SuppressLint("ValidFragment")
public class EHRRecordsHistoryFragment extends CYDoctorFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores the type ID, so onCreateView can rebuild
	 * the record class after the no-argument constructor has run.
	 */
	private static final String KEY_EHR_TYPE_ID = "ehr_type_id";

	protected ListView mListView;

	/**
	 * Record class queried for history, derived from the type ID in the constructor or when state
	 * is restored.
	 */
	private Class<? extends EHRDatabaseRecord> mEHRRecordClass;
	private int mEHRTypeID;
	protected TextView mEmptyView;
	protected G7BaseAdapter mAdapter;

	public EHRRecordsHistoryFragment() {
	}

	public EHRRecordsHistoryFragment(int typeID) {
		mEHRRecordClass = EHRConstants.getEHRTypeInfo(typeID).clazz;
		mEHRTypeID = typeID;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_EHR_TYPE_ID, mEHRTypeID);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so records added or changed elsewhere show up; this relies on
		// onCreateView having already created mAdapter and the views.
		refreshListData();
	}

	protected List<? extends DatabasePersistableData> getAllHistoryRecords() {
		final EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());

		// Queries by record class and by the data manager's current EHR ID, so changing the
		// current EHR changes what the next refresh shows.
		List<? extends DatabasePersistableData> allRecords = ehrMgr.getEHRRecordsOfTimeRange(mEHRRecordClass,
				ehrMgr.getCurrentEhrID(), 0L, 0L, false);
		return allRecords;
	}

	private void refreshListData() {
		// The adapter is cleared and refilled from scratch each time. When the query returns no
		// rows, only the placeholder is shown and the list is hidden.
		mAdapter.notifyDataSetInvalidated();
		mAdapter.clearItems();
		List<? extends DatabasePersistableData> records = getAllHistoryRecords();
		if (records.size() != 0) {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			for(DatabasePersistableData data : records){
				mAdapter.addItems(data);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After a restore the no-argument constructor leaves the type unset, so the ID saved by
		// onSaveInstanceState is read back here before any query runs.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_EHR_TYPE_ID)) {
			mEHRTypeID = savedInstanceState.getInt(KEY_EHR_TYPE_ID);
			mEHRRecordClass = EHRConstants.getEHRTypeInfo(mEHRTypeID).clazz;
		}
		ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout contentLayout = new LinearLayout(getAppContext());
		// Center gravity puts the wrap-content placeholder in the middle of the screen when the
		// list is gone.
		contentLayout.setGravity(Gravity.CENTER);
		mContentView = contentLayout;
		mContentView.setLayoutParams(matchParams);

		// setup list view
		mListView = new ListView(getAppContext());
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(mListView, listParams);

		// setup empty view
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mEmptyView = new TextView(getAppContext());
		mEmptyView.setText("无记录");
		mEmptyView.setTextAppearance(this.getActivity(), R.style.TextAppearance_Larger_Gray);
		mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.empty_icon),
				null, null);
		mEmptyView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin20));
		contentLayout.addView(mEmptyView, layoutParams);

		// setup adapter
		mAdapter = new G7BaseAdapter(getAppContext());
		// Adapter items that are EHRDatabaseRecord instances are rendered with
		// EHRHistoryCellViewHolder.
		mAdapter.setHolderForObject(EHRDatabaseRecord.class, EHRHistoryCellViewHolder.class);

		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(1);

		return mContentView;
	}

	/**
	 * Removes the record through the database helper, then reloads the list so the deleted row
	 * disappears; the placeholder shows if no records remain.
	 */
	private void deleteLocalData(DatabasePersistableData record) {
		EHRDatabaseHelper dbHelper = EHRDatabaseHelper.getInstance(getAppContext());
		dbHelper.deleteRecord(record);
		refreshListData();
	}


	public static class EHRHistoryCellViewHolder extends G7ViewHolder<EHRDatabaseRecord> {
		/**
		 * Binds this field to the view whose resource ID name is given, inside the layout returned
		 * by getViewLayout.
		 */
		@ViewBinding(idStr = "cell_ehr_history_tv_value")
		TextView mTxtValue;

		@ViewBinding(idStr = "cell_ehr_history_tv_time")
		TextView mTxtTime;

		/**
		 * Theme color cached per holder. A value of 0 means it has not been found yet, so setData
		 * repeats the lookup on each bind until one type matches.
		 */
		private int mThemeColor = 0;

		@Override
		public int getViewLayout(EHRDatabaseRecord model) {
			return R.layout.cell_ehr_history;
		}

		@Override
		protected void setData(Context context, EHRDatabaseRecord obj) {
			if (mThemeColor == 0) {
				// Takes the first type whose record class is the record's class or one of its
				// superclasses. If none matches, the color stays 0.
				for (EHRConstants.EHRTypeInfo ehrTypeInfo : EHRConstants.getEHRTypeInfos()) {
					if (ehrTypeInfo.clazz.isAssignableFrom(obj.getClass())) {
						mThemeColor = ehrTypeInfo.themeColor;
						break;
					}
				}
			}
			mTxtValue.setTextColor(mThemeColor);

			// Value and unit are joined with no separator between them.
			mTxtValue.setText(obj.getValueText() + obj.getUnitText());

			String formatter = "yyyy年MM月dd日 HH:mm";
			// Formats the record's millisecond timestamp as year, month, day, hour and minute,
			// using the device's default time zone and locale.
			SimpleDateFormat sdf = new SimpleDateFormat(formatter);
			mTxtTime.setText(sdf.format(new Date(obj.getDateTimeMills())));
		}

	}
}
