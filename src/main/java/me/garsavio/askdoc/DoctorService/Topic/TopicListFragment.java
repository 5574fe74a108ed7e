/*
 * Pages a doctor's discussion topics from the server into a list and opens the replies screen for
 * a tapped topic. The base fragment asks getLoadDataWebOperation for each page and feeds the
 * results to the adapter, which renders each TopicDetail with TopicDetailsViewHolder.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.askdoc.DoctorService.Topic.ViewHolder.TopicDetailsViewHolder;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class TopicListFragment extends RemoteDataList2Fragment {
    
    private String mDoctorId;
    
    public void setDoctorId(String id) {
        mDoctorId = id;
    }
    
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        
        // Removes the list dividers and the default selection highlight.
        getListView().setDividerHeight(0);
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }
    
    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // The offset is converted to a 1-based page: start 0 with count 20 gives page 1, and start
        // 40 with count 20 gives page 3. count must be nonzero.
        return new FetchListOperation("/api/v5/doctor_topic/list?doctor_id=" + mDoctorId + "&page=" + (start / count + 1), TopicDetail.class,
                getWebOperationCallback(start));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(TopicDetail.class, TopicDetailsViewHolder.class);
        return adapter;
    }

    
    @Override 
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
             @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The clicked position is shifted down by one before the lookup, so position 1
                 // maps to the first item. The whole TopicDetail is passed under topic_detail,
                 // which TopicRepliesActivity reads into mTopicDetail.
                 TopicDetail detail = (TopicDetail)parent.getItemAtPosition(position - 1);
                 NV.o(TopicListFragment.this, TopicRepliesActivity.class, "topic_detail", detail);
            }
        };
    }
}
