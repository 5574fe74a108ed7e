/*
 * Assorted helpers: today's date as text or as a number, checks for a process in the foreground,
 * price labels, a remembered last-exited activity stored in preferences and rebuilt as an Intent,
 * a phone number check, and dp-to-pixel conversion. setLastExitActivity and
 * getLastExitActivityIntent share one preferences file and its two keys, so each must keep the
 * format the other expects.
 */
package me.garsavio.model.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import me.garsavio.G7Annotation.Navigator.NV;

import org.json.JSONArray;
import org.json.JSONException;

public class ToolsUtility {

    /**
     * 获取当前系统日期
     */
    public static String getDateToday() {
        // Uses the default time zone and gives eight digits: year, then month, then day.
        DateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
        return mFormat.format(new Date());
    }

    /**
     * 获取今天的数字格式日期（年份从1900起算，月份从0起算）
     */
    public static int getIntDateToday() {
        Date d = new Date();
        // Not a yyyyMMdd value: getYear counts from 1900 and getMonth from 0, so getYear 124,
        // getMonth 2 and getDate 5 give 1240205. The values still rise day by day, so they can be
        // compared only with other results of this method.
        return d.getYear()*10000+d.getMonth()*100+d.getDate();
    }

    /**
     * Step 1: 获取前台的栈顶进程 Step 2: 比较当前包名
     */
    public static boolean isApplicationForeground(Context context) {
        // Returns true only if a process with IMPORTANCE_FOREGROUND has exactly the package name,
        // which is the app's main process; a null process list counts as not in the foreground.
        boolean mRet = false;
        Context mCtx = context.getApplicationContext();
        if (mCtx != null) {
            ActivityManager am = (ActivityManager) mCtx
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> mProcess = am
                    .getRunningAppProcesses();

            if (mProcess != null) {
                String mPkgName = mCtx.getPackageName();
                for (RunningAppProcessInfo rap : mProcess) {
                    if (rap.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (rap.processName.equals(mPkgName)) {
                            mRet = true;
                            break;
                        }
                    }
                }
            }
        }
        return mRet;
    }

    /**
     * Runs the same scan as the one-argument overload, but compares each process against the given
     * name.
     */
    public static boolean isApplicationForeground(Context context, String name) {
        boolean mRet = false;
        Context mCtx = context.getApplicationContext();
        if (mCtx != null) {
            ActivityManager am = (ActivityManager) mCtx
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> mProcess = am
                    .getRunningAppProcesses();

            if (mProcess != null) {
                for (RunningAppProcessInfo rap : mProcess) {
                    if (rap.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (rap.processName.equals(name)) {
                            mRet = true;
                            break;
                        }
                    }
                }
            }
        }
        return mRet;
    }

    public static String formatPrice(double price) {
        // Zero gives "免费". A whole value goes to the int overload, so 12.0 gives "￥12", while 12.5
        // gives "￥12.5". Values beyond int range are clamped by the cast and so never equal price:
        // 1e10 gives "￥1.0E10".
        if (price == 0) {
            return "免费";
        } else {
            int intPrice = (int) price;
            if (intPrice == price) {
                return formatPrice(intPrice);
            } else {
                return "￥" + price;
            }
        }
    }

    public static String formatPrice(int price) {
        if (price == 0) {
            return "免费";
        } else {
            return "￥" + price;
        }

    }

    /**
     * A whole value goes to the int overload, so 12.0 gives "12 元" and 0.0 gives "免费". A
     * fractional positive keeps its decimals, and any negative price is shown as "1 元".
     */
    public static String formatPrice1(double price) {
        int intPrice = (int) price;
        if (intPrice == price) {
            return formatPrice1(intPrice);
        } else {
            if (price > 0) {
                return String.format("%s 元", price);
            } else if (price == 0) {
                return "免费";
            } else {
                return "1 元";
            }
        }
    }

    public static String formatPrice1(int price) {

        if (price > 0) {
            return String.format("%d 元", price);
        } else if (price == 0) {
            return "免费";
        } else {
            return "1 元";
        }

    }

    private static final String KEY_LAST_EXIT_ACTIVITY_PREF = "me.garsavio.model.app.PK.KEY_LAST_EXIT_ACTIVITY_PREF";
    private static final String KEY_LAST_EXIT_ACTIVITY_CLASS = "me.garsavio.model.app.PK.KEY_LAST_EXIT_ACTIVITY_CLASS";
    private static final String KEY_LAST_EXIT_ACTIVITY_PARAM = "me.garsavio.model.app.PK.KEY_LAST_EXIT_ACTIVITY_PARAM";

    /**
     * Stores the activity's class name and the extras as a JSON array string; a null activity
     * clears the whole file instead. The assert on an even number of extras runs only when
     * assertions are enabled.
     */
    public static void setLastExitActivity(Context context, Activity activity, Object... extras) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LAST_EXIT_ACTIVITY_PREF, Context.MODE_PRIVATE);

        if (activity != null) {
            assert extras.length % 2 == 0;

            JSONArray paramJA = new JSONArray();
            for (int i = 0; i < extras.length; i++) {
                paramJA.put(extras[i]);
            }

            sp.edit().putString(KEY_LAST_EXIT_ACTIVITY_CLASS, activity.getClass().getName()).
                    putString(KEY_LAST_EXIT_ACTIVITY_PARAM, paramJA.toString()).commit();
        } else {
            sp.edit().clear().commit();
        }
    }

    /**
     * Rebuilds the intent with NV.buildIntent from the stored class name and the extras parsed
     * back from JSON. Returns null when nothing is stored, the class can't be loaded, or the
     * extras can't be parsed.
     */
    public static Intent getLastExitActivityIntent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LAST_EXIT_ACTIVITY_PREF, Context.MODE_PRIVATE);
        String activityClassName = sp.getString(KEY_LAST_EXIT_ACTIVITY_CLASS, "");

        if (!TextUtils.isEmpty(activityClassName)) {
            Class<? extends Activity> activityClz;
            try {
                activityClz = (Class<? extends Activity>) Class.forName(activityClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            String paramString = sp.getString(KEY_LAST_EXIT_ACTIVITY_PARAM, "");
            if (!TextUtils.isEmpty(paramString)) {
                try {
                    JSONArray paramJA = new JSONArray(paramString);
                    ArrayList<Object> paramList = new ArrayList<Object>();
                    for (int i = 0; i < paramJA.length(); i++) {
                        paramList.add(paramJA.get(i));
                    }

                    return NV.buildIntent(context, activityClz, paramList.toArray(new Object[0]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return NV.buildIntent(context, activityClz);
            }
        }

        return null;
    }

    /**
     * 判断手机号码格式
     *
     * @param phoneNumber 手机号
     * @return true 为有效合法的手机号
     */
    public static boolean isValidCellphone(String phoneNumber) {
        // Requires exactly eleven ASCII digits, with no plus sign, spaces or dashes.
        return Pattern.matches("[0-9]{11}", phoneNumber);
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: at density 1.5, 3 dp is 4.5 px, so the method returns 4.
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
