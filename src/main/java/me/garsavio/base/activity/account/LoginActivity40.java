/*
 * Base login activity that authenticates with MatLoginOperation, either by password or by phone
 * plus SMS code, and stores the credentials on User. Depending on the relogin_garsavio boolean
 * resource, it then runs a second LoginOperation or finishes directly. Both paths end in
 * onLoginSucceeded or onLoginFailed, each of which dismisses the progress dialog tagged
 * LOGIN_DIALOG. QQ login goes through the Tencent SDK and feeds the open id and access token into
 * the same login call, while Sina login hands off to ThirdPartyLoginActivity. After success the
 * user is sent to phone binding when VIP is enabled and no phone is bound; otherwise the activity
 * returns RESULT_OK and finishes, and a local login_succeed broadcast is sent.
 */
package me.garsavio.base.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.datamanager.QQUserInfoManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperation.WebOperationCallback;
import me.garsavio.model.network.WebOperation.WebOperationHttpException;
import me.garsavio.model.network.WebOperation.WebOperationRequestResult;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.LoginOperation.LoginResult;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation.MatLoginResult;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.MatUser;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginActivity40 extends CYSupportNetworkActivity
{

    /**
     * Tag shared by showDialog and dismissDialog, so each login step can close the same progress
     * dialog.
     */
    protected static final String LOGIN_DIALOG = "login";
    private Tencent mTencent;

    /**
     * Creates the Tencent client lazily on first use, with the app key from resources and the
     * application context, then reuses it for this activity.
     */
    public Tencent getTencent()
    {
        if (mTencent == null)
        {
            mTencent = Tencent.createInstance(getString(R.string.QQ_KEY), getApplicationContext());
        }

        return mTencent;
    }

    protected void gotoLoginBySina()
    {
        // Finishes before navigating, so this screen is not left under the third-party login
        // screen; the account type is passed as an Integer under key c0.
        finish();
        NV.o(this, ThirdPartyLoginActivity.class, "c0", Integer.valueOf(User.AccountType.SINA_ACCOUNT));
    }

    protected void gotoLoginByTencent()
    {
        // Results arrive at TencentAuthCallback; onCancel does nothing, so a cancelled
        // authorization leaves the screen unchanged.
        getTencent().login(this, getString(R.string.QQ_SCOPE), new TencentAuthCallback());
    }

    private class TencentAuthCallback implements IUiListener
    {

        @Override
        public void onCancel()
        {
        }

        @Override
        public void onComplete(Object arg0)
        {
            // The SDK callback switches to the UI thread before it touches dialogs and toasts.
            LoginActivity40.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The open id gets a prefix to form the username, and the access token becomes
                    // the password with its own prefix; for open id X and token Y the call sends
                    // @qq@X and OAuth2.0@@Y.
                    String userId = "@qq@" + getTencent().getOpenId();
                    QQUserInfoManager.getQQUserInfo(userId, getTencent(), getApplicationContext());
                    // account type 2: QQ account
                    LoginActivity40.this.login(User.AccountType.QQ_ACCOUNT, userId,
                            "OAuth2.0@@" + getTencent().getAccessToken(), 1);
                }
            });
        }

        @Override
        public void onError(UiError err)
        {
            LoginActivity40.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showToast("登录失败，请重试");
                }
            });
        }
    }

    protected void login(int type, String username, String password, int autoReg, boolean showDialog)
    {
        // Delegates with an empty SMS message code.
        login(type, username, password, autoReg, showDialog, "");
    }

    protected void login(int type, String username, String password, int autoReg, boolean showDialog, String msgCode)
    {
        // Validation stops at the first empty value and only shows a hint toast; no request is
        // sent.
        if (TextUtils.isEmpty(username))
        {
            showToast(R.string.login_username_hint);
        }
        else if (TextUtils.isEmpty(password))
        {
            showToast(R.string.login_password_hint);
        }
        else
        {
            // Closes any dialog left from an earlier attempt before a new one may be shown under
            // the same tag.
            dismissDialog(LOGIN_DIALOG);

            if (showDialog)
                showDialog(R.string.loggingin_hint, LOGIN_DIALOG);

            // The values are captured as finals for the callback. The phone number is stored
            // trimmed and the password as given, while the request sends the trimmed username.
            final User user = User.getUser(this);
            final String phoneNo = username;
            final String pwd = password;

            // autoReg becomes a boolean: only the value 1 means true.
            WebOperation operation = new MatLoginOperation(username.trim(), password, msgCode,
                    DeviceUtils.getInstance(this).getDeviceId(), autoReg == 1, new WebOperationCallback()
            {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult result)
                {
                    final MatLoginResult matResult = (MatLoginResult) result.getData();

                    user.setUsername(matResult.username);
                    user.setPhoneNo(phoneNo.trim());
                    user.setPassword(pwd);
                    user.setAccountType(type);

                    // The relogin_garsavio resource chooses between a second Garsavio login, which
                    // reports success only after it also succeeds, and finishing at once with no
                    // LoginResult.
                    if (LoginActivity40.this.getResources().getBoolean(R.bool.relogin_garsavio))
                        reLoginOnGarsavio(matResult);
                    else
                        onLoginSucceeded(matResult, null);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception)
                {
                    onLoginFailed(exception);
                }
            });
            // The request runs on the activity's scheduler, and results come back through the
            // callback above.
            operation.sendOperation(getScheduler());
        }
    }

    /**
     * Same flow as password login, but the request carries an empty password and message code, the
     * QuickLogin mode string and the SMS code, and the SMS code is stored as the user's password.
     */
    protected void loginFast(int type, String phone, String smsCode, int autoReg, boolean showDialog)
    {
        if (TextUtils.isEmpty(phone))
        {
            showToast(R.string.login_username_hint);
        }
        else if (TextUtils.isEmpty(smsCode))
        {
            showToast(R.string.mat_login_sms_code_hint);
        }
        else
        {
            dismissDialog(LOGIN_DIALOG);

            if (showDialog)
            {
                showDialog(R.string.loggingin_hint, LOGIN_DIALOG);
            }

            final User user = User.getUser(this);
            final String phoneNo = phone;
            final String pwd = smsCode;

            WebOperation operation = new MatLoginOperation(phone.trim(), "", "",
                    DeviceUtils.getInstance(this).getDeviceId(),
                    autoReg == 1, "QuickLogin", smsCode, new WebOperationCallback()
            {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult result)
                {
                    final MatLoginResult matResult = (MatLoginResult) result.getData();

                    // If the result holds no data, the username already stored on User is kept.
                    if (matResult != null)
                    {
                        user.setUsername(matResult.username);
                    }
                    user.setPhoneNo(phoneNo.trim());
                    user.setPassword(pwd);

                    user.setAccountType(type);

                    if (LoginActivity40.this.getResources().getBoolean(R.bool.relogin_garsavio))
                        reLoginOnGarsavio(matResult);
                    else
                        onLoginSucceeded(matResult, null);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception)
                {
                    onLoginFailed(exception);
                }
            });
            operation.sendOperation(getScheduler());
        }
    }

    protected void login(int type, String username, String password, int autoReg)
    {
        // Shortest form: shows the progress dialog and sends an empty message code.
        login(type, username, password, autoReg, true);
    }

    /**
     * Derives the Garsavio username and password from the MAT username through User, then logs in
     * with LoginOperation and hands both results to onLoginSucceeded. A failure here fails the
     * whole login, even though the first step succeeded.
     */
    protected void reLoginOnGarsavio(final MatLoginResult matResult)
    {
        User user = User.getUser(this);
        String username = user.usernameForGarsavio(matResult.username);
        String pwd = user.pwdForGarsavio(matResult.username);

        WebOperation subOperation = new LoginOperation(username, pwd, DeviceUtils.getInstance(this).getDeviceId(), true,
                new WebOperationCallback()
        {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult result)
            {
                final LoginResult loginResult = (LoginResult) result.getData();
                onLoginSucceeded(matResult, loginResult);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception)
            {
                onLoginFailed(exception);
            }
        });

        subOperation.sendOperation(getScheduler());
    }

    protected void onLoginSucceeded(MatLoginResult matResult, LoginResult result)
    {
        MatUser user = MatUser.getMatUser(this);
        // Stores both results on MatUser; result is null when the second login was skipped.
        user.setLoginResult(matResult, result, true);

        // For a QQ account with no avatar yet, the profile cached by QQUserInfoManager is looked
        // up. The avatar URL is saved locally, and the nickname and avatar are posted to the
        // server. A missing profile or key skips this step without failing the login.
        if (TextUtils.isEmpty(user.getImage()) && user.getAccountType() == User.AccountType.QQ_ACCOUNT)
        {
            JSONObject info = QQUserInfoManager.getUserInfoByOpenId(user.getUsername());

            if (info != null)
            {
                try
                {
                    String figureUrl = info.getString("figure_url");
                    String name = info.getString("nickname");

                    user.setImage(figureUrl);

                    // update nickname and image
                    new SimpleOperation("/api/accounts/3d/update_userinfo/", null, new String[]{"nickname", name, "figure",
                            figureUrl}, G7HttpMethod.POST, null).sendOperation(getScheduler());
                }
                catch (JSONException e)
                {
                    Log.v("QQ_USER", "UPDATE QQ Portrait", e);
                }
            }
        }

        // The dialog is closed before navigation, so it does not outlive a finishing activity.
        dismissDialog(LOGIN_DIALOG);
        gotoBindingActivity();

        // Sent after gotoBindingActivity, which may already have called finish. Because it goes
        // through LocalBroadcastManager, only receivers inside this app get it.
        Intent intent = new Intent("login_succeed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A success from binding is forwarded only on RESULT_OK, but the activity finishes either
        // way, so backing out of binding ends the login screen without setting OK.
        if (requestCode == RequestCode.REQCODE_BINDING)
        {
            if (resultCode == Activity.RESULT_OK)
                setResult(Activity.RESULT_OK);
            finish();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void gotoBindingActivity()
    {
        // Binding is required only when VIP is enabled and the user has no bound phone; the hw28
        // extra is passed as true.
        if (GarsavioApp.getInstance().isVipEnabled() && !User.getUser(this).isHasBindPhone())
        {
            NV.or(this, RequestCode.REQCODE_BINDING, BindPhoneActivity.class, "hw28", Boolean.valueOf(true));
        }
        else
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    protected void onLoginFailed(Exception exception)
    {
        dismissDialog(LOGIN_DIALOG);

        // An HTTP 401 means wrong credentials and gets its own message. Any other failure shows
        // the generic network message when the exception is null, or the exception's text
        // otherwise.
        if (exception instanceof WebOperationHttpException)
        {
            WebOperationHttpException httpException = (WebOperationHttpException) exception;
            if (httpException.getHttpCode() == 401)
            {
                showToast(R.string.username_error);
                return;
            }
        }

        if (exception == null)
            showToast(R.string.default_network_error);
        else
            showToast(exception.toString());
    }
}
