/*
 * Loads bitmaps for image views and other listeners through one shared instance. Each request is
 * first answered from mStore. On a miss it is queued under its URL, and only the first request for
 * that URL starts an ImageDownloadOperation on mScheduler. When the operation reports back, every
 * queued request is replayed through the cache on success or given a null bitmap on failure, and
 * the URL's entry is removed. syncLoadImage is a separate path that fetches on the caller's
 * thread.
 */
package me.garsavio.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageDownloadListener;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.image.ImageStore;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.ImageDownloadOperation;

public class ImageLoader {
	
	/**
	 * One waiting request, with its own bounds and listener, kept so it can be served from the
	 * cache once the shared download finishes.
	 */
	public static class DownloadingImageInfo
	{
		public WebImage webImage;
		public int maxHeight;
		public int maxWidth;
		public ImageDownloadListener listener;
		public DownloadingImageInfo(WebImage webImage, int maxWidth, int maxHeight, ImageDownloadListener listener)
		{
			this.webImage = webImage;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.listener = listener;
		}
	}

	/**
	 * Maps an image URL to the requests waiting on its download. The entry lives from the first
	 * cache miss until a callback removes it, and while it exists later requests join it instead
	 * of downloading again.
	 */
	private HashMap<String, ArrayList<DownloadingImageInfo>> mCurrentDownloadingImages;
	
	private static ImageLoader instance = null;

