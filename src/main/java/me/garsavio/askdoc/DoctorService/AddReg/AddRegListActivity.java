/*
 * Hosts the appointment list in a refreshable-list wrapper, with a fixed title.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.RefreshableListFragment;

/**
* 门诊预约列表页
*/

@LoginRequired
public class AddRegListActivity extends FragmentWraperActivity2 {
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle("我的门诊预约");
    }

    @Override
    protected RefreshableListFragment createFragment(Class<? extends RefreshableListFragment> fragClz) {
        // Ignores the requested fragment class and always builds AddRegListFragment.
        return super.createFragment(AddRegListFragment.class);
    }
}
