/*
 * Hosts a DoctorSearchFragment in a refreshable list screen and titles the action bar as a doctor
 * search with a back button. The launching intent's extras become the fragment's arguments, so the
 * search text, type, clinic and holder class keys the fragment reads come straight from the
 * caller.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.base.view.GarsavioActionBar;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_experts_search")
public class DoctorSearchActivity extends RefreshableListViewActivity {
    private DoctorSearchFragment mListFragment;

    @Override
    protected Fragment getFragment() {
        mListFragment = new DoctorSearchFragment();
        // Passing the extras unchanged means callers must supply "hp12", "z4", "f2" and
        // "view_holder_class" under the keys DoctorSearchFragment reads.
        mListFragment.setArguments(getIntent().getExtras());
        return mListFragment;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // Title and back button are set after the base creation step has run.
        initActionBar();
    }

    private void initActionBar() {
        GarsavioActionBar actionBar = getCYSupportActionBar();
        setTitle(getString(R.string.consultation_search_doctor));
        actionBar.showBackBtn(true);
    }

}
