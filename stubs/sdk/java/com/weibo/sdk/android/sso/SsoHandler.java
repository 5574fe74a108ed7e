/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.sso.SsoHandler (that SDK is not
 * served on Maven Central, and no Weibo client runs here). authorize completes with a local test
 * identity through WeiboAuthListener.onComplete on the main thread, with the keys the SDK's
 * answer carries: access_token, expires_in (seconds), uid and userName.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
    public static final String TEST_UID = "1000000001";
    public static final String TEST_USER_NAME = "微博测试用户";
    public static final String TEST_ACCESS_TOKEN = "weibo-test-access-token";
    /** Seconds the test sign-in stays valid (30 days). */
    public static final String TEST_EXPIRES_IN = "2592000";

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", TEST_ACCESS_TOKEN);
        values.putString("expires_in", TEST_EXPIRES_IN);
        values.putString("uid", TEST_UID);
        values.putString("userName", TEST_USER_NAME);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** authorize answers directly, so no activity result is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
