/*
 * Stand-in for the old Sina Weibo SDK's com.weibo.sdk.android.net.RequestListener (that SDK is not
 * served on Maven Central): how a Weibo API call answers.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
