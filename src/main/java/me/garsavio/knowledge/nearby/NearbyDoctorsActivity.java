/*
 * Hosts the nearby-doctor list: after the base creation it sets the screen title, and getFragment
 * supplies a NearbyDoctorsFragment that receives the launching intent's extras as its arguments.
 */
package me.garsavio.knowledge.nearby;

import android.os.Bundle;

import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation.NearbyDoctorDetail;

/**
 * 问附近医生Activity
 * 
 */
public class NearbyDoctorsActivity extends RefreshableListViewActivity {

    @Override
    protected void onContinueCreate(final Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        
        // 设置标题
        this.setTitle(R.string.nearby_doctor_activity_title);
    }

    /**
     * 重写 getFragment 方法，新建一个问附近医生 fragment
     * 
     */
    @Override
    protected RemoteDataListFragment<NearbyDoctorDetail> getFragment() {
        final NearbyDoctorsFragment frag = new NearbyDoctorsFragment();
        // Forwarding the extras lets the fragment see the same keys the activity was started with,
        // including the one its search key is bound to.
        frag.setArguments(getIntent().getExtras());

        return frag;
    }
}
