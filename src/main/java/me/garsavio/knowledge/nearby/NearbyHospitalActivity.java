/*
 * Hosts the nearby-hospital list, setting its title after base creation and supplying a
 * NearbyHospitalFragment as the list content.
 */
package me.garsavio.knowledge.nearby;

import android.os.Bundle;

import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.HospitalInfo;

/**
 * 问附近就医Activity
 * 
 */
public class NearbyHospitalActivity extends RefreshableListViewActivity {

    @Override
    protected void onContinueCreate(final Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        
        // 设置标题
        this.setTitle(R.string.selfcheck_nearby_hospital_title);
    }

    /**
     * 重写 getFragment 方法
     */
    @Override
    protected RemoteDataListFragment<HospitalInfo> getFragment() {
        // No arguments are passed; the fragment needs only the location it obtains itself.
        return new NearbyHospitalFragment();
    }
}
