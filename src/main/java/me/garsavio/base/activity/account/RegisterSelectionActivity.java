/*
 * Offers a choice between SMS registration, normal registration, plain login and social login, and
 * runs the SMS registration flow end to end. sendSms texts a device-derived token to a receiver
 * number kept in preferences, then startCheckRegResult shows a waiting dialog and polls the server
 * through fetchCheckRegResult on a shared main-thread Handler. The poll result leads to a success,
 * duplicate or failure dialog, or a resend to a new number. mRegToken, mIsRegFinished and mHandler
 * are the state shared by these steps. Successful registration ends in the login screen with the
 * returned credentials, optionally after a VIP request.
 */
package me.garsavio.base.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.dialog.SmsRegDialogFragment;
import me.garsavio.base.temp.vip.AquireVipOperation472;
import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.SmsRegResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetSmsRegResultOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.AlertDialogFragment;

@Deprecated
@ContentView(idStr = "activity_register_selection")
@URLRegister(url = "garsavio://register/select/")
public class RegisterSelectionActivity extends LoginActivity40_V2 {

    @ViewBinding(idStr = "register_selection_textview_subtitle")
    private TextView mSubTitileView;

    /**
     * Tag under which the SMS waiting dialog is shown, so every poll outcome can dismiss that same
     * dialog before showing the next one.
     */
    private static final String DIALOG_TAG_SMSREG = "sms";
    /**
     * Number of server checks per waiting round: indices 0, 1 and 2, so a round with no answer
     * gives up after the third check, roughly 15 seconds plus network time after the SMS is sent.
     */
    private static final int MAX_TRY = 3;

    /**
     * Value that, when carried in the "c4" extra of a new intent, makes onNewIntent send the
     * registration SMS again.
     */
    public static final String ACTION_SMS_REG = "me.garsavio.Common.Activities.Account.RegisterSelectionActivity.ACTION_SMS_REG";
    public static final String KEY_SMS_REGISTER_RECEIVER_NUMBER = "smsnumber";
    @IntentArgs(key="c000")
    private String mTitle;
    @IntentArgs(key="c001")
    private boolean mHideSubtitle = false;
    @IntentArgs(key="an_from")
    private String mFromSrc;

    /**
     * Token sent in the SMS and then passed to each poll, so the server result can be matched to
     * this device's message.
     */
    private String mRegToken;
    /**
     * Set in onDestroy so that polls still queued on the Handler stop once the activity is gone.
     */
    private boolean mIsRegFinished;
    private Handler mHandler = null;

    @Override
    protected boolean checkPrerequisite() {
        // The static pre-check must pass before the inherited check runs; if it fails, the
        // inherited check is skipped and false is returned.
        if (RegisterSelectionActivity_V2.preCheckPrerequisiteForActivity(this)) {
            return super.checkPrerequisite();
        }
        return false;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.register_selection_activity_title);

