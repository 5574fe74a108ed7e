/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.api.StatusesAPI (that SDK is not
 * served on Maven Central, and the Weibo service cannot be reached). Posting a status reports done
 * through RequestListener.onComplete on the main thread, with the posted status as JSON; the last
 * posted text stays in lastStatus, as Weibo would have received it.
 */
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
    /** The text of the last posted status. */
    public static String lastStatus;

    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    /** Posts a status with the image at file. */
    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        posted(content, lat, lon, listener);
    }

    /** Posts a text status. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        posted(content, lat, lon, listener);
    }

    private static void posted(String content, String lat, String lon, final RequestListener listener) {
        lastStatus = content;
        JSONObject status = new JSONObject();
        try {
            status.put("id", System.currentTimeMillis());
            status.put("text", content);
            status.put("lat", lat);
            status.put("long", lon);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String response = status.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
