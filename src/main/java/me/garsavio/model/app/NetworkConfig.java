/*
 * Resolves which server URLs and hosts the app talks to, and builds a query string of device and
 * version statistics. A lazily created singleton does all of its setup in the constructor: it
 * reads the test flag, picks URL and host strings from Android resources in switchHost, then reads
 * the vendor channel from assets and formats the statistics in initStatInfo. Getters hand out the
 * chosen strings, and static helpers turn media paths into server, thumbnail or local file names.
 * The public static Vendor is shared state that VersionInfo also reads.
 */
package me.garsavio.model.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;

public class NetworkConfig
{
    public static final String DEFAULT_VENDOR = "mat";
    public static final int DownloadTimeOut = 9000;
    private static final String MediaPath = "/media/";
    /**
     * Has eleven %s slots filled in initStatInfo, with phoneType taking two (model, then
     * manufacturer); it ends at "vendor=" with no slot, and the vendor is appended afterward.
     */
    private static final String STAT_INFO_STR = "app=%s&platform=android&systemVer=%s&version=%s&app_ver=%s&imei=%s&device_id=%s&mac=%s&secureId=%s&installId=%s&phoneType=%s_by_%s&vendor=";
    
    private static NetworkConfig mInstance = null;
    
    private static int hostId = 0;
    
    /**
     * Mutable and shared: initStatInfo overwrites it from assets, and
     * VersionInfo.getVendoredAppVersion reads whatever it holds at call time.
     */
    public static String Vendor = DEFAULT_VENDOR;
    
    private boolean mOnTest = false;
    
    private String mHost = null;
    private String mMainHost = null;
    private String mImageHost = null;
    private String mShareHost = null;
    private String mSslHost = null;
    private String mRootUrlNoAuth = null;
    private String mRootUrlAuth = null;
    private String mRootUrlNoAuthHttps = null;
    private String mRootUrlAuthHttps = null;
    
    private String mStatInfo = null;
    
