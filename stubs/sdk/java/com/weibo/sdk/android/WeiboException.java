/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.WeiboException (that SDK is not
 * served on Maven Central): an error answer of the Weibo service.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
