/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.Weibo (that SDK is not served on
 * Maven Central): the app's Weibo registration (app key and redirect URL) an SsoHandler signs in
 * with. The stand-in sign-in needs neither.
 */
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo sInstance;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }
}
