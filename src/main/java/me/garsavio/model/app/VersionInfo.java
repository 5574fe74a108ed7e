/*
 * Formats app and API version numbers from fixed constants into display and query strings, and
 * reads a separate version integer from Android resources.
 */
package me.garsavio.model.app;

import android.content.Context;

import me.garsavio.matdoctor.R;

public class VersionInfo
{
    // APP Version
    private static final int APP_MAJOR_VERSION = 6;
    private static final int APP_MINOR_VERSION = 1;
    private static final int APP_MINI_VERSION = 2;
    
    // API Version
    public static final int API_MAJOR_VERSION = 6;
    public static final int API_MINOR_VERSION = 1;
    public static final int API_MINI_VERSION = 2;

    public static final String APPID = "SymptomChecker";
    
    private static final String STR_HOST_API_VERSION = "Build %d.%d.%d.%d";
    private static final String STR_HOST_APP_VERSION = "Build %d.%d.%d.%d";
    /**
     * The fourth number in the long formats, e.g. getApiVersion yields "Build 6.1.2.150228".
     */
    public static final int BUILD_NUMBER = 150228;
    public static String getApiVersion()
    {
        return String.format(STR_HOST_API_VERSION, API_MAJOR_VERSION, API_MINOR_VERSION, API_MINI_VERSION, BUILD_NUMBER);
    }
    
    public static String getVendoredAppVersion()
    {
        // Appends the current NetworkConfig.Vendor, e.g. "Build 6.1.2.150228 mat"; until
        // initStatInfo runs, it shows the default vendor.
        return String.format(STR_HOST_APP_VERSION + " %s", APP_MAJOR_VERSION, APP_MINOR_VERSION, APP_MINI_VERSION, BUILD_NUMBER, NetworkConfig.Vendor);
    }
    
    public static String getShortApiVersion ()
    {
        return String.format ("%d.%d.%d",
                API_MAJOR_VERSION, API_MINOR_VERSION, API_MINI_VERSION);
    }
    
    public static String getAppVersion()
    {
        return String.format(STR_HOST_APP_VERSION, APP_MAJOR_VERSION, APP_MINOR_VERSION, APP_MINI_VERSION, BUILD_NUMBER);
    }
    
    public static String getShortAppVersion()
    {
        return String.format("%d.%d.%d", APP_MAJOR_VERSION, APP_MINOR_VERSION, APP_MINI_VERSION);
    }
    
    public static int getMatVersion(Context context)
    {
        return context.getResources().getInteger(R.integer.mat_version);
    }

    // Builds the version string from the low three nibbles, then reverses it
    public static String getMatVersionString(Context context)
    {
        // Example: 0x123 (291) appends 3, 2, 1 to give "3.2.1", which reverses to "1.2.3"; a
        // nibble of 10 or more has its own digits reversed as well, so 0x1A3 gives "1.01.3", and
        // bits above the low twelve are ignored.
        int version = context.getResources().getInteger(R.integer.mat_version);
        StringBuilder sb = new StringBuilder();
        sb.append(version & 0xF);
        sb.append(".");
        sb.append((version & 0xF0) / 0x10);
        sb.append(".");
        sb.append((version & 0xF00) / 0x100);
        sb.reverse();
        return sb.toString();
    }
}
