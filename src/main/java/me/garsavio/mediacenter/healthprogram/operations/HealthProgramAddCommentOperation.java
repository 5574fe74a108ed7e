/*
 * Posts a comment on a tip of a health program and parses the reply into a HealthProgramComment.
 * Params bundles the program, tip, content and an optional comment id. The comment id is sent only
 * when it is positive.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import me.garsavio.mediacenter.healthprogram.data.HealthProgramComment;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

import org.json.JSONObject;

public class HealthProgramAddCommentOperation extends WebPostOperation {

    public static class Params {
        /**
         * Callers can pass -1 when there is no comment to reference. Any value of 0 or less is
         * treated the same way by isCommentIdValid.
         */
        public static final int INVALID_ID = -1;

        public final int mProgramId;
        public final int mTipId;
        public final String mContent;
        public final int mCommentId;

        public Params(int porgramId, int tipId, String content, int commentId) {
            mProgramId = porgramId;
            mTipId = tipId;
            mContent = content;
            mCommentId = commentId;
        }

        public boolean isCommentIdValid() {
            return mCommentId > 0;
        }
    }

    private Params mParams;

    public HealthProgramAddCommentOperation(Params params, WebOperationCallback callback) {
        super(callback);
        mParams = params;
    }

    @Override
    public String buildUrlQuery() {
        // POST /api/v4/health_program/:id/comment/
        return String.format("/api/v4/health_program/%s/comment/", mParams.mProgramId);
    }

    @Override
    protected String[] getPostData() {
        // With commentId 12, six entries are sent, ending with comment_id=12. With -1 or 0, only
        // tip_id and content are sent.
        return mParams.isCommentIdValid()
                ? new String[]{"tip_id", String.valueOf(mParams.mTipId),
                "content", mParams.mContent, "comment_id", String.valueOf(mParams.mCommentId)}
                : new String[]{"tip_id", String.valueOf(mParams.mTipId),
                "content", mParams.mContent};
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String data) {
        // If the body is not a JSON object, obj stays null, and that null is what fromJSONObject
        // receives.
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebOperation.WebOperationRequestResult(new HealthProgramComment().fromJSONObject(obj));
    }
}
