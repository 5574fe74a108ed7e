/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (xUtils 2 is not served
 * on Maven Central): how HttpUtils_2.send answers, on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
