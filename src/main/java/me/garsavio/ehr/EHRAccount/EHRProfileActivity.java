/*
 * Shows a fixed "basic profile" title and hosts a new EHRProfileFragment in the fragment container
 * of a shared layout. Using replace means a fragment already in that container is removed rather
 * than stacked underneath.
 */
package me.garsavio.ehr.EHRAccount;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_ehr_fragmentactivity")
public class EHRProfileActivity extends CYSupportActivity {

    EHRProfileFragment mFragment;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle("基本资料");

        mFragment = new EHRProfileFragment();

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.activity_ehr_fragmentactivity_ll_fragmentcontainer, mFragment);
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // though the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    private void setActionBar() {
        getCYSupportActionBar().showNaviBtn(true);

        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, "方案管理",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

}
