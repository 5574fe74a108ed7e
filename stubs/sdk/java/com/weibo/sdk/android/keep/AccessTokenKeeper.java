/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.keep.AccessTokenKeeper (that SDK is
 * not served on Maven Central; the app calls a four-argument keepAccessToken that also keeps the
 * user id and name). Keeps the token in the app's shared preferences.
 */
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid, String userName) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit()
                .putString("token", token.getToken())
                .putLong("expiresTime", token.getExpiresTime())
                .putString("uid", uid)
                .putString("userName", userName)
                .commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long expiresInMillis = pref.getLong("expiresTime", 0) - System.currentTimeMillis();
        return new Oauth2AccessToken(pref.getString("token", ""), String.valueOf(expiresInMillis / 1000L));
    }
}
