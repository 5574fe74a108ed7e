/*
 * PIN lock screen, opened from CYSupportActivity.onResume when PinCodeManager says a check is due.
 * A correct PIN finishes with RESULT_OK; a wrong one clears the input and shows an error hint. The
 * forgot-PIN dialog starts login for a result, and a successful login clears the stored PIN and
 * reopens home with clear-top. Back leaves for the launcher without finishing this screen.
 */
package me.garsavio.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.view.PinCodeInputView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.datamanager.PinCodeManager;

@URLRegister(url = "garsavio://account/checkpin/")
public class CheckPinActivity extends CYSupportActivity {

    private PinCodeInputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pin);
        setTitle(getString(R.string.local_pwd));

        inputView = new PinCodeInputView(this, new PinCodeInputView.PinInputListener() {
            @Override
            public void onInputPin(String s) {
                // PinCodeManager validates the full entered string.
                if (PinCodeManager.checkPinCode(s)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    inputView.reset();
                    inputView.setHint(R.string.pin_code_err);
                }
            }
        });
        inputView.setHint(R.string.input_pin_code);

        findViewById(R.id.forget_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CheckPinActivity.this)
                        .setTitle(R.string.forget_pin_code_title)
                        .setMessage(R.string.forget_pin_code_msg)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started with REQCODE_LOGIN so that this class's onActivityResult
                                // handles the result.
                                NV.or(CheckPinActivity.this,
                                        RequestCode.REQCODE_LOGIN, "me.garsavio.GarsavioIntent.ACTION_LOGIN",
                                        "j8", true);
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the base class, a login that does not return OK leaves this screen open rather
        // than finishing it.
        if (requestCode == RequestCode.REQCODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // The check is marked passed and the PIN is cleared with null before the home
                // screen opens on top of a cleared stack.
                PinCodeManager.checkedPinCode();
                PinCodeManager.setPinCode(this, null);
                finish();
                NV.of(this, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        "me.garsavio.GarsavioIntent.ACTION_HOME");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected boolean needCheckPinCode() {
        // Stops onResume from opening another lock screen on top of this one.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Neither super nor finish is called, so this screen stays in the app's stack while the
        // launcher is shown.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
