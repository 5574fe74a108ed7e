/*
 * Runs the phone-number sign-up screen, which has two paths. The form path checks the phone
 * number, password and terms box, then asks the server whether the number is already taken. If it
 * is free, the activation screen opens for a result, and a successful result marks the user logged
 * in and passes the credentials to the login screen. The SMS path texts a device-derived token to
 * a receiver number, then polls the server, switching receiver numbers or retrying as the replies
 * direct. SMS outcomes appear in RegisterAlertDialogFragment, whose buttons lead to login,
 * password recovery or more waiting.
 */
package me.garsavio.matdoctor.Activities.Account;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.account.ActivateActivity40;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.activity.account.LoginActivity40_V2;
import me.garsavio.base.activity.account.RegisterSelectionActivity;
import me.garsavio.base.dialog.SmsRegDialogFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.base.temp.vip.AquireVipOperation472;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.cyutil.language.StringUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.Activities.LocalWebActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.SmsRegResult;
import me.garsavio.matdoctor.MatTools.MatMobileUtils;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetSmsRegResultOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.model.utils.ToolsUtility;
import me.garsavio.widget.dialog.AlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册模块
 */
@ContentView(idStr = "activity_register_40_v2")
@URLRegister(url = "garsavio://account/register/")
public class RegisterActivity40 extends LoginActivity40_V2 {

    private static final String TAG = "RegisterActivity40";

    /**
     * Extra key that carries the receiver number inside the "sent_sms" and "sms_delievered"
     * broadcast intents built in sendSms.
     */
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
    /**
     * Preference key under which a receiver number pushed by the server is stored; once set,
     * getSMSRegisterReceiverNumber returns it ahead of every other source.
     */
    public static final String KEY_SMS_REGISTER_RECEIVER_NUMBER = "smsnumber";
    /**
     * Must match the literal "sms" tag that startCheckRegResult shows the waiting dialog under, so
     * that dismissDialog(DIALOG_TAG_SMSREG) closes that dialog.
     */
    private static final String DIALOG_TAG_SMSREG = "sms";
    private static final int MAX_TRY = 3;
    /**
     * Tag of the progress dialog that gotoRegister shows; onLoginFailed and both server-check
     * callbacks dismiss it.
     */
    private static final String REGISTER_DIALOG = "register";
    /**
     * Token sent in the SMS and then used by every poll, so sendSms must set it before
     * fetchCheckRegResult runs.
     */
    private String mRegToken;
    /**
     * Despite its name, true only while a result poll is in flight; both poll callbacks reset it,
     * and a call made during that time does nothing.
     */
    private boolean mIsRegFinished;
    @ViewBinding(idStr = "register_checkbox_terms")
    private CheckBox mCheckbox;
    @ViewBinding(idStr="register_edittext_password")
    private EditText mPasswordEdit;
    @ViewBinding(idStr="register_edittext_username")
    private EditText mUsernameEdit;
    @ViewBinding(idStr = "register_edittext_spread_code")
    protected EditText mSpreadCodeEdit;
    /**
     * A non-null value switches the screen into the variant with login and skip buttons and no
     * back button; it is also forwarded to the login screen after activation.
     */
    @IntentArgs(key = "k5")
    protected String mLoginFlag;

