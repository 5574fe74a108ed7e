/*
 * Runs a registration screen that offers SMS sign-up, normal registration, login and third-party
 * login. Tapping the SMS button makes sendSms text a fresh token to a server number, and
 * SMSResultReceiver logs the sent and delivered broadcasts. startCheckRegResult then shows a
 * progress dialog and fetchCheckRegResult polls the server up to MAX_TRY times, 5 seconds apart.
 * Each outcome shows a RegisterAlertDialogFragment whose button leads on to login. The methods
 * share mRegToken, mHandler and mIsRegFinished, and onActivityResult closes the screen once login,
 * registration or binding returns.
 */
package me.garsavio.base.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.SecureRandom;

import me.garsavio.G7Annotation.Activities.G7SupportActivity;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.StringUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.dialog.SmsRegDialogFragment;
import me.garsavio.base.temp.vip.AquireVipOperation472;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.SmsRegResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetSmsRegResultOperation;
import me.garsavio.model.user.User;

/**
 * The layout is found by its resource name, and the screen can be opened by its URL;
 * gotoLoginBySina, gotoLoginByTencent and gotoLoginByWeChat are not defined here, so they come
 * from the LoginActivity40_V2 supertype chain.
 */
@ContentView(idStr = "activity_register_selection_v2")
@URLRegister(url = "garsavio://register/select/v2/")
public class RegisterSelectionActivity_V2 extends LoginActivity40_V2 {

    /**
     * Compared with the "c4" string extra, not with the intent action, in onNewIntent; a running
     * instance that receives it starts sendSms at once.
     */
    public static final String ACTION_SMS_REG = "me.garsavio.Common.Activities.Account.RegisterSelectionActivity_V2.ACTION_SMS_REG";

    /**
     * When non-empty, this extra's text is used as the headline instead of the text chosen from
     * mFromSrc.
     */
    @IntentArgs(key = "c000")
    private String mTitle;

    @ViewBinding(idStr = "activity_register_selection_v2_textview_subtitle")
    private TextView mSubTitileView;

    /**
     * Stays false unless the "c001" extra sets it; true hides the subtitle view.
     */
    @IntentArgs(key = "c001")
    private boolean mHideSubtitle = false;

    /**
     * Picks the headline text; preCheckPrerequisiteForActivity forwards the same "an_from" key
     * when it redirects.
     */
    @IntentArgs(key = "an_from")
    private String mFromSrc;

    /**
     * Registered in onContinueCreate and unregistered in onDestroy, so these two calls must stay
     * paired.
     */
    private SMSResultReceiver mSMSReceiver = new SMSResultReceiver();

    private IntentFilter mSMSResultFilter = new IntentFilter();

    /**
     * Replaced on each sendSms call; polls read the field when they send, so a resend switches all
     * later polls to the new token.
     */
    private String mRegToken;
    /**
     * Created lazily by getHandler on the thread that first calls it, and used for every delayed
     * poll and for aquireVip.
     */
    private Handler mHandler = null;
    /**
     * Set only in onDestroy and checked at the start of fetchCheckRegResult, so runnables still
     * queued after the screen is gone send no request.
     */
    private boolean mIsRegFinished;
    /**
     * Polls use index 0, 1 and 2; the failure dialog appears only when index 2 fails, about 15
     * seconds after the SMS plus the request times.
     */
    private static final int MAX_TRY = 3;
    /**
     * The progress dialog is shown under this tag so dismissDialog can find it by the same tag.
     */
    private static final String DIALOG_TAG_SMSREG = "sms";
    /**
     * Carries the destination number inside the sent and delivered broadcasts so the receiver can
     * include it in its log line.
     */
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";

