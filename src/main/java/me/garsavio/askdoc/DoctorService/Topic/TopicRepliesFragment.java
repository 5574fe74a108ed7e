/*
 * Loads a topic's replies page by page and shows the topic itself in a header above them, with a
 * support toggle and a count. getListAdapter inflates the header and keeps it in mHeaderView.
 * setTopicDetail and updateSupportDetail both write into that header, so they work only after the
 * adapter exists. Each page response carries the topic, the user's support flag and the replies.
 * The wrapper callback refreshes the header from the first two and hands only the replies to the
 * base list callback.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicRepliesDetail;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicReply;
import me.garsavio.askdoc.DoctorService.Topic.ViewHolder.TopicRepliesViewHolder;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

public class TopicRepliesFragment extends RemoteDataList2Fragment {
    /**
     * Uses the same key as the topic_id entry that TopicRepliesActivity puts in this fragment's
     * arguments Bundle.
     */
    @IntentArgs(key = "topic_id")
    private String mTopicId;
    
    /**
     * The support state shown in the header. It starts as not supported with a count of 0 until a
     * page or support response arrives.
     */
    private SupportData mSupportDetail = new SupportData();     

    private View mHeaderView;
    
    private TopicRepliesEventListener mTopicRepliesEventListener;
    
    /**
     * Must be called before getListAdapter, which hands the listener to the adapter only once. A
     * later change reaches this fragment's callbacks but not the row buttons.
     */
    public void setTopicRepliesEventListener(TopicRepliesEventListener listener) {
        mTopicRepliesEventListener = listener;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    public void setTopicDetail(TopicDetail detail) {
        ((TextView)mHeaderView.findViewById(R.id.topic_textview_content)).setText(detail.getContent());
        TextView timeAndName = (TextView)mHeaderView.findViewById(R.id.topic_tv_time_and_name);
        timeAndName.setText(detail.getCreatedDate() + " " + detail.getClinicDoctor().mDoctorName);

        LinearLayout layoutSupport = (LinearLayout)mHeaderView.findViewById(R.id.topic_layout_support);
        // The click posts the opposite of the current state: if supported is true, the request
        // sends support=0. This listener is set again on every page load.
        layoutSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topicSupport(mTopicId, (!mSupportDetail.mIsSupported));
            }
        });

        WebImageView webImageView = (WebImageView)mHeaderView.findViewById(R.id.topic_imageview);
        // An empty or missing image URL hides the image view instead of loading an image.
        if (TextUtils.isEmpty(detail.getImageUrl())) {
            webImageView.setVisibility(View.GONE);
        }
        else {
            webImageView.setVisibility(View.VISIBLE);
            webImageView.setImageURL(detail.getImageUrl(), this.getAppContext());
        }
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        final WebOperation.WebOperationCallback callback = this.getWebOperationCallback(start);
        // start/count + 1 gives a 1-based page, so start 20 with count 10 requests page 3.
        String uri = String.format("/api/v5/doctor_topic/%s/comments?page=%d", mTopicId, (start / count + 1));
        return new SimpleOperation(uri, TopicRepliesDetail.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                TopicRepliesDetail detail = (TopicRepliesDetail)result.getData();
                // Every successful page, later pages included, rewrites the header and the support
                // state from the response.
                setTopicDetail(detail.topic);
                mSupportDetail.mIsSupported = detail.supported;
                mSupportDetail.mSupportNum = detail.topic.getSupportNum();
                updateSupportDetail(mSupportDetail);
                if (mTopicRepliesEventListener != null) {
                    mTopicRepliesEventListener.onGetRepliesReturn();
                }
                // Only replyList goes on to the base fragment, wrapped in a new result so the list
                // receives plain replies.
                callback.operationExecutedSuccess(operation, new WebOperation.WebOperationRequestResult(detail.replyList));
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // Failures pass straight through to the base callback, and the header is left
                // unchanged.
                callback.operationExecutedFailed(operation, exception);
            }
        });
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        TopicRepliesAdapter adapter = new TopicRepliesAdapter(this.getActivity());
        adapter.setHolderForObject(TopicReply.class, TopicRepliesViewHolder.class);
        
        // Inflated without a parent and kept in mHeaderView for later updates.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.view_topic_header, null);
        adapter.addHeader(view);
        adapter.setTopicRepliesEventListener(mTopicRepliesEventListener);
        
        mHeaderView = view;
        
        return adapter;
    }

    private void topicSupport(String topicId, boolean support) {
        String uri = String.format("/api/v5/doctor_topic/%s/support", topicId);
        // Sent as a blocking operation with a submitting message. On success the server's answer
        // replaces mSupportDetail. On failure only a toast is shown and the state is unchanged.
        this.getScheduler().sendBlockOperation(this.getActivity(), new SimpleOperation(uri, SupportData.class, new String[] {"support", support ? "1" : "0"},
                G7HttpMethod.POST, new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                        mSupportDetail = (SupportData)result.getData();
                        updateSupportDetail(mSupportDetail);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        showToast(R.string.default_network_error);
                    }
                }), this.getString(R.string.submitting));
    }
    
    private void updateSupportDetail(SupportData data) {
        TextView supportView = (TextView)mHeaderView.findViewById(R.id.topic_tv_support_detail);
        // The count is shown as text, with a left icon chosen by the supported flag.
        supportView.setText(Integer.toString(data.mSupportNum));

        Drawable drawable;
        if (data.mIsSupported) {
            drawable = getResources().getDrawable(R.drawable.topic_detial_support);
        }
        else {
            drawable = getResources().getDrawable(R.drawable.topic_detial_unsupport);
        }
        supportView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    
    /**
     * Parsed directly from the support response, and also filled in by hand from each page
     * response.
     */
    public static class SupportData extends JSONableObject {
        @JSONDict(key = "supported")
        public boolean mIsSupported = false;
        
        @JSONDict(key = "support_num")
        private int mSupportNum = 0;
    }
    
}
