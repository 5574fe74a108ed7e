/*
 * Schedules local health-plan tip alarms and shows the tips as notifications. Each start command
 * runs doMyJob on the calling thread and then stops the service. If the short-news push setting is
 * on, doMyJob asks HealthPlanLocalPushManager for the tip that follows the last scheduled id, sets
 * one RTC_WAKEUP alarm that broadcasts to the receiver, stores the new id and asks the manager to
 * fetch remote data. sendPush does the display side: it looks up a tip by id and posts it.
 */
package me.garsavio.matdoctor.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import java.util.Date;

import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.receiver.AlarmReceiver;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.LocalHealthProgram;
import me.garsavio.model.datamanager.DeviceSettingManager;

/**
 * 本地计划提醒的推送服务＋展示服务
 */
@ServiceRegister(id = "local_tip")
public class LocalTipPushService extends Service {

    /**
     * The FLAG_NO_CREATE lookup matches a PendingIntent on this action, the receiver component and
     * getRequestCode. Extras are left out of that match.
     */
    public static final String ACTION_HEALTH_PLAN_PUSH = "me.garsavio.matdoctor.LOCAL_HEALTH_PLAN_PUSH";
    /**
     * Preference key for the id of the tip scheduled last. When the key has never been set, -1 is
     * read and passed to getNextHealthTipById as the starting point.
     */
    private static final String KEY_LAST_TIP_ID = "last_tip";
    protected static final int LOCAL_TIP_NOTIFICATION_ID = 4539752;

    public static void sendPush(Context context, int id, int pid){
        //发送本地提醒，由alarm的intent触发
        LocalHealthProgram.HealthPlanTip tip = HealthPlanLocalPushManager.getInstance().getPlanTip(id);
        // Nothing is shown when the id matches no tip or the tip gives no intent.
        if(tip != null){
            Intent intent = tip.getIntent(context);
            if(intent != null){
                intent.setAction("me.garsavio.GarsavioApp.ACTION_FROM_PULL");
                AppUtils.displayNotification(
                        context, LOCAL_TIP_NOTIFICATION_ID, intent,
                        context.getString(R.string.app_name), tip.getPushMessage()
                );
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        doMyJob(intent);
        stopSelf();
        return Service.START_STICKY;
    }


    protected void doMyJob(Intent intent) {
        Log.e("TIP", "LocalTip Doing My Job");
        DeviceSettingManager manager = DeviceSettingManager.getDeviceSetting(
                getApplicationContext());
        // When the setting is off, nothing is scheduled and the remote refresh at the end is
        // skipped as well.
        if (manager.getIsRevShortNewsPush()) {
            //设置发送本地机制

            int last_id = PreferenceUtils.get(getApplicationContext(), KEY_LAST_TIP_ID, -1).intValue();
            Log.e("TIP", "get local tip of id " + last_id);
            // first holds the tip and second its date. Both must be non-null before anything is
            // scheduled.
            Pair<LocalHealthProgram.HealthPlanTip, Date> tip = HealthPlanLocalPushManager.getInstance().getNextHealthTipById(last_id);
            if (tip.first != null && tip.second != null) {
                Log.e("TIP", "prepare to send local push");
                LocalHealthProgram program = HealthPlanLocalPushManager.getInstance()
                        .getProgram(tip.first.getTipId());

                // The receiver gets the tip id and the plan id as its KEY_ID and KEY_PID extras, and
                // this service as KEY_NAME to start again. Subclasses may swap the receiver class and
                // the request code.
                Intent alarmIntent = new Intent(LocalTipPushService.this, getAlarmReceiverClass());
                alarmIntent.setAction(ACTION_HEALTH_PLAN_PUSH);
                alarmIntent.putExtra(AlarmReceiver.KEY_NAME, getClass().getName());
                alarmIntent.putExtra(AlarmReceiver.KEY_ID, tip.first.getTipId());
                alarmIntent.putExtra(AlarmReceiver.KEY_PID, program.getPlanId());

                // 如果是已经存在的，那么就不要发送了，否则会导致重复接受本地提醒
                PendingIntent senderNoCreate = PendingIntent.getBroadcast(LocalTipPushService.this,
                        getRequestCode(),
                        alarmIntent,
                        PendingIntent.FLAG_NO_CREATE);
                // Extras are not matched, so an alarm still pending for any earlier tip also
                // blocks this one. The stored id then stays unchanged, and the same tip is offered
                // again on the next start.
                if (senderNoCreate == null) {
                    // FLAG_UPDATE_CURRENT makes the new PendingIntent carry this tip's id and plan
                    // id.
                    PendingIntent senderCreate = PendingIntent.getBroadcast(LocalTipPushService.this,
                            getRequestCode(),
                            alarmIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // The push date is derived from the plan's subscription date. When that date
                    // is null no alarm is set, but the id is still saved below, so the next run
                    // moves past this tip.
                    Date pdate = tip.first.getPushDate(program.getSubscribedDate());
                    if (pdate != null) {
                        // 已经过了提醒时间的，5秒后提醒
                        if (pdate.after(new Date())) {
                            mgr.set(AlarmManager.RTC_WAKEUP, pdate.getTime(), senderCreate);
                        } else {
                            // Example: a push date that has already passed fires at the current
                            // time plus 5000 ms.
                            mgr.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 5000L, senderCreate);
                        }
                    }

                    PreferenceUtils.set(getApplicationContext(), KEY_LAST_TIP_ID, tip.first.getTipId());
                }
            }else{
                if(tip.first == null){
                    Log.e("TIP", "find null tip");
                }else{
                    Log.e("TIP", "find null date");
                }
            }

            // Runs whenever the setting is on, whether or not a tip was scheduled.
            HealthPlanLocalPushManager.getInstance().getRemoteData(LocalTipPushService.this,
                    null);
        }
    }

    protected Class<?> getAlarmReceiverClass() {
        return AlarmReceiver.class;
    }

    /**
     * Part of the alarm's identity. A subclass that returns another code keeps its alarm apart
     * from this one.
     */
    protected int getRequestCode() {
        return 10102092;
    }
}
