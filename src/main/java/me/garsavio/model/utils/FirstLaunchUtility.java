/*
 * Records in the preferences whether this launch counts as the app's first and when it happened,
 * and uses that flag to show each guidance screen at most once. checkFirstLaunch must run at
 * startup before isFirstLaunch, getFirstLaunchInterval or needShowGuidance give useful answers.
 */
package me.garsavio.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;

public class FirstLaunchUtility {

    public static final String FIRST_LAUNCHED = "utility.first_launched";
    public static final String FIRST_LAUNCHED_TIME = "utility.first_launched_time";

    public static void checkFirstLaunch(Context context) {

        // A launch counts as first only when the key has never been stored and no saved
        // DailyRequestManager data file exists. The else branch also writes the key, so every
        // later call finds it and records false.
        if (!preferenceExist(context) && !dailyRequestExist()) {
            PreferenceUtils.set(context, FIRST_LAUNCHED, true);
            PreferenceUtils.set(context, FIRST_LAUNCHED_TIME, System.currentTimeMillis());
        } else {
            PreferenceUtils.set(context, FIRST_LAUNCHED, false);
        }
    }

    /**
     * 检查本地临时数据目录中是否已存有 DailyRequestManager 的数据文件。
     */
    public static boolean dailyRequestExist() {
        return (FileUtility.getDataFile("DailyRequestManager")).exists();
    }

    public static boolean preferenceExist(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.contains(FIRST_LAUNCHED);
    }

    public static boolean isFirstLaunch(Context context) {

        return PreferenceUtils.get(context,FIRST_LAUNCHED, false);

    }

    /**
     * If no time was stored, the default 0 is subtracted, so the result is the current epoch time
     * in milliseconds.
     */
    public static long getFirstLaunchInterval(Context context) {
        return System.currentTimeMillis() - PreferenceUtils.get(context,FIRST_LAUNCHED_TIME, 0L);
    }

    public static boolean needShowGuidance(Context context, String guidance) {

        boolean result = false;

        if (FirstLaunchUtility.isFirstLaunch(context)) {

            // Each guidance key defaults to true and is set to false on its first use, so this
            // returns true once per key, and only during a first launch.
            if (PreferenceUtils.get(context, guidance, true)) {
                PreferenceUtils.set(context, guidance, false);
                result = true;
            }


        }

        return result;

    }

}
