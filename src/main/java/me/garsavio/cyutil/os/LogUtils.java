/*
 * Writes debug text to logcat and, when the enable_file_log boolean resource is true, appends
 * timestamped lines to log.txt in FileUtils.getTempLogPath(). The two persist methods do nothing.
 */
package me.garsavio.cyutil.os;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.matdoctor.R;

/**
 * 用来打印LOG还有文件LOG用，文件LOG需要在 AndroidManifest.xml里面加上 <uses-permission
 * android:name="android.permission.WRITE_EXTERNAL_STORAGE" />的权限
 */

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void debug(String content) {
        Log.d(TAG, content);
    }

    public static void persistCrashLog(Throwable throwable) {
    }

    public static void persistDebugLog(final Object content) {
    }


    /**
     * One writer shared by all fileLog calls; it is opened lazily in append mode and kept open, so
     * the path taken on the first call is used from then on.
     */
    private static FileWriter fw = null;

    /**
     * 真机测试使用，在没有USB线的情况下。
     * 
     * 必须在xml里打开 enable_file_log 开关
     * 
     * @param context
     * @param content
     */
    public static void fileLog(Context context, String content) {
        if (context.getResources().getBoolean(R.bool.enable_file_log)) {
            File file = FileUtils.getTempLogPath();
            file.mkdirs();
            try {
                if (fw == null) {
                    final String logFile = new File(file, "log.txt").getPath();
                    fw = new FileWriter(logFile, true);
                }
                // Each line is the local timestamp, a tab, the content and a newline.
                fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(new Date()));
                fw.write("\t");
                fw.write(content);
                fw.write("\n");
                // Flushed after every line because the writer is never closed here.
                fw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
