/*
 * Fills a reply-list row for a reply the current user sent. The row shows the stored user's
 * portrait, a fixed name label, the reply's time and text, and a quote area describing what was
 * answered. The quote area uses, in order: the quoted reply; the origin of an "hp" or "news"
 * reply; or the topic's doctor. Any other type hides it. The reply button is hidden in every case.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard;

import android.content.Context;
import android.view.View;

import me.garsavio.matdoctor.Modules.ReplyBoard.Data.Reply;
import me.garsavio.matdoctor.R;
import me.garsavio.model.user.User;

public class SentReplyListViewHolder extends ReplyListViewHolder {
    @Override
    protected void setData(Context context, Reply obj) {
        // The default resource is set before the URL so the view has a fallback image.
        mPortraitView.setDefaultResourceId(R.drawable.icon_default_user_photo);
        mPortraitView.setImageURL(User.getUser(context).getImage(), context);
        mNameView.setText("我");
        mTimeView.setText(obj.getCreatedTime());
        mContentView.setText(obj.getContent());
        // Visibility is reset to visible on each call because only the final else branch hides the
        // quote area.
        mQuoteLayout.setVisibility(View.VISIBLE);
        if (obj.getQuote() != null) {
            mPosterNameView.setVisibility(View.VISIBLE);
            mPosterContentView.setText(obj.getQuote().getContent());
            mPosterNameView.setText(obj.getQuote().getNickname());
            mPosterPotraitView.setImageURL(obj.getQuote().getImageUrl(), context);
        } else if (obj.getReplyType().equals("hp") || obj.getReplyType().equals("news")) {
            mPosterContentView.setText(obj.getReplyOrigin().getContent());
            mPosterNameView.setVisibility(View.GONE);
            mPosterPotraitView.setImageURL(obj.getReplyOrigin().getImageUrl(), context);
        } else if (obj.getReplyType().equals(Reply.TYPE_TOPIC)) {
            mPosterNameView.setVisibility(View.GONE);
            // Topic rows need getDoctor to be non-null. The doctor's name is joined to a literal
            // suffix.
            mPosterContentView.setText(obj.getDoctor().mDoctorName + "大夫的话题");
            mPosterPotraitView.setImageURL(obj.getDoctor().mAvatar, context);
        } else {
            mQuoteLayout.setVisibility(View.GONE);
        }

        mReplyButton.setVisibility(View.GONE);
    }
}
