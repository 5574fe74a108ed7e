/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.WeiboDialogError (that SDK is not
 * served on Maven Central): a failed authorization page. This stand-in's sign-in never fails.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    private final int mErrorCode;

    public WeiboDialogError(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
