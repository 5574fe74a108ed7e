/*
 * Receives alarm broadcasts whose n extra names a service class. It logs the arrival time, shows a
 * local tip notification for the health-plan action, then starts the named service with that name
 * passed along.
 */
package me.garsavio.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.garsavio.matdoctor.Service.LocalTipPushService;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String KEY_NAME = "n";
    public static final String KEY_ID = "id";
    public static final String KEY_PID = "pid";

    @Override
    public void onReceive(Context context, Intent intent) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String serviceClassName = intent.getExtras().getString(KEY_NAME);
        Log.e("AlarmReceiver", df.format(new Date()) + ": Received broadcast " + serviceClassName);
        // A local programme tip's alarm carries its tip and plan ids: its notification is shown here.
        if (LocalTipPushService.ACTION_HEALTH_PLAN_PUSH.equals(intent.getAction())) {
            // A missing id or pid extra arrives as -1.
            LocalTipPushService.sendPush(context, intent.getIntExtra(KEY_ID, -1), intent.getIntExtra(KEY_PID, -1));
        }
        Intent schedule_intent = null;
        // A null class name makes Class.forName throw NullPointerException, and an unknown one
        // throws ClassNotFoundException; either is printed and no service starts.
        try {
            schedule_intent = new Intent(context, Class.forName(serviceClassName)).putExtra(KEY_NAME, serviceClassName);
            context.startService(schedule_intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
