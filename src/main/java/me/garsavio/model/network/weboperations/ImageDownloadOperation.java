/*
 * Downloads an image through MediaDownloadOperation and returns a Bitmap limited to the requested
 * maximum size, using ImageStore as the cache. execute first asks ImageStore for the bitmap. If it
 * finds one, it returns a synthetic successful 200 response and makes no network request.
 * Otherwise it deletes any local file for the URL, since that file yielded no bitmap, and
 * downloads again. Once the stream is written to mPath, readInputStream decodes it into the
 * WebImage and ImageStore, and parseResponseString fetches the bitmap again for the callback.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.image.ImageStore;

public class ImageDownloadOperation extends MediaDownloadOperation {

    protected ImageStore mImageStore;
    protected WebImage mWebImage;
    protected int mMaxWidth;
    protected int mMaxHeight;

    public ImageDownloadOperation(String url, String destPath, int priority, ImageStore imageStore,
            WebImage webImage, int maxWidth, int maxHeight, WebOperationCallback callback) {
        super(url, destPath, priority, callback);
        mImageStore = imageStore;
        mWebImage = webImage;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected String readInputStream(int contentLength, String charset, InputStream inputStream)
            throws IOException {

        try {
            // The parent writes the stream to mPath; the file can only be decoded after that.
            super.readInputStream(contentLength, charset, inputStream);

            File imgFile = new File(mPath);
            if (imgFile.exists()) {
                Bitmap bitmap = mImageStore.getBitmap(mWebImage, mMaxWidth, mMaxHeight, false);
                if (bitmap != null) {
                    mWebImage.setImage(bitmap);
                    mImageStore.putBitmap(mPath, bitmap);
                }
            }
        } catch (IOException e) {
            // An I/O failure deletes the partly written file so a truncated image is not read
            // later, then rethrows to fail the request; any other exception is swallowed and an
            // empty string is still returned.
            new File(mPath).delete();
            throw e;
        } catch (Exception e) {
        }

        return "";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        Bitmap bitmap = mImageStore.getBitmap(mWebImage, mMaxWidth, mMaxHeight, false);
        return new WebOperationRequestResult(bitmap);
    }

    @Override
    public G7HttpResponse execute() {
        Bitmap bitmap = mImageStore.getBitmap(mWebImage, mMaxWidth, mMaxHeight, false);

        G7HttpResponse response;
        if (bitmap == null) {
            final File imgFile = FileUtils.getImageFile(NetworkConfig
                    .getLocalMediaFileName(mWebImage.getImageURL()));
            if (imgFile.exists()) {
                imgFile.delete();
            }

            response = super.execute();
        } else {
            response = new G7HttpResponse();
            response.setIsSuccess(true);
            response.setContent("");
            response.setHttpCode(200);
            mWebImage.setImage(bitmap);
        }

        return response;
    }
}
