package me.garsavio.base.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Collection;

import me.garsavio.base.image.ImageLoader;
import me.garsavio.cyutil.image.ImageDownloadListener;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.network.GarsavioMediaUploader;

/**
 * A share target: getName is the chooser label and share() starts the share. Subclasses override
 * only the image hooks they use.
 */
public abstract class SNSPlatform {
	private Context context;
	private String name;
	private Drawable icon;
	
	public SNSPlatform(Context context) {
		this.context = context;
	}
	
	protected Context getContext() {
		return context;
	}
	
	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public abstract void share();
	
	/**
	 * Overridden by sub classes to share with the given image url
	 * @param imageURL url of the image, or "error" if the upload failed
	 */
	protected void shareWithImageUrl(String imageURL) {
		
	}

	/**
	 * Overridden by sub classes to share with the given bitmap
	 * @param bitmap the downloaded image
	 */
	protected void shareWithImageBitmap(Bitmap bitmap) {
		
	}

	/**
	 * This function downloads the image at imgURL
	 * and then shares the bitmap of the image
	 */
	protected void downloadImageAndShare(String imgURL) {
		// Every URL is accepted. A downloaded bitmap is handed to shareWithImageBitmap.
		ImageDownloadListener listener = new ImageDownloadListener() {
			
			@Override
			public boolean isValid() {
				return true;
			}
			
			@Override
			public boolean confirmIsValid(String url) {
				return true;
			}
			
			@Override
			public void imageDownloaded(Bitmap bitmap, String url) {
				SNSPlatform.this.shareWithImageBitmap(bitmap);
			}
			
			@Override
			public void imageDownloadStarted(String url) {
			}
		};
		WebImage webImage = new WebImage(imgURL, false, true);
		ImageLoader loader = ImageLoader.getInstance(getContext());
		loader.loadImage(listener, webImage, 0, -1, -1);
	}

	/**
	 * This function uploads the image at imagePath to the server
	 * and calls shareWithImageUrl with its url, or "error" if the upload failed
	 */
	protected void uploadImageAndShare(String imagePath) {
		GarsavioMediaUploader.MediaUploadListener listener = new GarsavioMediaUploader.MediaUploadListener() {
			
			@Override
			public void onUploadReturn(Collection<GarsavioMediaUploader.ToUploadTask> tasks, Exception e) {
				// When no task comes back, shareWithImageUrl is never called, and the exception is
				// not inspected.
				if(tasks != null && !tasks.isEmpty()) {
					// Only the first task is used, since a single image is uploaded.
					GarsavioMediaUploader.ToUploadTask task = (GarsavioMediaUploader.ToUploadTask)tasks.toArray()[0];
					String imgUrl;
					if(TextUtils.isEmpty(task.uploadedUrl)) {
						imgUrl = "error";
					} else{
						// The shared URL is the online host followed by the media path built from
						// the uploaded path.
						imgUrl = NetworkConfig.getInstance(context).onlineHost() + NetworkConfig.getMediaImageUrl(task.uploadedUrl);
					}
					SNSPlatform.this.shareWithImageUrl(imgUrl);
				}
			}
		};
		GarsavioMediaUploader uploader = new GarsavioMediaUploader(context);
		uploader.fastUploadImage(imagePath, listener);
	}
}
