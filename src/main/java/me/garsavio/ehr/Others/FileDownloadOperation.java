/*
 * A GET operation that streams a URL's response body into the cache folder, under the name
 * CYCache.getDownloadFile looks up. The URL comes from the constructor and no query is added.
 * readInputStream hands the body to saveFile and returns an empty string, so the file on disk is
 * the only real result. saveFile copies in 1 KB chunks and reports percent progress when a task
 * and a length are known. If the copy ends for any reason other than end of stream, it deletes the
 * partial file.
 */
package me.garsavio.ehr.Others;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class FileDownloadOperation extends WebGetOperation {

    private String mUrl;
    public FileDownloadOperation(String url, WebOperation.WebOperationCallback callback) {
        super(callback);
        mUrl = url;
    }

    /**
     * Adds no query parts; the whole address is whatever mUrl holds.
     */
    @Override
    public String buildUrlQuery() {
        return "";
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected String readInputStream(int length, String contentType, InputStream inputStream) throws IOException {
        saveFile(inputStream, length);
        return "";
    }

    private void saveFile(InputStream input, final int fileLength) throws IOException {
        // A null stream creates no file and no folder.
        if (input != null) {
            BufferedInputStream bufferedInput = new BufferedInputStream(input);
            File destDir = FileUtils.getTempDownloadPath();
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            // Same name rule as CYCache; FileOutputStream truncates any earlier file at this path.
            File file = new File(FileUtils.getTempDownloadPath(), CYCache.getDownloadFileName(mUrl));
            FileOutputStream fileOutput = new FileOutputStream(file);
            boolean complete = false;
            try {
                final byte[] data = new byte[1024];
                int cnt = 0;
                long total = 0;
                while ((cnt = bufferedInput.read(data)) != -1) {
                    // On cancel the loop stops and the streams are still closed. Whatever was
                    // already written is removed with the file.
                    if (isCanceled()) {
                        break;
                    }

                    total += cnt;
                    // A length of -1 means unknown, so no progress is sent. Example: 512 of 2048
                    // bytes gives 512 * 100 / 2048 = 25; total is a long, so the multiplication
                    // does not overflow for large files.
                    if (mTask != null && fileLength > -1) {
                        final int progress = (int) (total * 100 / fileLength);
                        mTask.publishProgress(progress);
                    }
                    fileOutput.write(data, 0, cnt);
                }
                // Only true when the read returned -1; a cancel break leaves cnt positive, and an
                // exception skips this line, so the file is deleted in both cases.
                complete = cnt == -1;
            } finally {
                // The nested finally closes the output even if closing the input throws, and
                // deletes the file only after its stream is closed.
                try {
                    bufferedInput.close();
                } finally {
                    fileOutput.close();
                    if (!complete) {
                        file.delete();
                    }
                }
            }
        }
    }
}
