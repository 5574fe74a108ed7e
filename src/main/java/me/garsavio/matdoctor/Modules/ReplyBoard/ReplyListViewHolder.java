/*
 * Binds a Reply to one row of the reply-board list: the author's portrait, name, time and text, an
 * optional quoted post, and a reply button. A single static listener, set by
 * ReplyBoardListFragment, is shared by every holder and receives the reply whose button was
 * pressed.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.Modules.ReplyBoard.Data.Reply;
import me.garsavio.matdoctor.R;

public class ReplyListViewHolder extends G7ViewHolder<Reply> {
    @ViewBinding(idStr = "replies_imageview_portrait")
    protected WebImageView mPortraitView;
    @ViewBinding(idStr = "replies_textview_name")
    protected TextView mNameView;
    @ViewBinding(idStr = "replies_textview_time")
    protected TextView mTimeView;
    @ViewBinding(idStr = "replies_button_reply")
    protected View mReplyButton;
    @ViewBinding(idStr = "replies_layout_quote")
    protected View mQuoteLayout;
    @ViewBinding(idStr = "replies_textview_content")
    protected TextView mContentView;
    @ViewBinding(idStr = "replies_imageview_poster")
    protected WebImageView mPosterPotraitView;
    @ViewBinding(idStr = "replies_textview_poster_name")
    protected TextView mPosterNameView;
    @ViewBinding(idStr = "replies_textview_poster_content")
    protected TextView mPosterContentView;

    /**
     * Being static, the listener is shared by all holders and holds whichever listener was set
     * last until it is replaced.
     */
    private static OnClickReplyListener sOnClickReplyListener = null;

    /**
     * Must be called before rows are bound, because holders bound while the listener is null
     * attach no click handler to the reply button.
     */
    public static void setOnClickReplyListener(OnClickReplyListener onClickReplyListener) {
        sOnClickReplyListener = onClickReplyListener;
    }

    @Override
    public int getViewLayout(Reply reply) {
        return R.layout.cell_reply_board_list;
    }
    
    @Override
    protected void setData(Context context, final Reply reply) {
        // The default image is set before the URL so the placeholder applies to this row's image
        // load.
        mPortraitView.setDefaultResourceId(R.drawable.icon_default_user_photo);
        mPortraitView.setImageURL(reply.getImageUrl(), context);
        
        mPortraitView.setImageURL(reply.getImageUrl(), context);
        mNameView.setText(reply.getNickname());
        mNameView.setText(reply.getNickname());
        mTimeView.setText(reply.getCreatedTime());
        mContentView.setText(reply.getContent());

        // With a quote, the block shows the quoted nickname and content but keeps the quoted
        // portrait hidden. Without one, the whole block is set to GONE, which also clears it in
        // rows that are reused.
        if (reply.getQuote() != null) {
            mQuoteLayout.setVisibility(View.VISIBLE);
            mPosterContentView.setText(reply.getQuote().getContent());
            mPosterNameView.setText(reply.getQuote().getNickname());
            mPosterPotraitView.setVisibility(View.GONE);
        } else {
            mQuoteLayout.setVisibility(View.GONE);
        }
        
        // The click handler captures this row's final reply, so each press reports the Reply that
        // was bound to that row.
        if (sOnClickReplyListener != null) {
            mReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sOnClickReplyListener.onClickReply(reply);
                }
            });
        }

    }
    
    /**
     * Implemented by ReplyBoardListFragment to open the reply screen for the given Reply.
     */
    public interface OnClickReplyListener {
        public void onClickReply(Reply reply); 
    }
}
