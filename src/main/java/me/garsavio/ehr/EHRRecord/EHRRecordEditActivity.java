/*
 * Opens one health record of the type given by the "ehrtype" extra, either read-only or for
 * editing, and hosts the matching edit fragment. onContinueCreate reads the extras and sets up the
 * action-bar button and the title. It then loads the stored record whose id is the "uid" extra, or
 * builds a blank one for the current member, and hands it to EHRRecordEditFragment's factory. In
 * edit mode the button calls the fragment's save; in read-only mode it reopens this screen as
 * editable and closes the current one.
 */
package me.garsavio.ehr.EHRRecord;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_ehr_fragmentactivity")
public class EHRRecordEditActivity extends CYSupportActivity{

	EHRRecordEditFragment mFragment;
	/**
	 * Id of the record shown; -1 means a new record. It is reset to -1 when the requested id is
	 * not found, so the edit button then opens a blank record instead of a missing one.
	 */
	long mDatabaseUID = -1;
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		boolean isEditable = getIntent().getBooleanExtra("editable", true);
		// A missing "ehrtype" falls back to 3, which the fragment factory maps to the heart-rate
		// editor.
		final int typeID = getIntent().getIntExtra("ehrtype", 3);
		String name = EHRConstants.getEHRTypeInfo(typeID).typeName;
		

		final int memberID = EHRDataManager.getInstance(getApplicationContext()).getCurrentEhrID();
		final long dbUID = getIntent().getLongExtra("uid", -1);
		mDatabaseUID = dbUID;
		String btnText;
		View.OnClickListener listener ;
		if(isEditable){
			btnText = "保存";
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFragment.save();
				}
			};
		}else{
			btnText = "编辑";
			listener = new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					NV.o(EHRRecordEditActivity.this, EHRRecordEditActivity.class, 
							"ehrtype",typeID,
							"uid",mDatabaseUID,
							"editable",true);
					finish();
				}
			};
		}
		
		getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan,
				btnText, listener);
		getCYSupportActionBar().showNaviBtn(true);
		if(isEditable){
			name = "记录" + name;
		}
		
		setTitle(name);
		
		Class<? extends EHRDatabaseRecord> ehrClass = EHRConstants.getEHRTypeInfo(typeID).clazz;
		List<? extends DatabasePersistableData> records = null;
		EHRDatabaseHelper dbHelper= EHRDatabaseHelper.getInstance(getApplicationContext());
		if(dbUID != -1){
			// Matches the row by its _id column, so uid 42 becomes the clause "_id==42". Only the
			// first returned record is used.
			records = dbHelper.getRecords(ehrClass, String.format("%s==%d","_id", dbUID),"time",false,1);	
		}


		EHRDatabaseRecord record;
		if(records != null && records.size()!=0){
			record = (EHRDatabaseRecord) records.get(0);
		}else{
			try {
				record = (EHRDatabaseRecord) ehrClass.newInstance();
				record.setMemberID(memberID);
				mDatabaseUID = -1;
			} catch (Exception ex) {
				ex.printStackTrace();
				// A null record is still passed on, and the fragment's constructor then creates an
				// empty one from its own record class.
				record = null;
			}
		}
		mFragment = EHRRecordEditFragment.createEHREditFragment(typeID,record);
		// An unknown type id gives no fragment, and the container stays empty.
		if(mFragment != null){
			mFragment.setEditable(isEditable);
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragManager.beginTransaction();
			transaction.replace(R.id.activity_ehr_fragmentactivity_ll_fragmentcontainer, 
					mFragment);
			// commitAllowingStateLoss lets the transaction go through even if the activity state
			// was already saved.
			transaction.commitAllowingStateLoss();
		}
		
	}


}
