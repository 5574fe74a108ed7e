/*
 * Shows the signed-in user's own help requests by hosting MyRewardListFragment inside the
 * refreshable list container. The activity adds only a title.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.matdoctor.R;

/**
 * Marked LoginRequired because the list it hosts is fetched per user.
 */
@LoginRequired
public class MyRewardListActivity extends RefreshableListViewActivity {

    @Override
    protected void onContinueCreate(Bundle bundle) {
        super.onContinueCreate(bundle);
        setTitle(R.string.reward_my_list);
    }

    @Override
    protected Fragment getFragment() {
        return new MyRewardListFragment();
    }
}
