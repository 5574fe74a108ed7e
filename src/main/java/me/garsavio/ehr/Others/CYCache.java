/*
 * Keeps downloaded files in the temp download folder, each named by the MD5 of its URL.
 * getDownloadFile checks that folder first: a file already there goes straight to the listener and
 * is returned. Otherwise it returns null and schedules a FileDownloadOperation that writes to the
 * same path; once that succeeds, the disk is checked again to notify the listener. Creating an
 * instance deletes cached files older than seven days.
 */
package me.garsavio.ehr.Others;

import android.content.Context;

import java.io.File;

import me.garsavio.G7Annotation.Utils.StringUtils;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;

public class CYCache {

    public interface GetFileListener {
        void onError(Exception exception);
        void onFileGet(File file);
    }

    /**
     * Seven days in milliseconds, 1000 * 3600 * 24 * 7 = 604,800,000; the first factor is a long
     * literal, so the product is computed as long.
     */
    private static final long EXPIRE_DURATION = 1000l * 3600 * 24 * 7;

    /**
     * A non-null return means the listener's onFileGet has already run; a null return means the
     * result comes later through the download callback. The listener may be null.
     */
    public static File getDownloadFile(final Context context, final String url, final GetFileListener listener) {
        final File localFile = _getDownloadFile(url, listener);

        if (localFile == null) {
            EmptyWebOperationCallback callback = new EmptyWebOperationCallback(context) {

                @Override
                public void operationExecutedSuccess(WebOperation operation,
                        WebOperation.WebOperationRequestResult result) {
                    // Looks on disk again after the download; if the file is not there, for
                    // example because saveFile deleted an incomplete copy, neither listener method
                    // runs.
                    _getDownloadFile(url, listener);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    if (listener != null) {
                        listener.onError(exception);
                    }
                }
            };

            FileDownloadOperation op = new FileDownloadOperation(url, callback);
            // A new scheduler is built on every cache miss.
            WebOperationScheduler scheduler = new WebOperationScheduler(context);
            scheduler.sendOperation(op);
        }
        return localFile;
    }

    /**
     * FileDownloadOperation uses this same rule when it writes, so the writer and the lookup agree
     * on the path.
     */
    static String getDownloadFileName(String url) {
        return StringUtils.md5(url);
    }

    /**
     * Has a side effect: when the file exists, onFileGet runs before the file is returned.
     */
    private static File _getDownloadFile(final String url, final GetFileListener listener) {
        File localFile = new File(FileUtils.getTempDownloadPath(), getDownloadFileName(url));
        if (localFile.exists()) {
            if (listener != null) {
                listener.onFileGet(localFile);
            }
        } else {
            localFile = null;
        }
        return localFile;
    }

    private void clearExpiredFiles() {
        File downloadDir = FileUtils.getTempDownloadPath();
        // Creates the folder if it is missing; listFiles returns null when the path is not a
        // readable directory, which is why the result is checked below.
        downloadDir.mkdirs();

        // Example: now minus 604,800,000 ms; any file last modified before that instant is
        // deleted.
        final long outDate = System.currentTimeMillis() - EXPIRE_DURATION;
        File[] files = downloadDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.lastModified() < outDate) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Pruning runs only on construction; the static getDownloadFile never triggers it.
     */
    public CYCache() {
        clearExpiredFiles();
    }

}
