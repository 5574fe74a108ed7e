/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the QQ open SDK is not served on
 * Maven Central, and no QQ client runs here). Only the members the app calls. login completes
 * with a local test identity (TEST_OPEN_ID / TEST_ACCESS_TOKEN), shareToQQ and shareToQzone
 * report done; every answer goes to the caller's IUiListener on the main thread. The params of
 * the last share stay in lastShareParams, as the QQ client would have received them.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String TEST_OPEN_ID = "QQTESTOPENID00000000000000000001";
    public static final String TEST_ACCESS_TOKEN = "qq-test-access-token";
    /** Seconds the test login stays valid (90 days). */
    public static final String TEST_EXPIRES_IN = "7776000";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        mToken.setOpenId(TEST_OPEN_ID);
        mToken.setAccessToken(TEST_ACCESS_TOKEN);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", TEST_OPEN_ID);
            response.put("access_token", TEST_ACCESS_TOKEN);
            response.put("expires_in", TEST_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, response);
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** The params of the last shareToQQ / shareToQzone. */
    public static Bundle lastShareParams;

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        complete(listener, shareDone());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        complete(listener, shareDone());
    }

    /** Answers are delivered as soon as they are posted, so no activity result is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static JSONObject shareDone() {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
