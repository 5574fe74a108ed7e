/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the QQ open SDK is not served on
 * Maven Central). getUserInfo answers the test identity's profile through the IUiListener on the
 * main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public static final String TEST_NICKNAME = "QQ测试用户";
    /** Avatar of the test identity, on the local backend stand-in. */
    public static final String TEST_FIGURE_URL = "http://127.0.0.1:18090/media/qq_test_avatar.png";

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("nickname", TEST_NICKNAME);
            values.put("figureurl", TEST_FIGURE_URL);
            values.put("figureurl_2", TEST_FIGURE_URL);
            values.put("figureurl_qq_2", TEST_FIGURE_URL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