    @ViewBinding(idStr = "register_rl_container")
    protected RelativeLayout mContainer;
    @ViewBinding(idStr="register_linearLayout_jumporlogin")
    protected LinearLayout register_linearLayout_jumporlogin;
    @ViewBinding(idStr = "loginbutton")
    protected TextView loginbutton;
    @ViewBinding(idStr = "jumpbutton")
    protected TextView jumpbutton;
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        // The superclass setup runs first, because the bound views used below must already be
        // available.
        super.onContinueCreate(savedInstanceState);
        setTitle(getString(R.string.register_title));
        mUsernameEdit.setFocusable(true);
        mUsernameEdit.setFocusableInTouchMode(true);
        mUsernameEdit.requestFocus();
        // Read straight from the "k5" extra; when the extra is absent this is null and the plain
        // register layout is used.
        mLoginFlag = getIntent().getStringExtra("k5");
		// Stretches the form to the screen height minus the action bar and a 30 dp margin. For
		// example, a 1920 px screen with a 144 px action bar at 3x density (30 dp = 90 px) gives a
		// minimum height of 1686 px.
		mContainer.setMinimumHeight(DeviceUtils.getInstance(RegisterActivity40.this).getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.actionbar_height) - ToolsUtility.dpToPx(this, 30.0f));
		if (mLoginFlag != null) {
			mActionBar.showBackBtn(false);
			mActionBar.setTitle("");
            register_linearLayout_jumporlogin.setVisibility(View.VISIBLE);
            loginbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(), GarsavioLoginActivity40.class);
                    // The login screen receives "noLogin" as its k5 flag; FLAG_ACTIVITY_NEW_TASK
                    // is set because the start uses the application context.
                    i.putExtra("k5", "noLogin");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            });
            jumpbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("garsavio://launch/service"));
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        }
                    }, 500);
                }
            });
		} else {
			mActionBar.showBackBtn(true);
			mActionBar.setTitle("注册");
            register_linearLayout_jumporlogin.setVisibility(View.INVISIBLE);
		}
    }

    @Override
    protected void parseExtras() {
        // Prefills the form from "k2" (phone) and "k3" (password), the same keys this class sends
        // to the login screen. Null or empty values leave the fields as they are.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String defaultUserName = extras.getString("k2");
            if(!TextUtils.isEmpty(defaultUserName)){
                mUsernameEdit.setText(defaultUserName);
            }
            String defaultPassword = extras.getString("k3");
            if(!TextUtils.isEmpty(defaultPassword)){
                mPasswordEdit.setText(defaultPassword);
            }
        }
    }


    @Override
    protected void onLoginFailed(final Exception ex) {
        // Both the inherited "login" dialog and the register dialog are closed, because
        // gotoRegister enters here and so do inherited login failures.
        dismissDialog("login");
        dismissDialog(REGISTER_DIALOG);

        // A null exception, as passed by gotoRegister, or a server-side MatOperationException
        // starts the "is this number registered" check; any other exception is treated as a
        // network failure.
        if(ex == null || ex instanceof MatOperation.MatOperationException){
            MatOperation.MatOperationException matOperationException = (MatOperation.MatOperationException)ex;
            final String password = mPasswordEdit.getText().toString();
            final String phoneNo = mUsernameEdit.getText().toString();
            final String spreadCode = mSpreadCodeEdit.getText().toString();
            // The request sends the phone number under "phoneNo". The reply's "isRegistered" field
            // decides the outcome, and a missing field reads as 0, which counts as not registered.
            new MatOperation(getApplicationContext(), "MSG_IS_PHONENO_REGISTERED_REQ", new Object[]{"phoneNo", phoneNo},  false, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                    dismissDialog(REGISTER_DIALOG);
                    MatOperation.MatResonseJsonObject data = (MatOperation.MatResonseJsonObject)result.getData();
                    try {
                        JSONObject json = new JSONObject(data.responseJsonStr);
                        int i = json.optInt("isRegistered");
                        if (0 == i) {
                            // Opens activation for a result under REQCODE_ACTIVATE, passing phone
                            // as "z1", password, 0 as "z4" and the promo code; onActivityResult
                            // handles the return.
                            NV.or(RegisterActivity40.this, RequestCode.REQCODE_ACTIVATE, ActivateActivity40.class, "z1", phoneNo, "password", password, "z4", 0, "spread_code", spreadCode);
                        } else {
                            // A taken number goes through the same failure path, so the user sees
                            // "注册失败" with the message "手机号码已注册".
                            operationExecutedFailed(op, new MatOperation.MatOperationException("手机号码已注册"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operationExecutedFailed(op, e);
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation op, Exception exc) {
                    dismissDialog(REGISTER_DIALOG);
                    // Shows the failure reason in an alert. A JSON parse error also ends here, so
                    // its parser message becomes the dialog text.
                    showDialog(new AlertDialogFragment()
                            .setTitle("注册失败")
                            .setMessage(exc.getMessage())
                            .setButtons("确定",null), "");
                }
            }).sendOperation(getScheduler());
        }else{
            showToast(R.string.default_network_error);
        }
    }

    @ClickResponder(idStr = "register_button_register")
    protected void gotoRegister(View view) {
        // Checks run in order and stop at the first failure: phone format, then trimmed password
        // length, then the terms box.
        if (!AccountUtils.isCellphoneValid(mUsernameEdit.getText().toString())) {
            showToast(R.string.register_username_err);
        } else if(mPasswordEdit.getText().toString().trim().length() < 6
                || mPasswordEdit.getText().toString().trim().length() > 18){
            showToast(R.string.register_password_err);
        }else if (!mCheckbox.isChecked()) {
            showToast(R.string.register_terms_err);
        } else {
            showDialog(R.string.registering_hint, REGISTER_DIALOG);
            // Registration reuses onLoginFailed: passing null sends it straight into the server
            // check for whether the number is registered.
            onLoginFailed(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 此处接收Configuration的变化
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case RequestCode.REQCODE_ACTIVATE:
			// Only RESULT_OK from activation does anything here; any other result code for this
			// request is ignored, and super is not called.
			if(resultCode == RESULT_OK){
				User.getUser(getApplicationContext()).setIsLoggedIn(true);
				User.getUser(this).setHasFree(true);
				// Tells the caller that registration succeeded before this screen hands over to
				// login and closes.
				setResult(RESULT_OK);
                String password = mPasswordEdit.getText().toString();
                String username = mUsernameEdit.getText().toString();
                // The k5 flag goes to the login screen only when this screen was opened with one,
                // so the login screen shows the same variant.
                if (mLoginFlag != null) {
                    NV.o(this, GarsavioLoginActivity40.class, "k2", username, "k3", password, "k4", true, "k5",mLoginFlag);
                } else {
                    NV.o(this, GarsavioLoginActivity40.class, "k2", username, "k3", password, "k4", true);
                }
                finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @ClickResponder(idStr = "register_textView_terms")
    protected void onClickTerms(View v) {
        // Opens the local web page with the content key "web_statement" and the declaration string
        // as its title.
        NV.o(this, LocalWebActivity.class, "web_content",
                "web_statement" , "web_title", getString(R.string.declaration));
    }

    /*
    * 一键短信注册
    * */
    @ClickResponder(idStr="register_button_messageRegister")
    protected void onClickSmsRegister(View v){

        Log.i(TAG, "【一键短信注册】按钮点击成功");

        // Preinstalled builds first ask the user to confirm, because the text message may cost
        // money. The dialog cannot be dismissed without a choice, and "取消" does nothing.
        if (getResources().getBoolean(R.bool.is_preinstalled)) {
            new AlertDialog.Builder(this)
                    .setTitle("注册提示")
                    .setMessage("欢迎通过短信注册和健康账户，短信注册会产生短信费用，短信费请咨询当地运营商，是否继续注册？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton){
                            sendSms();
                            UsageInfoUploadService.recordUsageInfo(RegisterActivity40.this, "", "SMSReg");
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .setCancelable(false)
                    .show();
        } else {
            sendSms();
            UsageInfoUploadService.recordUsageInfo(this, "", "SMSReg");
        }
    }

    /*
    * 使用系统短信接口发送regtoken到官方服务号完成注册。
    */
    protected void sendSms(){
        // Stops early without network, because the outcome can only be learned by polling the
        // server after the SMS is sent.
        if(!MatMobileUtils.isNetworkAvailable(RegisterActivity40.this)){
            showToast(getString(R.string.network_error));
            return;
        }

        // The receiver is chosen at send time. When a poll reports a different number, that number
        // is stored and sendSms runs again, so the next SMS goes to it.
        String number = RegisterSelectionActivity.getSMSRegisterReceiverNumber(this);
        mRegToken = getRegToken();
        // send the register sms
        Intent itSend = new Intent("sent_sms");
        itSend.putExtra(KEY_PHONE_NUMBER, number);
        // The send and delivery intents differ by action, so each gets its own one-shot broadcast
        // carrying the receiver number.
        PendingIntent mPI = PendingIntent.getBroadcast(getApplicationContext(), RequestCode.REQCODE_SMS_SENT,  itSend, PendingIntent.FLAG_ONE_SHOT);  //创建发送短信对应intent.
        Intent itDeliever = new Intent("sms_delievered");
        itDeliever.putExtra(KEY_PHONE_NUMBER, number);
        PendingIntent mPIDeliver = PendingIntent.getBroadcast(getApplicationContext(), RequestCode.REQCODE_SMS_SENT,  itDeliever, PendingIntent.FLAG_ONE_SHOT);  //创建短信送达对应intent.

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(number, null, getRegSmsContent(mRegToken), mPI, mPIDeliver);
        startCheckRegResult();
    }

    /*
    * 根据设备号生成短信注册号
    * */
    protected String getRegToken(){
        // Hashing the device id gives a token that is the same on every attempt from one device,
        // which lets the server match the SMS to later polls.
        return StringUtils.convertToMD5Format(DeviceUtils.getInstance(getApplicationContext()).getDeviceId());
    }

    protected String getRegSmsContent(String regToken){
        return "reg://"+regToken;
    }

    protected void startCheckRegResult(){

        SmsRegDialogFragment dialog = new SmsRegDialogFragment();
        // Shows the waiting dialog, then makes the first poll 5 seconds later with a retry count
        // of 0.
        showDialog(dialog,"sms");
        getSafeHandler().postDelayed(new Runnable() {
            @Override

            public void run() {
                fetchCheckRegResult(0);
            }
        }, 5000);

    }

    protected void onSmsRegisterDuplicated(){
        // Shows a dialog that cannot be cancelled and offers login with empty fields and no
        // auto-login, plus a forgot-password button. The third-party login panel is hidden.
        UsageInfoUploadService.recordUsageInfo(this, "SMSRegisger", "exists");

        RegisterAlertDialogFragment dlg = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_duplicated))
                .setMessage(getString(R.string.register_selection_sms_duplicated_hint))
                .setButtonCaption(getString(R.string.register_selection_goto_login))
                .setThirdPartyPanelVisibility(false)
                .setBtnForgetPWDVisibility(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLogin("", "", false);
                    }
                });
        dlg.setCancelable(false);
        showDialog(dlg, "");
    }

    protected void fetchCheckRegResult(final int retryTimes){
        if(!mIsRegFinished){
            mIsRegFinished = true;
            // Each poll sends the token together with the receiver number currently in effect.
            GetSmsRegResultOperation operation = new GetSmsRegResultOperation(mRegToken, getSMSRegisterReceiverNumber(this), new WebOperation.WebOperationCallback(){
                @Override
                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                    mIsRegFinished = false;
                    final SmsRegResult data = (SmsRegResult) result.getData();
                    String currentSMSNumber = getSMSRegisterReceiverNumber(RegisterActivity40.this);
                    String validSMSNumber = data.getSMSReceiverNumber();
                    // The receiver-number check comes before the success check. A server-supplied
                    // number that differs from the current one is stored, and the whole SMS send
                    // is redone to it, which restarts polling at 0.
                    if(!TextUtils.isEmpty(validSMSNumber) && !validSMSNumber.equals(currentSMSNumber)){
                        //update receiver number
                        updateSMSRegisterReceiverNumber(validSMSNumber, RegisterActivity40.this);
                        //retry on new number
                        dismissDialog(DIALOG_TAG_SMSREG);
                        sendSms();
                    }else if(data.isRegisterSucceed()){
                        //reg ok
                        dismissDialog(DIALOG_TAG_SMSREG);
                        onSmsRegisterOk(data);

                        // The free flag is set after the success dialog is shown, so it is already
                        // set before the user taps continue.
                        User.getUser(RegisterActivity40.this).setHasFree(true);
                    }else if(!data.getIsFirstReg()){
                        //reg exists
                        dismissDialog(DIALOG_TAG_SMSREG);
                        onSmsRegisterDuplicated();
                    }else{
                        //reg failed
                        operationExecutedFailed(op, null);
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation op, Exception exc) {
                    mIsRegFinished = false;
                    // Retry counts 0 and 1 schedule another poll 5 seconds later, so at most three
                    // polls run before the failure dialog. For example, three failed polls in a
                    // row end at count 2 and show onSmsRegisterFail.
                    if(retryTimes == 2){
                        //reg failed
                        dismissDialog(DIALOG_TAG_SMSREG);
                        onSmsRegisterFail();

                    }else{
                        //retry fetch result
                        getSafeHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchCheckRegResult(retryTimes + 1);
                            }
                        }, 5000);
                    }
                }
            });
            getScheduler().sendOperation(operation);
        }

    }

    protected void onSmsRegisterFail(){

        // The failure dialog keeps the third-party login panel visible, since that is the default,
        // and its button restarts polling.
        UsageInfoUploadService.recordUsageInfo(this, "SMSRegisger", "failed");
        RegisterAlertDialogFragment dlg = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_failed))
                .setMessage(getString(R.string.register_selection_sms_failed_hint_thirdparty))
                .setButtonCaption(getString(R.string.register_selection_continue_waiting))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        continueWaiting();
                        UsageInfoUploadService.recordUsageInfo(RegisterActivity40.this, "SMSRegisger", "failed_wait");
                    }
                });
        dlg.setCancelable(false);
        showDialog(dlg, "");

    }

    protected void continueWaiting(){
        // Restarts polling with a fresh waiting dialog and a retry count of 0, without sending
        // another SMS.
        startCheckRegResult();
    }

    public static String getSMSRegisterReceiverNumber(Context context){

        // The preference written by updateSMSRegisterReceiverNumber wins over the daily-request
        // data, which is read only when no number is stored, and the string resource is the
        // last fallback.
        String number = PreferenceUtils.get(context, KEY_SMS_REGISTER_RECEIVER_NUMBER, "");
        if(TextUtils.isEmpty(number)){
            number = DailyRequestManager.getInstance().getLocalData().getSMSRegisterNumber();
        }
        if(TextUtils.isEmpty(number)){
            number = context.getString(R.string.sms_register_receiver);
        }
        return number;
    }

    public static void updateSMSRegisterReceiverNumber(String number, Context context){

        // The stored value is read back first by getSMSRegisterReceiverNumber on every later send
        // and poll.
        PreferenceUtils.set(context, KEY_SMS_REGISTER_RECEIVER_NUMBER, number);
    }


    protected void onSmsRegisterOk(final SmsRegResult result){
        UsageInfoUploadService.recordUsageInfo(this, "register", "success");
        RegisterAlertDialogFragment dlg = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_ok))
                .setButtonCaption(getString(R.string.go_on))
                .setThirdPartyPanelVisibility(false)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds with the VIP event first run the VIP request; every other build
                        // goes straight to auto-login with the credentials the server returned.
                        if (getResources().getBoolean(R.bool.has_vip_event))
                            aquireVip(result);
                        else
                            gotoLogin(result.getUsername(), result.getPassword(), true);
                    }

                });
        dlg.setCancelable(false);
        showDialog(dlg, "");
    }
    protected void gotoForgetPass() {
        // Used by the forgot-password button of RegisterAlertDialogFragment through its host
        // activity.
        NV.o(this, FindPasswordActivity.class);
    }
    /**
     * A rotation keeps the options, but not the caller's listener.
     */
    public static class RegisterAlertDialogFragment extends DialogFragment {

        @ViewBinding(idStr="dialog_register_alert_ll_loginbuttons")
        public LinearLayout mLoginButtonsPanel;
        @ViewBinding(id = R.id.dialog_register_alert_btn, click = "onBtnContinueWaitingClicked")
        Button mBtnContinueWait;

        @ViewBinding(id = R.id.dialog_register_alert_btn_forgetpwd, click = "onBtnForgetPWDClicked")
        Button mBtnForgetPWD;

        @ViewBinding(idStr = "dialog_register_alert_textview_title")
        TextView mTxtTitle;

        @ViewBinding(idStr = "dialog_register_alert_textview_message")
        TextView mTxtMessage;

        @ViewBinding(id = R.id.dialog_register_alert_btn_sina_login, click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnSinaLogin;

        @ViewBinding(id = R.id.dialog_register_alert_btn_qq_login, click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnQQLogin;

        @ViewBinding(id = R.id.dialog_register_alert_btn_wechat_login, click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnWeChatLogin;


        /**
         * Set through the chained setters before the dialog is shown. With no listener, the main
         * button only dismisses the dialog.
         */
        View.OnClickListener mOnClickListener = null;

        String mTitle;
        String mMessage;
        String mButtonCaption;

        /**
         * The third-party panel is shown by default; the forgot-password button is only made
         * visible when this flag is set.
         */
        boolean mIsThirdPartyPanelVisible = true;
        boolean mIsBtnForgetPWDVisible = false;

        void onBtn3rdPartyLoginClicked(View view){
            // Assumes the host activity is a RegisterActivity40. Each login button records a usage
            // event in the "failed" category, since the buttons appear in the SMS outcome dialogs.
            RegisterActivity40 activity = (RegisterActivity40) getActivity();
            if (view == mBtnWeChatLogin) {
                gotoLoginByWeChat(activity);
                UsageInfoUploadService.recordUsageInfo(activity, "failed", "login_wechat");
            } else if (view == mBtnQQLogin) {
                activity.gotoLoginByTencent();
                UsageInfoUploadService.recordUsageInfo(activity, "failed", "login_qq");
            } else if (view == mBtnSinaLogin) {
                activity.gotoLoginBySina();
                UsageInfoUploadService.recordUsageInfo(activity, "failed", "login_sina");
            }
            // Any click on one of these buttons dismisses the dialog.
            dismiss();
        }

        void onBtnContinueWaitingClicked(View view){
            if(mOnClickListener != null){
                mOnClickListener.onClick(view);
            }
            dismiss();
        }

        void onBtnForgetPWDClicked(View view){
            ((RegisterActivity40) getActivity()).gotoForgetPass();
            dismiss();
        }

        /**
         * Every setter returns this so the options can be chained. All of them must be called
         * before the view is created, because onCreateView reads the fields only once.
         */
        public RegisterAlertDialogFragment setOnClickListener(View.OnClickListener l){
            mOnClickListener = l;
            return this;
        }

        public RegisterAlertDialogFragment setTitle(String title){
            mTitle = title;
            return this;
        }

        public RegisterAlertDialogFragment setThirdPartyPanelVisibility(boolean isVisible) {
            this.mIsThirdPartyPanelVisible = isVisible;
            return this;
        }

        public RegisterAlertDialogFragment setBtnForgetPWDVisibility(boolean isVisible){
            this.mIsBtnForgetPWDVisible = isVisible;
            return this;
        }

        public RegisterAlertDialogFragment setButtonCaption(String text){
            mButtonCaption = text;
            return this;
        }

        public RegisterAlertDialogFragment setMessage(String message){
            mMessage = message;
            return this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restoring from the bundle uses the same keys that onSaveInstanceState writes, so the
            // text and visibility options come back after a rotation.
            setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString("title");
                mMessage = savedInstanceState.getString("message");
                mButtonCaption = savedInstanceState.getString("caption");
                mIsThirdPartyPanelVisible = savedInstanceState.getBoolean("third_party");
                mIsBtnForgetPWDVisible = savedInstanceState.getBoolean("forget_pwd");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("title", mTitle);
            outState.putString("message", mMessage);
            outState.putString("caption", mButtonCaption);
            outState.putBoolean("third_party", mIsThirdPartyPanelVisible);
            outState.putBoolean("forget_pwd", mIsBtnForgetPWDVisible);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The binder fills the annotated fields and their click handlers, so the text calls
            // below depend on it running first.
            View root = inflater.inflate(R.layout.dialog_register_alert, null);
            ViewBinder.bindView(root, this);

            mTxtTitle.setText(mTitle);
            mTxtMessage.setText(mMessage);
            mBtnContinueWait.setText(mButtonCaption);
            // The forgot-password button is only ever made visible here; when the flag is false,
            // the layout's own visibility stays.
            if (mIsBtnForgetPWDVisible) {
                mBtnForgetPWD.setVisibility(View.VISIBLE);
            }

            // The panel is set to GONE rather than INVISIBLE, so a hidden panel takes up no space.
            mLoginButtonsPanel.setVisibility(mIsThirdPartyPanelVisible ? View.VISIBLE : View.GONE);

            return root;
        }

    }

    protected void gotoLogin(String username, String password, boolean autoLogin) {
        // The credentials go out as k2 and k3, which the login screen's parseExtras-style prefill
        // reads, with autoLogin as k4.
        finish();
        // finish() only marks this screen for closing, so the login screen below is still started.
        NV.o(this, GarsavioLoginActivity40.class,
                "k2", username,
                "k3", password,
                "k4", autoLogin);
    }

    protected void aquireVip(final SmsRegResult result) {

        SafeHandler handler = new SafeHandler(this);

        // Waits 200 ms, then runs the VIP request as a blocking operation with a please-wait
        // message.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result1) {

                        // Both callbacks log in with the SMS credentials, so a failed VIP request
                        // still leads to auto-login.
                        gotoLogin(result.getUsername(), result.getPassword(),
                                true);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation op, Exception exc) {
                        gotoLogin(result.getUsername(), result.getPassword(),
                                true);
                    }
                };
                getScheduler().sendBlockOperation(RegisterActivity40.this, new AquireVipOperation472(callback),
                        getString(R.string.please_wait));

            }
        }, 200);

    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// The StatService analytics calls are paired across onResume and onPause, so each visible
		// period of the screen is counted.
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(this);
	}
}