    /**
     * Exact, case-sensitive comparison of NetworkConfig.Vendor against three vendor identifiers.
     */
    public static boolean isVendorOfNewStyle() {
        if (NetworkConfig.Vendor.equals("2345")
                || NetworkConfig.Vendor.equals("youku")
                || NetworkConfig.Vendor.equals("oppo")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true to let the calling screen carry on. For new-style vendors it starts the _V2
     * version of the caller, either the registration or the login screen, finishes the caller and
     * returns false.
     */
    public static boolean preCheckPrerequisiteForActivity(G7SupportActivity activity) {

        if (isVendorOfNewStyle()) {
            String from = activity.getIntent().getStringExtra("an_from");
            Intent intent;
            Class redirectClass = null;
            if (activity.getClass().equals(RegisterSelectionActivity.class)) {
                redirectClass = RegisterSelectionActivity_V2.class;
            } else if (activity.getClass().equals(GarsavioLoginActivity40.class)) {
                redirectClass = GarsavioLoginActivity40_V2.class;
            }

            intent = NV.buildIntent(activity, redirectClass, "an_from", from);
            // FORWARD_RESULT sends the new screen's result to whoever started the finishing
            // activity, so that caller still gets its onActivityResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // All original extras, such as "c000" and "c001", are copied after "an_from" is set;
            // an "an_from" among them carries the same value.
            if (activity.getIntent().getExtras() != null)
                intent.putExtras(activity.getIntent().getExtras());
            activity.startActivity(intent);
            activity.finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        // These action strings must match the ones sendSms puts in its PendingIntents, or the
        // receiver never hears about them.
        mSMSResultFilter.addAction("sent_sms");
        mSMSResultFilter.addAction("sms_delievered");

        registerReceiver(mSMSReceiver, mSMSResultFilter);

        setTitle(R.string.app_name);

        // The navigation button becomes a "login" link, and its styling is applied after
        // setNaviBtn so these settings are the last ones set.
        Button naviBtn = getCYSupportActionBar().getNaviButton();
        getCYSupportActionBar().setNaviBtn(getString(R.string.login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin(null);
            }
        });

        naviBtn.setBackgroundDrawable(null);
        naviBtn.setTextAppearance(this, R.style.TextAppearance_Larger_Gray);
        naviBtn.setTextColor(getResources().getColor(R.color.text_green));
        naviBtn.setVisibility(View.VISIBLE);

        // Headline order: mTitle first, then a text chosen by source screen, then a default. For
        // example, no mTitle with mFromSrc "StartAskActivity" gives
        // register_selection_problem_saved. An unknown source gets the same default as no source.
        TextView titleView = (TextView) findViewById(R.id.register_selection_textview_main);
        if (titleView != null) {
            if (!TextUtils.isEmpty(mTitle)) {
                titleView.setText(mTitle);
            } else if (!TextUtils.isEmpty(mFromSrc)) {
                if (mFromSrc.equals("SearchResultActivity")
                        || mFromSrc.equals("DiseaseSearchResultActivity")) {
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
        }

        if (mHideSubtitle)
            mSubTitileView.setVisibility(View.GONE);

        // SMS sign-up needs telephony, so without it the SMS button, subtitle and optional tip are
        // hidden and only the other options remain.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            findViewById(R.id.register_selection_button_sms).setVisibility(View.GONE);
            findViewById(R.id.register_selection_textview_subtitle).setVisibility(View.GONE);
            View tipView = findViewById(R.id.activity_register_selection_v2_textview_tip);
            if (tipView != null)
                tipView.setVisibility(View.GONE);
        }
        // The third-party buttons may be missing from the layout, so each one is wired only when
        // it is found.
        View view = findViewById(R.id.activity_register_selection_v2_btn_sina_login);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoLoginBySina();
                }
            });
        }

