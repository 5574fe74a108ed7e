/*
 * Shows the user's own profile by placing an EHRProfileShowFragment into the container, with an
 * action-bar edit button that opens EHRProfileActivity.
 */
package me.garsavio.ehr.EHRAccount;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

/**
 * 自己的档案
 *
 */
@ContentView(idStr = "activity_ehr_profile_show_fragmentactivity")
public class EHRProfileShowActivity extends CYSupportActivity{

	EHRProfileShowFragment mFragment;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		setTitle("个人主页");
		
		setActionBar();
		

		mFragment = new EHRProfileShowFragment();
		
		FragmentManager fragmentMgrRoot = getSupportFragmentManager();
		FragmentTransaction transactionRoot = fragmentMgrRoot.beginTransaction();
		transactionRoot.replace(R.id.activity_ehr_show_fragmentactivity_ll_fragmentcontainer, mFragment);
		// commitAllowingStateLoss lets the replace go through even after the activity's state is
		// saved, at the cost of losing it on restore.
		transactionRoot.commitAllowingStateLoss();
	}
	
	private void setActionBar(){
		getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.ehr_btn_edit, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Only navigates. Editing happens in EHRProfileActivity, not in the shown
				// fragment.
				NV.o(EHRProfileShowActivity.this, EHRProfileActivity.class);
			}
			
		});
	}
}
