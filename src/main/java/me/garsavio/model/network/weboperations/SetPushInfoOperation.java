/*
 * Updates a device's push setting for one notification type. getPostData sends the type, the flag,
 * the platform and this device's id. parseResponseString reads the reply into
 * GetPushInfoOperation.PushInfo, the same type used for reading the push settings.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.cyutil.os.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPushInfoOperation extends WebPostOperation {
    private int push;
    private String type;

    public SetPushInfoOperation(String type, int push, WebOperationCallback callback) {
        super(callback);

        this.push = push;
        this.type = type;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/user_push_info/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        // Created before parsing, so a JSON error returns a partly filled result: if
        // "short_news_push" is missing, the first two flags are set and the third keeps its
        // default.
        GetPushInfoOperation.PushInfo result = new GetPushInfoOperation.PushInfo();
        try {
            JSONObject jobj = new JSONObject(string);
            result.isRevNewsPush = jobj.getBoolean("news_push");
            result.isRevDocPush = jobj.getBoolean("doctor_push");
            result.isRevShortNewsPush = jobj.getBoolean("short_news_push");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new WebOperationRequestResult(result);
    }

    @Override
    protected String[] getPostData() {
        return new String[]{
                "type", type,
                "push", String.valueOf(push),
                "platform", "android",
                "device_id", DeviceUtils.getInstance(context).getDeviceId()};
    }

}
