/*
 * Records that a push arrived. It writes a file log line and POSTs the push's type, source and
 * optional extra info to the push statistics endpoint. Both static logPush overloads go through
 * one lazily created shared instance. That instance also lazily creates and keeps the handler used
 * for delayed retries and the scheduler that sends the request. A failed request reschedules
 * itself 500 ms later with a higher failure count, until the limit is reached.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

public class PushLogManager {
    /**
     * Retry bound: failed starts at 0, and a retry is posted only while failed is below 3. One
     * push is therefore sent at most four times, with failed at 0, 1, 2 and 3.
     */
    final protected static int MAX_FAILED_TIMES = 3;
    protected static PushLogManager sPushLogManager = null;
    protected SafeHandler mSafeHandler = null;
    protected WebOperationScheduler mScheduler = null;

    protected static PushLogManager sharedInstance() {
        if (sPushLogManager == null) {
            sPushLogManager = new PushLogManager();
        }
        return sPushLogManager;
    }

    /**
     * The handler is built from the first context that arrives and is kept; later calls ignore
     * their context here.
     */
    protected Handler getHandler(Context context) {
        if (mSafeHandler == null) {
            mSafeHandler = new SafeHandler(context);
        }
        return mSafeHandler;
    }

    protected WebOperationScheduler getScheduler(Context context) {
        if (mScheduler == null) {
            // Built with the application context, so the kept scheduler is tied to the app rather
            // than to the first caller's context.
            mScheduler = new WebOperationScheduler(context.getApplicationContext());
        }
        return mScheduler;
    }

    public static void logPush(String type, String source, Context context) {
        sharedInstance().logPush(type, source, "", 0, context);
    }

    public static void logPush(String type, String source, String extraInfo, Context context) {
        sharedInstance().logPush(type, source, extraInfo, 0, context);
    }

    private void logPush(final String type, final String source, final String extraInfo, final int failed, final Context context) {
        LogUtils.fileLog(context, "receive push, type: " + type + ", source: " + source);

        final String URL = "/api/v4/push_stat";
        String[] params;
        // Params are a flat key, value, key, value array. extra_info is added only when non-empty,
        // so the shorter overload sends just type and source.
        if (TextUtils.isEmpty(extraInfo)) {
            params = new String[] {"type", type, "source", source,};
        } else {
            params = new String[] {"type", type, "source", source, "extra_info",extraInfo,};
        }
        new SimpleOperation(URL, null, params, G7HttpMethod.POST,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult requestResult) {
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                                                        Exception exception) {
                        // 失败时延迟重试，最多 MAX_FAILED_TIMES 次
                        if (failed < MAX_FAILED_TIMES) {
                            // Each retry re-enters logPush, so it also writes another file log
                            // line.
                            getHandler(context).postDelayed(new Runnable() {
                                public void run() {
                                    logPush(type, source, extraInfo, failed + 1, context);
                                }
                            }, 500);
                        }
                    }
                }).sendOperation(getScheduler(context));
    }

}
