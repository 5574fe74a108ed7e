/*
 * Lists the sample help requests in one request, with load-more turned off. Tapping one opens its
 * detail screen without the is_mine flag, so that screen's ask button stays hidden.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.askdoc.DoctorService.Reward.ViewHolder.RewardListViewHolder;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.network.WebOperation;

public class RewardHomeFragment extends RemoteDataList2Fragment {
    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(Reward.class, RewardListViewHolder.class);
        return adapter;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Turned off because the samples request has no paging parameters.
        return false;
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int limit) {
        // start and limit are ignored. start is passed only to the base class callback.
        return new GetRewardSamplesOperation(getWebOperationCallback(start));
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted so the position maps to the adapter item beneath
                // any header rows.
                Reward reward = (Reward) getListView().getAdapter().getItem(position - getListView().getHeaderViewsCount());
                NV.o(RewardHomeFragment.this, RewardDetailActivity.class,
                        "z0", reward.getRewardId());
            }
        };
    }
}
