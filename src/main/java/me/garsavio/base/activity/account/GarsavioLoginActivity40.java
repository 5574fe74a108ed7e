/*
 * Login screen for own accounts, with buttons for WeChat, Sina and QQ login, registration,
 * forgotten password and fast login. The login button passes the username, the password and the
 * typed image-captcha text to the base class's login. When the base class reports a
 * MatOperationException with code 4101 or 4103, the captcha row appears. While that row is
 * visible, each such failure fetches a new captcha image URL with MSG_GET_RND_VCODE_REQ. After a
 * successful login the screen can open a web page passed in the intent, records a first-login
 * flag, and starts the next-screen deep link when MainActivity2 has no instance.
 */
package me.garsavio.base.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatFastLoginActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.model.utils.FirstLoginUtility;
import me.garsavio.model.utils.ToolsUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity.
 */
@ContentView(idStr = "activity_login_40")
@URLRegister(url = "garsavio://account/login/")
public class GarsavioLoginActivity40 extends LoginActivity40_V2 {

    /**
     * Holds the most recently created instance. It is set at the start of onCreate and set to null
     * in onDestroy.
     */
    public static GarsavioLoginActivity40 gActivity = null;

    /**
     * When true, the quick-register button is not added to the action bar.
     */
    @IntentArgs(key = "j8")
    protected boolean mForgetPin = false;
    @IntentArgs(key = "k2")
    protected String mDefUsername;
    @IntentArgs(key = "k3")
    protected String mDefPassword;
    @IntentArgs(key = "k5")
    protected String mLoginFlag;
    /**
     * Auto-login only happens when a default username and a default password are also supplied.
     */
    @IntentArgs(key = "k4")
    protected boolean mAutoLogin;

    @ViewBinding (idStr = "login_layout_container")
    protected RelativeLayout mContainer;

    @ViewBinding(idStr = "login_edittext_username")
    protected EditText mUsernameEdit;
    @ViewBinding(idStr = "login_edittext_password")
    protected EditText mPasswordEdit;
    @ViewBinding(idStr = "login_button_login")
    protected TextView mLoginButton ;
    @ViewBinding (idStr = "login_msgCode_ll")
    protected LinearLayout mMsgCodeLL;
    @ViewBinding (idStr = "login_msgCode_webiv")
    protected WebImageView mMsgCodeWIV;
    @ViewBinding (idStr = "login_edittext_msgCode")
    protected EditText mMsgCodeEdit;
    /**
     * When non-empty, this URL is opened in a web view after a successful login.
     */
    @IntentArgs(key = "z5")
    protected String mUrl = "";

    @ClickResponder (idStr = "login_msgCode_webiv")
    protected void onMsgCodeClick(View view) {
        this.onFetchMsgCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GarsavioLoginActivity40.gActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){

        GarsavioLoginActivity40.gActivity = null;
        super.onDestroy();
    }

    @Override
    protected boolean checkPrerequisite() {
        return RegisterSelectionActivity_V2.preCheckPrerequisiteForActivity(this)
                && super.checkPrerequisite();
    }

    /**
     * This deep link is started after login only when MainActivity2 has no instance.
     */
    public String getNextURL() {
        return "garsavio://launch/service";
    }

