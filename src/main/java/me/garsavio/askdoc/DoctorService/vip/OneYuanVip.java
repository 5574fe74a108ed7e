/*
 * Schedules a one-time local reminder broadcast for the one-yuan VIP offer, driven by a boolean
 * preference. scheduleLocalPush turns the preference on and calls init. When the preference is on
 * and no matching broadcast is pending, init sets a wake-up alarm. When the preference is off,
 * init cancels any pending broadcast. OneYuanVipAlarmReceiver handles the alarm and clears the
 * preference, so a later init does not schedule it again.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.matdoctor.MatDoctorApp;

public class OneYuanVip {

    public static final String PREF_KEY = "1_yuan_buy";
    public static final String ACTION = "1_yuan_buy";
    /**
     * Used by both getBroadcast calls; with the action and receiver class it identifies the same
     * PendingIntent, so lookup and creation must use identical values.
     */
    private static final int REQUEST_CODE = 10102123;

    public static void init(Context context) {
        boolean isOn = PreferenceUtils.get(context, PREF_KEY, false);
        Intent broadcastIntent = new Intent(context, OneYuanVipAlarmReceiver.class);
        broadcastIntent.setAction(ACTION);
        // FLAG_NO_CREATE only looks up an existing matching PendingIntent and gives null if there
        // is none, so repeated init calls do not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, broadcastIntent,
                PendingIntent.FLAG_NO_CREATE);

        if (isOn && null == pendingIntent) {
            pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar currentTime = Calendar.getInstance();
            if (MatDoctorApp.DEBUG) {
                currentTime.add(Calendar.SECOND, 5);
            } else {
                // 第二天早上九点之后三小时内的随机时间
                currentTime.add(Calendar.DAY_OF_MONTH, 1);
                currentTime.set(Calendar.HOUR_OF_DAY, 9);
                currentTime.set(Calendar.MINUTE, 0);
                currentTime.set(Calendar.SECOND, 0);
                currentTime.set(Calendar.MILLISECOND, 0);
                // The base is 9:00 tomorrow, so the alarm falls between 9:00 and 11:59.
                currentTime.add(Calendar.MINUTE, new Random().nextInt(180));
            }
            mgr.set(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), pendingIntent);
        } else if (!isOn && null != pendingIntent) {
            pendingIntent.cancel();
        }
    }

    public static void scheduleLocalPush(Context context) {
        // The preference is written before init because init reads it to decide whether to
        // schedule.
        PreferenceUtils.set(context, PREF_KEY, true);
        OneYuanVip.init(context);
    }

    public static void clearLocalPush(Context context) {
        PreferenceUtils.set(context, PREF_KEY, false);
    }
}
