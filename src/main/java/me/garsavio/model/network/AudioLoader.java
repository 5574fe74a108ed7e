/*
 * Lazily creates one shared loader whose scheduler is built from the application context, and
 * makes sure an audio file exists locally, downloading it only when it is absent or empty.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import me.garsavio.model.network.weboperations.MediaDownloadOperation;

public class AudioLoader {

    protected static AudioLoader sAudioLoader = null;
    protected WebOperationScheduler mScheduler = null;

    protected AudioLoader(Context context) {
        mScheduler = new WebOperationScheduler(context.getApplicationContext());
    }
    public static AudioLoader sharedInstance(Context context) {
        if(sAudioLoader == null) {
            sAudioLoader =  new AudioLoader(context);
        }
        return sAudioLoader;
    }

    public void loadAudio(String url, String audioFile, WebOperation.WebOperationCallback callback) {
        if(TextUtils.isEmpty(audioFile)) {
            // An empty target path fails at once with null operation and exception, so callbacks
            // must accept nulls.
            callback.operationExecutedFailed(null, null);
        } else {
            File cacheFile = new File(audioFile);
            if(!cacheFile.exists() || cacheFile.length() <= 0) {
                MediaDownloadOperation downloadOperation = new MediaDownloadOperation(url, audioFile,
                        1, callback);
                downloadOperation.sendOperation(mScheduler);
            } else {
                // A non-empty existing file counts as loaded; the callback runs synchronously with
                // null arguments.
                callback.operationExecutedSuccess(null, null);
            }

        }
    }
}
