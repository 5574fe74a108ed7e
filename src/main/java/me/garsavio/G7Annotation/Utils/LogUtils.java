/*
 * Writes debug log lines under the tag LogUtils. Null objects are dropped, and Throwables are
 * logged with their full stack trace, rendered into a string through a PrintWriter over a
 * StringWriter.
 */
package me.garsavio.G7Annotation.Utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    private final static String TAG = LogUtils.class.getSimpleName();

    public static void debug(Object object) {
        debug(TAG, object);
    }

    private static void debug(String tag, Object object) {
        if (object != null) {
            // The cast is needed because overloads are chosen by the static type Object, so
            // without it a Throwable would only log its toString.
            if (object instanceof Throwable) {
                debug(tag, (Throwable) object);
            } else {
                Log.d(tag, object.toString());
            }
        }
    }

    private static void debug(String tag, Throwable throwable) {
        Log.d(tag, getExceptionStackTraceMessage(throwable));
    }

    private static String getExceptionStackTraceMessage(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
