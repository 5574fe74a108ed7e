/*
 * Lists up to ten of the current EHR's most recent records of one record class in a ListView. The
 * tool type, name, record class and row view-holder class come from the arguments. The list is
 * rebuilt from the data manager after initView and on every resume. Tapping a row logs usage and
 * opens that record's details. Tapping the title or the empty hint opens the editor for a new
 * record of the same type.
 */
package me.garsavio.ehr.EHRTarget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.IntentArgsParser;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;
import me.garsavio.ehr.EHRRecord.EHRRecordEditActivity;
import me.garsavio.matdoctor.R;

/**
 * 工具Fragment的最近记录部分
 */
@ContentView(idStr = "fragment_ehr_target_records")
public class EHRTargetRecordsFragment extends CYDoctorNetworkFragment{

	public static final String ARG_TOOL_TYPE="tool_type";
	public static final String ARG_RECORD_NAME="tool_name";
	public static final String ARG_RECORD_CLASS="record_class";
	public static final String ARG_VIEWHOLDER_CLASS="viewholder_class";
		
	@IntentArgs(key=ARG_TOOL_TYPE)
    protected int mToolType;
	@IntentArgs(key=ARG_RECORD_NAME)
    protected String mToolName;
	@IntentArgs(key=ARG_RECORD_CLASS)
    protected Class mRecordClass;
	@IntentArgs(key=ARG_VIEWHOLDER_CLASS)
    protected Class mViewHolderClass;
	
	@ViewBinding(idStr="ehr_target_records_tv_name")
	private TextView mNameView;
	
	@ViewBinding(idStr="ehr_target_records_list_records")
	private ListView mRecordList;
	
	@ViewBinding(idStr="ehr_target_records_tv_record")
	private TextView mRecordView;
	@ViewBinding(idStr="ehr_target_layout_empty")
	private ViewGroup mEmptyLayout;
	
	private boolean mIsInited=false;
	protected G7BaseAdapter mAdapter;
	private EHRDataManager mEHRDataManager;
	/**
	 * Starts as an empty list so getData has a value before the first update.
	 */
	private List<? extends EHRDatabaseRecord> mData=new ArrayList<EHRDatabaseRecord>();
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mEHRDataManager=EHRDataManager.getInstance(container.getContext());
		// Only when the fragment has no arguments are the @IntentArgs fields filled from
		// savedInstanceState, using the copy that onSaveInstanceState stores.
		if(getArguments()==null){
			if(savedInstanceState!=null){
				IntentArgsParser.parseIntent(this, savedInstanceState);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null) {
            // Copies the arguments into the saved state so the argument keys are present there on
            // recreation.
            outState.putAll(getArguments());
        }
    }

	@Override
	protected void initView(View contentView){
		super.initView(contentView);		
		
		mNameView.setText(mToolName);
		
		mRecordList.setOnItemClickListener(new _OnItemClickListener());
        mRecordList.setDividerHeight(0);

		// The flag is set before the first refresh because updateRecordList does nothing until the
		// views are bound.
		mIsInited=true;
		updateRecordList();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		updateRecordList();
	}
	
	/**
	 * Queries at most ten records of mRecordClass at or before the current time for the current
	 * EHR id. A new adapter is built on each call, mapping the record class to the view-holder
	 * class. It returns true only when at least one record was found. On empty, the record title
	 * is made INVISIBLE rather than GONE, so it still keeps its space.
	 */
	protected boolean updateRecordList(){

		boolean hasRecord=false;
		if(mIsInited){

			mData = (List<? extends EHRDatabaseRecord>) mEHRDataManager.getNearbyEHRRecords(mRecordClass, mEHRDataManager.getCurrentEhrID(), Calendar.getInstance().getTimeInMillis(), "<=", 10);
			
			mAdapter=new RecordAdapter(getActivity());
			mAdapter.setHolderForObject(mRecordClass, mViewHolderClass);
			mAdapter.addGroup(mData, "");
			mRecordList.setAdapter(mAdapter);
			
			if (mData==null||mData.isEmpty()){
				mEmptyLayout.setVisibility(View.VISIBLE);
				mRecordView.setVisibility(View.INVISIBLE);
			}else{
				mEmptyLayout.setVisibility(View.GONE);
				mRecordView.setVisibility(View.VISIBLE);
				hasRecord=true;
			}
			
		}
		
		return hasRecord;
	}
	
	private static class RecordAdapter extends G7BaseAdapter {

		public RecordAdapter(Context context) {
			super(context);
		}
		
		/**
		 * Hides the divider on the last row only. Both visibilities are set because recycled rows
		 * can change position. The divider is cached in the view's tag under R.id.divider to skip
		 * repeated lookups.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = super.getView(position, convertView, viewGroup);
            View divider = (View) view.getTag(R.id.divider);
            if (divider == null) {
                divider = view.findViewById(R.id.divider);
            }
            if (divider != null) {
                view.setTag(R.id.divider, divider);
                if (position == getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

	}
	
	private class _OnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter item is the record itself, so its databaseUID identifies the row for the
			// detail screen.
			final EHRDatabaseRecord record = (EHRDatabaseRecord) mAdapter.getItem(position);
		    
		    String action;
		    String label;
		    
		    // Only tool types 1 and 2 have usage labels. Other types are logged with empty label
		    // and action.
		    switch (mToolType){
		    case 1:
		        label="blood_pressure";
		        action = "进入血压数据";
		        break;
		    case 2:
		        label="glucose";
		        action = "进入血糖数据";
		        break;
		    default:
		        label="";
		        action = "";
		    }

		    UsageInfoUploadService.recordUsageInfo("ehr_scheme", label, action);
		    
            NV.o(getActivity(), EHRRecordDetailActivity.class, "ehr_type_id", mToolType, "init_record_db_id", record.databaseUID);
		}
		
	}
	
	/**
	 * Returns the list from the latest refresh. It is replaced on each update and may be null if
	 * the query returned null.
	 */
	protected List getData() {
		return mData;
	}
	
	public EHRDataManager getEHRDataManager() {
		return mEHRDataManager;
	}
	
	/**
	 * Both the record title and the empty hint open the editor for a new record of mToolType.
	 */
	@ClickResponder(idStr={"ehr_target_records_tv_record", "ehr_target_records_tv_empty"})
	private void onRecordClick(View v){
        NV.o(getActivity(), EHRRecordEditActivity.class, "ehrtype", mToolType);
	}
}
