/*
 * Stand-in for the Baidu mobile statistics SDK's com.baidu.mobstat.StatService (that SDK is not
 * served on Maven Central). Statistics are not collected or sent: every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setSessionTimeOut(int seconds) {
    }

    public static void setOn(Context context, int exceptionLogFlags) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
