/*
 * Pages through the current user's help requests and shows each Reward through
 * RewardListViewHolder. Tapping a row opens its detail screen in "mine" mode.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.askdoc.DoctorService.Reward.ViewHolder.RewardListViewHolder;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class MyRewardListFragment extends RemoteDataList2Fragment {

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // A transparent selector stops tapped rows from showing the default highlight.
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(Reward.class, RewardListViewHolder.class);
        return adapter;
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int limit) {
        // start and limit are turned into a one-based page number. With limit 20, start 0 gives
        // page=1 and start 20 gives page=2. limit must be non-zero.
        return new FetchListOperation("/api/v5/custom_demand/list/user?page=" + (start / limit + 1), Reward.class,
                getWebOperationCallback(start));
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the list position to skip a single leading row before
                // indexing the adapter.
                Reward reward = (Reward) getListView().getAdapter().getItem(position - 1);
                // is_mine=true makes the detail screen show its "ask" button.
                NV.o(MyRewardListFragment.this, RewardDetailActivity.class,
                        "z0", reward.getRewardId(), "is_mine", true);
            }
        };
    }
}
