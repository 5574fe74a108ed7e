/*
 * Shows a disease list with two tabs that swap one container between a DiseasesOfPeopleFragment
 * and a DiseasesOfClinicFragment. A search button in the action bar opens SearchHistoryActivity.
 * Both fragments are created once in onContinueCreate and reused on every switch, and the people
 * tab is selected at start.
 */
package me.garsavio.knowledge;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.knowledge.search.SearchHistoryActivity;
import me.garsavio.knowledge.selfcheck.DiseasesOfClinicFragment;
import me.garsavio.knowledge.selfcheck.DiseasesOfPeopleFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_disease_list")
public class DiseaseListActivity extends CYSupportActivity {
    @ViewBinding(idStr = "disease_tv_people")
    private TextView mTvPeople;

    @ViewBinding(idStr = "disease_tv_clinic")
    private TextView mTvClinic;

    private DiseasesOfPeopleFragment mPeopleFragment;
    private DiseasesOfClinicFragment mClinicFragment;

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.selfcheck_disease_title);

        getCYSupportActionBar().setNaviImgBtn(R.drawable.icon_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NV.o(DiseaseListActivity.this, SearchHistoryActivity.class);
            }
        });
        // Colour 0 is fully transparent, which clears the button's default background.
        getCYSupportActionBar().getNaviImgBtn().setBackgroundColor(0);

        // Both fragments must exist before onPeopleClick runs, since it puts mPeopleFragment in
        // the container.
        mPeopleFragment = new DiseasesOfPeopleFragment();
        mClinicFragment = new DiseasesOfClinicFragment();
        onPeopleClick(mTvPeople);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @ClickResponder(idStr = "disease_tv_people")
    private void onPeopleClick(View view) {
        // The disabled text view marks the selected tab and can't be clicked again, and the other
        // tab is re-enabled. replace removes whichever fragment is current, and
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        mTvPeople.setEnabled(false);
        mTvClinic.setEnabled(true);
        FragmentTransaction ui = getSupportFragmentManager().beginTransaction();
        ui.replace(R.id.disease_fl_container, mPeopleFragment).commitAllowingStateLoss();
    }

    @ClickResponder(idStr = "disease_tv_clinic")
    public void onClinicClick(View view) {
        mTvClinic.setEnabled(false);
        mTvPeople.setEnabled(true);
        FragmentTransaction ui = getSupportFragmentManager().beginTransaction();
        ui.replace(R.id.disease_fl_container, mClinicFragment).commitAllowingStateLoss();
    }
}
