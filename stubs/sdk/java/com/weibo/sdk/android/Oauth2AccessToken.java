/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.Oauth2AccessToken (that SDK is not
 * served on Maven Central): an access token and the time it runs out.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mToken;
    /** Milliseconds since the epoch; 0 means no expiry time is known. */
    private final long mExpiresTime;

    /** expiresIn: seconds from now, as a decimal string. */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        long expiresTime = 0;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                expiresTime = 0;
            }
        }
        mExpiresTime = expiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }
}
