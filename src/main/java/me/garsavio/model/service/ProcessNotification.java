/*
 * Wraps a NotificationCompat builder for one progress notification that is always posted under the
 * id picked at construction. Setters change the builder, and each post rebuilds from it, so a
 * setter takes effect at the next show, update, finish or fail. show posts with an empty 0–100
 * bar, update reposts with a new percentage, and finish or fail replace the text, remove the bar
 * and let a tap dismiss it. cancel removes the notification.
 */
package me.garsavio.model.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import me.garsavio.G7Annotation.Navigator.NV;

public class ProcessNotification extends Notification {
	private final static int NOTIFICATION_BASE_ID = 29754;
	private int mNotificationId = 0;

	private Context mContext = null;
	private NotificationManager mManager = null;

	private NotificationCompat.Builder mBuilder = null;


	public ProcessNotification(Context ctx, int notificationIcon) {
		mContext = ctx;
		// Math.random gives 0 to 99999 after scaling, so ids fall between 29754 and 129753.
		mNotificationId = getRandomId();
		mManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setSmallIcon(notificationIcon);
	}

	public ProcessNotification setContentTitle(String contentTitle) {
		mBuilder.setContentTitle(contentTitle);
		return this;
	}

	public ProcessNotification setContentText(String contentText) {
		mBuilder.setContentText(contentText);
		return this;
	}

	public ProcessNotification setNextActivityClass(Class<?> nextActivity) {
		Intent resultIntent = NV.buildIntent(mContext,
				nextActivity);

		// Request code 0 with FLAG_UPDATE_CURRENT makes equal intents share one PendingIntent and
		// replaces its extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				mContext, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		return this;
	}

	public ProcessNotification setIntent(Intent intent) {
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		return this;
	}

	private int getRandomId() {
		return NOTIFICATION_BASE_ID + (int) (Math.random() * 100000);
	}

	public void show() {
		mBuilder.setProgress(100, 0, false);
		mManager.notify(mNotificationId, mBuilder.build());
	}

	public void update(int percentage) {
		mBuilder.setProgress(100, percentage, false);
		mManager.notify(mNotificationId, mBuilder.build());
	}

	public void finish() {
		mBuilder.setContentText("下载完成");
		// A maximum of 0 removes the progress bar.
		mBuilder.setProgress(0, 0, false).setAutoCancel(true);
		mManager.notify(mNotificationId, mBuilder.build());
	}

	public void fail() {
		mBuilder.setContentText("下载失败");
		mBuilder.setProgress(0, 0, false).setAutoCancel(true);
		mManager.notify(mNotificationId, mBuilder.build());
	}

	/**
	 * Removes the posted notification by its id; the builder keeps its settings.
	 */
	public void cancel() {
		mManager.cancel(mNotificationId);
	}

}
