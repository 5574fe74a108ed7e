/*
 * Shows the lose-weight ranking list opened from a push. It hosts one ranking fragment under a
 * fixed title, passes it the launching intent's extras as arguments, and hands the back key to
 * that fragment.
 */
package me.garsavio.matdoctor.Activities.MediaCenter.LoseWeight;

import android.os.Bundle;

import me.garsavio.base.activity.FragmentWraperActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightPushRankingFragment;

public class LoseWeightPushRankingActivity extends FragmentWraperActivity {
    private LoseWeightPushRankingFragment mRankingFragment;

    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.loseweight_ranking_title);
    }

    protected RemoteDataListFragment<?> createFragment(Class<? extends RemoteDataListFragment<?>> cls) {
        // The requested class is ignored and the push ranking fragment is always built. The
        // reference is kept so back presses can reach the fragment.
        this.mRankingFragment = (LoseWeightPushRankingFragment) super.createFragment(LoseWeightPushRankingFragment.class);
        this.mRankingFragment.setArguments(getIntent().getExtras());
        return this.mRankingFragment;
    }

    public void onBackPressed() {
        // Back is handed to the fragment's tip-detail navigation; this method does not call
        // super.onBackPressed.
        this.mRankingFragment.gotoTipDetail();
    }
}
