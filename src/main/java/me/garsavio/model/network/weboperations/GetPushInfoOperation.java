/*
 * Reads this device's push notification preferences from the server and maps the three returned
 * flags into a PushInfo. The query identifies the device and says whether default settings are
 * requested.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.cyutil.os.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPushInfoOperation extends WebGetOperation {

    public static class PushInfo
    {
        /**
         * Filled from "doctor_push", "news_push" and "short_news_push" in that order.
         */
        public boolean isRevDocPush;
        public boolean isRevNewsPush;
        public boolean isRevShortNewsPush;
    }
    
    /**
     * Sent as the literal text "true" or "false" in the default query parameter.
     */
    private boolean mDefaultSetting = false;

    public GetPushInfoOperation(boolean defaultSetting, WebOperationCallback a_callback) {
        super(a_callback);
        mDefaultSetting = defaultSetting;
    }

    @Override
    public String buildUrlQuery() {
        // Reads the inherited context field to look up the device id placed in the query.
        return String.format("/api/user_push_info/?platform=android&device_id=%s&default=%s", 
        		DeviceUtils.getInstance(context).getDeviceId(), (mDefaultSetting ? "true" : "false"));
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        PushInfo pushInfo = new PushInfo();
        try {
            JSONObject json = new JSONObject(response);
            pushInfo.isRevDocPush = json.getBoolean("doctor_push");
            pushInfo.isRevNewsPush = json.getBoolean("news_push");
            pushInfo.isRevShortNewsPush = json.getBoolean("short_news_push");
        } catch (JSONException e) {
            // All three keys are required. If any is missing or is not a boolean, the result wraps
            // null instead of a partly filled PushInfo.
            pushInfo = null;
        }
        
        return new WebOperationRequestResult(pushInfo);
    }
}
