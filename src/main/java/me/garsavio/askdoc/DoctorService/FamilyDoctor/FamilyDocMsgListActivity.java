/*
 * Hosts FamilyDocMsgListFragment for a doctor's private-doctor messages. The screen title combines
 * the doctor name with a clinic name, and a home button brings the doctor's home activity to the
 * front. The clinic id, doctor name and doctor id arrive as the f2, f5 and f4 extras.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;

public class FamilyDocMsgListActivity extends FragmentWraperActivity2 {
    @IntentArgs(key = "f2")
    private int mClinicId;
    @IntentArgs(key = "f5")
    private String mDoctorName;
    @IntentArgs(key = "f4")
    protected String mDoctorId;
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // The special clinic name wins when non-empty. Otherwise the name is looked up through
        // ClinicDataManager, and an unknown clinic yields an empty name rather than null.
        String clinicName = ClinicInfo.getSpecialClinicName(mClinicId);
        if (TextUtils.isEmpty(clinicName)) {
            ClinicInfo clinic = ClinicDataManager.getClinicInfo(mClinicId);
            clinicName = clinic != null? clinic.getClinicName(): "";
        }
        this.setTitle(getString(R.string.family_doc_msg_list_title, mDoctorName, clinicName));
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, "主页", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing doctor home activity forward instead of
                // stacking a new one.
                NV.of(FamilyDocMsgListActivity.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, ClinicDoctorHomeActivity.class, "f4", mDoctorId, "f5", mDoctorName);
            }
        });
        getCYSupportActionBar().showNaviBtn(true);
    }
    
    @Override
    protected RefreshableListFragment createFragment(
            Class<? extends RefreshableListFragment> type) {
        // The requested type is ignored, so this screen always hosts FamilyDocMsgListFragment.
        return super.createFragment(FamilyDocMsgListFragment.class);
    }
}