        TextView titleView = (TextView)findViewById(R.id.register_selection_textview_main);
        // An explicit title from the intent wins; otherwise the caller's name picks a message, and
        // unknown or missing callers fall back to the register-before-ask text.
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
        } else if (!TextUtils.isEmpty(mFromSrc)) {
            if (mFromSrc.equals("SearchResultActivity") || mFromSrc.equals("DiseaseSearchResultActivity")) {
                titleView.setText(R.string.register_selection_problem_saved);
            } else if (mFromSrc.equals("MediaCenterNewsDetailActivity") || mFromSrc.equals("MediaCenterNewsCommentActivity")) {
                titleView.setText(R.string.register_selection_modify_nick);
            } else if (mFromSrc.equals("StartAskActivity")) {
                titleView.setText(R.string.register_selection_problem_saved);
            } else if (mFromSrc.equals("ClinicDoctorHomeActivity") || mFromSrc.equals("DoctorPhoneAskPayActivity")) {
                titleView.setText(R.string.register_selection_login_before_ask);
            } else {
                titleView.setText(R.string.register_selection_reg_before_ask);
            }
        } else {
            titleView.setText(R.string.register_selection_reg_before_ask);
        }
        
        if (mHideSubtitle) {
            mSubTitileView.setVisibility(View.GONE);
        }
        
        // Devices without telephony cannot send the SMS, so both its button and the subtitle that
        // goes with it are hidden.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // No Telephony Service, ensure the sms-register-button is hidden
            findViewById(R.id.register_selection_button_sms).setVisibility(View.GONE);
            findViewById(R.id.register_selection_textview_subtitle).setVisibility(View.GONE);
        }

        // Each social login button is optional in the layout, so a listener is only attached when
        // the view exists.
        View v = findViewById(R.id.login_button_sina_login);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    RegisterSelectionActivity.this.gotoLoginBySina();
                }
            });
        }
        v = findViewById(R.id.login_button_wechat_login);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	gotoLoginByWeChat(RegisterSelectionActivity.this);
                }
            });
        }
        v = findViewById(R.id.login_button_qq_login);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    RegisterSelectionActivity.this.gotoLoginByTencent();
                }
            });
        }
    }
    
    @ClickResponder(idStr = "register_selection_button_sms")
    protected void onClickSmsRegister(View v) {
    	
		// Preinstalled builds first show a non-cancelable confirmation about SMS charges; only its
		// positive button sends the SMS, and the negative button does nothing.
		if (getResources().getBoolean(R.bool.is_preinstalled)) {
			
			// 如果是预装版，弹出提示框
			new AlertDialog.Builder(this)
					.setTitle("注册提示")
					.setMessage("欢迎通过短信注册和健康账户，短信注册会产生短信费用，短信费请咨询当地运营商，是否继续注册？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									sendSms();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).setCancelable(false).show();
			
		} else {
			
	        sendSms();
	        
		}
        
    }
    
    @ClickResponder(idStr = "register_selection_button_normal")
    protected void onClickNormalRegister(View v) {
        // The selection screen is closed before the registration screen is opened, so back
        // navigation does not return here.
        finish();
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_REGISTER");
    }

    @ClickResponder(idStr = "register_selection_button_login")
    protected void onClickLogin(View v) {
        finish();
        NV.o(this, GarsavioLoginActivity40.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent to this activity only triggers a send when its "c4" extra matches
        // ACTION_SMS_REG; other intents are ignored here.
        if (intent != null && ACTION_SMS_REG.equals(intent.getStringExtra("c4"))) {
            sendSms();
        }
    }
    
    /**
     * Order matters: the token is computed and stored in mRegToken before the SMS goes out,
     * because the polls started next read that field.
     */
    protected void sendSms() {
        String smsNumber = getSMSRegisterReceiverNumber(this);
        mRegToken = this.getRegToken();
        SmsManager.getDefault().sendTextMessage(smsNumber, null, this.getRegSmsContent(mRegToken), null, null);
        this.startCheckRegResult();
    }
    
    public static String getSMSRegisterReceiverNumber(Context context) {
        // Falls back to the number in the string resource until the server supplies a different
        // one through updateSMSRegisterReceiverNumber.
        return PreferenceUtils.get(context, KEY_SMS_REGISTER_RECEIVER_NUMBER, context.getString(R.string.sms_register_receiver));
    }

    public static void updateSMSRegisterReceiverNumber(String number,
                                                        Context context) {
        PreferenceUtils.set(context, KEY_SMS_REGISTER_RECEIVER_NUMBER, number);
    }
    
    protected String getRegSmsContent(String regToken) {
        return "reg://" + regToken;
    }

    protected String getRegToken() {
        // MD5 of the device id, so the same device always produces the same token and repeated
        // sends carry identical content.
        return CryptoUtils.encodeMD5String(DeviceUtils.getInstance(getApplicationContext()).getDeviceId());
    }

    protected void startCheckRegResult() {
        // Each waiting round shows a fresh waiting dialog and always restarts at index 0, so
        // continueWaiting gets a full set of MAX_TRY checks.
        showDialog(new SmsRegDialogFragment(), DIALOG_TAG_SMSREG);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchCheckRegResult(0);
            }
        }, 5000);
    }

    protected Handler getHandler() {
        // Created lazily on the main looper and reused, so poll retries and the VIP request all
        // run on the UI thread.
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper());
        }
        return mHandler;
    }
    
    protected void fetchCheckRegResult(final int index) {  
        // Skips the request when the activity has been destroyed, because the delayed runnable can
        // still fire afterwards.
        if (!mIsRegFinished) {
            GetSmsRegResultOperation op = new GetSmsRegResultOperation(mRegToken, getSMSRegisterReceiverNumber(this), new WebOperation.WebOperationCallback() {
    
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    SmsRegResult response = (SmsRegResult) result.getData();
                    String curSmsNumber = getSMSRegisterReceiverNumber(RegisterSelectionActivity.this);
                    String newSmsNumber = response.getSMSReceiverNumber();
                    
                    // A reply with no number, or the number already stored, is treated as an
                    // answer to this SMS; a different number means the SMS went to the wrong
                    // receiver.
                    if (TextUtils.isEmpty(newSmsNumber) || newSmsNumber.equals(curSmsNumber)) {
                        if (response.isRegisterSucceed()) {
                            dismissDialog(DIALOG_TAG_SMSREG);
                            onSmsRegisterOk(response);
                            // The success dialog is shown before the user is marked as having the
                            // free flag; both happen in the same callback.
                            User.getUser(RegisterSelectionActivity.this).setHasFree(true);
                        } else if (!response.getIsFirstReg()) {
                            dismissDialog(DIALOG_TAG_SMSREG);
                            onSmsRegisterDuplicated();
                        } else {
                            // A "first registration but not yet succeeded" reply is handled like a
                            // failed check: earlier indices schedule the next check and the last
                            // attempt takes the failure path.
                            operationExecutedFailed(operation, null);
                        }
                    } else {
                        // The new number is stored first so that sendSms reads it, and resending
                        // restarts polling from index 0 with a new waiting dialog.
                        updateSMSRegisterReceiverNumber(newSmsNumber, RegisterSelectionActivity.this);
                        dismissDialog(DIALOG_TAG_SMSREG);
                        sendSms();
                    }
                }
                
                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    // With MAX_TRY 3, indices 0 and 1 schedule the next check 5 seconds later, and
                    // index 2 closes the waiting dialog and reports failure.
                    if (index == MAX_TRY - 1) {
                        dismissDialog(DIALOG_TAG_SMSREG);
                        onSmsRegisterFail();
                    } else {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchCheckRegResult(index + 1);
                            }
                        }, 5000);
                    }
                }
    
            });
            getScheduler().sendOperation(op);
        }

    }

    protected void onSmsRegisterOk(final SmsRegResult result) {
        // The success dialog cannot be cancelled, so the user must press continue, which leads to
        // the VIP request or straight to login.
        DialogFragment dialogFrag = new AlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_ok))
                .setButtons(getString(R.string.go_on)).setCanCancel(false)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A resource flag decides whether a VIP request is made before moving to
                        // login.
                        if (getResources().getBoolean(R.bool.has_vip_event)) {
                            aquireVip(result);
                        } else {
                            gotoLogin(result.getUsername(), result.getPassword(), true);;
                        }
                    }
                });
        showDialog(dialogFrag, "");
    }

    protected void onSmsRegisterFail() {
        AlertDialogFragment dialogFrag = new AlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_failed))
                .setMessage(getString(R.string.register_selection_sms_failed_hint))
                .setButtons(getString(R.string.register_selection_continue_waiting),
                            getString(R.string.register_selection_goto_reg)).
                setCanCancel(false)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button 0 starts another waiting round without sending a new SMS; the
                        // other button leaves for normal registration.
                        if (which == 0) {
                            continueWaiting();
                        } else {
                            finish();
                            // Passing null is fine because onClickNormalRegister does not read its
                            // view argument.
                            onClickNormalRegister(null);
                        }
                    }
                });
        showDialog(dialogFrag, "");
    }

    protected void onSmsRegisterDuplicated() {
        AlertDialogFragment dialogFrag = new AlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_duplicated))
                .setMessage(getString(R.string.register_selection_sms_duplicated_hint))
                .setButtons(getString(R.string.forget_pass),
                        getString(R.string.register_selection_goto_login)).
                setCanCancel(false)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button 0 opens password recovery; the other opens login with empty
                        // credentials and the success flag false.
                        if (which == 0) {
                            finish();
                            gotoForgetPass();
                        } else {
                            finish();
                            gotoLogin("", "", false);
                        }
                    }
                });
        showDialog(dialogFrag, "");
    }

    protected void gotoLogin(String username, String password, boolean isRegisterSucceed) {
        finish();
        // Credentials and the success flag travel as the "k2", "k3" and "k4" extras expected by
        // the login screen.
        NV.o(this, GarsavioLoginActivity40.class,
                "k2", username,
                "k3", password,
                "k4", isRegisterSucceed);
    }

    protected void continueWaiting() {
        this.startCheckRegResult();
    }

    @Override
    protected void onDestroy() {
        // Set before the parent teardown so any poll that fires later sees the flag and does
        // nothing.
        mIsRegFinished = true;
        super.onDestroy();
    }

    protected void gotoForgetPass() {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login started from here is passed back to this activity's caller as
        // RESULT_OK, and the screen closes.
        if (requestCode == RequestCode.REQCODE_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    protected void aquireVip(final SmsRegResult result) {
        // Runs on the shared Handler 200 ms later, which lets the success dialog's click finish
        // before a blocking please-wait operation starts.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebOperation.WebOperationCallback vipCallback = new WebOperation.WebOperationCallback() {
                    
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult data) {
                        // Login follows whether the VIP request succeeds or fails, so registration
                        // is never blocked by that request.
                        gotoLogin(result.getUsername(), result.getPassword(), true);
                    }
                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        gotoLogin(result.getUsername(), result.getPassword(), true);
                    }
                };
                getScheduler().sendBlockOperation(RegisterSelectionActivity.this, 
                        new AquireVipOperation472(vipCallback), getString(R.string.please_wait));
            }
        }, 200);
    }
}
