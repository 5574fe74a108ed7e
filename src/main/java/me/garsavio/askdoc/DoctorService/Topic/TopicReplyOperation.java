/*
 * Posts a comment on a topic, with the topic id in the URL and the comment plus an optional reply
 * reference in the body. The response is parsed as NewsCommentResult.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mediacenter.NewsCommentResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class TopicReplyOperation extends WebPostOperation {

    private int mTopicId;
    private String mReplyId = "";
    private String mComment;

    public TopicReplyOperation(int topicId, String replyId, String comment, WebOperation.WebOperationCallback callback) {
        super(callback);
        mTopicId = topicId;
        mReplyId = replyId;
        mComment = comment;
    }

    @Override
    public String buildUrlQuery() {
        // %d formats the int topic id, so topic 12 gives /api/v5/doctor_topic/12/add_user_comment.
        return String.format("/api/v5/doctor_topic/%d/add_user_comment", mTopicId);
    }

    @Override
    protected String[] getPostData() {
        // A null or empty replyId leaves out refer_id, which posts a top-level comment.
        if (!TextUtils.isEmpty(mReplyId)) {
            return new String[]{"content", mComment, "refer_id", "" + mReplyId};
        } else {
            return new String[]{"content", mComment};
        }
    }

    @Override
    protected JSONableObject prepareResultObject() {
         return new NewsCommentResult();
    }

}
