/*
 * Lets a logged-in user change the nickname shown on comments. The field's hint is prefilled with
 * the locally stored nickname. save posts the typed text to the personal-info endpoint; on a
 * successful reply it stores the nickname the server returns, sets RESULT_OK and finishes. While
 * the request is in flight, the save button is disabled and a dialog tagged "sub" is shown. Both
 * callbacks dismiss that dialog and re-enable the button.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.datamanager.CommentNicknameManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * Description: 修改评论昵称.
 */
@ContentView(idStr = "activity_modify_comment_nickname")
@LoginRequired
@URLRegister(url = "garsavio://user_center/mod_nickname")
public class ModCommentNicknameActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "modnick_edittext_nick")
    protected TextView mNickname;

    @ViewBinding(idStr = "modnick_button_save", click = "save")
    protected Button mSave;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.modnickname_title);

        mNickname.requestFocus();
        // The current nickname goes in as a hint, not as text, so an untouched field reads as
        // empty and save refuses it with a toast.
        mNickname.setHint(CommentNicknameManager.getInstance().getLocalData());
    }

    public void save(View v) {
        String nick = mNickname.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            showToast(R.string.modnickname_nick_empty_hint);
            return;
        }

        // Disabling the button blocks a second submission while the first request is still
        // pending.
        mSave.setEnabled(false);

        showDialog(R.string.committing, "sub");

        new SimpleOperation("/api/v4/alter_personal_info/", ModNickRequestResult.class,
                new String[] {"nick_name", nick}, G7HttpMethod.POST, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        dismissDialog("sub");

                        ModNickRequestResult r = (ModNickRequestResult) result.getData();
                        // A reply can arrive fine yet be refused by the server. In that case its
                        // msg text is shown and the user stays on the screen to try again.
                        if (r.mSucc) {
                            CommentNicknameManager.getInstance().setLocalData(r.mNickname);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(r.mMsg);
                        }

                        mSave.setEnabled(true);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        mSave.setEnabled(true);

                        dismissDialog("sub");

                        // When no exception object is given, a generic network error string is
                        // shown instead of the exception text.
                        if (exception == null) {
                            showToast(R.string.default_network_error);
                        } else {
                            showToast(exception.toString());
                        }
                    }
                }).sendOperation(getScheduler());
    }

    /**
     * Maps the JSON reply: the success, nick_name and msg keys fill the three public fields read
     * by the success callback.
     */
    public static class ModNickRequestResult extends JSONableObject {
		private static final long serialVersionUID = -8341210773182317399L;

		@JSONDict(key = "success")
        public boolean mSucc;

        @JSONDict(key = "nick_name")
        public String mNickname;

        @JSONDict(key = "msg")
        public String mMsg;
    }

}
