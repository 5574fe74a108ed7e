/*
 * Downloads a media file to a local path and reports progress as it goes. If a non-empty file
 * already exists at the path, execute answers with a synthetic success and makes no request;
 * otherwise it runs the inherited request. readInputStream then streams the body into the path
 * plus ".temp" and renames that to the final path only after a complete, uncancelled read. getUrl
 * turns the query into an absolute URL on the media host, and getPriority hands the inherited
 * machinery the priority given at construction.
 */
package me.garsavio.model.network.weboperations;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;

public class MediaDownloadOperation extends SimpleOperation {
    /**
     * Chunk size for each read; one progress update is published per chunk.
     */
    protected static int BUFFER_SIZE = 4096;
    protected static final String MEDIA_PREFIX = "/media/";

    protected String mPath = null;
    /**
     * Placeholder only; the constructor always overwrites it with the caller's priority.
     */
    protected int mPriority = -1;
    
    @Override
    protected int getPriority() {
        return mPriority;
    }
    
    public MediaDownloadOperation(String url, String path, int priority,
            WebOperationCallback callback) {
        super(url, null, callback);
        mPath = path;
        mPriority = priority;
    }
    
    @Override
    protected String readInputStream(int contentLength, String charset,
            InputStream inputStream) throws IOException {
        
        File tmpfile = null;
        // With no target path, nothing is read from the body and the method just returns "".
        if (!TextUtils.isEmpty(mPath)) {
            tmpfile = new File(mPath + ".temp");
            // A leftover temp file is kept and the FileOutputStream below truncates it; a missing
            // one is created together with any missing parent directories.
            if (!tmpfile.exists()) {
                if (!tmpfile.getParentFile().exists()) {
                    tmpfile.getParentFile().mkdirs();
                }
                tmpfile.createNewFile();
            }
        } else {
            return "";
        }
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        bis = new BufferedInputStream(inputStream);
        byte[] buffer = new byte[BUFFER_SIZE];

        // Stays true when the length is unknown (zero or less); otherwise it reflects the running
        // total after the latest chunk, so a stream that ends early fails the check below.
        boolean full = true;

        try {
            int sumSize = 0;
            fos = new FileOutputStream(mPath + ".temp");
            while (true) {
                int size = bis.read(buffer);
                if (size == -1) {
                    break;
                }
                // Cancellation is checked after each read and before that chunk is written, so a
                // cancel discards the partial temp file at once.
                if (isCanceled()) {
                    if (tmpfile.exists()) {
                        tmpfile.delete();
                    }
                    break;
                }
                fos.write(buffer, 0, size);
                sumSize += size;
                // Progress carries {bytesSoFar, total} when the length is known and {bytesSoFar}
                // otherwise; for example, chunks of 4096 and 904 bytes against 5000 publish {4096,
                // 5000} and then {5000, 5000}.
                if (mTask != null) {
                    if (contentLength > 0) {
                        mTask.publishProgress(new Integer[] { sumSize,
                                contentLength });
                        full = (sumSize == contentLength);
                    } else {
                        mTask.publishProgress(new Integer[] { sumSize });
                    }
                }

                try {
                    // Each chunk is followed by a 10 ms pause, and an interrupt during it is
                    // ignored.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            // A cancelled download returns "" without creating the final file.
            if (isCanceled()) {
                tmpfile.delete();
                return "";
            }
            // Example: contentLength 10000 but the stream ends after 8192 bytes leaves full false,
            // so this throws and the catch below deletes the temp file.
            if (!full) {
                throw new IOException("Downloaded size does not match content length!");
            }
            File newTmpfile = new File(mPath);
            // The file at mPath only appears once the whole body is in; that is the condition
            // execute relies on to skip the download next time.
            tmpfile.renameTo(newTmpfile);

        } catch (IOException e) {
            // Any I/O failure removes the partial temp file before the exception is rethrown to
            // the caller.
            if (tmpfile != null) {
                tmpfile.delete();
            }
            throw e;
        } finally {
            // Both streams are closed whatever the outcome, and close errors are swallowed so they
            // cannot hide an earlier exception; closing bis also closes the connection's input
            // stream.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }
    
    @Override
    protected boolean followRedirects() {
        return true;
    }

    @Override
    protected String getUrl() {
        String query = buildUrlQuery();
        StringBuilder url = new StringBuilder();
        // A query that is already an absolute http or https URL is used unchanged. Otherwise the
        // host is added, plus "/media/" unless the query already starts with it. For example,
        // "x/a.mp3" becomes host + "/media/x/a.mp3".
        if (!query.startsWith("http://") && !query.startsWith("https://")) {
            url.append("http://www.media-server.example");
            if (!query.startsWith(MEDIA_PREFIX)) {
                url.append(MEDIA_PREFIX);
            }
        }
        url.append(query);

        appendStatInfo(url);
        return url.toString();
    }
    
    @Override
    protected boolean needStatInfo() {
        return false;
    }
    
    @Override
    public G7HttpResponse execute() {
        if (!TextUtils.isEmpty(mPath)) {
            File file = new File(mPath);
            // A zero-length file counts as absent, so an empty leftover is downloaded again.
            if (file != null && file.exists() && file.length() > 0) {
                // The cached case is reported as HTTP 200 with empty content, the same content
                // readInputStream returns after a real download.
                G7HttpResponse response = new G7HttpResponse();
                response.setIsSuccess(true);
                response.setContent("");
                response.setHttpCode(HttpURLConnection.HTTP_OK);
                return response;
            }
        }
        return super.execute();
    }
}
