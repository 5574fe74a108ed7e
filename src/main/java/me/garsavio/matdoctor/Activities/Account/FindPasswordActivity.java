/*
 * Takes a phone number and a new password, checks them locally, then asks the server whether the
 * phone is registered before moving on to ActivateActivity40. onSubmitPhone shows a progress
 * dialog tagged "submitting" and sends a MatOperation on the activity's scheduler. The callback
 * closes that dialog and either navigates or shows a toast. The phone and password read from the
 * two bound fields go into the request and then into the navigation arguments.
 */
package me.garsavio.matdoctor.Activities.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.ActivateActivity40;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "activity_find_pass")
@URLRegister(url = "garsavio://account/find_password/")
public class FindPasswordActivity extends CYSupportNetworkActivity {


    @ViewBinding(idStr = "findpass_edittext_phone")
    private EditText mPhoneEdit;

    @ViewBinding(idStr = "findpass_edittext_password")
    private EditText mPwdEdit;

    @Override
    protected void onContinueCreate(final Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);


        setTitle(R.string.find_pass_title);

    }

    /**
     * Bound to the submit button; stops at the first failed check, so no request is sent for an
     * invalid phone number or password length.
     */
    @ClickResponder(idStr = "findpass_button_submit")
    protected void onSubmitPhone(View v) {
        final String phone = mPhoneEdit.getText().toString();
        final String password = mPwdEdit.getText().toString();
        if (!AccountUtils.isCellphoneValid(phone)) {
            showToast(R.string.register_username_err);
            return;
        }

        // Length is counted after trimming and must be 6 to 18 inclusive: "abcde" (5) is rejected,
        // while "  abcdef " counts as 6 and passes.
        int pwdLen = password.trim().length();
        if (pwdLen < 6 || pwdLen > 18) {
            showToast(R.string.register_password_err);
            return;
        }
        showDialog(R.string.submitting, "submitting");
        new MatOperation(getApplicationContext(), "MSG_IS_PHONENO_REGISTERED_REQ",
                new Object[]{ "phoneNo", phone}, false,
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation op,
                            WebOperation.WebOperationRequestResult result) {
                        dismissDialog("submitting");
                        MatOperation.MatResonseJsonObject json = (MatOperation.MatResonseJsonObject)result.getData();
                        try {
                            JSONObject response = new JSONObject(json.responseJsonStr);
                            // optInt yields 0 when the key is missing or not numeric, so such a
                            // reply is handled like an unregistered number.
                            int registerd = response.optInt("isRegistered");
                            if(registerd != 0) {
                                // Any nonzero value counts as registered; the phone, the password
                                // and the value 1 are passed with ActivateActivity40 under the
                                // keys z1, password and z4, and this screen then finishes.
                                NV.or(FindPasswordActivity.this,
                                        RequestCode.REQCODE_ACTIVATE, ActivateActivity40.class,
                                        "z1", phone, "password",
                                        password, "z4", 1);
                                FindPasswordActivity.this.finish();
                            } else {
                                // Unregistered numbers and unparsable replies go through the
                                // failure callback below, so they reach the user as a toast just
                                // as network errors do.
                                operationExecutedFailed(op,new MatOperation.MatOperationException("手机号码未注册"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            operationExecutedFailed(op, new MatOperation.MatOperationException(e.getMessage()));
                        }

                    }

                    @Override
                    public void operationExecutedFailed(WebOperation op, Exception exception) {
                        dismissDialog("submitting");
                        // toString includes the exception's class name as well as its message.
                        showToast(exception.toString());
                    }
                }).sendOperation(getScheduler());
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
