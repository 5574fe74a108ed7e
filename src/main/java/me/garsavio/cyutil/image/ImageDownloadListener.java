/*
 * Callbacks for an image download; ImageDownloadRequest.isValid consults isValid, then
 * confirmIsValid with the URL.
 */
package me.garsavio.cyutil.image;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
	public void imageDownloadStarted(String imageURL);
	
	public void imageDownloaded(Bitmap bitmap, String imageURL);
	
	public boolean isValid();

	public boolean confirmIsValid(String imageURL);
}
