/*
 * Hosts the push-triggered ranking screen: it sets the title, builds a
 * LoseWeightPushRankingFragment fed with the launching intent's extras, and turns the back key
 * into a jump to the tip detail page.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.os.Bundle;

import me.garsavio.base.activity.FragmentWraperActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;

public class LoseWeightPushRankingActivity extends FragmentWraperActivity {

    private LoseWeightPushRankingFragment mRankingFragment;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        this.setTitle(R.string.loseweight_ranking_title);
    }

    @Override
    protected RemoteDataListFragment<?> createFragment(
            Class<? extends RemoteDataListFragment<?>> fragClazz) {
        // fragClazz is ignored; the reference is kept so onBackPressed can reach the fragment.
        mRankingFragment = (LoseWeightPushRankingFragment) super.createFragment(LoseWeightPushRankingFragment.class);
        mRankingFragment.setArguments(getIntent().getExtras());
        return mRankingFragment;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves when gotoTipDetail finds a local program;
        // otherwise the screen stays open.
        mRankingFragment.gotoTipDetail();
    }

}
