/*
 * Handles the SMS-code step of an account flow. When the screen opens it asks the server to send a
 * code to mPhone and starts a 60-second countdown that hides the resend button. On submit it sends
 * the typed code in one of three requests, chosen by mType: 0 registers, 1 resets the password,
 * and RESULT_SMS_REG binds the phone. A non-cancelable progress dialog tagged DIALOG_SUBMIT is
 * shown and the submit button is disabled until a callback answers, and each failure callback
 * restores both. mCountSecs is shared between showCountDown and the chained runnables that
 * countDown posts.
 */
package me.garsavio.base.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.base.temp.vip.AquireVipOperation472;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatRegisterOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

import org.json.JSONObject;

/**
 * The caller passes the phone under intent key z1 and the mode under z4. BindPhoneActivity opens
 * this page with z4 set to RESULT_SMS_REG.
 */
@ContentView(idStr = "activity_activate")
@URLRegister(url = "garsavio://account/activate/")
public class ActivateActivity40 extends CYSupportNetworkActivity {
    /**
     * Despite its name, this value is only compared with mType, where it selects the phone-binding
     * request. It is not passed to setResult.
     */
    public static final int RESULT_SMS_REG = 2;
    /**
     * The same tag is used to show the dialog and to dismiss it from every submit callback.
     */
    private static final String DIALOG_SUBMIT = "s";
    /**
     * The countdown runs from this many seconds with one 1000 ms tick per second, so resend stays
     * hidden for about a minute.
     */
    private static final int MAX_COUNTDOWN = 60;
    /**
     * The password is sent by the register and reset requests only. The binding request carries
     * just the phone and the code.
     */
    @IntentArgs(key = "password")
    private String password;
    @IntentArgs(key = "z1")
    protected String mPhone;
    /**
     * If the intent carries no z4, mType stays 0 and submit takes the registration path.
     */
    @IntentArgs(key = "z4")
    protected int mType = 0;
    @ViewBinding(idStr = "activate_textedit_code")
    protected EditText mCodeEdit;
    @ViewBinding(click = "onSubmitCode", idStr = "activate_button_submit")
    protected View mSubmit;
    @ViewBinding (idStr = "activate_button_resend")
    protected View mResendButton;
    @ViewBinding (idStr = "activate_button_countdown")
    protected TextView mCountDownView;

    /**
     * This value is passed only to the registration request.
     */
    @IntentArgs(key = "spread_code")
    private String mSpreadCode;

    /**
     * Seconds left in the countdown. showCountDown resets it to MAX_COUNTDOWN and each tick lowers
     * it by one.
     */
    private int mCountSecs;
    private SafeHandler mHandler = null;

    @Override
    protected void onContinueCreate(Bundle bundle) {
        super.onContinueCreate(bundle);
        setTitle(R.string.activate_title);
        onResendCode(null);
    }

