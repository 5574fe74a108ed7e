/*
 * Registers a local broadcast receiver for the application object when it is created and
 * unregisters it on termination. The receiver and its filter come from BroadcastUtils.p, which is
 * given this object as both context and target. @BroadcastResponder methods such as the launch
 * hook below are declared alongside.
 */
package me.garsavio.G7Annotation.Application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Utils.BroadcastUtils;

public abstract class G7Application extends Application {
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Guard keeps a repeated onCreate from registering a second receiver.
        if (mBroadcastReceiver == null) {
            Pair<BroadcastReceiver, IntentFilter> pair = BroadcastUtils.p(this, this);
            mBroadcastReceiver = pair.first;
            LocalBroadcastManager.getInstance(this).registerReceiver(pair.first, pair.second);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Empty hook that subclasses can override; the annotation binds it to the action
     * "g7_user_launch".
     */
    @BroadcastResponder(action = "g7_user_launch")
    protected void onUserLaunchApp(Context context, Intent intent) {

    }
}
