/*
 * Paged list of reply-board comments, either received or sent, chosen by the "z4" argument.
 * getLoadDataWebOperation turns the list's offset and limit into a page number for the matching
 * endpoint. getListAdapter picks the received or sent view holder for Reply rows. initView
 * registers this fragment as ReplyListViewHolder's static reply-click listener, so a row's reply
 * button opens SendReplyActivity with the reply's ids. Tapping a row starts whatever intent the
 * Reply supplies.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.Modules.ReplyBoard.Data.Reply;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class ReplyBoardListFragment extends RemoteDataList2Fragment implements ReplyListViewHolder.OnClickReplyListener {
    /**
     * Extra key for the count carried by the two new-reply broadcasts. ReplyBoardTabActivity reads
     * it to set its tab badges.
     */
    public static final String KEY_VALUE = "key_value";
    public static final String ACTION_NEW_REPLY_RECV = "me.garsavio.Common.Modules.ReplyBoard.ReplyBoardListFragment.ACTION_NEW_REPLY_RECV";
    public static final String ACTION_NEW_REPLY_SENT ="me.garsavio.Common.Modules.ReplyBoard.ReplyBoardListFragment.ACTION_NEW_REPLY_SENT";

    public static final String REPLY_SENT = "sent";
    public static final String REPLY_RECEIVE = "recv";
    
    /**
     * 收到的评论还是发出的评论
     */
    @IntentArgs(key = "z4")
    private String mReplyType = REPLY_RECEIVE;


    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // The listener is static in the holder, so the fragment that ran initView most recently
        // receives clicks from every holder.
        ReplyListViewHolder.setOnClickReplyListener(this);
    }

    @Override
    protected WebOperation getLoadDataWebOperation(final int offset, final int limit) {
        String url = "";
        if (mReplyType.equals(REPLY_SENT)) {
            // Pages are 1-based. With a limit of 20, offset 0 gives page 1 and offset 40 gives
            // page 3. Any type other than REPLY_SENT uses the received endpoint.
            url = "/api/v5/comment_board/send?page=" + (offset / limit + 1);
        } else {
            url = "/api/v5/comment_board/received?page=" + (offset / limit + 1);
        }
        return new FetchListOperation(url, Reply.class, getWebOperationCallback(offset));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(this.getActivity());

        // Received replies use ReplyListViewHolder, which has the reply button. Every other type
        // uses SentReplyListViewHolder.
        if (mReplyType.equals(REPLY_RECEIVE)) {
            adapter.setHolderForObject(Reply.class, ReplyListViewHolder.class);
        } else {
            adapter.setHolderForObject(Reply.class, SentReplyListViewHolder.class);
        }
        return adapter;
    }

    @Override
    public void onClickReply(Reply reply) {
        // -1 marks an absent origin, so SendReplyActivity gets -1 for whichever of the two origins
        // the reply lacks.
        int id1 = -1;
        int id2 = -1;
        if (reply.getReplyOrigin() != null) {
            id1 = reply.getReplyOrigin().getOriginId();
        }
        if (reply.getReplyOrigin2() != null) {
            id2 = reply.getReplyOrigin2().getOriginId();
        }
        NV.o(this, SendReplyActivity.class,
                "z4", reply.getReplyType(),
                "reply_id", reply.getReplyId(),
                "main_id1", id1,
                "main_id2", id2);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracting the header count turns the clicked row position into the item index
                // used here. A null intent from the Reply means the click does nothing.
                Reply reply = (Reply) adapterView.getItemAtPosition(position - getListView().getHeaderViewsCount());
                Intent intent = reply.getIntent(getActivity());
                if (intent != null) {
                    startActivity(reply.getIntent(getActivity()));
                }
            }
        };
    }

    @Override
    protected void postProcessData(List<?> objects) {
        super.postProcessData(objects);
    }
}
