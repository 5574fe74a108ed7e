/*
 * Helpers for the vendor activation report. They read the channel id embedded in an APK entry
 * name, read device identifiers, compute an HMAC-SHA1 signature, and send the report until one
 * send succeeds. send2345Notif checks a flag in private SharedPreferences, reads the channel info,
 * and schedules a NotifyActivateOperation. The flag is set only when the server answers with code
 * 1, so failed or rejected reports are attempted again on the next call. Result2345 is the parsed
 * server reply.
 */
package me.garsavio.matdoctor.Modules.Vendor.Vendor2345;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;

public class Util2345 {

    private static final String FILE_NAME = "META-INF/channel_";

    private static final String PREF_NAME = "pref_2345";

    private static final String KEY_NAME = "pref_2345_notif_sent";

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * True only when the build's NetworkConfig.Vendor is exactly "2345".
     */
    public static boolean is2345Vendor() {
        return NetworkConfig.Vendor.equals("2345");
    }

    /**
     * Removes colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". May return null when no
     * address is reported. NotifyActivateOperation turns that null into "".
     */
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if (mac != null) {
            mac = mac.replaceAll(":", "");
        }
        return mac;
    }

    /**
     * Converts null or empty to "", so callers always get a non-null string.
     */
    public static String getICCID(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String iccid = tm.getSimSerialNumber();
        if (TextUtils.isEmpty(iccid)) {
            iccid = "";
        }
        return iccid;
    }

    /**
     * Opens the installed APK as a zip file and stops at the first entry whose name starts with
     * "META-INF/channel_". It splits that name on "_", so "META-INF/channel_a_b" yields {"a",
     * "b"}. Returns null when no entry matches, when the name has fewer than three parts, or when
     * an IOException occurs. The zip file is closed in every case.
     */
    public static String[] getChannelInfo(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;

        String[] result = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.getName().startsWith(FILE_NAME)) {
                    String[] splitArray = entry.getName().split("_");
                    if (splitArray.length >= 3) {
                        result = new String[] { splitArray[1], splitArray[2] };
                    }
                    break;
                }
            }
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static String getSignature(String data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String result = null;

        // Returns null if either the data or the key is null.
        if (data != null && key != null) {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(signingKey);

            // Both strings are encoded with the platform default charset. Flag 0 is
            // Base64.DEFAULT, which adds line breaks, so the 20-byte digest becomes 28 characters
            // plus a trailing newline. That is why NotifyActivateOperation trims the result.
            result = Base64.encodeToString(mac.doFinal(data.getBytes()), 0);
        }
        return result;
    }

    public static void send2345Notif(final Context context,
            WebOperationScheduler scheduler) {
        SharedPreferences preference = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // Once a report has succeeded, later calls do nothing.
        boolean sent = preference.getBoolean(KEY_NAME, false);
        if (sent) {
            return;
        }

        String[] channelIds = Util2345.getChannelInfo(context);
        if (channelIds != null && channelIds.length >= 2) {
            // Uses the second element, which is the third "_"-separated part of the entry name.
            String channelId = channelIds[1];
            scheduler.sendOperation(new NotifyActivateOperation(channelId,
                    new WebOperation.WebOperationCallback() {

                        @Override
                        public void operationExecutedSuccess(
                                WebOperation operation,
                                WebOperation.WebOperationRequestResult result) {
                            // The cast depends on NotifyActivateOperation.prepareResultObject
                            // returning a Result2345.
                            Result2345 result2345 = (Result2345) result
                                    .getData();
                            // Only code 1 counts as accepted. Any other code leaves the flag
                            // unset.
                            if (result2345.code == 1) {
                                SharedPreferences preference = context
                                        .getSharedPreferences(PREF_NAME,
                                                Context.MODE_PRIVATE);
                                preference.edit().putBoolean(KEY_NAME, true)
                                        .commit();
                            }

                        }

                        // A failure leaves the flag unset, so the report is sent again on the next
                        // call.
                        @Override
                        public void operationExecutedFailed(
                                WebOperation operation, Exception error) {

                        }
                    }));
        }
    }

    /**
     * code starts at 0, so a response without a "code" key does not count as success.
     */
    public static class Result2345 extends JSONableObject {
        @JSONDict(key = "code")
        public int code = 0;
    }
}
