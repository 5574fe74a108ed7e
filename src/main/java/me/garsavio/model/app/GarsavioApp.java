/*
 * Base application class that sets up process-wide services at startup and exposes itself as a
 * static singleton. onCreate records the instance, reads the vendor, registers routes, sets the
 * storage dir, configures the shared HTTP client (user agent, trust store, hostname verifier) and
 * registers a package-change receiver. onUserLaunchApp and the ACTION_APP_INIT responder do
 * further work only in the main process: the request cache, user data, services, refresh flags and
 * an auto-login broadcast. Subclasses supply the app id, main-activity test and VIP flags, and can
 * override the protected hooks that onCreate and these callbacks call.
 */
package me.garsavio.model.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.crittercism.app.Crittercism;

import java.io.File;
import java.lang.reflect.Method;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Application.G7Application;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpClient;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.RequestCacheManager;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.os.VendorUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.broadcast.BootBroadcastReceiver;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.datamanager.LaunchRequestManager;
import me.garsavio.model.user.User;
import me.garsavio.model.utils.RefreshService;

/**
 * Because the class is abstract, a concrete subclass must implement appId, isMainActivity,
 * isTelecomVip and showUnicomVip.
 */
public abstract class GarsavioApp extends G7Application {

    public static final String ACTION_USER_ALLOW_GPRS = "me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS";
    public static final String ACTION_APP_INIT = "me.garsavio.GarsavioApp.ACTION_APP_INIT";
    public static final String ACTION_FROM_NOTIF = "me.garsavio.GarsavioApp.ACTION_FROM_PULL";
    public static final String KEY_IS_PRE_INSTALLED = "me.garsavio.GarsavioDoctor.Activities.WelcomeActivity.YUZHUANG";
    public static final String APP_DOWNLOAD_URL = "http://appvendor.example/download/app/latest";

    public static boolean DEBUG = false;

    /**
     * This is set at the start of onCreate. Until then, getInstance returns null and getAppContext
     * throws NullPointerException.
     */
    private static GarsavioApp sApplication = null;

    private static final String DEFAULT_VENDOR = "garsavio";

    public static FragmentActivity topMostActivity = null;
    public static boolean HasCamera = true;

    /**
     * This holds DEFAULT_VENDOR until onCreate replaces it with what VendorUtils.readVendor
     * returns.
     */
    private String mVendor = DEFAULT_VENDOR;

    private BroadcastReceiver mReceiver;

    public abstract int appId();

    public abstract boolean isMainActivity(Activity activity);
    
    public abstract boolean isTelecomVip();
    public abstract boolean showUnicomVip();

    public static Context getAppContext() {
        return sApplication.getApplicationContext();
    }

    public static GarsavioApp getInstance() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The singleton is assigned before any other setup, so code reached from the later steps
        // can already use getInstance and getAppContext.
        sApplication = this;
        mVendor = VendorUtils.readVendor(this, DEFAULT_VENDOR);

        CookieSyncManager.createInstance(this);
        // The return value is discarded; only the call itself matters at this point.
        NetworkConfig.getInstance(this);
        registerURLs(this);

        /**
         * Initialize app storage dir.
         */
        String pkg = getPackageName();
        // Keeps only the last segment of the package name, so "me.garsavio.matdoctor" gives
        // "matdoctor". A name with no dot is used whole.
        int dot = pkg.lastIndexOf('.');
        if (dot >= 0) {
            pkg = pkg.substring(dot+1);
        }
        FileUtils.setAppStorageDir(pkg);

        G7HttpClient g7HttpClient = G7HttpClient.getInstance(this);

        g7HttpClient.setUserAgent(getUserAgent());

        // By default this is an empty KeyStore from getSSLTrustStore. A null result, which
        // getSSLTrustStore returns when loading fails, leaves the client's trust store unset here.
        KeyStore truststore = getSSLTrustStore();
        if (truststore != null) {
            g7HttpClient.setSSLKeyStore(truststore);
        }

        // By default this is the platform's default HostnameVerifier. An override returning null
        // skips the call.
        HostnameVerifier hostnameVerifier = getSSLVerifier();
        if (hostnameVerifier != null) {
            g7HttpClient.setSSLVerifier(hostnameVerifier);
        }

