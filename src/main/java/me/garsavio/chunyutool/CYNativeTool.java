/*
 * Bridges Java code to the native library cytool and keeps one ID string in step between default
 * shared preferences and a file on disk. The library is loaded in the static block, so the native
 * methods are reachable only after the class has initialized without error. The public startDetect
 * collects the package name and, on API 17 and later, the current user's serial number. It then
 * passes them with the app credentials to the native overload. getCYId works only on the Java side
 * and treats the file as the source of truth.
 */
package me.garsavio.chunyutool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CYNativeTool {
    static {
        // If the library cannot be found, class initialization throws UnsatisfiedLinkError and
        // every later use of the class fails.
        System.loadLibrary("cytool");
    }

    private static final String KEY = "me.garsavio.chunyuuuid.CYNativeTool.KEY";
    private static final String TAG = "DETECT";

    public static native String jniGetCYId(String appId, String appKey,
                                           String tag, String model, String brand, String deviceId, String userSerial, String packageName);

    public static native String encode(String[] params);

    public static int startDetect(Context context, String appId, String appKey) {
        // The UserManager serial lookup needs API 17, so older devices pass null for the serial.
        if (Build.VERSION.SDK_INT < 17) {
            return startDetect(context.getPackageName(), appId, appKey, null);
        } else {
            return startDetect(context.getPackageName(), appId, appKey, getUserSerial(context));
        }
    }

    /**
     * Receives, in order, the package name, the appId, the appKey and the serial string or null.
     */
    private static native int startDetect(String packageName, String deviceId, String appKey, String userSerial);

    // 获取ID：本地存储与ID文件互相同步，以文件中的ID为准
    public static String getCYId(Context context, String cyIdPath) {
        String preferenceCYId = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.contains(KEY)) {
            preferenceCYId = sharedPreferences.getString(KEY, "");
        }

        File cyIdFile = new File(cyIdPath);
        String cyId = "";
        try {
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(cyIdFile));
            // readUTF expects a two-byte length prefix followed by modified UTF-8; a missing file
            // or any read error leaves cyId empty.
            cyId = dataInputStream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(preferenceCYId) && TextUtils.isEmpty(cyId)) {
            // 本地和文件中都没有ID时，返回null
            return null;
        } else if (TextUtils.isEmpty(cyId)) {
            // 文件中没有ID，用本地ID更新ID文件
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(cyIdFile);
                fileOutputStream.write(preferenceCYId.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {

            }
        } else {
            // 文件中有ID，更新本地存储
            preferenceCYId = cyId;
            // commit writes synchronously, so the preference is stored before the ID is returned.
            sharedPreferences.edit().putString(KEY, cyId).commit();
        }

        // 返回ID
        return preferenceCYId;

    }

    private static String getUserSerial(Context context) {
        String userSerial = null;
        try {
            // "user" is the UserManager service name; a null manager or any exception leaves the
            // result null.
            UserManager userManager = (UserManager) context.getSystemService("user");
            if (userManager == null) {
                Log.e(TAG, "userManager not exsit !!!");
            } else {
                long userSerialNumber = userManager.getSerialNumberForUser(android.os.Process.myUserHandle());
                // The serial is returned as its decimal string, e.g. 0 becomes "0".
                userSerial = "" + userSerialNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userSerial;
    }
}
