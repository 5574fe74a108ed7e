/*
 * Stand-in for com.lidroid.xutils.HttpUtils_2, the app's copy of xUtils 2's HttpUtils (xUtils 2 is
 * not served on Maven Central). A working replacement on the JDK: send performs the request with
 * HttpURLConnection on a background thread (the URL's non-ASCII characters percent-encoded in UTF-8,
 * as xUtils' URIBuilder sends them) and answers on the main thread, with the body decoded
 * in the configured charset (onSuccess, for a 2xx status) or the failure (onFailure). Answers are
 * not cached.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HttpUtils_2 {
    private static final int TIMEOUT_MILLIS = 15000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mResponseTextCharset = "UTF-8";

    public HttpUtils_2 configResponseTextCharset(String charSet) {
        mResponseTextCharset = charSet;
        return this;
    }

    /** Answers are not cached, so there is nothing for the expiry to govern. */
    public HttpUtils_2 configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final String charset = mResponseTextCharset;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
                    try {
                        conn.setRequestMethod(method.name());
                        conn.setConnectTimeout(TIMEOUT_MILLIS);
                        conn.setReadTimeout(TIMEOUT_MILLIS);
                        int status = conn.getResponseCode();
                        if (status >= 200 && status < 300) {
                            final ResponseInfo<String> info = new ResponseInfo<String>(
                                    new String(readAll(conn.getInputStream()), charset));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(info);
                                }
                            });
                        } else {
                            failed(callBack, new HttpException(status, conn.getResponseMessage()));
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException | URISyntaxException e) {
                    failed(callBack, new HttpException(e));
                }
            }
        }, "HttpUtils_2").start();
    }

    private void failed(final RequestCallBack<String> callBack, final HttpException error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