        registerBroadcast();
    }

    @Override
    protected void onUserLaunchApp(Context context, Intent intent) {
        super.onUserLaunchApp(context, intent);

        // Secondary processes skip this, so the request cache path and the installed response
        // cache exist only in the main process. Both use FileUtils.getTempCachePath by default.
        if (isMainProcess()) {
            RequestCacheManager.setCachePath(FileUtils.getTempCachePath().getAbsolutePath());
            initRequestCache();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // This removes the package receiver registered in onCreate.
        unregisterBroadcast();
    }

    public String getVendor() {
        return mVendor;
    }

    /**
     * Registers the navigation and service routes found in the package.
     */
    protected void registerURLs(Context context) {
        NV.explorePackage(context);
        SV.explorePackage(context);
    }

    protected void initDB() {

    }

    /**
     * Finds this process by matching its pid against the running process list. It returns "" when
     * no entry matches.
     */
    public String findMyProcessName() {
        int pid = android.os.Process.myPid();
        String process = "";
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()){
            if (appProcess.pid == pid) {
                process = appProcess.processName;
                break;
            }
        }
        return process;
    }

    protected boolean isMainProcess() {
        String name = findMyProcessName();
        Log.e("PID", name);
        // Processes declared with a ":name" suffix carry a colon, so a colon marks a secondary
        // process. A "" name from findMyProcessName counts as the main process.
        return (name.indexOf(":") < 0);
    }

    protected String getUserAgent() {
        return "SymptomChecker";
    }

    protected void initRequestCache() {
        // HttpResponseCache is found by name and its static install(File, long) is called through
        // reflection with a null receiver. Any failure is printed and swallowed, and the app then
        // runs without a response cache.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            try {
                final File cacheDir = new File(getRequestCacheDir());
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                Class wrapperClass = Class.forName("android.net.http.HttpResponseCache");
                Method installMethod = wrapperClass.getMethod("install", File.class, long.class);
                installMethod.invoke(null, cacheDir, getRequestCacheSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is 10 * 1024 * 1024 = 10485760 bytes.
     */
    protected long getRequestCacheSize() {
        // 10MiB
        return 10*1024*1024;
    }

    protected String getRequestCacheDir() {
        return FileUtils.getTempCachePath().getAbsolutePath();
    }

    protected HostnameVerifier getSSLVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    protected KeyStore getSSLTrustStore() {
        try {
            // Loading with a null stream creates an empty store of the default type. Any exception
            // yields null, which onCreate treats as "leave the client unchanged".
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isVipEnabled(){
        // What the launch request said (online_vip), none before it has answered.
        LaunchData launch = LaunchRequestManager.getInstance(this).getLocalData();
        return launch != null && launch.isVipEnabled();
    }

    @BroadcastResponder(action = ACTION_APP_INIT)
    protected void initApplication(Context context, Intent intent) {
        Log.e("BROAD", "Receive app init broadcast");
        // This runs in every process that receives the broadcast. Everything after it is limited
        // to the main process.
        Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_key));

        if (isMainProcess()) {
            initDB();

            // Init user info
            User.getUser(this);

            BootBroadcastReceiver.startServices(this);

            RefreshService.setRefresh(RefreshService.Key.PATIENT_PROFILE_LIST);
            RefreshService.setRefresh(RefreshService.Key.COMMENT_NICKNAME);
            RefreshService.setRefresh(RefreshService.Key.USER_CENTER);

            // This goes through LocalBroadcastManager, so only receivers in this process see it,
            // with force set to false.
            Intent inte = new Intent("me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN");
            inte.putExtra("force", false);
            LocalBroadcastManager.getInstance(GarsavioApp.getAppContext()).sendBroadcast(inte);
        }
    }

    protected void registerBroadcast() {

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                }
            };
        } else {
            unregisterBroadcast();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // System package broadcasts carry a package: data URI, and without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);
    }

    protected void unregisterBroadcast() {
        // The null check and the reset mean a repeated call, such as from onTerminate after an
        // earlier unregister, does nothing.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
