/*
 * Hosts the regular ranking screen: it titles the page and always shows a
 * LoseWeightRankingFragment, without the push variant's back handling.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.os.Bundle;

import me.garsavio.base.activity.FragmentWraperActivity;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;

public class LoseWeightRankingActivity extends FragmentWraperActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle(R.string.loseweight_ranking_title);
    }

    @Override
    protected RemoteDataListFragment<?> createFragment(
            Class<? extends RemoteDataListFragment<?>> fragClazz) {
        // fragClazz is ignored, so the fragment type is fixed whatever the caller asks for.
        return super.createFragment(LoseWeightRankingFragment.class);
    }
}
