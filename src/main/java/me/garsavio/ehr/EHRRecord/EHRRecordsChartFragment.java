/*
 * Shows one chart of health records for the current member inside a bare FrameLayout. showChart
 * replaces whatever the frame holds with a new chart for the given type and keeps it in
 * mRecordsChart. onResume reloads that chart's data, so changes made on other screens appear on
 * return. Tapping the chart opens the detail screen for that type.
 */
package me.garsavio.ehr.EHRRecord;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.ehr.EHRDataManager;

public class EHRRecordsChartFragment extends CYDoctorFragment{

	private RecordsChart mRecordsChart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = new FrameLayout(inflater.getContext());
		return mContentView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Before the first showChart there is no chart to refresh.
		if(mRecordsChart != null){
			mRecordsChart.updateWithDefaultDatas(EHRDataManager.getInstance(getActivity()).getCurrentEhrID());
		}
	}
	public void showChart(final int type){
		// Clearing the frame first means it holds only one chart at a time.
		getContentView().removeAllViews();
		getContentView().addView(createChartView(type));
	}

	private RecordsChart createChartView(final int type){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mRecordsChart = RecordsChart.createDataChart(type,getAppContext());
		mRecordsChart.setLayoutParams(lp);
		mRecordsChart.updateWithDefaultDatas(EHRDataManager.getInstance().getCurrentEhrID());

		mRecordsChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NV.o(EHRRecordsChartFragment.this,
						EHRRecordDetailActivity.getActivityClassOfType(type));
			}
		});
		return mRecordsChart;
	}

	protected ViewGroup getContentView() {
		return (ViewGroup) mContentView;
	}

}
