/*
 * Polls the alert push endpoint with a GET that carries the last-seen time and a success flag, and
 * turns the JSON reply into a PushResult. parseResponseString writes the raw body and the decode
 * outcome to the file log. Any exception while parsing or building the PushResult gives a result
 * with null data instead of being thrown.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.util.Log;

import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.model.data.push.PushResult;

import org.json.JSONObject;

public class HealthAlertPullOperation extends WebGetOperation {

    private String mLastTime;
    private boolean mSucceed;

    public HealthAlertPullOperation(String lastTime, boolean succeed, WebOperationCallback callback) {
        super(callback);
        mLastTime = lastTime;
        mSucceed = succeed;
    }

    @Override
    public String buildUrlQuery() {
        // Both values are concatenated unencoded, so mLastTime must already be query-safe; the
        // boolean renders as "true" or "false".
        return "/api/alert/android_push/?last_time=" + mLastTime + "&succ=" + mSucceed;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String content) {
        WebOperationRequestResult result = null;
        LogUtils.fileLog(context, "received push content: " + content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            Log.e("url",content);
            PushResult data = new PushResult(jsonObject);
            LogUtils.fileLog(context, "decode push content ok");
            result = new WebOperationRequestResult(data);
        } catch (Exception e) {
            LogUtils.fileLog(context, "decode push content failed");
            result = new WebOperationRequestResult(null);
            e.printStackTrace();
        }

        return result;
    }
}
