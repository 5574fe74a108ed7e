package me.garsavio.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String KEY_NAME = "n";
    public static final String KEY_ID = "id";
    public static final String KEY_PID = "pid";

    @Override
    public void onReceive(Context context, Intent intent) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String serviceClassName = intent.getExtras().getString(KEY_NAME);
        Log.e("AlarmReceiver", df.format(new Date()) + ": Received broadcast " + serviceClassName);
        Intent schedule_intent = null;
        try {
            schedule_intent = new Intent(context, Class.forName(serviceClassName));
            context.startService(schedule_intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
