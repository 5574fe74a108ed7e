/*
 * Screen where a logged-in user writes a comment and posts it as either a health-program comment
 * or a topic reply, as chosen by the "z4" intent argument. The action-bar button calls sendReply,
 * which builds the matching WebOperation, shows a progress dialog tagged "COMMENTING" and passes
 * the operation to the activity's scheduler. A single callback handles both operation types. It
 * dismisses that same dialog, and on success it sets RESULT_OK and finishes the screen.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.askdoc.DoctorService.Topic.TopicReplyOperation;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.RegisterSelectionActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramAddCommentOperation;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_send_reply")
@LoginRequired(entry = RegisterSelectionActivity.class)
public class SendReplyActivity extends CYSupportNetworkActivity {

    @IntentArgs(key = "main_id1")
    private int mMainId1;

    @IntentArgs(key = "z4")
    private String mReplyType;

    @IntentArgs(key = "main_id2")
    private int mMainId2;

    /**
     * -1 means no specific reply is being answered. For topic replies, sendReply turns a negative
     * id into an empty string, while health-program replies receive the value unchanged.
     */
    @IntentArgs(key = "reply_id")
    private int mReplyId = -1;

    @ViewBinding(idStr = "reply_edit_content")
    private EditText mContentEdit;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.send_reply_activity_title);
        getCYSupportActionBar().setTitle(R.string.reply_topic);
        getCYSupportActionBar().showBackBtn(true);
        getCYSupportActionBar().showNaviBtn(true);
        // The button label is a literal string, and tapping the button starts sendReply.
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    protected void sendReply() {
        // TextUtils.isEmpty only checks for length 0, so whitespace-only text still counts as
        // content and is posted.
        if (TextUtils.isEmpty(mContentEdit.getText().toString())) {
            showToast(R.string.ask_doc_remark_content_sugg);
        } else {
            String comment = mContentEdit.getText().toString();
            WebOperation operation = null;
            WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    // The tag must match the one passed to showDialog below, or the progress
                    // dialog stays open.
                    dismissDialog("COMMENTING");
                    showToast(R.string.news_comment_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception error) {
                    dismissDialog("COMMENTING");
                    // Shows the exception's toString when one is supplied, and a generic
                    // network-error string otherwise.
                    if (error != null) {
                        showToast(error.toString());
                    } else {
                        showToast(R.string.default_network_error);
                    }
                }
            };
            // The "z4" argument must be present, because calling equals on null throws. Any value
            // other than "hp" or "topic" leaves operation null, so the tap does nothing.
            if (mReplyType.equals("hp")) {
                HealthProgramAddCommentOperation.Params params = new HealthProgramAddCommentOperation.Params(
                        mMainId1,
                        mMainId2,
                        comment,
                        mReplyId);
                operation = new HealthProgramAddCommentOperation(params, callback);
            } else if (mReplyType.equals("topic")) {
                // A reply id of 17 is sent as "17", and the default -1 is sent as "".
                operation = new TopicReplyOperation(mMainId1, (mReplyId < 0 ? "" : (mReplyId + "")), comment, callback);
            }
            // The dialog is shown only when an operation will actually run, so no dialog is left
            // without a callback to dismiss it.
            if (operation != null) {
                showDialog("正在发布评论", "COMMENTING");
                getScheduler().sendOperation(operation);
            }
        }
    }
}
