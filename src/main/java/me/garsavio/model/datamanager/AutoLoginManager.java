/*
 * Keeps a stored account logged in by repeating a background login request, with a backoff between
 * attempts. startLogin reads the credentials from User and stops when any of them is empty.
 * Otherwise it either reschedules itself through retry or sends a MatLoginOperation. When the
 * relogin_garsavio resource is true, a successful first login chains into reLoginOnGarsavio for a
 * second login. Both callback paths share the static sleepTime, and the "autologin" preferences
 * hold the times of the last success and the last attempt; skipped or failed attempts post another
 * startLogin(false), while success posts nothing further.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.MatUser;
import me.garsavio.model.user.User;

public class AutoLoginManager { 
	
	// last successful login time
	private final static String LOGIN_TIME = "last_login_time";
	// fail try time
	private final static String TRY_TIME = "last_try_time";
	/**
	 * Backoff bounds in seconds; retry multiplies sleepTime by 1000 to get the Handler delay in
	 * milliseconds.
	 */
	private final static int MIN_SLEEP_TIME = 30;
	private final static int MAX_SLEEP_TIME = 3600;

	/**
	 * Static, so the backoff is shared by every call; it doubles on each failure, for example 30,
	 * 60, 120, 240, and is capped at 3600.
	 */
	private static int sleepTime = MIN_SLEEP_TIME;

	private static AutoLoginManager sInstance = null;
	/**
	 * Built once on the main looper, so every delayed startLogin from retry runs on the main
	 * thread.
	 */
	private static Handler sHandler = null;

	private Context context = null;
	private WebOperationScheduler mScheduler = null;
	
	private String mUsername = "";
	private String mPhoneNo = "";
	private String mPassword = "";
	
	private AutoLoginManager(Context context) {
		this.context = context.getApplicationContext();
		if ( sHandler == null ) {
			sHandler = new Handler(context.getMainLooper());
		}
	}

    public static AutoLoginManager getInstance(Context context) {
    	if ( sInstance == null ) {
    		sInstance = new AutoLoginManager(context);
    	}
    	return sInstance;
    }

    /**
     * forceLogin true skips both time checks below and always sends a request.
     */
    public void startLogin(boolean forceLogin) {
		mUsername = User.getUser(context).getUsername();
		mPhoneNo = User.getUser(context).getPhoneNo();
		mPassword = User.getUser(context).getPassword();

		// Returning here clears the logged-in flag and posts no retry, so the cycle ends until
		// startLogin is called again.
		if ( TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPhoneNo) ) {
			User.getUser(context).setIsLoggedIn(false);
			return;
		}
    	
		final SharedPreferences pref = context.getSharedPreferences("autologin", Context.MODE_PRIVATE);
		long curTime = TimeUtils.getCurrentTimeMillis();
		long loginTime = pref.getLong(LOGIN_TIME, 0);
		long tryTime = pref.getLong(TRY_TIME, 0);
		
		// 2 * 3600 * 24 * 1000 is 172,800,000 ms, two days. The next branch spaces attempts: after
		// a failure at sleepTime 30, retry fires 30 s later, but sleepTime is already 60. Since 30
		// s is below 59 s the attempt is skipped and rescheduled 60 s on, and the request goes out
		// about 90 s after the failure.
		if ( !forceLogin && ((curTime - loginTime) < 2 * 3600 * 24 * 1000) && User.getUser(context).isLoggedIn() ) {
			// only login once in 2 days
			retry();
		} else if ( !forceLogin && ((curTime - tryTime) < (sleepTime - 1) * 1000) ) {
			// last try not long yet. avoid frequency try
			retry();
		} else {
			// Recorded before sending, so the spacing check counts from when the request went out,
			// whatever its outcome.
			pref.edit().putLong(TRY_TIME, TimeUtils.getCurrentTimeMillis()).commit();
			
			final MatUser mu = MatUser.getMatUser(context);
			// A fresh scheduler is made for each attempt and stored in the field the callbacks
			// destroy, including those in reLoginOnGarsavio.
			mScheduler = new WebOperationScheduler(context.getApplicationContext());
	    	MatLoginOperation matOper = new MatLoginOperation(mPhoneNo, mPassword, 
	    			DeviceUtils.getInstance(context.getApplicationContext()).getDeviceId(), 
	    			false, new WebOperation.WebOperationCallback() {
						@Override
						public void operationExecutedSuccess(
								WebOperation webOper,
								WebOperation.WebOperationRequestResult res) {
							MatLoginOperation.MatLoginResult matResult = (MatLoginOperation.MatLoginResult)res.getData();
							// When relogin_garsavio is set, the login time and the backoff are reset
							// only after the second login in reLoginOnGarsavio succeeds.
							if ( context.getResources().getBoolean(R.bool.relogin_garsavio) ) {
								reLoginOnGarsavio(matResult);		
							} else {
								pref.edit().putLong(LOGIN_TIME, TimeUtils.getCurrentTimeMillis()).commit();
								sleepTime = MIN_SLEEP_TIME; 
								mScheduler.destroy();
								// null stands for the second login's result, since no second login
								// is made on this path.
								mu.setLoginResult(matResult, null, true);
							}
						}

						@Override
						public void operationExecutedFailed(
								WebOperation webOper, Exception ex) {
							// error code 4101: ask the user to log in again
							try {
								// Any other exception type throws ClassCastException here, and a
								// null ex fails on getErrorCode; both are caught below and fall
								// through to the backoff path.
								MatOperation.MatOperationException moex = (MatOperation.MatOperationException)ex;
								if ( moex.getErrorCode() == 4101 ) {
									User.getUser(context).setIsLoggedIn(false);
									Intent intent = new Intent("me.garsavio.GarsavioIntent.ACTION_LOGIN");
									intent.setPackage(context.getPackageName());
                                    if (GarsavioApp.topMostActivity != null) {
                                        GarsavioApp.topMostActivity.startActivity(intent);
                                    }
									// Returns without calling retry, so the automatic cycle stops
									// until the user logs in.
									return;
								}
							} catch ( Exception e ) {
								e.printStackTrace();
							}
							// retry reads sleepTime before it is doubled on the next line, so this
							// delay uses the old value.
							retry();
					    	sleepTime = sleepTime * 2;
					    	if ( sleepTime > MAX_SLEEP_TIME ) sleepTime = MAX_SLEEP_TIME;
							mScheduler.destroy();
						}
	    			});
	    	mScheduler.sendOperation(matOper);		
		}
    }
    
    /**
     * Derives the second account's credentials from the first login's username and sends the
     * LoginOperation on the same mScheduler. Unlike a first-login failure, a failure here also
     * clears the logged-in flag.
     */
    protected void reLoginOnGarsavio(final MatLoginOperation.MatLoginResult matResult) {
    	final MatUser user = MatUser.getMatUser(context);
    	String garsavioUser = user.usernameForGarsavio(matResult.username);
    	String garsavioPwd = user.pwdForGarsavio(matResult.username);
    	final SharedPreferences pref = context.getSharedPreferences("autologin", Context.MODE_PRIVATE);
    	
    	LoginOperation loginOpr = new LoginOperation(garsavioUser, garsavioPwd, 
    			DeviceUtils.getInstance(context.getApplicationContext()).getDeviceId(), 
    			false, new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(
							WebOperation webOper,
							WebOperation.WebOperationRequestResult result) {
						LoginOperation.LoginResult lr = (LoginOperation.LoginResult)result.getData();
						
						pref.edit().putLong(LOGIN_TIME, TimeUtils.getCurrentTimeMillis()).commit();
						sleepTime = MIN_SLEEP_TIME; 
						mScheduler.destroy();
						// Both results are handed over together, only after the second login
						// succeeds.
						user.setLoginResult(matResult, lr, true);
					}

					@Override
					public void operationExecutedFailed(
							WebOperation webOper, Exception ex) {
						User.getUser(context).setIsLoggedIn(false);
						retry();
				    	sleepTime = sleepTime * 2;
				    	if ( sleepTime > MAX_SLEEP_TIME ) sleepTime = MAX_SLEEP_TIME;
						mScheduler.destroy();
					}
    	});
    	loginOpr.sendOperation(mScheduler);
    }

    private void retry() {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLogin(false);
			}
		}, sleepTime * 1000);
    }

}
