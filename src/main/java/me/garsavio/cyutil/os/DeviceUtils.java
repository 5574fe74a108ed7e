/*
 * Gathers device identifiers once, in the constructor, and serves them through plain getters. For
 * the device id, IMSI, secure id, install time and MAC address, initialize first reads a value
 * stored in a private SharedPreferences file and asks the system only when that is empty, so once
 * stored a value is reused by every later instance. Screen size and density are not read here;
 * callers push them in through the setters. Connection type, installed packages and SIM state are
 * queried live through the application context kept at construction.
 */
package me.garsavio.cyutil.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class DeviceUtils {
    static private DeviceUtils sDeviceUtils = null;
    /**
     * Keeps the first instance, and later calls ignore their context; the public constructor still
     * lets callers build extra instances, which reread the same preferences.
     */
    static public DeviceUtils getInstance(Context context) {
        if (sDeviceUtils == null) {
            sDeviceUtils = new DeviceUtils(context);
        }
        return sDeviceUtils;
    }

    public DeviceUtils(Context context) {
        initialize(context);
    }

    public String getDeviceId() {
        // Falls back to the MAC address when the telephony id is empty; after a failed lookup both
        // fields hold "" rather than null.
        return TextUtils.isEmpty(mDeviceId) ? mMacAddress : mDeviceId;
    }

    public String getSecureId() {
        return mSecureId;
    }

    public String getInstallTime() {
        return mInstallTime;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNum;
    }

    public String getSDCardId() {
        return mSdcardId;
    }

    public void setScreenResolution(int height, int width) {
        mScreenHeight = height;
        mScreenWidth = width;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public float getScreenDensity() {
        return mScreenDensity;
    }

    public void setScreenDensity(float DPI) {
        mScreenDensity = DPI;
    }

    public String getScreenResolution() {
        // Height comes first, e.g. height 1920 and width 1080 give "1920x1080"; both stay 0 until
        // setScreenResolution is called.
        return String.format("%dx%d", mScreenHeight, mScreenWidth);
    }

    private final String DEVICE_PREF = "me.garsavio.cyutil.os.DeviceUtils.DEVICE_PREF";

    private String mDeviceId = null;

    private String mSecureId = null;

    private String mMacAddress = null;

    private String mSdcardId = null;
    
    private String mPhoneNum = null;

    private String mInstallTime = null;

    private int mScreenHeight = 0;

    private int mScreenWidth = 0;

    /**
     * Stays 1.0 until setScreenDensity is called.
     */
    private float mScreenDensity = 1.0f;
    private Context mContext = null;
    private String mClientId = "";
    private String mIMSI = "";

    private void initialize(Context context) {
        // Only the application context is kept, for the live queries; everything else in
        // initialize uses the context passed in.
        mContext = context.getApplicationContext();
        TelephonyManager localTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences setting = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
        // Each id below follows the same order: stored value first, system lookup only if that is
        // empty, and a write back only when the lookup gave a non-empty value, so a failed lookup
        // is retried at the next construction.
        if (setting.contains("mDeviceId")) {
            mDeviceId = setting.getString("mDeviceId", "");
        }
        // DeviceId
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = localTelephonyManager.getDeviceId();
            if (TextUtils.isEmpty(mDeviceId))
                mDeviceId = "";
            else
                // success to get DeviceId ,save it to preferences
                setting.edit().putString("mDeviceId", mDeviceId).commit();
        }
        if (setting.contains("imsi")) {
            mIMSI = setting.getString("imsi", "");
        }
        if (TextUtils.isEmpty(mIMSI)) {
            mIMSI = localTelephonyManager.getSubscriberId();
            // Unlike the other ids, the result is written back without an emptiness check, so
            // mIMSI can be null here; the operator checks guard against that with
            // TextUtils.isEmpty.
            setting.edit().putString("imsi", mIMSI).commit();
        }
        
        // Not cached: read from the system on every construction, with null turned into "".
        mPhoneNum = localTelephonyManager.getLine1Number();
        if (mPhoneNum == null)
            mPhoneNum = "";

        // SecureId
        if (setting.contains("mSecureId")) {
            mSecureId = setting.getString("mSecureId", "");
        }
        if (TextUtils.isEmpty(mSecureId)) {
            mSecureId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(mSecureId))
                mSecureId = "";
            else
                // success to get SecureId ,save it to preferences
                setting.edit().putString("mSecureId", mSecureId).commit();
        }
        // TimeStamp
        if (setting.contains("mInstallTime")) {
            mInstallTime = setting.getString("mInstallTime", "");
        }
            
        if (TextUtils.isEmpty(mInstallTime)) {
            // Records the current time in milliseconds as a decimal string at the first
            // construction; later ones load it from preferences, so it keeps the first-run time.
            // String.format never returns empty here, so the value is always stored.
            mInstallTime = String.format("%d", System.currentTimeMillis());
            if (TextUtils.isEmpty(mInstallTime))
                mInstallTime = "";
            else {
                setting.edit().putString("mInstallTime", mInstallTime).commit();
            }
        }
        
        if (setting.contains("mMacAddress")) {
            mMacAddress = setting.getString("mMacAddress", "");
        }
        if (TextUtils.isEmpty(mMacAddress)) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mMacAddress = info.getMacAddress();
            if (TextUtils.isEmpty(mMacAddress))
                mMacAddress = "";
            else
                // success to get MacAddress ,save it to preferences
                setting.edit().putString("mMacAddress", mMacAddress).commit();
        }

        // mSdcardId stays null when this file does not exist, and becomes "" only on a read error.
        File localFile = new File("/sys/block/mmcblk0/device/cid");
        if (localFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                char[] arrayOfChar = new char[100];
                bufferedReader = new BufferedReader(new FileReader(localFile));
                bufferedReader.read(arrayOfChar);
                mSdcardId = new String(arrayOfChar);
            } catch (IOException e) {
                e.printStackTrace();
                mSdcardId = "";
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Must stay last: it copies getDeviceId, which needs both mDeviceId and mMacAddress
        // already set.
        createClientId();
    }

    /**
     * 获取当前网络类型 wifi为wifi网络 3G为3G网络 2G为2G网络 无网络时为none
     * 
     * @return
     */
    public String getConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives "none"; so does an active one that is neither wifi nor mobile.
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetInfo.getSubtype()) {
                // Cellular network yielding connection speeds of 50-100 Kbps.
                // Examples: EDGE
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G";
                    // Cellular network yielding connection speeds of 400-7000
                    // Kbps.
                    // Examples: HSDPA, EVDO.
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3G";
                    // Cellular network yielding connection speeds of 14.4-100
                    // Kbps.
                    // Examples: CDMA, EDGE, GPRS.
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3G";
                case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                // Any mobile subtype not listed above, such as NETWORK_TYPE_LTE, is reported as
                // "2G".
                default:
                    // 其余类型一律按2G处理
                    return "2G";
                }
            }
        }
        return "none";
    };

    /**
     * 判断本地手机卡是否可用
     * 
     * @return
     */
    public boolean isMobileAvailable() {
        // Based only on the IMSI cached at construction, which is reloaded from the system only
        // when the stored value was empty.
        return this.isChinaTelecom() || this.isChinaMobile() || this.isChinaUnicom();
    }

    /**
     * 根据imsi判断当前是否是中国电信
     * 
     * @return
     */
    public boolean isChinaTelecom() {
        // Compares the leading five digits of the IMSI with the listed prefixes; the other two
        // operator checks work the same way with their own prefixes.
        if (!TextUtils.isEmpty(mIMSI)
                && (mIMSI.startsWith("46003") || mIMSI.startsWith("46005"))) {
            return true;
        }
        return false;
    }

    /**
     * 根据imsi判断当前是否是中国联通
     * 
     * @return
     */
    public boolean isChinaUnicom() {
        if (!TextUtils.isEmpty(mIMSI)
                && (mIMSI.startsWith("46001") || mIMSI.startsWith("46006"))) {
            return true;
        }
        return false;
    }

    /**
     * 根据imsi判断当前是否是中国移动
     * 
     * @return
     */
    public boolean isChinaMobile() {
        if (!TextUtils.isEmpty(mIMSI)
                && (mIMSI.startsWith("46000") || mIMSI.startsWith("46002") || mIMSI.startsWith("46007"))) {
            return true;
        }
        return false;
    }

    public String getImsi() {
        return mIMSI;
    }

    public String getPackages() {
        StringBuilder builder = new StringBuilder();
        List<ApplicationInfo> appList = mContext.getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo app : appList) {
            if (builder.length() != 0) {
                builder.append(";");
            }
            // Process names are joined with ';' and no trailing separator, e.g. three apps give
            // "a;b;c"; an empty list gives "".
            builder.append(app.processName);
        }
        return builder.toString();
    }
    
    /**
     * 如果SIM_STATE_ABSENT认为无sim卡
     * @return
     */
    public boolean isSimCardExist() {
        TelephonyManager tm=(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_ABSENT means no card; states such as unknown or locked count as present.
        return (tm.getSimState()!=TelephonyManager.SIM_STATE_ABSENT);
    }

    private void createClientId() {
        // Computed once at construction, so the client id is the device id or, failing that, the
        // MAC address as they stood then.
        this.mClientId = this.getDeviceId();
    }

    public String getClientId() {
        return mClientId;
    }
}