        view = findViewById(R.id.activity_register_selection_v2_btn_qq_login);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoLoginByTencent();
                }
            });
        }
        view = findViewById(R.id.activity_register_selection_v2_btn_wechat_login);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoLoginByWeChat(RegisterSelectionActivity_V2.this);
                }
            });
        }
    }

    @ClickResponder(idStr = "activity_register_selection_v2_btn_sms")
    protected void onClickSmsRegister(View view) {
        // Preinstalled builds first show a confirmation dialog that cannot be cancelled; only the
        // positive button sends the SMS, and the negative one does nothing.
        if (getResources().getBoolean(R.bool.is_preinstalled)) {
            new AlertDialog.Builder(this).setTitle("注册提示").setMessage("欢迎通过短信注册和健康账户，短信注册会产生短信费用，短信费请咨询当地运营商，是否继续注册？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sendSms();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // NOOP
                }

            }).setCancelable(false).show();
        } else {
            sendSms();
        }
    }

    @ClickResponder(idStr = "register_selection_button_normal")
    protected void onClickNormalRegister(View view) {
        // Opened by intent action with REQCODE_REGISTER; a RESULT_OK from that screen closes this
        // one in onActivityResult.
        NV.or(this, RequestCode.REQCODE_REGISTER, "me.garsavio.GarsavioIntent.ACTION_REGISTER");
    }

    @ClickResponder(idStr = "register_selection_button_login")
    protected void onClickLogin(View view) {
        NV.or(this, RequestCode.REQCODE_LOGIN, "me.garsavio.GarsavioIntent.ACTION_LOGIN");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent or any other "c4" value only runs the superclass handling.
        if (intent != null && ACTION_SMS_REG.equals(intent.getStringExtra("c4"))) {
            sendSms();
        }
    }

    /**
     * Each call makes a new token, new one-shot PendingIntents and a new poll cycle with its own
     * progress dialog.
     */
    protected void sendSms() {
        String number = RegisterSelectionActivity.getSMSRegisterReceiverNumber(this);
        mRegToken = getRegToken();
        Intent it = new Intent("sent_sms");
        it.putExtra(KEY_PHONE_NUMBER, number);
        // Both PendingIntents use the same request code but carry different actions ("sent_sms" and
        // "sms_delievered"). Intents that differ by action are not matched as the same
        // PendingIntent, so neither replaces the other. FLAG_ONE_SHOT lets each fire once.
        PendingIntent sendPI = PendingIntent.getBroadcast(getApplicationContext(), RequestCode.REQCODE_SMS_SENT,
                it, PendingIntent.FLAG_ONE_SHOT);

        Intent it2 = new Intent("sms_delievered");
        it2.putExtra(KEY_PHONE_NUMBER, number);
        PendingIntent delieverPI = PendingIntent.getBroadcast(getApplicationContext(), RequestCode.REQCODE_SMS_SENT,
                it2, PendingIntent.FLAG_ONE_SHOT);

        SmsManager sm = SmsManager.getDefault();

        sm.sendTextMessage(number, null, getRegSmsContent(mRegToken), sendPI, delieverPI);
        startCheckRegResult();
    }

    protected String getRegSmsContent(String token) {
        return "reg://" + token;
    }

    protected String getRegToken() {
        // A 128-bit random nonce, in hex, is added to the device id before hashing, so repeated
        // attempts on one device give different tokens.
        String nonce = new BigInteger(128, new SecureRandom()).toString(16);
        return StringUtils.md5(DeviceUtils.getInstance(getApplicationContext()).getDeviceId() + nonce);
    }

    protected void startCheckRegResult() {
        // The first poll runs 5 seconds after the dialog appears, giving the SMS time to reach the
        // server.
        showDialog(new SmsRegDialogFragment(), DIALOG_TAG_SMSREG);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchCheckRegResult(0);
            }
        }, 5000);
    }

    protected Handler getHandler() {
        if (mHandler == null)
            mHandler = new Handler();
        return mHandler;
    }

    /**
     * index counts attempts in this cycle, starting at 0; the receiver number is read again for
     * each request.
     */
    protected void fetchCheckRegResult(final int index) {
        if (mIsRegFinished)
            return;
        getScheduler().sendOperation(new GetSmsRegResultOperation(mRegToken, RegisterSelectionActivity.getSMSRegisterReceiverNumber(this),
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult result) {
                        SmsRegResult smsResult = (SmsRegResult) result.getData();
                        String currentSMSNumber = RegisterSelectionActivity.getSMSRegisterReceiverNumber(RegisterSelectionActivity_V2.this);
                        String validSMSNumber = smsResult.getSMSReceiverNumber();

                        // If the server names a different receiver number, the number is stored
                        // and the SMS is resent there with a new token. The return ends this
                        // chain, and sendSms starts a new one at index 0. An empty number keeps
                        // the current one.
                        if (!TextUtils.isEmpty(validSMSNumber) && !validSMSNumber.equals(currentSMSNumber)) {
                            RegisterSelectionActivity.updateSMSRegisterReceiverNumber(validSMSNumber, RegisterSelectionActivity_V2.this);
                            sendSms();
                            return;
                        }

                        // Success dismisses the progress dialog before the result dialog is shown,
                        // and marks the user as having the free benefit.
                        if (smsResult.isRegisterSucceed()) {
                            dismissDialog(DIALOG_TAG_SMSREG);
                            onSmsRegisterOk(smsResult);
                            User.getUser(RegisterSelectionActivity_V2.this).setHasFree(true);
                        } else if (!smsResult.getIsFirstReg()) {
                            dismissDialog(DIALOG_TAG_SMSREG);
                            onSmsRegisterDuplicated();
                        } else {
                            // Neither success nor a duplicate, so it is handled like a failed
                            // request: it retries, or it reports failure on the last try.
                            operationExecutedFailed(operation, null);
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception ex) {
                        // With MAX_TRY 3, index 0 or 1 schedules the next poll 5 seconds later,
                        // and index 2 shows the failure dialog.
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
                }));
    }

    protected void onSmsRegisterOk(final SmsRegResult result) {
        // The dialog cannot be cancelled; its button claims a VIP first when has_vip_event is set,
        // then logs in with the credentials the server returned, with auto-login on.
        RegisterAlertDialogFragment dialogFragment = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_ok))
                .setButtonCaption(getString(R.string.go_on))
                .setThirdPartyPanelVisibility(false)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getResources().getBoolean(R.bool.has_vip_event))
                            aquireVip(result);
                        else
                            gotoLogin(result.getUsername(), result.getPassword(), true);
                    }
                });
        dialogFragment.setCancelable(false);
        showDialog(dialogFragment, "");
    }

    protected void onSmsRegisterFail() {
        // The button restarts polling through continueWaiting with the existing token; no new SMS
        // is sent.
        RegisterAlertDialogFragment dialogFragment = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_failed))
                .setMessage(getString(R.string.register_selection_sms_failed_hint_thirdparty))
                .setButtonCaption(getString(R.string.register_selection_continue_waiting))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        continueWaiting();
                    }
                });
        dialogFragment.setCancelable(false);
        showDialog(dialogFragment, "");
    }

    protected void onSmsRegisterDuplicated() {
        RegisterAlertDialogFragment dialogFragment = new RegisterAlertDialogFragment()
                .setTitle(getString(R.string.register_selection_sms_duplicated))
                .setMessage(getString(R.string.register_selection_sms_duplicated_hint))
                .setButtonCaption(getString(R.string.register_selection_goto_login))
                .setThirdPartyPanelVisibility(false)
                .setBtnForgetPWDVisibility(true)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty credentials with auto-login off, so the user types the account in;
                        // the forget-password button is shown here as well.
                        gotoLogin("", "", false);
                    }
                });
        dialogFragment.setCancelable(false);
        showDialog(dialogFragment, "");
    }

    /**
     * Opens GarsavioLoginActivity40 with request code 21, so a successful login returns RESULT_OK to
     * onActivityResult and closes this screen.
     */
    protected void gotoLogin(String userName, String pass, boolean autoLogin) {
        NV.or(this, RequestCode.REQCODE_LOGIN,
                GarsavioLoginActivity40.class,
                "k2", userName,
                "k3", pass,
                "k4", autoLogin);
    }

    protected void continueWaiting() {
        // Starts a new cycle at index 0 with the same mRegToken and a new progress dialog.
        startCheckRegResult();
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that polls still queued on the handler stop before sending
        // anything.
        mIsRegFinished = true;
        unregisterReceiver(mSMSReceiver);
        super.onDestroy();
    }

    protected void gotoForgetPass() {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQCODE_LOGIN is used by onClickLogin and gotoLogin, REQCODE_REGISTER by
        // onClickNormalRegister. Those only close this screen on RESULT_OK, while REQCODE_BINDING
        // closes it whatever the result. The screen passes RESULT_OK back to its own caller.
        if (requestCode == RequestCode.REQCODE_BINDING
                || ((requestCode == RequestCode.REQCODE_LOGIN || requestCode == RequestCode.REQCODE_REGISTER) && resultCode == RESULT_OK)) {
            // setResult is called before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logs. The result code comes from SmsManager through the PendingIntent; RESULT_OK logs
     * success, and any other code logs failure, labelled as a send or a delivery by the action.
     */
    class SMSResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneNum = intent.getStringExtra(KEY_PHONE_NUMBER);
            String receiptOnPrint = "sent_sms".equals(intent.getAction()) ? "Send message to " + phoneNum : phoneNum + " receive message";
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Log.e("SendSMS", receiptOnPrint + " success!");
                    break;
                default:
                    Log.e("SendSMS", receiptOnPrint + " fail!");
                    break;
            }
        }
    }

    /**
     * Options are plain fields set through the chained setters and read only in onCreateView, so
     * they must be set before the dialog is shown. A rotation keeps them, but not the caller's
     * listener.
     */
    public static class RegisterAlertDialogFragment extends DialogFragment {
        // views
        @ViewBinding(idStr = "dialog_register_alert_textview_title")
        TextView mTxtTitle;

        @ViewBinding(idStr = "dialog_register_alert_textview_message")
        TextView mTxtMessage;

        /**
         * The main button runs the caller's listener, if one is set, and then dismisses the
         * dialog.
         */
        @ViewBinding(idStr = "dialog_register_alert_btn", click = "onBtnContinueWaitingClicked")
        Button mBtnContinueWait;

        @ViewBinding(idStr = "dialog_register_alert_ll_loginbuttons")
        public LinearLayout mLoginButtonsPanel;

        /**
         * The three third-party buttons share one handler, which tells them apart by view
         * identity.
         */
        @ViewBinding(idStr = "dialog_register_alert_btn_wechat_login", click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnWeChatLogin;

        @ViewBinding(idStr = "dialog_register_alert_btn_qq_login", click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnQQLogin;

        @ViewBinding(idStr = "dialog_register_alert_btn_sina_login", click = "onBtn3rdPartyLoginClicked")
        ImageButton mBtnSinaLogin;

        @ViewBinding(idStr = "dialog_register_alert_btn_forgetpwd", click = "onBtnForgetPWDClicked")
        Button mBtnForgetPWD;

        /**
         * By default the third-party panel is shown, the forget-password button keeps its layout
         * state and no listener is set.
         */
        View.OnClickListener mOnClickListener = null;
        boolean mIsThirdPartyPanelVisible = true;
        boolean mIsBtnForgetPWDVisible = false;
        String mTitle, mMessage, mButtonCaption;

        void onBtn3rdPartyLoginClicked(View view) {
            // The cast means the dialog works only when its host is this activity.
            RegisterSelectionActivity_V2 activity = (RegisterSelectionActivity_V2) getActivity();
            if (view == mBtnWeChatLogin) {
                gotoLoginByWeChat(activity);
            } else if (view == mBtnQQLogin) {
                activity.gotoLoginByTencent();
            } else if (view == mBtnSinaLogin) {
                activity.gotoLoginBySina();
            }
            dismiss();
        }

        void onBtnContinueWaitingClicked(View view) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(view);
            }
            dismiss();
        }

        void onBtnForgetPWDClicked(View view) {
            ((RegisterSelectionActivity_V2) getActivity()).gotoForgetPass();
            dismiss();
        }

        /**
         * Each setter returns this so the options can be chained before showDialog.
         */
        public RegisterAlertDialogFragment setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        public RegisterAlertDialogFragment setTitle(String title) {
            mTitle = title;
            return this;
        }

        public RegisterAlertDialogFragment setThirdPartyPanelVisibility(boolean isVisible) {
            mIsThirdPartyPanelVisible = isVisible;
            return this;
        }

        public RegisterAlertDialogFragment setBtnForgetPWDVisibility(boolean isVisible) {
            mIsBtnForgetPWDVisible = isVisible;
            return this;
        }

        public RegisterAlertDialogFragment setButtonCaption(String buttonCaption) {
            mButtonCaption = buttonCaption;
            return this;
        }

        public RegisterAlertDialogFragment setMessage(String msg) {
            mMessage = msg;
            return this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Restores the options saved by onSaveInstanceState; a fresh dialog keeps the values
            // set by the setters.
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
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_register_alert, null);

            // Binding must come before the fields are used; it also wires the click methods named
            // in the annotations.
            ViewBinder.bindView(view, this);

            mTxtTitle.setText(mTitle);
            mTxtMessage.setText(mMessage);
            mBtnContinueWait.setText(mButtonCaption);

            // The button is only ever made visible here, so when the flag is false the layout's
            // own visibility applies.
            if (mIsBtnForgetPWDVisible)
                mBtnForgetPWD.setVisibility(View.VISIBLE);

            mLoginButtonsPanel.setVisibility(mIsThirdPartyPanelVisible ? View.VISIBLE : View.GONE);

            return view;
        }
    }

    /**
     * After 200 ms it sends a blocking operation that shows a please-wait message, then logs in
     * with the same credentials whether the VIP request succeeds or fails.
     */
    protected void aquireVip(final SmsRegResult smsRegResult) {
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult result) {
                        gotoLogin(smsRegResult.getUsername(), smsRegResult.getPassword(), true);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception ex) {
                        gotoLogin(smsRegResult.getUsername(), smsRegResult.getPassword(), true);
                    }
                };
                getScheduler().sendBlockOperation(RegisterSelectionActivity_V2.this, new AquireVipOperation472(callback),
                        getString(R.string.please_wait));
            }
        }, 200);
    }
}