    /**
     * Only the Context from the first call builds the instance; later arguments are ignored.
     */
    public static NetworkConfig getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new NetworkConfig(context);
        }
        return mInstance;
    }
    
    private NetworkConfig(Context context)
    {
        mOnTest = ConfigUtils.isOnTest();
        switchHost(context, !mOnTest);
        initStatInfo(context);
    }
    
    public static void chooseNextHost()
    {
        hostId++;
        if (hostId >= 20)
            hostId = 0;
    }
    
    public void switchHost(Context context, boolean isOnLine)
    {
        // Only server type 0 uses the online hosts; others use the test server chosen in preferences
        int onLineEnvir = 0;
        // Type 0 loads the production root URLs, type 1 the mat_test set, and any other value the
        // generic test set.
        int serverType = ConfigUtils.getServerType();
        if (serverType == 0)
        {
            mRootUrlAuth = context.getString(R.string.root_url_auth);
            mRootUrlNoAuth = context.getString(R.string.root_url_no_auth);
            mRootUrlAuthHttps = context.getString(R.string.root_url_auth_https);
            mRootUrlNoAuthHttps = context.getString(R.string.root_url_no_auth_https);
            onLineEnvir = 1;
        }
        else if (serverType == 1)
        {
            mRootUrlAuth = context.getString(R.string.mat_test_root_url_auth);
            mRootUrlNoAuth = context.getString(R.string.mat_test_root_url_no_auth);
            mRootUrlAuthHttps = context.getString(R.string.mat_test_root_url_auth_https);
            mRootUrlNoAuthHttps = context.getString(R.string.mat_test_root_url_no_auth_https);
        }
        else
        {
            mRootUrlAuth = context.getString(R.string.test_root_url_auth);
            mRootUrlNoAuth = context.getString(R.string.test_root_url_no_auth);
            mRootUrlAuthHttps = context.getString(R.string.test_root_url_auth_https);
            mRootUrlNoAuthHttps = context.getString(R.string.test_root_url_no_auth_https);
        }
        
        if (onLineEnvir != 0)
        {
            mHost = context.getString(R.string.online_host);
            mImageHost = context.getString(R.string.online_img_host);
            mShareHost = context.getString(R.string.online_share_host);
            mSslHost = context.getString(R.string.online_ssl_host);
            mMainHost = context.getString(R.string.online_main_host);
        }
        else
        {
            // The stored index, default 0, selects from both servers and ssls, so the two arrays
            // must be equally long and the index within range, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            int index = PreferenceUtils.get(context, "test_server", 0).intValue();
            String[] servers = context.getResources().getStringArray(R.array.servers);
            mHost = servers[index];
            String[] ssls = context.getResources().getStringArray(R.array.ssls);
            mSslHost = ssls[index];
            mImageHost = context.getString(R.string.test_img_host);
            mShareHost = context.getString(R.string.test_share_host);
            mMainHost = context.getString(R.string.test_main_host);
        }
    }
    
    public final String rootUrlNoAuth()
    {
        return mRootUrlNoAuth;
    }
    
    public final String rootUrlAuth()
    {
        return mRootUrlAuth;
    }
    
    public final String rootUrlNoAuthHttps()
    {
        return mRootUrlNoAuthHttps;
    }
    
    public final String rootUrlAuthHttps()
    {
        return mRootUrlAuthHttps;
    }
    
    public final String sslHost() {
        return mSslHost;
    }
    
    public final String onlineHost()
    {
        return mHost;
    }
    
    public final String mainHost()
    {
        return mMainHost;
    }
    
    public final String onlineShareHost()
    {
        return mShareHost;
    }
    
    public final String onlineImageHost()
    {
        return mImageHost;
    }

    /**
     * Decided by the test flag read at construction, not by the server type, so a test build using
     * server type 0 still returns mHost here.
     */
    public final String onlineWebHost()
    {
        if (mOnTest)
        {
            return mHost;
        }
        else
        {
            return "http://www.webhost.example";
        }
    }

    public static String getMediaImageUrl(String str)
    {
        // Relative paths gain the /media/ prefix, e.g. "a/b.jpg" becomes "/media/a/b.jpg"; http
        // and https URLs pass through unchanged. A null argument throws NullPointerException.
        if (!str.startsWith("http://") && !str.startsWith("https://"))
        {
            str = "/media/" + str;
        }
        return str;
    }

    // Inserts "s_" before the file name to get the thumbnail path
    public static String getMediaImageThumbUrl(String str)
    {
        String url = "";
        int index = str.lastIndexOf("/");
        if(str.startsWith("http://") || str.startsWith("https://"))
        {
            url = String.format("%ss_%s", str.substring(0, index + 1), str.substring(index + 1));
        }
        else
        {
            url = String.format("%s%ss_%s", MediaPath, str.substring(0, index + 1), str.substring(index + 1));
        }
        return url;
    }

    public static String getLocalMediaFileName(String str)
    {
        // The single-argument encode uses the platform default charset and escapes slashes, so
        // "a/b.jpg" becomes ".a%2Fb.jpg", a name with no path separators.
        return "." + URLEncoder.encode(str);
    }
    
    public void initStatInfo(Context context)
    {
        // vendor
        try {
            // Only the first line of vendor.txt is read; a null or empty line keeps the current
            // Vendor, and an IOException, such as a missing asset, resets it to the default.
            InputStream inputStream = context.getAssets().open("vendor.txt");
            BufferedReader vendor_reader = new BufferedReader(new InputStreamReader(inputStream));
            String vendor_line = vendor_reader.readLine();
            // 渠道名不是 null 或者空才去使用
            if (!TextUtils.isEmpty(vendor_line)) {
                Vendor = vendor_line;
            }
            vendor_reader.close();
        } catch (IOException ex) {
            // 渠道名获取失败，默认为mat
            Vendor = DEFAULT_VENDOR;
        }
        
        DeviceUtils utility = DeviceUtils.getInstance(context);
        // Every value except the app id and OS release is URL-encoded before insertion; the device
        // id fills both the imei and device_id slots.
        mStatInfo = String.format(STAT_INFO_STR,
                GarsavioApp.getInstance().appId(),
                Build.VERSION.RELEASE,
                URLEncoder.encode(VersionInfo.getShortApiVersion()),
                URLEncoder.encode(VersionInfo.getShortAppVersion()),
                URLEncoder.encode(utility.getDeviceId()),
                URLEncoder.encode(utility.getDeviceId()),
                URLEncoder.encode(utility.getMacAddress()),
                URLEncoder.encode(utility.getSecureId()),
                URLEncoder.encode(utility.getInstallTime()),
                URLEncoder.encode(Build.MODEL),
                URLEncoder.encode(Build.MANUFACTURER));

        // Vendor is appended unencoded after "vendor="; the string is built once, so later changes
        // to Vendor or to the hosts do not show up in getStatInfo.
        mStatInfo += Vendor;
    }
    public String getStatInfo()
    {
        return mStatInfo;
    }
}
