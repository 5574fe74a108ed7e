/*
 * Shows the history of one record type. It reads the "ehrtype" extra, falling back to 3 as the
 * edit screen does, puts the type's name in the title after a prefix, and places an
 * EHRRecordsHistoryFragment for that type in the shared container layout.
 */
package me.garsavio.ehr.EHRRecord;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_ehr_fragmentactivity")
public class EHRRecordsHistoryActivity extends CYSupportActivity{
	EHRRecordsHistoryFragment mFragment;
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		int type = getIntent().getIntExtra("ehrtype", 3);
		String typename = EHRConstants.getEHRTypeInfo(type).typeName;
		setTitle("历史" + typename);
		
		mFragment = new EHRRecordsHistoryFragment(type);
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		transaction.replace(R.id.activity_ehr_fragmentactivity_ll_fragmentcontainer, mFragment);
		// Using replace keeps a single fragment in the container.
		transaction.commitAllowingStateLoss();
	}
}
