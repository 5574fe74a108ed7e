/*
 * Two device lookups through a Context: the Wi-Fi MAC address from the current connection info,
 * and a channel string read from the app's manifest meta-data.
 */
package me.garsavio.matdoctor.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MobileUtils {
    public static String getMobileMac(Context context) {
        WifiManager wifi  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        info.getMacAddress();
        return info.getMacAddress();
    }
    public static String getChannel(Context context){//获取渠道号
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Every lowercase c is stripped from the CHANNEL value, so "c1024" becomes "1024"; if
            // the package cannot be found, the empty string set above is returned.
            channel = appInfo.metaData.getString("CHANNEL").replace("c","");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }


}
