/*
 * Base for services that do a job when an alarm fires and then schedule themselves again. An alarm
 * broadcast to the receiver class starts the service, and onStartCommand cancels that fired alarm.
 * It then runs the subclass's doMyJob only when no matching alarm is still pending, and otherwise
 * stops. Subclasses call putAlarm to book the next run. Alarms are matched by receiver class and
 * request code, because PendingIntent matching ignores extras, so each subclass needs its own
 * getRequestCode value.
 */
package me.garsavio.base.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Random;

import me.garsavio.base.receiver.AlarmReceiver;
import me.garsavio.matdoctor.tools.ConfigUtils;

public abstract class GarsavioPollingService extends Service {
    private SharedPreferences mPref = null;
    /**
     * A single Handler shared by every subclass instance and handed out through getHandler.
     */
    private static Handler handler = new Handler();

    protected abstract int getRequestCode();
    protected abstract void doMyJob(Intent intent);
    protected Handler getHandler() {
    	return handler;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The alarm that started this service has fired, so it no longer counts as pending. The job
        // runs only when no other alarm is pending; if one is, the service stops without the work.
        if (intent != null && intent.hasExtra(AlarmReceiver.KEY_NAME)) {
            // This intent lacks the "n" extra and uses flags 0, but extras take no part in
            // PendingIntent matching, so it still finds and cancels the alarm that putAlarm
            // created.
            PendingIntent.getBroadcast(this, getRequestCode(), new Intent(this, getAlarmReceiverClass()), 0).cancel();
        }
        if(!alarmExists()) {
            doMyJob(intent);
        } else {
            this.stopSelf();
        }
        // With START_STICKY the system may restart the service with a null intent, which is why
        // the intent is null-checked above.
        return START_STICKY;
    }

    protected SharedPreferences getPref() {
        if(mPref == null) {
            // The preferences file is named after the concrete subclass, so each service type
            // keeps its own store.
            mPref = getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        }
        return mPref;
    }

    protected void putAlarm(long interval) {
    	if (ConfigUtils.isOnTest()) {
    		interval = 60;
    	}
        Log.e("Alarm", this.getClass().getSimpleName() + " put alarm after " + interval);
        // Only one alarm per subclass. If one is already pending, the new interval is dropped and
        // the earlier time stands, though the log below still reports ok.
        if(!alarmExists()) {
            Intent intent = new Intent(this, getAlarmReceiverClass());
            intent.putExtra("n", this.getClass().getName());
            PendingIntent pi = PendingIntent.getBroadcast(this, getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            long ctime = System.currentTimeMillis();
    		Random random = new Random(ctime);
    		// A jitter of 0 to 4999 ms is added. For example, an interval of 300 fires between
    		// 300000 and 304999 ms from now. In test mode the interval is forced to 60 s.
    		long nextAlarm = ctime+(interval * 1000) + random.nextInt(5000);
            mgr.set(AlarmManager.RTC_WAKEUP, nextAlarm, pi);
        }
        Log.e("Alarm", this.getClass().getSimpleName() + " put alarm after " + interval + " ok"); 
    }

    protected Class<?> getAlarmReceiverClass() {
        return AlarmReceiver.class;
    }

    protected boolean alarmExists() {
        Intent intent = new Intent(this, getAlarmReceiverClass());
        intent.putExtra("n", this.getClass().getName());
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists.
        // This tests for a pending alarm without creating one.
        PendingIntent pi = PendingIntent.getBroadcast(this, getRequestCode(), intent, PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }
}
