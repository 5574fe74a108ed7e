/*
 * Holds the device's push-notification choices and a first-install flag, mirrored between fields
 * and the "autologin" preferences file. The constructor loads each value once: the push flags
 * default to the enable_push resource, and the first-install flag defaults to true. Each setter
 * updates its field and commits the preference in the same call, so the getters never read
 * preferences again. getUserPushInfo asks the server for the stored push settings and applies them
 * through those setters.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.GetPushInfoOperation;

public class DeviceSettingManager {
	/**
	 * The same preferences file name that AutoLoginManager uses for its login times; the keys
	 * differ, so the values sit side by side.
	 */
	public static final String PREF_NAME = "autologin";
	private static final String IS_REV_DOCTOR_PUSH = "isRevDocPush";
	private static final String IS_REV_NEWS_PUSH = "isRevNewsPush";
	private static final String IS_REV_SHORT_NEWS_PUSH = "isRevShortNewsPush";
	
	private static final String FIRSTINSTALLED_KEY = "first_installed";
	
	private Context context = null;
	private SharedPreferences pref = null;
	private boolean isRevDoctorPush = false;
	private boolean isRevNewsPush = false;
	private boolean isRevShortNewsPush = false;
	private boolean isFirstInstalled = false;
	
	private static DeviceSettingManager manager = null;
	private static WebOperationScheduler scheduler = null;
	public static final String DOCTOR_PUSH = "d";
	public static final String TIP_PUSH = "s";
	public static final String NEWS_PUSH = "n";
	
	private DeviceSettingManager(Context aContext) {
		context = aContext;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        isRevDoctorPush = pref.getBoolean(IS_REV_DOCTOR_PUSH, context.getResources().getBoolean(R.bool.enable_push));
        isRevNewsPush = pref.getBoolean(IS_REV_NEWS_PUSH, context.getResources().getBoolean(R.bool.enable_push));
        isRevShortNewsPush = pref.getBoolean(IS_REV_SHORT_NEWS_PUSH, context.getResources().getBoolean(R.bool.enable_push));
        // Stays true until setIsFirstInstalled(false) has been stored.
        isFirstInstalled = pref.getBoolean(FIRSTINSTALLED_KEY, true);
	}
	
	/**
	 * The context of the first call builds the only instance; later contexts are ignored.
	 */
	public static DeviceSettingManager getDeviceSetting(Context aContext) {
		if (manager == null) {
			manager = new DeviceSettingManager(aContext);
		}
		return manager;
	}
	
	private WebOperationScheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new WebOperationScheduler(context);
		}
		return scheduler;
	}
	/**
	 * 获取后台存储的用户设置的推送的详情
	 */
	public void getUserPushInfo() {
		WebOperation oper = new GetPushInfoOperation(context.getResources().getBoolean(R.bool.enable_push),
				new WebOperation.WebOperationCallback() {
			

			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult result) {
				GetPushInfoOperation.PushInfo info = (GetPushInfoOperation.PushInfo)result.getData();
				// A missing result is sent into the failure method, which does nothing, so the
				// local values stay as they were.
				if (info == null) {
					this.operationExecutedFailed(operation, null);
				} else {
					setIsRevDocPush(info.isRevDocPush);
					setIsRevNewsPush(info.isRevNewsPush);
					setIsRevShortNewsPush(info.isRevShortNewsPush);
				}
			}

			// Failures are ignored: there is no retry, and the current settings are kept.
			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {	
			}
		});
		getScheduler().sendOperation(oper);
	}
	/**
	 * 修改定向推送医生回复的状态
	 * @param value 要修改的值
	 */
	public void setIsRevDocPush(boolean value) {
        isRevDoctorPush = value;
        // commit writes synchronously, so the stored value is updated before this method returns.
        pref.edit().putBoolean(IS_REV_DOCTOR_PUSH, value).commit();
	}
	/**
	 * 定向推送医生回复的状态
	 * @return 定向推送医生回复的状态 true 接收 false 不接收
	 */
	public boolean getIsRevDocPush() {
        return isRevDoctorPush;
	}
	public void setIsRevNewsPush(boolean value) {
		isRevNewsPush = value;
        pref.edit().putBoolean(IS_REV_NEWS_PUSH, value).commit();
	}
	public boolean getIsRevNewsPush() {
		return isRevNewsPush;
	}
	public void setIsRevShortNewsPush(boolean value) {
		isRevShortNewsPush = value;
		pref.edit().putBoolean(IS_REV_SHORT_NEWS_PUSH, value).commit();
	}
	public boolean getIsRevShortNewsPush() {
		return isRevShortNewsPush;
	}
	public boolean isFirstInstalled() {
		return isFirstInstalled;
	}
    public void setIsFirstInstalled(boolean isFirstInstalled) {
    	this.isFirstInstalled = isFirstInstalled;
    	// Keeps the field and the stored flag equal, so the value survives a restart.
    	pref.edit().putBoolean(FIRSTINSTALLED_KEY, isFirstInstalled).commit();
    }
}
