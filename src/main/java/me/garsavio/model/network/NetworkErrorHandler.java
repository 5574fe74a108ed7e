/*
 * Reacts to HTTP error codes by broadcasting app-wide events. Only 302 is handled, by sending a
 * forced auto-login broadcast through the local broadcast manager, and other codes are ignored.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkErrorHandler {

	public static void handleNetworkError(Context context, int statusCode) {
		switch(statusCode) {
		case 302:
			Intent autoLoginIntent = new Intent("me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN");
            autoLoginIntent.putExtra("force", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(autoLoginIntent);
            break;

		}
	}
}
