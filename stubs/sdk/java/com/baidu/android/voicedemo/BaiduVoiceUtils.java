/*
 * Stand-in for com.baidu.android.voicedemo.BaiduVoiceUtils, the helper around Baidu's voice
 * recognition SDK (not served on Maven Central; there is no microphone here). startRecognize
 * reports one test utterance, TEST_RESULT, to the callback on the main thread.
 */
package com.baidu.android.voicedemo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaiduVoiceUtils {
    public static final String TEST_RESULT = "头疼三天了";

    public interface BaiduVoiceCallback {
        /** The recognised text, or null when nothing was recognised. */
        void onRecognizeVoice(String results);
    }

    public static void startRecognize(Activity activity, final BaiduVoiceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRecognizeVoice(TEST_RESULT);
            }
        });
    }
}