	/**
	 * Creates the instance lazily on the first call; later calls ignore their context.
	 */
	public static ImageLoader getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ImageLoader(context);
		}
		return instance;
	}
	
	protected WebOperationScheduler mScheduler = null;
	private ImageStore mStore = new ImageStore();
	private ImageLoader(Context context) {
		this.mScheduler = new WebOperationScheduler(context.getApplicationContext());
		this.mCurrentDownloadingImages = new HashMap<String, ArrayList<DownloadingImageInfo>>();
	}
	
	public void showImage(WebImageView imageView)
	{
		showImage(imageView, true);
	}
	
	public void showImage(WebImageView imageView, ImageDownloadListener listener)
	{
		// measure(0, 0) passes UNSPECIFIED specs of size 0, so the view reports the size it wants
		// on its own, and that size becomes the max bounds.
		imageView.measure(0, 0);
		WebImage webimage = new WebImage(imageView.getImageURL(), imageView.isNeedEncrypt(), true);
		loadImage(listener, webimage, -1, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
	}
	
	public void showImage(WebImageView imageView, boolean needCache)
	{
		imageView.measure(0, 0);
		WebImage webimage = new WebImage(imageView.getImageURL(), imageView.isNeedEncrypt(), needCache);
		loadImage(imageView, webimage, -1, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
	}

	public void loadImage(final ImageDownloadListener listener, final WebImage webImage, int waitingInQueue, int maxWidth, int maxHeight)
	{
		// With a non-null webImage, a request without a non-null valid listener falls through to
		// the download path even when mStore holds the image, because loadImageFromCache then
		// returns false.
		if (((listener != null && listener.isValid()) || webImage != null) && !loadImageFromCache(webImage, maxWidth, maxHeight, listener))
		{
			String fileName = NetworkConfig.getLocalMediaFileName(webImage.getImageURL());
			File imageFile = FileUtils.getImageFile(fileName);
			if (imageFile != null && !TextUtils.isEmpty(imageFile.getAbsolutePath()))
			{
				DownloadingImageInfo requestInfo = new DownloadingImageInfo(webImage, maxWidth, maxHeight, listener);
				
				// requests for an image that is already downloading wait for that download
				if (this.mCurrentDownloadingImages.containsKey(webImage.getImageURL()))
				{
					this.mCurrentDownloadingImages.get(webImage.getImageURL()).add(requestInfo);
				}
				else
				{
					ArrayList<DownloadingImageInfo> downloadingImageInfos = new ArrayList<DownloadingImageInfo>();
					downloadingImageInfos.add(requestInfo);
					this.mCurrentDownloadingImages.put(webImage.getImageURL(), downloadingImageInfos);
					
					// The operation gets the local path, mStore and the shared webImage; the
					// callbacks below check webImage.getImage() to judge success.
					new ImageDownloadOperation(webImage.getImageURL(), 
							imageFile.getAbsolutePath(), 
							waitingInQueue, 
							mStore, webImage, maxWidth, maxHeight, 
							new WebOperation.WebOperationCallback(){
								@Override
								public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
									// A reported success with no bitmap on webImage is handled as
									// a failure, so waiting requests are still answered.
									if (webImage.getImage() != null)
									{
										for (DownloadingImageInfo info: mCurrentDownloadingImages.get(webImage.getImageURL()))
										{
											// Each request reads back from mStore with its own
											// bounds; requests whose listener is no longer valid
											// receive nothing.
											loadImageFromCache(info.webImage, info.maxWidth, info.maxHeight, info.listener);
										}
										
										mCurrentDownloadingImages.remove(webImage.getImageURL());
									}
									else
									{
										operationExecutedFailed(operation, null);
									}
								}
								
								@Override
								public void operationExecutedFailed(WebOperation operation, Exception ex) {
									// Removing before notifying frees the URL for a new download
									// even if a listener call below throws.
									ArrayList<DownloadingImageInfo> infos = mCurrentDownloadingImages.remove(webImage.getImageURL());
									if (infos != null)
									{
										for (DownloadingImageInfo info: infos)
										{
											if (info.listener != null)
												info.listener.imageDownloaded(null, webImage.getImageURL());
										}
									}
								}
								
							}).sendOperation(this.mScheduler);
					
					// Only the request that starts the download hears that it started; requests
					// that join later do not.
					if (listener != null)
						listener.imageDownloadStarted(webImage.getImageURL());
					
				}
				
			}
			else
			{
				// With no local file path, the listener is answered at once with a null bitmap.
				if (listener != null)
					listener.imageDownloaded(null, webImage.getImageURL());
			}
			
			
		}
	}
	
	public void loadImage(String imageUrl, int maxWidth, int maxHeight)
	{
		final WebImage webImage = new WebImage(imageUrl, false, true);
		loadImage(null, webImage, -1, maxWidth, maxHeight);
	}
	
	/**
	 * Returns true only when mStore has the bitmap and it was handed to a valid listener; a null
	 * or empty URL, a miss or an unusable listener give false.
	 */
	public boolean loadImageFromCache(WebImage webImage, int maxWidth, int maxHeight, ImageDownloadListener listener)
	{
		boolean ret = false;
		if (webImage != null && !TextUtils.isEmpty(webImage.getImageURL())) {
			Bitmap image = mStore.getBitmap(webImage, maxWidth, maxHeight, false);
			if (image != null && listener != null && listener.isValid()) {
				listener.imageDownloaded(image, webImage.getImageURL());
				ret = true;
			}
		}
		
		return ret;
	}
	
	public Bitmap loadLocalImage(String imageUrl, int maxWidth, int maxHeight)
	{
		return mStore.getBitmap(imageUrl, maxWidth, maxHeight);
	}
	
	/**
	 * Blocks the calling thread on network I/O, so it must not run on the Android main thread. On
	 * a miss it decodes the stream, deletes any existing local file and stores the bitmap under
	 * that file's path. URL or I/O errors are printed and null is returned.
	 */
	public Bitmap syncLoadImage(String imageUrl)
	{
		Bitmap ret = null;
		{
			WebImage webImage = new WebImage(imageUrl, false, true);
			Bitmap bm = mStore.getBitmap(webImage, -1, -1);
			if (bm != null)
			{
				ret = bm;
			}
			else
			{
				File imageFile = FileUtils.getImageFile(NetworkConfig.getLocalMediaFileName(imageUrl));
				if (imageFile != null && !TextUtils.isEmpty(imageFile.getAbsolutePath()))
				{
					try {
						URL mImageUrl = new URL(imageUrl);
						URLConnection uc = mImageUrl.openConnection();
						uc.connect();
						InputStream is = uc.getInputStream();
						try {
							bm = BitmapFactory.decodeStream(is);
							if (imageFile.exists())
								imageFile.delete();
							mStore.putBitmap(imageFile.getAbsolutePath(), bm);
							ret = bm;
						} finally {
							is.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds the key from the temp image directory and the URL's local file name. For example,
	 * directory /a/tmp and name x give /a/tmp/x, and mStore is asked whether it holds that key.
	 */
	public boolean isInLruCache(String imageUrl) {
		File mTempImagePath = FileUtils.getTempImagePath();
		String imagePathAbs = mTempImagePath.getAbsolutePath();
		String imageName = NetworkConfig.getLocalMediaFileName(imageUrl);

		StringBuilder localUrlSb = new StringBuilder();
		localUrlSb.append(imagePathAbs);
		localUrlSb.append(File.separatorChar);
		localUrlSb.append(imageName);

		return  mStore.contains(localUrlSb.toString());
	}
}