    @Override
    public void onResume(){
        // These settings come after super.onResume and run on every resume, so they apply on top
        // of whatever the base class sets there.
        super.onResume();
        this.mActionBar.setTitle("");
        this.mActionBar.showBackBtn(false);
    }
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginByGarsavio();
            }
        });

        ClickUtils.c(this, R.id.forget_pass, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");

        // Each third-party button is looked up by id and null-checked, so layouts without it still
        // work.
        View wxLogin = this.findViewById(R.id.login_button_wechat_login);
        if (wxLogin != null) {
            wxLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLoginByWeChat(GarsavioLoginActivity40.this);
                }
            });
        }
        View sinaLogin = this.findViewById(R.id.login_button_sina_login);
        if (sinaLogin != null) {
            sinaLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLoginBySina();
                }
            });
        }
        View qqLogin = this.findViewById(R.id.login_button_qq_login);
        if (qqLogin != null) {
            qqLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLoginByTencent();
                }
            });
        }
        // Auto-login runs before the focus setup. When it does not apply, focus goes to the
        // username field instead.
        if (mAutoLogin && !TextUtils.isEmpty(mDefUsername) && !TextUtils.isEmpty(mDefPassword)) {
            this.login(User.AccountType.GARSAVIO_ACCOUNT, mDefUsername, mDefPassword, 1);
        } else {
            mUsernameEdit.setFocusable(true);
            mUsernameEdit.setFocusableInTouchMode(true);
            mUsernameEdit.requestFocus();

        }

        if (!mForgetPin) {
            this.getCYSupportActionBar().setRightNaviView(R.layout.cell_quick_register_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This page finishes before registration opens, and the typed username and
                    // password are passed along as k2 and k3.
                    GarsavioLoginActivity40.this.finish();
                    gotoRegister();
                    UsageInfoUploadService.recordUsageInfo(GarsavioLoginActivity40.this, "register", "");
                }
            });
        }

        // The minimum height is the screen height minus the action bar height minus
        // ToolsUtility.dpToPx's value for 30. For example, values of 1920, 144 and 90 give 1686.
        mContainer.setMinimumHeight(DeviceUtils.getInstance(this).getScreenHeight()
                - this.getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                - ToolsUtility.dpToPx(this, 30.0F));

    }


    @Override
    protected void parseExtras() {
        super.parseExtras();
        if (!TextUtils.isEmpty(mDefUsername)) {
            mUsernameEdit.setText(mDefUsername);
        }
        if (!TextUtils.isEmpty(mDefPassword)) {
            mPasswordEdit.setText(mDefPassword);
        }
    }

    @Override
    protected void onLoginSucceeded(MatLoginOperation.MatLoginResult matLoginResult, LoginOperation.LoginResult loginResult) {
        super.onLoginSucceeded(matLoginResult, loginResult);
        if(!TextUtils.isEmpty(this.mUrl)) {
            NV.o(this, "me.garsavio.GarsavioIntent.ACTION_HOME");
            NV.o(this, CommonWebViewActivity40.class, "z5", this.mUrl);
        }
        if(matLoginResult!= null && matLoginResult.isFirstLogin != null && matLoginResult.isFirstLogin == 0){
            FirstLoginUtility.insertLoginFlag(this, true);
        }
        if(MainActivity2.instance == null){
            // The intent carries only data and is limited to this app's package, so only this app
            // can handle the deep link.
            Intent intent = new Intent();
            intent.setData(
                    Uri.parse(getNextURL()));
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }
    protected void gotoRegister() {
        NV.o(
                this,
                "me.garsavio.GarsavioIntent.ACTION_REGISTER",
                "k2", mUsernameEdit.getText().toString(),
                "k3", mPasswordEdit.getText().toString());
    }

    protected void gotoLoginByGarsavio() {
        // The captcha field's text is sent with every login, whether or not the captcha row is
        // visible.
        login(
                User.AccountType.GARSAVIO_ACCOUNT,
                mUsernameEdit.getText().toString(),
                mPasswordEdit.getText().toString(),
                1, true, this.mMsgCodeEdit.getText().toString());
    }

    @ClickResponder(idStr = "login_textview_findpass")
    protected void gotoForgetPass(View view) {
        NV.o(this,
                "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");

    }

    @ClickResponder(idStr = "fast_login_txt")
    protected void gotoFastLogin(View view) {
        // The typed username is passed to fast login under k2.
        NV.o(this, MatFastLoginActivity40.class,
                "k2", this.mUsernameEdit.getText().toString());
    }

    protected void onFetchMsgCode() {
        // The dialog tag fetchMsgCode is dismissed by both callbacks.
        this.showDialog("正在获取验证码", "fetchMsgCode");

        // The userName is "garsavio" plus the typed phone, e.g. "13812345678" becomes
        // "garsavio13812345678".
        new MatOperation(this, "MSG_GET_RND_VCODE_REQ", new Object[]{
                "logonType", "PhoneNo",
                "phoneNo", this.mUsernameEdit.getText().toString(),
                "userName", "garsavio"+this.mUsernameEdit.getText().toString()
        }, false, new WebOperation.WebOperationCallback[]{new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation sender, WebOperation.WebOperationRequestResult result) {
                try {
                    // The raw reply string is parsed again. A missing rndcodeUrl throws
                    // JSONException, which is handed to the failure callback, so the user sees the
                    // error toast.
                    JSONObject data = new JSONObject(((MatOperation.MatResonseJsonObject)result.getData()).responseJsonStr);
                    setMsgCodeURL(data.getString("rndcodeUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.operationExecutedFailed(sender, null);
                }

                dismissDialog("fetchMsgCode");
            }

            @Override
            public void operationExecutedFailed(WebOperation sender, Exception exception) {
                showToast("验证码获取失败");
                dismissDialog("fetchMsgCode");
            }
        }}).sendOperation(this.getScheduler());
    }

    private void setMsgCodeURL(String url) {
        mMsgCodeWIV.setImageURL(url, this);
    }

    @Override
    protected void onLoginFailed(Exception exception) {
        super.onLoginFailed(exception);
        if(exception != null && exception instanceof MatOperation.MatOperationException) {
            MatOperation.MatOperationException e = (MatOperation.MatOperationException)exception;
            if(e.getErrorCode() == 4101 || e.getErrorCode() == 4103)
                this.mMsgCodeLL.setVisibility(View.VISIBLE);
            if(this.mMsgCodeLL.getVisibility() == View.VISIBLE)
                this.onFetchMsgCode();
        }

    }
}
