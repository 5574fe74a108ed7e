/*
 * Base for the app's HTTP operations on the G7HttpRequest framework; subclasses supply the
 * relative query, the post pairs and, to get parsed data, a result object. getUrl puts the
 * configured host in front and appends stat info, and getRequestData form-encodes the pairs. When
 * the reply arrives, requestResultReturned decides success and builds the error, and parseContent
 * wraps the parsed data with any coin task. onRequestReturn then shows a level-up screen and
 * notifies the callbacks. context should be set before the request runs, since the host lookup,
 * the stat info and the auto-login broadcast all read it.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequest;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequestCallback;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.ReqAttr;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.coins.CoinMission;
import me.garsavio.model.coins.LevelUpActivity;
import me.garsavio.model.data.SingleCoinTask;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@ReqAttr(charset = "utf-8")
public abstract class WebOperation extends G7HttpRequest implements G7HttpRequestCallback {

    /**
     * Fallback message used when the server gives no error text or the failure is not an HTTP
     * error.
     */
    protected static final String Default_Error_Message = "暂时无法连接到服务器";

    protected Context context;
    protected FragmentActivity fragmentActivity;
    /**
     * Callbacks are told of each outcome in insertion order; null entries are skipped.
     */
    @Deprecated
    protected ArrayList<WebOperationCallback> callbacks = new ArrayList<WebOperationCallback>();

    public interface WebOperationCallback {
        void operationExecutedSuccess(WebOperation op, WebOperationRequestResult result);

        void operationExecutedFailed(WebOperation op, Exception exception);
    }

    public abstract String buildUrlQuery();

    public WebOperation() {
        this(new WebOperationCallback[] {});
    }

    @Deprecated
    public WebOperation(WebOperationCallback... callbacks) {
        // A null or empty array registers no callbacks.
        if (callbacks != null && callbacks.length > 0) {
            this.callbacks.addAll(Arrays.asList(callbacks));
        }
    }

    /**
     * Subclasses return false to keep a reply's coin task from launching the level-up screen.
     */
    public boolean checkCoinTask() {
        return true;
    }

    /**
     * Returns -1 when no scheduler is given, otherwise whatever the scheduler returns.
     */
    public int sendOperation(WebOperationScheduler scheduler) {
        int ret = -1;
        if (scheduler != null) {
            ret = scheduler.sendOperation(this);
        }
        return ret;
    }

    /**
     * data holds one parsed object, a list of them for a JSON array, or null; coinTask is read
     * separately from the same reply.
     */
    public static class WebOperationRequestResult {

        public WebOperationRequestResult(Object data) {
            this.data = data;
        }

        public CoinMission getCoinTask() {
            return coinTask;
        }

        public void setCoinTask(CoinMission coinTask) {
            this.coinTask = coinTask;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        private CoinMission coinTask;
        private Object data;
    }

    /**
     * Carries the HTTP status and the server's message; toString returns only the message.
     */
    public static class WebOperationHttpException extends Exception {
        private static final long serialVersionUID = 8516962562905040046L;

        public int getHttpCode() {
            return httpCode;
        }

        private final int httpCode;
        private final String errorMsg;

        public WebOperationHttpException(int httpCode, String errorMsg) {
            this.httpCode = httpCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return errorMsg;
        }
        
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }
    
    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public void setFragmentActivity(FragmentActivity ctx) {
        fragmentActivity = ctx;
    }

    protected Exception parseExceptionContent(int statusCode, String content) {
        // A redirect from our own server means the session expired, so ask for an auto login
        if (statusCode == 302 && !buildUrlQuery().startsWith("http")) {
            Intent autoLoginIntent = new Intent("me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN");
            autoLoginIntent.putExtra("force", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(autoLoginIntent);
        }

        // The message is the body's error_msg field, and a body that is not JSON, or lacks the
        // field, leaves the default; for example 400 with {"error_msg":"bad id"} yields
        // WebOperationHttpException(400, "bad id").
        String message = Default_Error_Message;
        try {
            JSONObject obj = new JSONObject(content);
            String errStr = obj.optString("error_msg", Default_Error_Message);
            message = errStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebOperationHttpException(statusCode, message);
    }

    @Override
    protected void requestResultReturned(G7HttpResponse result, int statusCode,
            String content) {
        try {
            // The framework's own handling runs first, and its exceptions are printed so that the
            // success flag below is still set.
            super.requestResultReturned(result, statusCode, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A status of -1 counts as success along with 200 to 299; for example 204 succeeds, while
        // 302 and 500 fail and get a parsed exception.
        boolean isSuccess = (statusCode == -1 || (statusCode >= 200 && statusCode < 300));
        result.setIsSuccess(isSuccess);
        if (!isSuccess) {
            result.setException(parseExceptionContent(statusCode, content));
        }
    }

    protected boolean needStatInfo() {
        return true;
    }

    @Override
    public Object parseContent(String content) {
        // A wrapper is always returned, with null data when no result object is defined or parsing
        // fails.
        WebOperationRequestResult wrr = new WebOperationRequestResult(null);
        WebOperationRequestResult r = parseResponseString(context, content);
        if (r != null) {
            wrr.setData(r.data);
        }
        // The coin task is parsed from the whole reply whatever the result type, so any operation
        // can carry one.
        SingleCoinTask singleCoinTask = new SingleCoinTask();
        singleCoinTask.fromJSONString(content);
        wrr.setCoinTask(singleCoinTask.coinTask);

        return wrr;
    }

    @Override
    protected String getUrl() {
        String query = buildUrlQuery();
        StringBuilder buffer = new StringBuilder();
        // A query that already starts with http is used as a full URL; any other query is placed
        // after the configured host.
        if (!query.startsWith("http")) {
            buffer.append(getServerAddress());
        }
        buffer.append(query);
        appendStatInfo(buffer);

        Log.e("url", buffer.toString());
        return buffer.toString();
    }

    protected String getServerAddress() {
        return NetworkConfig.getInstance(context).onlineHost();
    }

    protected void appendStatInfo(StringBuilder buffer) {
        if (needStatInfo()) {
            // The check covers the whole URL built so far, so stat info starts with ? on a plain
            // path and with & when the query already has parameters.
            if (buffer.toString().indexOf("?") < 0) {
                buffer.append("?" + NetworkConfig.getInstance(context).getStatInfo());
            } else {
                buffer.append("&" + NetworkConfig.getInstance(context).getStatInfo());
            }
        }
    }

    protected abstract String[] getPostData();

    @Override
    protected String getRequestData() {
        StringBuilder builder = new StringBuilder();
        String[] data = getPostData();
        if (data != null) {
            // Entries are read as name/value pairs; a trailing name without a value is dropped,
            // and pairs with an empty name or value are skipped.
            for (int i = 0; i < data.length - 1; i += 2) {
                String name = data[i];
                String value = data[i + 1];
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    try {
                        value = URLEncoder.encode(value, getPostContentEncoding());
                    } catch (UnsupportedEncodingException err) {
                        // use origin value
                    }
                    builder.append(String.format("&%s=%s", name, value, getPostContentEncoding()));
                }
            }
            // Each pair is written with a leading &, and the first & is cut off, so
            // {"a","1","b",""} gives a=1.
            return builder.length() > 0 ? builder.substring(1) : "";
        } else {
            return "";
        }
    }

    protected String getPostContentEncoding() {
        return "UTF-8";
    }

    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        WebOperationRequestResult result = null;
        // Without a result object there is nothing to parse into, so null is returned and
        // parseContent leaves data null.
        if (prepareResultObject() == null) {
            return result;
        }
        Object obj = null;
        try {
            JSONTokener tokener = new JSONTokener(string);
            // nextValue reads only the first value to tell an object from an array; text that
            // cannot be parsed yields a wrapper with null data.
            obj = tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return new WebOperationRequestResult(null);
        }
        if (obj instanceof JSONObject) {
            result = new WebOperationRequestResult(prepareResultObject().fromJSONString(string));
        } else if (obj instanceof JSONArray) {
            try {
                JSONArray array = new JSONArray(string);
                List<Object> list = new ArrayList<Object>();
                // prepareResultObject is called once for each element, so each element is parsed
                // into the object it returns at that moment; a failure partway through prints the
                // error and returns null.
                for (int i = 0; i < array.length(); i++) {
                    list.add(prepareResultObject().fromJSONString(array.getString(i)));
                }
                result = new WebOperationRequestResult(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any other top-level value, such as a bare string or number, also gives null.
        return result;
    }

    protected JSONableObject prepareResultObject() {
        return null;
    }
    
    public WebOperationRequestResult testParseResult(Context context, String string){
    	return parseResponseString(context, string);
    }

    protected void notifyExecutedSuccess(WebOperationRequestResult data) {
        if (!callbacks.isEmpty()) {
            // The loop sits inside one try, so an exception thrown by one callback stops the
            // callbacks after it.
            try {
                for (WebOperationCallback callback : callbacks) {
                    if (callback != null) {
                        callback.operationExecutedSuccess(this, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyExecutedFailed(Exception e) {
        // Every failure moves to the next host, even when no callback is registered.
        NetworkConfig.chooseNextHost();
        if (!callbacks.isEmpty()) {
            // Failures that are not HTTP errors reach the callbacks as a 504 with the default
            // message.
            if (e==null || !(e instanceof WebOperationHttpException))
                e = new WebOperationHttpException(HttpStatus.SC_GATEWAY_TIMEOUT, Default_Error_Message);
            try {
                for (WebOperationCallback callback : callbacks) {
                    if (callback != null) {
                        callback.operationExecutedFailed(this, e);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestReturn(G7HttpResponse result) {
        if (result.isSuccess()) {
            WebOperationRequestResult data = (WebOperationRequestResult) result.getData();
            // A reply whose coin task carries a level has levelled the user up: show it over the asking screen
            if (checkCoinTask() && data != null && data.getCoinTask() != null && data.getCoinTask().level > 0
                    && fragmentActivity != null) {
                LevelUpActivity.launch(fragmentActivity, data.getCoinTask());
            }
            notifyExecutedSuccess(data);
        } else {
            Exception e = result.getException();
            if (e==null || !(e instanceof WebOperationHttpException))
                e = new WebOperationHttpException(HttpStatus.SC_GATEWAY_TIMEOUT, Default_Error_Message);
            notifyExecutedFailed(e);
        }
    }

    @Override
    public void onRequestProgress(Integer... params) {
        // Logs the first two progress values when at least two are given.
        if (params.length > 1) {
            Log.d("CY Download", String.format(Locale.getDefault(), "%d %d", params[0], params[1]));
        }
    }

    @Override
    public void onRequestCancelled(G7HttpResponse result) {
    }

    @Override
    protected boolean forceLoad() {
        return true;
    }

    /**
     * The cache key is the query alone, without the host or stat info.
     */
    @Override
    protected String cacheFileName() {
        return this.buildUrlQuery();
    }

    protected int cacheDuration() {
        return 0;
    }

    @Override
    protected int getConnectionTimeout() {
        // The connection timeout comes from NetworkConfig, not from the per-client values in
        // NetworkUtility.
        return NetworkConfig.DownloadTimeOut;
    }

    protected int getPriority() {
        return 0;
    }
}
