package me.garsavio.knowledge.nearby;

import android.os.Bundle;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.SogouPharmacy;

/**
 * 附近药店 Activity
 *
 */
@URLRegister(url = "garsavio://nearby/pharmacy/")
public class NearbyPharmacyActivity extends RefreshableListViewActivity {
    @Override
    protected void onContinueCreate(final Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // 设置标题
        this.setTitle(R.string.drug_detail_nearby_store);
    }

    /**
     * 重写 getFragment 方法
     */
    @Override
    protected RemoteDataListFragment<SogouPharmacy> getFragment() {
        return new NearbyPharmacyFragment();
    }
}
