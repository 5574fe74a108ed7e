/*
 * Reacts to any broadcast it is registered for by logging it and asking PushNotificationService to
 * start; that method decides whether a start is needed.
 */
package me.garsavio.matdoctor.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.garsavio.cyutil.os.LogUtils;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.debug("statically received broadcast");
		PushNotificationService.startServiceInstance(context);		
	}

}
