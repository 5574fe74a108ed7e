/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient, old API with
 * MiPushClientCallback (that SDK is not served on Maven Central). initialize, setAlias and
 * subscribe succeed (result 0) through the callback given to initialize, on the main thread.
 * Nothing is pushed by itself: onReceiveMessage is never called here.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class MiPushClient {
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String TEST_REG_ID = "mipush-test-reg-id";

    private static MiPushClientCallback sCallback;

    public static abstract class MiPushClientCallback {
        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public abstract void onInitializeResult(long resultCode, String reason, String regId);

        public abstract void onReceiveMessage(String content, String alias, String topic);

        public abstract void onSubscribeResult(long resultCode, String reason, String topic);

        public abstract void onUnsubscribeResult(long resultCode, String reason, String topic);

        public abstract void onCommandResult(String command, long resultCode, String reason, List<String> params);
    }

    public static void initialize(Context context, String appId, String appKey, final MiPushClientCallback callback) {
        sCallback = callback;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onInitializeResult(0L, null, TEST_REG_ID);
            }
        });
    }

    public static void setAlias(Context context, final String alias, String category) {
        final MiPushClientCallback callback = sCallback;
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCommandResult(COMMAND_SET_ALIAS, 0L, null, Collections.singletonList(alias));
            }
        });
    }

    public static void subscribe(Context context, final String topic, String category) {
        final MiPushClientCallback callback = sCallback;
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSubscribeResult(0L, null, topic);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
