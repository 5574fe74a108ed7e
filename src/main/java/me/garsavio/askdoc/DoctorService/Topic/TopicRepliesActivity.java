/*
 * Shows the replies of one topic and lets the user post a reply, either top-level or referring to
 * an earlier reply. Topic data arrives either as a whole TopicDetail under topic_detail or as
 * separate extras. parseExtras lets the TopicDetail win, and getFragment copies the result into
 * the fragment's arguments. The fragment calls back through TopicRepliesEventListener to reveal
 * the reply bar once replies load and to pick a reply target. mReplyId holds that target, with -1
 * meaning none.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_topic_replies")
public class TopicRepliesActivity extends RefreshableListViewActivity {
    
    @IntentArgs(key = "topic_detail")
    private TopicDetail mTopicDetail;

    @IntentArgs(key = "topic_id")
    private String mTopicId;

    @IntentArgs(key = "topic_content")
    private String mTopicContent;

    @IntentArgs(key = "topic_image")
    private String mTopicImage;

    @IntentArgs(key = "topic_users")
    private int mTopicUsers;
    
    /**
     * Kept so that a successful post can force the list to reload. It is null until getFragment
     * runs.
     */
    private TopicRepliesFragment mRepliesFragment = null;
    /**
     * The id of the reply being answered. -1 marks a top-level reply, and a successful post resets
     * it to -1.
     */
    private int mReplyId = -1;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        this.setTitle(R.string.topic_replies);
    }

    @Override
    protected Fragment getFragment() {
        TopicRepliesFragment fragment = new TopicRepliesFragment();
        Bundle arg = new Bundle();
        arg.putString("topic_id", mTopicId);
        arg.putString("topic_content", mTopicContent);
        arg.putString("topic_image", mTopicImage);
        arg.putInt("topic_users", mTopicUsers);
        fragment.setArguments(arg);
        fragment.setTopicRepliesEventListener(new TopicRepliesEventListener() {

            @Override
            public void onGetRepliesReturn() {
                // The reply bar is revealed only once a page of replies has arrived.
                findViewById(R.id.topic_layout_reply).setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickReply(int replyId) {
                // 1. set reply id
                mReplyId = replyId;
                // 2. focus edittext and show soft input window
                EditText view = (EditText) findViewById(R.id.topic_edittext_reply);
                // The edit field is focused and the soft keyboard is forced up, so the user can
                // type the reply at once.
                view.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

        });
        mRepliesFragment = fragment;
        return fragment;
    }
    
    @Override
    protected void parseExtras() {
        super.parseExtras();
        // When a TopicDetail was passed, its values overwrite any separate topic extras. Without
        // one, those extras are used as given.
        if (mTopicDetail != null) {
            mTopicId = mTopicDetail.getTopicId();
            mTopicContent = mTopicDetail.getContent();
            mTopicImage = mTopicDetail.getImageUrl();
            mTopicUsers = mTopicDetail.getReplyNum();
        }
    }
    
    @ClickResponder(idStr = "topic_button_reply")
    protected void onClickReply(View view) {
        EditText editView = (EditText) this.findViewById(R.id.topic_edittext_reply);
        // An empty field is not sent. The tap instead focuses the field and raises the keyboard.
        if (TextUtils.isEmpty(editView.getText())) {
            editView.requestFocus();
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else {
            // send reply to server
            sendReply(editView.getText().toString());
        }
    }
    
    protected void sendReply(final String content) {
        String uri = String.format("/api/v5/doctor_topic/%s/add_user_comment", mTopicId);
        String[] args;
        // A negative id means no reply was picked, so refer_id is left out. For example, after
        // tapping reply 57 the body is content plus refer_id=57.
        if (mReplyId < 0) {
            args = new String[] {"content", content};
        }
        else {
            args = new String[] {"content", content, "refer_id", "" + mReplyId};
        }
        this.getScheduler().sendBlockOperation(this, new SimpleOperation(uri, ReplyTopicResult.class, args, G7HttpMethod.POST, new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                showToast(R.string.comment_success);
                // After a successful post the list reloads, the reply target resets to -1 and the
                // field is cleared. The next post is therefore top-level unless a reply is picked
                // again.
                mRepliesFragment.forceReload();
                mReplyId = -1;
                ((EditText)TopicRepliesActivity.this.findViewById(R.id.topic_edittext_reply)).setText("");
                AppUtils.hideSoftInput(TopicRepliesActivity.this);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // On failure the text and the reply target are kept, so the user can resend.
                showToast(R.string.default_network_error);
            }
        }), this.getString(R.string.submitting));
    }

    /**
     * Maps the id and topic_id fields of the POST response. Neither callback above reads this
     * object.
     */
    public static class ReplyTopicResult extends JSONableObject {
        @JSONDict(key = "id")
        public int replyId;

        @JSONDict(key = "topic_id")
        public int topicId;
    }
}
