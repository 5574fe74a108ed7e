/*
 * Image view that keeps an image URL and acts as its own download listener. Setting a URL shows
 * the placeholder and asks the shared ImageLoader to load the image. A delivered bitmap is shown
 * only while its URL matches the current one, so a result for a URL the view has since moved off
 * is dropped.
 */
package me.garsavio.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.garsavio.cyutil.image.ImageDownloadListener;

public class WebImageView extends ImageView implements ImageDownloadListener {

	private String imageURL;
	private Uri uri;
	/**
	 * Starts true; the two-argument setImageURL resets it to false, while the one-argument setter
	 * leaves it unchanged.
	 */
	private boolean needEncrypt = true;
	
	public WebImageView(Context context) {
		super(context);
	}
	
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public String getImageURL() {
		return this.imageURL;
	}
	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	
	public void setImageURL(String imageURL, Context context) {
		this.setImageURL(imageURL, false, context);
	}
	
	public void setImageURL(String imageURL, boolean needEncrypt, Context context) {
		this.imageURL = imageURL;
		this.needEncrypt = needEncrypt;

		// The placeholder goes up before loading, so a cache hit delivered during showImage
		// replaces the placeholder and is not overwritten by it.
		if (mDefaultImage != null) {
			setImageBitmap(mDefaultImage);
		} else if (mDefaultResourceId != null) {
			setImageResource(mDefaultResourceId);
		} else {
			setImageBitmap(null);
		}

		if (!TextUtils.isEmpty(imageURL)) {
			ImageLoader.getInstance(context).showImage(this);
		}
	}
	
	public boolean isNeedEncrypt() {
		return needEncrypt;
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}

	@Override
	public boolean isValid() {
		
		// ImageLoader delivers cached bitmaps only while this returns true, that is, while a URL
		// is set.
		return this.imageURL != null;
	}
	
	@Override
	public boolean confirmIsValid(String imageURL) {
		return imageURL.equals(this.imageURL);
	}

	@Override
	public void imageDownloaded(Bitmap image, String imageURL) {
		// A null bitmap, as sent on failure, leaves the placeholder showing.
		if (image != null && imageURL.equals(this.imageURL))
		{
			setImageBitmap(image);
			if (mImageDownloadSuccessListener != null) {
				mImageDownloadSuccessListener.onImageDownloadSuccess(image, imageURL);
			}
		}
	}

	@Override
	public void imageDownloadStarted(String imageURL) {
		try {
			if (mDefaultImage != null) {
				setImageBitmap(mDefaultImage);
			} else {
				setImageResource(mDefaultResourceId);
			}
		} catch (Exception e) {
			// mDefaultResourceId 可能为 null
		}
	}

	/**
	 * The two placeholders are exclusive: each setter clears the other, so at most one is set.
	 */
	private Bitmap mDefaultImage;
	private Integer mDefaultResourceId;

	public Bitmap getDefaultImage() {
		return mDefaultImage;
	}

	public void setDefaultImage(Bitmap defaultImage) {
		this.mDefaultImage = defaultImage;
		mDefaultResourceId = null;
	}

	public Integer getDefaultResourceId() {
		return mDefaultResourceId;
	}

	public void setDefaultResourceId(Integer defaultResourceId) {
		this.mDefaultResourceId = defaultResourceId;
		if (mDefaultImage != null) {
			// 重置mDefaultImage为null，以使用ResId为默认图片。
			mDefaultImage = null;
		}
	}

	private ImageDownloadSuccessListener mImageDownloadSuccessListener;

	public void setImageDownloadSuccessListener(ImageDownloadSuccessListener imageDownloadSuccessListener) {
		this.mImageDownloadSuccessListener = imageDownloadSuccessListener;
	}

	public interface ImageDownloadSuccessListener {
		public void onImageDownloadSuccess(Bitmap bm, String url);
	}
}
