/*
 * Runs the account login flows for this screen: phone and password, WeChat, Tencent QQ and the
 * SINA_ACCOUNT route. Each credential path ends in the static login, which sends a
 * MatLoginOperation. On success it may chain a second LoginOperation through reLoginOnGarsavio and
 * then onLoginSucceeded. Both stages report errors through onLoginFailed. A progress dialog tagged
 * "login" is shown and dismissed across these async steps. The WeChat reply comes back as an
 * "auth_succeed" broadcast and is matched to this screen by a saved instance id.
 */
package me.garsavio.base.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.garsavio.G7Annotation.Activities.G7Activity;
import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.datamanager.QQUserInfoManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.MatUser;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity40_V2 extends LoginActivity40 {
    /**
     * Bundle key that keeps the id of the first instance across activity recreation, so a WeChat
     * reply sent to an earlier instance still matches.
     */
    private static final String KEY_1ST_INSTANCE = "1stInstance";
    /**
     * Holds the decimal hash code of the instance that started the WeChat request, or null until
     * it is first needed.
     */
    String mFirstInstance = null;

    public static void gotoLoginBySina(final G7Activity activity){
		NV.or(activity, RequestCode.REQCODE_LOGIN, ThirdPartyLoginActivity.class, "c0", Integer.valueOf(User.AccountType.SINA_ACCOUNT));
    }
    
    /**
     * 直接登录微信，获取用户信息
     * */
    public static void gotoLoginByWeChat(final Activity activity) {
    	// Without the WeChat app installed no request is sent, and the user only sees a toast.
    	final IWXAPI api = WXSharePlatform.getWechatAPI(activity);
    	if (!api.isWXAppInstalled()) {
    		Toast.makeText(activity, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
    	} else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state carries the caller's hash code, for example "123456".
            // onWeChatAuthSucceeded compares it with mFirstInstance to drop replies meant for
            // another instance.
            req.state = Integer.toString(activity.hashCode());
            api.sendReq(req);
    	}
    }
    
    /**
     * 使用腾讯的登录方法获取accessToken，然后再从腾讯服务器获取用户信息
     * */
    public static void gotoLoginByTencent(final G7Activity activity){
        final Tencent tencent = Tencent.createInstance(activity.getString(R.string.QQ_KEY), activity.getApplicationContext());
        final G7Activity theActivity = activity;
        // Login is asynchronous, and the listener below receives the result.
        tencent.login(activity, activity.getString(R.string.QQ_SCOPE), new IUiListener(){
            @Override
            public void onComplete(Object response) {
                // Work is posted to the UI thread because login shows dialogs and toasts.
                theActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
		    			// Builds the local account name from the open id, so an open id "ABC"
		    			// becomes "@qq@ABC". The same value keys the cached profile that
		    			// onLoginSucceeded reads later.
		    			String userId = "@qq@"+tencent.getOpenId();
		    			QQUserInfoManager.getQQUserInfo(userId, tencent, theActivity.getApplicationContext());
		    			// Logs in with account type 2 and manual flag 1. The password slot carries
		    			// the access token behind a "OAuth2.0@@" prefix.
		    			login(theActivity, 2, userId, "OAuth2.0@@"+tencent.getAccessToken(), 1);
                    }
                });
    			
            }

            // A cancelled login does nothing, with no toast and no dialog change.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError error) {
                theActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        theActivity.showToast("登录失败，请重试");
                    }
                });
            }
        });
    }
    
    protected static void gotoBindingActivity(final G7Activity activity) {
        // Binding is required only when VIP is enabled and the stored user has no bound phone.
        // That screen's result later arrives in onActivityResult under REQCODE_BINDING.
        if (GarsavioApp.getInstance().isVipEnabled() && !User.getUser(activity).isHasBindPhone()) {
            NV.or(activity, RequestCode.REQCODE_BINDING, BindPhoneActivity.class, "hw28", Boolean.valueOf(true));
        } else {
            // Otherwise login is complete, so the caller gets RESULT_OK. The main activity is not
            // finished, which keeps the app's root screen alive.
            activity.setResult(RESULT_OK);
            if (!GarsavioApp.getInstance().isMainActivity(activity)) {
                activity.finish();
            }
        }
    }
    
    protected static void login(G7Activity activity,final int account,final String phoneNo,final String password,final int manual){
    	login(activity, account, phoneNo, password, manual, true);
    }
        
    /**
     * Checks input, shows the dialog, then sends the first login request. Empty or invalid
     * usernames and empty passwords stop here with a hint toast and no network call.
     */
    public static void login(G7Activity activity, final int account, final String phoneNo, final String password, final int manual, final boolean doEncode){
        if(TextUtils.isEmpty(phoneNo)
                || !AccountUtils.isCellphoneValid(phoneNo)) {
            activity.showToast(R.string.login_username_hint);
            return;
        }
        if(TextUtils.isEmpty(password)){
            activity.showToast(R.string.login_password_hint);
            return;
        }
        
        // Clears any earlier "login" dialog so repeated taps do not stack dialogs. doEncode only
        // decides whether a new one is shown.
        activity.dismissDialog("login");
        if(doEncode){
            activity.showDialog(R.string.loggingin_hint, "login");
        }

        // The user object is captured now and filled in later, inside the success callback.
        final User user = User.getUser(activity);
        
        final G7Activity theActivity = activity;
        WebOperationScheduler scheduler = new WebOperationScheduler(activity);
        MatLoginOperation operation = new MatLoginOperation(phoneNo.trim(), password,
                DeviceUtils.getInstance(activity).getDeviceId(), manual == 1, new WebOperation.WebOperationCallback() {
                    
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        // The result data is cast to MatLoginResult, which assumes
                        // MatLoginOperation always returns that type.
                        MatLoginOperation.MatLoginResult loginResult = (MatLoginOperation.MatLoginResult)result.getData();
                        user.setUsername(loginResult.username);
                        user.setPhoneNo(phoneNo.trim());
                        user.setPassword(password);
                        user.setAccountType(account);
                        // The chain reaches the second login and onLoginSucceeded only when the
                        // relogin_garsavio resource is true.
                        if(activity.getResources().getBoolean(R.bool.relogin_garsavio)){
                            reLoginOnGarsavio(theActivity, loginResult);
                        }
                    }
                    
                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception error) {
                        onLoginFailed(theActivity, error);
                    }
                });
        operation.sendOperation(scheduler);
    }
    
    /**
     * Second stage: the user object derives this server's username and password from the first
     * stage's username. On success both results go to onLoginSucceeded.
     */
    protected static void reLoginOnGarsavio(final G7Activity activity, final MatLoginOperation.MatLoginResult matResult) {
        User user = User.getUser(activity);
        String username = user.usernameForGarsavio(matResult.username);
        String pwd = user.pwdForGarsavio(matResult.username);
        
        final G7Activity theActivity = activity;
        WebOperationScheduler scheduler = new WebOperationScheduler(activity);
        LoginOperation operation = new LoginOperation(username, pwd, 
                DeviceUtils.getInstance(activity).getDeviceId(), true, new WebOperation.WebOperationCallback() {
            
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                LoginOperation.LoginResult loginResult = (LoginOperation.LoginResult)result.getData();
                onLoginSucceeded(theActivity, matResult, loginResult);
            }
            
            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                onLoginFailed(theActivity, error);
            }

        });
        operation.sendOperation(scheduler);
    }
    
    /**
     * Records both login results on the MatUser. For QQ accounts with no image it fills the avatar
     * from the cached profile. It then closes the dialog, moves to binding or finishes, and
     * broadcasts "login_succeed".
     */
    protected static void onLoginSucceeded(final G7Activity activity, final MatLoginOperation.MatLoginResult matResult, final LoginOperation.LoginResult loginResult) {
        MatUser user = MatUser.getMatUser(activity);
        user.setLoginResult(matResult, loginResult, true);

        if (TextUtils.isEmpty(user.getImage()) && user.getAccountType() == User.AccountType.QQ_ACCOUNT) {
            // The lookup uses the stored username, which is the "@qq@"-prefixed open id set during
            // the Tencent flow.
            JSONObject userInfo = QQUserInfoManager.getUserInfoByOpenId(user.getUsername());
            if (userInfo != null) {
                try {
                    String image = userInfo.getString("figure_url");
                    String name = userInfo.getString("nickname");
                    user.setImage(image);
                    
                    // Pushes the nickname and avatar to the server with a null callback, so its
                    // result is ignored. A missing JSON field raises JSONException, which is only
                    // logged.
                    new SimpleOperation("/api/accounts/3d/update_userinfo/", null, new String[] {
                        "nickname", name, "figure", image
                    }, G7HttpMethod.POST, null).sendOperation(new WebOperationScheduler(activity));
                } catch (JSONException e) {
                    Log.v("QQ_USER", "UPDATE QQ Portrait", e);
                }
            }
        }
        
        activity.dismissDialog("login");
        gotoBindingActivity(activity);
        
        //登录成功后，发送广播通知前台页面
        Intent intent = new Intent("login_succeed");
        // The broadcast goes through LocalBroadcastManager, so it stays inside this app's process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    
    /**
     * Maps failures to a toast. HTTP 401 means bad credentials. Any other error shows its
     * toString, and a null error shows the generic network message.
     */
    protected static void onLoginFailed(G7Activity activity, Exception error) {
        activity.dismissDialog("login");
        boolean usernameError = false;
        if (error instanceof WebOperation.WebOperationHttpException) {
            WebOperation.WebOperationHttpException we = ((WebOperation.WebOperationHttpException)error);
            int code  = we.getHttpCode();
            if(code == 401){
                usernameError = true;
            }
        }
        if(usernameError){
            activity.showToast(R.string.username_error);
        }else{
            if(error != null){
                activity.showToast(error.toString());
            }else{
                activity.showToast(R.string.default_network_error);
            }
        }
    }
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
    	super.onContinueCreate(savedInstanceState);
		setTitle(R.string.login_title);
        // Runs only on recreation. It restores the saved instance id, falls back to this hash code
        // if none was saved, and writes the value back into the bundle.
        if (savedInstanceState != null) {
            mFirstInstance = savedInstanceState.getString(KEY_1ST_INSTANCE);
            if (TextUtils.isEmpty(mFirstInstance)) {
                mFirstInstance = Integer.toString(hashCode());
            }
            savedInstanceState.putString(KEY_1ST_INSTANCE, mFirstInstance);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is read from outState after super has run. This instance's hash code is used
        // only when no id is already there.
        String uuid = outState.getString(KEY_1ST_INSTANCE);
        if (TextUtils.isEmpty(uuid)) {
            uuid = Integer.toString(hashCode());
        }
        outState.putString(KEY_1ST_INSTANCE, uuid);
    }
    
    /**
     * 登录微信的结果处理
     * */
    @BroadcastResponder(action = "auth_succeed")
    public void onWeChatAuthSucceeded(Context context, Intent intent){
        /**
         * intent.{
         *     unionId: String,
         *     openId: String,
         *     nickname: String,
         *     headimgurl: String
         *     state:  Now is the first instance's hashcode. Used to check if this message is destined to current instance.
         * }
         * */
        String state = intent.getStringExtra("state");
        // Set lazily, so the first reply received fixes the id to this instance's hash code. That
        // matches the state sent from gotoLoginByWeChat when this activity started the request.
        if (TextUtils.isEmpty(mFirstInstance)) {
            mFirstInstance = Integer.toString(hashCode());
        }
        if (!mFirstInstance.equals(state)) {
            // not me
            return;
        }
        
        String image = intent.getStringExtra("headimgurl");
        String name = intent.getStringExtra("nickname");
        String unionId = intent.getStringExtra("unionId");
        String openId = intent.getStringExtra("openId");
        String userName = "@wx@"+unionId;
        // Builds a JSON text that is passed as the password. JSONObject.quote escapes and wraps
        // each value, so the name a"b becomes "a\"b" and the text stays valid JSON.
        String participant = String.format(
        		"{\"figure\":%s, \"nickname\":%s, \"access_token\":\"???\", \"sign\":\"\"}",
        		JSONObject.quote(image), JSONObject.quote(name));
        // The username is the union id behind "@wx@". The profile fields below are set on the
        // stored user right after the login request is sent.
        login(User.AccountType.WEIXIN_ACCOUNT, userName, participant, 1, true);
        User user = User.getUser(this);
        user.setImage(image);
        user.setUsername(unionId);
        user.setDisplayName(name);
        user.setNick(name);
    }    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from binding finishes this screen with RESULT_OK. A child login screen
        // finishes it only when it returned RESULT_OK. All other results go to the superclass.
        if (requestCode == RequestCode.REQCODE_BINDING || (resultCode == RESULT_OK && requestCode == RequestCode.REQCODE_LOGIN)) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }        
    }

}
