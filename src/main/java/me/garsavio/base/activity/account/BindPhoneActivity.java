/*
 * Collects a phone number, validates it, and posts it to /api/vip/bind_phone/ to have a
 * confirmation code sent. When the server reports success, it opens ActivateActivity40 for a
 * result in binding mode. When that page returns RESULT_OK, this page also finishes with
 * RESULT_OK, passing success back through the chain. An optional skip button ends the page with
 * the same result without binding.
 */
package me.garsavio.base.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

/**
 * Activity to bind phone number.
 */
@ContentView(idStr = "activity_bind_phone")
@URLRegister(url = "garsavio://register/bindphone/")
public class BindPhoneActivity extends CYSupportNetworkActivity {

    // request code for the activation page
    private final static int ACTIVATE_REQ = 0x44;

    @ViewBinding (idStr = "bindphone_textedit_phone")
    protected EditText mPhoneEdit;
    @ViewBinding (idStr = "bindphone_button_submit")
    protected View mSubmit;
    @ViewBinding (idStr = "bindphone_button_skip")
    protected View mSkipButton;
    /**
     * mShowSkip is read from intent key hw28. When the key is absent the default false keeps the
     * skip button hidden.
     */
    @IntentArgs(key = "hw28")
    protected boolean mShowSkip = false;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        User user = User.getUser(this);
        if (user.getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
            this.setTitle("绑定手机号");
        } else {
            this.setTitle("第三方账号绑定手机号");
        }
        if (this.mShowSkip) {
            mSkipButton.setVisibility(View.VISIBLE);
        } else {
            mSkipButton.setVisibility(View.GONE);
        }
    }

    @ClickResponder(idStr="bindphone_button_submit")
    protected void onSubmitPhone(View view) {
        final String phone = mPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            this.showToast("请输入手机号");
        } else if (!TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
            this.showToast("手机号应为11位数字");
        } else {
            this.showDialog(R.string.loading, "loading");
            this.mSubmit.setEnabled(false);
            new SimpleOperation("/api/vip/bind_phone/", GetActivateCodeResult.class, new String[]{
                    "phone", phone
            }, G7HttpMethod.POST, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                    mSubmit.setEnabled(true);
                    // A null result or null data is routed to the failure callback, which
                    // dismisses the dialog and shows the generic network error.
                    if (result != null && result.getData() != null) {
                        dismissDialog("loading");
                        GetActivateCodeResult r = (GetActivateCodeResult) result.getData();
                        // The server's msg takes priority. Without it, the toast text is chosen by
                        // mSucc.
                        String msg = !TextUtils.isEmpty(r.mMsg) ? r.mMsg : getString(r.mSucc ? R.string.bindphone_fetch_activate_code_succ : R.string.bindphone_fetch_activate_code_failed);
                        showToast(msg);
                        if (r.mSucc) {
                            // The page opens with request code ACTIVATE_REQ, passing the phone
                            // under z1 and RESULT_SMS_REG under z4, which selects the binding
                            // request there. When mSucc is false the user stays on this page.
                            NV.or(BindPhoneActivity.this, ACTIVATE_REQ,
                                    ActivateActivity40.class,
                                    "z1", phone,
                                    "z4", ActivateActivity40.RESULT_SMS_REG);
                        }

                    } else {
                        this.operationExecutedFailed(sender, null);
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation sender, Exception exception) {
                    mSubmit.setEnabled(true);
                    dismissDialog("loading");
                    showToast(R.string.default_network_error);
                }
            }).sendOperation(getScheduler());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVATE_REQ && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @ClickResponder(idStr = "bindphone_button_skip")
    public void skip(View view) {
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Maps the success and msg fields of the code-request reply.
     */
    public static class GetActivateCodeResult extends JSONableObject {
        @JSONDict (key = "success")
        protected boolean mSucc;
        @JSONDict (key = "msg")
        protected String mMsg;
    }

}
