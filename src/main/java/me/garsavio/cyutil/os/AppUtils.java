package me.garsavio.cyutil.os;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import me.garsavio.matdoctor.R;

public class AppUtils {
    /**
     * 隐藏软键盘
     * 
     * @param pParentActivity
     * @see InputMethodManager#HIDE_NOT_ALWAYS
     */
    public static void hideSoftInput(Activity pParentActivity) {
        // There is nothing to hide when no view has focus or the focused view has no window token.
        View curfocus = pParentActivity.getCurrentFocus();
        if (curfocus != null) {
            IBinder windowToken = curfocus.getWindowToken();
            if (windowToken != null) {
                InputMethodManager im = (InputMethodManager) pParentActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示小键盘
     * 
     * @param context
     * @param view
     */
    public static void showSoftKeyBoard(Context context, View view) {
        // Focus is requested first so the input method has a target view to show the keyboard for.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 显示通知
     * 
     * @param container
     * @param notificationId
     * @param intent
     * @param title
     * @param message
     */
    public static void displayNotification(Context container,
            int notificationId,
            Intent intent,
            String title,
            String message) {
        Notification mNotification = new Notification();

        // Set the icon, scrolling text and timestamp
        mNotification.icon = R.drawable.notification;
        // The system default sound, vibration and lights are used. The |= below keeps any flags
        // already set and adds auto-cancel, so a tap removes the notification.
        mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.when = System.currentTimeMillis();

        if (!TextUtils.isEmpty(message)) {
            // When there is a message the ticker reads "title: message". Otherwise it is the title
            // alone.
            mNotification.tickerText = String.format(Locale.CHINA, "%s: %s", title, message);
        } else {
            mNotification.tickerText = title;
        }

        // The PendingIntent to launch our activity if the user selects this
        // notification
        PendingIntent contentIntent = PendingIntent.getActivity(container, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // contentIntent uses notificationId as its request code with FLAG_UPDATE_CURRENT. Each
        // notification id has its own PendingIntent, so newer extras only replace those of the same id.
        mNotification.setLatestEventInfo(container, title, message, contentIntent);

        // Send the notification.
        NotificationManager mNotificationManager = (NotificationManager) container
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding a second one.
        mNotificationManager.notify(notificationId, mNotification);
    }

    /**
     * Transform dp to equivalent pixel for the series of devices.
     * 
     * @param context
     * @param dp - Dense Pixels
     * @return pixel for the present device with the given dp
     */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero, e.g. 1.5dp at density 1.5 is 2.25 -> 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics()));
    }
}
