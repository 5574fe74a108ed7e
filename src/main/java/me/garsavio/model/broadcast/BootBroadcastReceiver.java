package me.garsavio.model.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import me.garsavio.G7Annotation.Service.SV;

/**
 * Starts the background services three seconds after the broadcast arrives.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Alarm", "receive notification");
        startServices(context);
    }

    public static void startServices(Context context) {
        final Context fCtx = context;
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread in onReceive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Services are started by name through SV, in this order.
                SV.startService(fCtx, "news_pull");
                SV.startService(fCtx, "replies_pull");
                SV.startService(fCtx, "replies_push");
                SV.startService(fCtx, "local_tip");
                SV.startService(fCtx, "step_counter_local");
                SV.startService(fCtx, "pedometer");
                SV.startService(fCtx, "pedometer_semi_hour");
            }
        }, 3000);
    }
}
