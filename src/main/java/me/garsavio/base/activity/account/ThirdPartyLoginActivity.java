/*
 * Runs Sina Weibo single sign-on and turns its result into an app login or a plain authorization
 * result. Creation schedules showAuthPage, which starts authorization 300 ms later, and only for
 * the Sina account type. The SDK reports back through onActivityResult, which passes the result to
 * SsoHandler, and then through AuthDialogListener. A valid token is stored in sAccessToken and
 * AccessTokenKeeper, then onAuthReturn either finishes with RESULT_OK or calls the inherited
 * login. Errors, cancellation and SDK exceptions close the activity.
 */
package me.garsavio.base.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.matdoctor.R;
import me.garsavio.model.user.User;

/**
 * 进行新浪微博登录本活动.
 */
@URLRegister(url = "garsavio://account/login/3party/")
@ContentView(idStr = "activity_3party")
public class ThirdPartyLoginActivity extends LoginActivity40 {

	private Weibo mWeibo;
	private SsoHandler mSsoHandler;

	/**
	 * Static, so other classes can read the token from the latest completed authorization; it is
	 * replaced on each onComplete.
	 */
	public static Oauth2AccessToken sAccessToken;
	
	/**
	 * Chooses the provider; only SINA_ACCOUNT starts authorization, while HUAWEI_ACCOUNT only
	 * changes the title.
	 */
	@IntentArgs(key = "c0")
	private int mAccountType;
	
	/**
	 * When true, a completed authorization only returns RESULT_OK and does not log in.
	 */
	@IntentArgs(key = "c1")
	private boolean mIsAuthOnly = false;
	
	/**
	 * Set before login is called, so a repeated completion callback cannot log in twice.
	 */
	protected boolean mLoginReturned = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		showAuthPage();
		if (mAccountType == User.AccountType.SINA_ACCOUNT) {
			this.setTitle(getString(R.string.sina_login));
		} else if (mAccountType == User.AccountType.HUAWEI_ACCOUNT) {
			this.setTitle(getString(R.string.huawei_login));
		}
	}

	@Override
	protected boolean needCheckPinCode() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The userName argument is stored as the user's nick after login is called.
	 */
	private void onAuthReturn(String accessToken, String openId, String userName) {
		if (mIsAuthOnly) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (!mLoginReturned) {
			mLoginReturned = true;

			// The login id and password are built from the Weibo result; for example, token abc
			// and uid 123 give id @sina@123 and password OAuth2.0@@abc.
			String password = "OAuth2.0@@" + accessToken;
			if (mAccountType == User.AccountType.SINA_ACCOUNT) {
				//新浪第三方登录
				login(User.AccountType.SINA_ACCOUNT, "@sina@" + openId, password, 1);
				User.getUser(this).setNick(userName);
			}

		}
	}

	public interface OpenThirdPartyPageListener {
		public void onOpenThirdPartyPageFinished();
	}

	@Override
	protected void onLoginFailed(Exception ex) {
		super.onLoginFailed(ex);
	}

	// 显示授权页
	private void showAuthPage() {
		// Posted to the main looper with a 300 ms delay; for account types other than Sina,
		// nothing is posted that authorizes, so the page stays open.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAccountType == User.AccountType.SINA_ACCOUNT) {
					mWeibo = Weibo.getInstance(getString(R.string.SINA_KEY),
							getString(R.string.SINA_CALLBACK));
					mSsoHandler = new SsoHandler(
							ThirdPartyLoginActivity.this, mWeibo);
					mSsoHandler.authorize(new AuthDialogListener());
				}
			}
		}, 300L);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is set only after the delayed Sina runnable runs, so results that arrive
		// earlier, or for other types, are not forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String userid = values.getString("uid");
			String username = values.getString("userName");
			sAccessToken = new Oauth2AccessToken(token, expires_in);
			Log.e("onError", "error expires_in=" + expires_in);
			// An invalid session neither stores the token nor finishes, so the activity stays
			// open.
			if (sAccessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(ThirdPartyLoginActivity.this, sAccessToken, userid,username);

				onAuthReturn(token, userid, username);

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Error code -2 is ignored: no toast is shown and the activity is not finished.
			if (e.getErrorCode() != -2) {
				showToast("验证失败，请稍后重试");
				Log.e("onError", "error =" + e.toString());
				finish();
			}
		}

		@Override
		public void onCancel() {
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("验证失败，请稍后重试");
			Log.e("onWeiboException", "error =" + e.toString());
			finish();
		}
	}
}
