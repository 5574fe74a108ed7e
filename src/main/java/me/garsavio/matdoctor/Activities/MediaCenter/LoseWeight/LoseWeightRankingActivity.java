/*
 * Hosts the plain lose-weight ranking list under the ranking title. The wrapper's fragment hook is
 * overridden so the ranking fragment is created whatever class is passed in, and no intent extras
 * are forwarded to it.
 */
package me.garsavio.matdoctor.Activities.MediaCenter.LoseWeight;

import android.os.Bundle;

import me.garsavio.base.activity.FragmentWraperActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRankingFragment;

public class LoseWeightRankingActivity extends FragmentWraperActivity {
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.loseweight_ranking_title);
    }

    protected RemoteDataListFragment<?> createFragment(Class<? extends RemoteDataListFragment<?>> cls) {
        return super.createFragment(LoseWeightRankingFragment.class);
    }
}
