/*
 * Pairs a WebImage with a weakly held listener so a pending download does not keep the listener
 * alive, and reports through isValid whether the result is still wanted. Equality and hashing
 * combine the image with the reference object.
 */
package me.garsavio.cyutil.image;

import java.lang.ref.WeakReference;

public class ImageDownloadRequest {
	
	private WebImage webImage = null;
	/**
	 * Weak so a queued request does not keep its listener from being garbage collected.
	 */
	private WeakReference<ImageDownloadListener> listener;
	
	public ImageDownloadRequest(WebImage webImage, ImageDownloadListener listener) {
		this.webImage = webImage;
		this.listener = new WeakReference<ImageDownloadListener>(listener);
	}
	
	/**
	 * Returns false once the listener is collected or either of its checks declines;
	 * confirmIsValid receives the image URL only after isValid passes.
	 */
	public boolean isValid() {
		boolean res = false;
		if (listener == null) {
			res = true;
		} else {
			ImageDownloadListener downloadListener = listener.get();
			if (downloadListener != null) {
				if (downloadListener.isValid()) {
					res = downloadListener.confirmIsValid(webImage.getImageURL());
				}
			}
		}
		return res;
	}
	
	public ImageDownloadListener getListener() {
		return listener == null ? null : listener.get();
	}
	
	public WebImage getWebImage() {
		return webImage;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// WeakReference keeps Object identity for equals and hashCode, so two requests built
		// separately for the same listener differ; WebImage likewise compares by identity.
		result = prime * result + ((listener == null) ? 0 : listener.hashCode());
		result = prime * result + ((webImage != null) ? webImage.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageDownloadRequest other = (ImageDownloadRequest) obj;
		if (listener == null) {
			if (other.listener != null)
				return false;
		} else if (!listener.equals(other.listener))
			return false;
		if (webImage == null) {
			if (other.webImage != null)
				return false;
		} else if (!webImage.equals(other.webImage))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ImageDownloadRequest [webImage=" + webImage + "]";
	}
}
