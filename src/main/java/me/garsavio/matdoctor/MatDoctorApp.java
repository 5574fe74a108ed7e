/*
 * Application object that wires startup services and reacts to app-wide broadcasts. onCreate
 * stores a static instance, creates the location client, logs the signing MD5 in test mode and
 * sets the storage directory from the package name. initApplication then creates the push handler
 * and starts the push client, except inside the push-service process. Broadcast responders run
 * auto login, start remote data loads and background services once the user allows mobile data,
 * and install a finished self-update that startDownloadUpdate began from the URL kept in
 * preferences.
 */
package me.garsavio.matdoctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.jackytone.md5sign.AndroidMd5Sign;
import com.baidu.android.common.logging.Log;
import com.baidu.location.LocationClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.askdoc.DoctorService.vip.OneYuanVip;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Baidu.StatisticsUtils;
import me.garsavio.matdoctor.MiPush.MiPushConf;
import me.garsavio.matdoctor.MiPush.MiPushHandler;
import me.garsavio.matdoctor.Service.MiPushHelperService;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.matdoctor.tools.MobileUtils;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.broadcast.BootBroadcastReceiver;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.datamanager.AutoLoginManager;
import me.garsavio.model.datamanager.LaunchRequestManager;
import me.garsavio.model.datamanager.RatingManager;
import me.garsavio.model.service.AppDownloadService;
import me.garsavio.model.utils.FileUtility;
import me.garsavio.model.utils.FirstLaunchUtility;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.model.utils.SuperLink2Local;

public class MatDoctorApp extends GarsavioApp {

	public static MatDoctorApp mApp = null;
	
	@Override
	public void onCreate() {
		// Assigned before super.onCreate() so the static mApp is already non-null while the
		// superclass's onCreate runs.
		mApp = this;
		super.onCreate();
        Log.e("Channel", "channel = " + MobileUtils.getChannel(MatDoctorApp.this));
		
		//初始化百度定位
		mLocationClient = new LocationClient(getApplicationContext());

        // DEBUG follows the test-configuration flag; only then is the app's signature MD5 computed
        // and logged.
        DEBUG = ConfigUtils.isOnTest();
        if (DEBUG) {
            // DEBUG管线，输出MD5签名
            String mySign = AndroidMd5Sign.getAndroidSign(this);
            Log.e("MatDoctorApp", "md5Sign=" + mySign);
        }

        /** 预加载url转intent. */
        SuperLink2Local.getIntentFromURL(this, "http://www.site.example/clinics/1/ask");

		String pkgName = getPackageName();
        // Keeps the segment after the last dot, e.g. "me.garsavio.matdoctor" gives "matdoctor"; a
        // name with no dot is used whole.
        int p = pkgName.lastIndexOf('.');
        if (p >= 0)
            pkgName = pkgName.substring(p + 1);
		FileUtility.setAppStorageDir(pkgName);

		FirstLaunchUtility.checkFirstLaunch(this);
		
		//统计初始化
		StatisticsUtils.statisticsInit(this);
	}

    @Override
    public int appId() {
        return 0;
    }

    @Override
    public boolean showUnicomVip() {
        return true;
    }

    @Override
    public boolean isTelecomVip() {
        return false;
    }

