/*
 * Controls when the app must ask for a PIN, using only static state. The PIN lives in
 * SharedPreferences file "pinCode" under the key of the same name, and is cached in a static
 * field. needCheckPinCode requires a check when the force flag is set or when more than one minute
 * passed between deactivate and the following activate. The gap is only meaningful if deactivate
 * is called on leaving and activate on return. A correct checkPinCode clears the force flag, so
 * the timing rule governs later checks.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PinCodeManager {
    private static String pinCode = null;
    private static final String PREF_NAME = "pinCode";
    private static SharedPreferences preference;

    /**
     * 重置激活时间，非强制检测时跳过一次pin码检测
     */
    public static void skipOnce() {
    	// Stamps deactivate and then activate back to back, so the gap is near zero and below
    	// THRESHOLD. The next check is skipped unless the force flag is set.
    	deactivate();
    	activate();
    }

    /**
     * 需要强制检测pin码，无论时间间隔是多久。
     */
    public static void enableForceCheckPin() {
        forceCheckPin  = true;
    }

    public static void disableForceCheckPin() {
        forceCheckPin  = false;
    }

    private static boolean forceCheckPin  = true; // 登录后第一次每次都检测的，后面的检测时间间隔则用下面的方法

    private static long lastActivateTime = 0;
    private static long lastDeactivateTime = 0;

    private static boolean triggered = true; // 需要检测pin code 输入正确性的标示, 每次应用启动都置成true.
    private static boolean returnToHome = false; // 输错1次困难重重，回到首页。

    private static final long THRESHOLD = 1 * 60 * 1000; // 1分钟

    /**
     * 判断pinCode是否已经开启了。
     */
    public static boolean isPinCodeEnabled(Context con) {
        // Preferences and the stored PIN are read only on the first call. Afterwards the cached
        // pinCode is used, and setPinCode keeps it in step.
        if (preference == null) {
            preference = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pinCode = preference.getString(PREF_NAME, "");
        }
        return !TextUtils.isEmpty(pinCode);
    }

    /**
     * 开启或关闭输入PIN码。无论之前是开启或关闭都会设置新值。
     * @param pin 要设置的值。如果传null则为不开启。
     */
    public static void setPinCode(Context con, String pin) {
        if (pin == null) {
            // Null is stored as the empty string, which isPinCodeEnabled treats as disabled.
            pin = "";
        }
        if (preference == null) {
            preference = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        pinCode = pin;
        preference.edit().putString(PREF_NAME, pin).commit();
        triggered = false;
    }

    public static boolean needCheckPinCode(Context con) {
        if (isPinCodeEnabled(con) && !returnToHome) {
            // For example, deactivate at time t and activate at t+30s gives 30000 ms, which is at
            // most 60000, so no check is needed. Activating at t+90s requires a check.
            if (!forceCheckPin && (lastActivateTime - lastDeactivateTime <= THRESHOLD)) {
                triggered = false;
            } else {
                triggered = true;
            }
            return triggered;
        }
        return false;
    }

    public static void activate() {
        lastActivateTime = System.currentTimeMillis();
    }

    public static void deactivate() {
        lastDeactivateTime = System.currentTimeMillis();
    }

    /**
     * 检查输入的pinCode是否正确
     * @return 正确则返回true, 否则返回false
     */
    public static boolean checkPinCode(String code) {
        // An empty code never matches, so nothing is accepted while no PIN is set.
        if (!TextUtils.isEmpty(code) && code.equals(pinCode)) {
            triggered = false; // 密码正确后，不在需要检测
            disableForceCheckPin();
            return true;
        } else {
            return false;
        }
    }

    public static void checkedPinCode(){
        triggered = false; // 密码正确后，不在需要检测
    }

    public static boolean needReturnToHome() {
        return returnToHome;
    }

    public static void setNeedReturnToHome(boolean needReturnToHome) {
        returnToHome = needReturnToHome;
    }

}
