/*
 * Stand-in for the Baidu SDKs' com.baidu.android.common.logging.Log (not served on Maven Central):
 * writes to the Android log.
 */
package com.baidu.android.common.logging;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