    protected MiPushConf getMiPushConf() {
        return new MiPushConf("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

	private MiPushHandler mMiPushHandler = null;
	public MiPushHandler getMiPushHandler() {
		return mMiPushHandler;
	}
	
	/**
	 * Returns true only when the push client was initialized. It calls into mMiPushHandler, so the
	 * handler has to be created first or this throws on a null handler.
	 */
	public boolean initMiPush() {
		boolean result = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Up to 1000 running services are listed; an entry in this process whose process name is
		// the package name plus ":pushservice" marks the push service's own process, where
		// initialization is skipped.
		List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(1000);
		
		// 推送服务进程中不再初始化
		boolean needInit = true;
		for (ActivityManager.RunningServiceInfo info : serviceInfos) {
			if(info.pid == android.os.Process.myPid()) {
				if((getPackageName() +":pushservice").equals(info.process)) {
					needInit = false;
				}
			}
		}
		if(needInit) {
			MiPushConf pushConf = getMiPushConf();
			mMiPushHandler.setCategory(null);
			MiPushClient.initialize(MatDoctorApp.this, pushConf.getAppId(), pushConf.getAppKey(), mMiPushHandler);
			result = true;
		}
		return result;
	}
	@Override
	protected void initApplication(Context context, Intent intent) {
		super.initApplication(context, intent);
		
		// Created before initMiPush, which hands this handler to the push client.
		mMiPushHandler = new MiPushHandler(MatDoctorApp.this);
		
		MiPushHelperService.resetAllSteps(this);
		initMiPush();

        // Unlike push setup, this runs only in the main process.
        if (isMainProcess()) {
			OneYuanVip.init(this);
		}
	}
	
	public static String location = "";
	/**
	 * Static and shared app-wide; created in onCreate from the application context, not from an
	 * activity.
	 */
	public static LocationClient mLocationClient = null; // 定位SDK的核心类
	
	@Override
	public boolean isMainActivity(Activity activity) {
		// Exact class comparison, so a subclass of MainActivity2 is not treated as the main
		// activity.
		return activity.getClass().equals(MainActivity2.class);
	}

	@BroadcastResponder(action="me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN")
	protected void autoLogin(Context context, Intent intent) {
        // A missing "force" extra counts as false.
        boolean hint = intent.getBooleanExtra("force", false);
        AutoLoginManager.getInstance(MatDoctorApp.this).startLogin(hint);
	}
	
	@BroadcastResponder(action="me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS")
	protected void onUserAllowGPRS(Context context, Intent intent) {
        // Network-dependent work waits until the user allows mobile data: launch and daily data
        // fetches, the rating launch count, background services and refresh flags.
        LaunchRequestManager.getInstance(MatDoctorApp.this).getRemoteData(MatDoctorApp.this, null);
        DailyRequestManager.getInstance().getRemoteData(MatDoctorApp.this, null);
		
        DeviceUtils.getInstance(MatDoctorApp.this).getConnectionType();
        
        // ensure to rating app launched..
        RatingManager.appLaunched(this);
        BootBroadcastReceiver.startServices(this);
        RefreshService.setRefresh(RefreshService.Key.PATIENT_PROFILE_LIST);
        RefreshService.setRefresh(RefreshService.Key.COMMENT_NICKNAME);
        
        RefreshService.setRefresh(RefreshService.Key.USER_CENTER);
        
        // Sent with force false; its action is the one autoLogin responds to, so a non-forced
        // login follows.
        Intent autoLoginIntent = new Intent("me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN");
        autoLoginIntent.putExtra("force", false);
        LocalBroadcastManager.getInstance(MatDoctorApp.this.getAppContext()).sendBroadcast(autoLoginIntent);
	}

	public static void startDownloadUpdate(Context context) {
		// Any earlier download at the target path is deleted so the new one starts from scratch.
		File f = new File(AppDownloadService.getFilePath(context.getPackageName()));
		if (f.exists())
			f.delete();

		SharedPreferences sp = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		// The URL is read from the "version" preferences under "dlUrl" and is empty when none has
		// been stored.
		String url = sp.getString("dlUrl", "");
		// SV builds the service intent from the id "download_app" followed by key and value pairs
		// for package, url and display name.
		Intent intent = SV.getIntentFromId(context.getApplicationContext(), "download_app", "pkg", context.getPackageName(), "url",
				url, "name", context.getString(R.string.app_name));
		intent.setAction("me.garsavio.Common.Modules.CoinModule.DownloadApps.START");
		context.startService(intent);
	}
	
	@BroadcastResponder(action="me.garsavio.Common.Modules.CoinModule.DownloadApps.FINISH")
	protected void onDownloadUpdateFinish(Context context, Intent intent) {
		String pkg = intent.getStringExtra("pkg");
		String filepath = intent.getStringExtra("path");
		
		// Only a download of this app's own package is installed; finish broadcasts for other
		// packages are ignored.
		if (getPackageName().equals(pkg))
			MashupAppUtils.installApp(MatDoctorApp.this, filepath);
	}
}