    /**
     * An empty code only shows a toast and sends nothing. Otherwise the submit button is disabled
     * before the request goes out, so a second tap cannot send a duplicate request while the first
     * is pending.
     */
    protected void onSubmitCode(View view) {
        if (mCodeEdit.getText().toString().length() == 0) {
            this.showToast(R.string.activate_empty_code);
            return;
        }
        ProgressDialogFragment dialog = new ProgressDialogFragment().setTitle(this.getString(R.string.please_wait));
        dialog.setCancelable(false);
        this.showDialog(dialog, DIALOG_SUBMIT);
        this.mSubmit.setEnabled(false);
        WebOperation operation = null;
        // mType 0 is registration: phone, password, typed code and spread code go to
        // MatRegisterOperation.
        if (this.mType == 0) {
            operation = new MatRegisterOperation(this.mPhone, this.password, mCodeEdit.getText().toString(), this.mSpreadCode, new WebOperation.WebOperationCallback() {

                @Override
                public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                    ActivateActivity40.this.dismissDialog(DIALOG_SUBMIT);
                    ActivateActivity40.this.mSubmit.setEnabled(true);
                    ActivateActivity40.this.showToast(R.string.register_succeed);
                    ActivateActivity40.this.setResult(RESULT_OK);
                    if(getResources().getBoolean(R.bool.has_vip_event)) {
                        ActivateActivity40.this.aquireVip();
                    }
                    else
                        ActivateActivity40.this.finish();
                }

                @Override
                public void operationExecutedFailed(WebOperation sender, Exception exception) {
                    ActivateActivity40.this.showExceptionToast(exception);
                    ActivateActivity40.this.dismissDialog(DIALOG_SUBMIT);
                    ActivateActivity40.this.mSubmit.setEnabled(true);
                }
            });
        } else if (this.mType == 1) {
          // For password reset the parameters are a flat array of key/value pairs: phoneNo,
          // password and msgCode.
          operation = new MatOperation(this, "MSG_RESET_PASSWORD_REQ",
                    new Object[] {
                            "phoneNo", this.mPhone,
                            "password", this.password,
                            "msgCode", mCodeEdit.getText().toString()
                    }, false, true,
                    new WebOperation.WebOperationCallback[] { new WebOperation.WebOperationCallback() {
                        @Override
                        public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                            ActivateActivity40.this.dismissDialog(ActivateActivity40.DIALOG_SUBMIT);
                            ActivateActivity40.this.showToast("密码重置成功");
                            ActivateActivity40.this.finish();
                        }

                        @Override
                        public void operationExecutedFailed(WebOperation sender, Exception exception) {
                            ActivateActivity40.this.dismissDialog(ActivateActivity40.DIALOG_SUBMIT);
                            // The server's exception message is shown as-is, unlike the other two
                            // paths, which use showExceptionToast.
                            ActivateActivity40.this.showToast(exception.getMessage());
                            ActivateActivity40.this.mSubmit.setEnabled(true);
                        }
                    }});
        } else if (this.mType == RESULT_SMS_REG) {
            // Binding a phone (BindPhoneActivity): the code confirms it, and the page ends with
            // RESULT_OK.
            operation = new SimpleOperation("/api/vip/bind_phone/", ActivateRequestResult.class, new String[] {
                    "phone", this.mPhone,
                    "code", mCodeEdit.getText().toString()
            }, G7HttpMethod.POST, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                    ActivateActivity40.this.dismissDialog(DIALOG_SUBMIT);
                    ActivateActivity40.this.mSubmit.setEnabled(true);
                    // This cast relies on the SimpleOperation above being built with
                    // ActivateRequestResult.class.
                    ActivateRequestResult r = (ActivateRequestResult) result.getData();
                    ActivateActivity40.this.showToast(!TextUtils.isEmpty(r.mMsg) ? r.mMsg : getString(r.mSucc ? R.string.bindphone_succeed : R.string.default_network_error));
                    if (r.mSucc) {
                        // The bound phone is stored on the local User before finishing, so the
                        // screen that opened this page can read it as soon as RESULT_OK arrives.
                        User.getUser(ActivateActivity40.this).setHasBindPhone(true);
                        User.getUser(ActivateActivity40.this).setBindPhone(mPhone);
                        ActivateActivity40.this.setResult(RESULT_OK);
                        ActivateActivity40.this.finish();
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation sender, Exception exception) {
                    ActivateActivity40.this.showExceptionToast(exception);
                    ActivateActivity40.this.dismissDialog(DIALOG_SUBMIT);
                    ActivateActivity40.this.mSubmit.setEnabled(true);
                }
            });
        }
        // All three branches share this single send.
        this.getScheduler().sendOperation(operation);
    }

    @ClickResponder (idStr = "activate_button_resend")
    protected void onResendCode(View view) {
        this.sendCode();
        this.showCountDown();
    }

    /**
     * Swaps the resend button for the countdown label and shows the starting value at once. The
     * first tick then arrives one second later.
     */
    protected void showCountDown() {
        mResendButton.setVisibility(View.GONE);
        mCountDownView.setVisibility(View.VISIBLE);
        mCountSecs = MAX_COUNTDOWN;
        mCountDownView.setText(String.format("%d秒", mCountSecs));
        countDown();
    }

    /**
     * Each call posts one runnable 1000 ms ahead, and that runnable calls countDown again until
     * the count reaches 0. For example, starting from 60 the label reads 59 after one second and 0
     * after sixty seconds, when the views are swapped back.
     */
    private void countDown() {
        this.getSafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountSecs--;
                mCountDownView.setText(String.format("%d秒", mCountSecs));
                if (mCountSecs == 0) {
                    mCountDownView.setVisibility(View.GONE);
                    mResendButton.setVisibility(View.VISIBLE);
                } else {
                    countDown();
                }
            }
        }, 1000);

    }

    protected String getRequireActivateCodeRequestURL() {
        // mType 1 maps to the bind-phone path. Every other value, including 0 and RESULT_SMS_REG,
        // maps to the activation-code path.
        return this.mType == 1 ? "/api/vip/bind_phone/" : "/api/accounts/send_activate_code/";
    }

    /**
     * send activation code to user.
     */
    protected void sendCode() {
        // Only the phone number is sent. The reply is used just for a toast, and the failure toast
        // falls back to a fixed string when no exception is given.
        new MatOperation(
                getApplicationContext(),
                "MSG_GET_SMS_VCODE_REQ",
                new String[] {
                        "phoneNo", this.mPhone
                },
                false,
                new WebOperation.WebOperationCallback[] { new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                        ActivateActivity40.this.showToast(R.string.bindphone_fetch_activate_code_succ);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation sender, Exception exception) {
                        ActivateActivity40.this.showToast(exception != null ? exception.getMessage() : ActivateActivity40.this.getString(R.string.bindphone_fetch_activate_code_failed));
                    }
                }}).sendOperation(getScheduler());
    }

    /**
     * Requests the VIP grant shortly after registration and closes the page either way.
     */
    protected void aquireVip() {

        // The VIP request starts 200 ms after the registration callback and runs as a blocking
        // operation with a please-wait message. Both of its callbacks finish the page.
        this.getSafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                        ActivateActivity40.this.finish();

                    }

                    @Override
                    public void operationExecutedFailed(WebOperation sender, Exception exception) {
                        ActivateActivity40.this.finish();
                    }
                };
                AquireVipOperation472 op = new AquireVipOperation472(callback);
                ActivateActivity40.this.getScheduler().sendBlockOperation(ActivateActivity40.this, op, ActivateActivity40.this.getString(R.string.please_wait));
            }
        }, 200);

    }

    /**
     * Parses the bind-phone reply: success goes to mSucc and error_msg to mMsg. When error_msg is
     * empty, fromJSONObject falls back to msg, so {"success":true,"msg":"ok"} gives mMsg "ok".
     */
    public static class ActivateRequestResult extends MatOperation.MatResonseJsonObject {
        @JSONDict (key = "error_msg")
        protected String mMsg;
        @JSONDict (key = "success")
        protected boolean mSucc;

        @Override
        public Object fromJSONObject(JSONObject object) {
            // super runs first so that the annotated fields are filled before the empty check on
            // mMsg.
            super.fromJSONObject(object);
            if (TextUtils.isEmpty(mMsg))
                mMsg = object.optString("msg");
            return this;
        }
    }
}
