/*
 * Holds an image URL, the decoded bitmap once set, and flags telling whether caching and
 * encryption are wanted.
 */
package me.garsavio.cyutil.image;

import android.graphics.Bitmap;

public class WebImage {
	private String imageURL;
	private Bitmap bitmap;
	private boolean needCache = false;
	private boolean needEncrypt = false;

	public WebImage(String URL) {
		// The one-argument form enables encryption and disables caching.
		this(URL, true, false);
	}

	/**
	 * Arguments come as the encryption flag, then the cache flag, the reverse of the field order.
	 */
	public WebImage(String URL, boolean needEncrypt, boolean cache) {
		imageURL = URL;
		needCache = cache;
		this.needEncrypt = needEncrypt;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String URL) {
		imageURL = URL;
	}

	public Bitmap getImage() {
		return bitmap;
	}

	public void setImage(Bitmap bmp) {
		bitmap = bmp;
	}

	public boolean needCache() {
		return needCache;
	}
	
	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	public boolean isNeedEncrypt() {
		return needEncrypt;
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}
}
