/*
 * Lets a logged-in user change the password and then forces a fresh login. save checks the three
 * fields in order and stops at the first problem with a toast, comparing the old password with the
 * one kept on the local User. When all checks pass it shows a progress dialog tagged "a" and sends
 * MSG_UPDATE_PASSWORD_REQ with the user name, old and new password. The success callback stores
 * the new password locally, closes the SettingHelpActivity and MainActivity2 instances held in
 * static fields, finishes itself and opens GarsavioLoginActivity40.
 */
package me.garsavio.matdoctor.Activities.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_modify_password")
@LoginRequired
@URLRegister(url = "garsavio://usercenter/modify_psw/")
public class ModifyPasswordActivity extends CYSupportNetworkActivity {

    /**
     * The click attribute names save, the handler defined below, so renaming that method means
     * updating this binding.
     */
    @ViewBinding(click = "save", idStr = "modifypassword_button_save")
    private Button mSaveButton;
    @ViewBinding(idStr = "modifypassword_edittext_psw")
    private TextView mPasswordView;
    @ViewBinding(idStr = "modifypassword_edittext_new_psw")
    private TextView mNewPasswordView;
    @ViewBinding(idStr = "modifypassword_edittext_confirm_psw")
    private TextView mConfirmPasswordView;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.modify_password);

    }

    public void save(View view) {
        String oldpsw = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(oldpsw)) {
            showToast(R.string.modifypassword_psw_empty);
            return;
        }

        // The old password is checked against the locally stored value, so a wrong one is rejected
        // without any server call.
        if (!oldpsw.equals(User.getUser(this).getPassword())) {
            showToast(R.string.modifypassword_psw_not_matched);
            return;
        }

        final String newpsw = mNewPasswordView.getText().toString();
        String confirmPsw = mConfirmPasswordView.getText().toString();

        if (TextUtils.isEmpty(newpsw)) {
            showToast(R.string.modifypassword_new_psw_empty);
            return;
        }

        // Reusing the old password is rejected before the length rule is applied.
        if (oldpsw.equals(newpsw)) {
            showToast(R.string.modifypassword_psw_same);
            return;
        }

        // Trimmed length must lie in 6..18: "abc   " counts as 3 and is refused, "abcdefgh" counts
        // as 8 and passes. The confirmation below must equal the untrimmed new password exactly.
        int pwdLen = newpsw.trim().length();
        if (pwdLen < 6 || pwdLen > 18) {
            showToast(R.string.modifypassword_new_psw_illegal);
            return;
        }

        if (TextUtils.isEmpty(confirmPsw)) {
            showToast(R.string.modifypassword_confirm_psw_empty);
            return;
        }

        if (!newpsw.equals(confirmPsw)) {
            showToast(R.string.modifypassword_confirm_psw_not_matched);
            return;
        }

        // The tag "a" must match the dismissDialog calls in both callbacks.
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.submitting)), "a");
        new MatOperation(getApplicationContext(), "MSG_UPDATE_PASSWORD_REQ",
                new Object[]{ "userName", User.getUser(this.getApplicationContext()).getUsername(),"oldPassword", oldpsw, "newPassword", newpsw}, true, true,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedFailed(WebOperation op,
                            Exception exception) {
                        dismissDialog("a");
                        // A null exception, a null message or an empty message shows the generic
                        // failure text instead.
                        if(exception != null && exception.getMessage() != null && !exception.getMessage().equals(""))
                        {
                            showToast(exception.getMessage());
                        } else {
                            showToast(R.string.modifypassword_modify_failed);
                        }

                    }

                    @Override
                    public void operationExecutedSuccess(WebOperation op,
                            WebOperation.WebOperationRequestResult result) {
                        // An empty result is treated as a failure, and that path also closes the
                        // dialog.
                        if(result == null || result.getData() == null) {
                            operationExecutedFailed(op, null);
                            return;
                        }

                        dismissDialog("a");
                        showToast(R.string.modifypassword_modify_success);
                        // The local copy is updated so later old-password checks compare against
                        // the new value.
                        User.getUser(ModifyPasswordActivity.this).setPassword(newpsw);
                        //退出登录
                        if (SettingHelpActivity.instances != null) {
                            SettingHelpActivity.instances.finish();
                            SettingHelpActivity.instances = null;
                        }
                        // Each static reference is set to null after finishing, so a repeated
                        // check here finds nothing to close.
                        if (MainActivity2.instance != null) {
                            MainActivity2.instance.finish();
                            MainActivity2.instance = null;
                        }
                        ModifyPasswordActivity.this.finish();
                        // The login screen is started in a new task after this activity has been
                        // finished; the k5 extra carries "nologin".
                        Intent intent = new Intent(ModifyPasswordActivity.this, GarsavioLoginActivity40.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("k5", "nologin");
                        startActivity(intent);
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
