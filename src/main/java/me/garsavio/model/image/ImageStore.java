/*
 * Keeps decoded bitmaps in a memory cache keyed by local file path and decodes from disk on a
 * miss. Construction deletes week-old files from the temporary image folder before sizing the
 * cache. The WebImage overloads map the image URL to its local file and then use the path-based
 * lookup.
 */
package me.garsavio.model.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.model.app.NetworkConfig;

/**
 * 保存在内存中的bitmap对象，可以由key得到
 */
public class ImageStore {
	
	private LruCache<String, Bitmap> bitmapCache;
	
	/**
	 * Seven days in milliseconds, 604,800,000; clearExpiredFiles deletes files last modified
	 * before now minus this.
	 */
	private static final long EXPIRE_DURATION = 60 * 60 * 24 * 7 * 1000l; // 7 day
	public static final String IMAGE_FILE_FORMAT = "%X_%d.%s";
	public ImageStore() {
		clearExpiredFiles();
		initLruCache();
	}
	
	private void initLruCache() {
		int maxMemory = (int)Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
		// The budget is one eighth of the heap limit, counted in bytes because sizeOf reports
		// bytes; a 256 MB limit gives a 32 MB cache.
		int cacheSize = maxMemory /8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			//必须重写此方法，来测量Bitmap的大小
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	public static File createImageFile(WebImage image) {
		String fileName = NetworkConfig.getLocalMediaFileName(image.getImageURL());
		File file = FileUtils.getImageFile(fileName);
		return file;
	}
	
	/***
	 * 试图返回一个指定大小的图片
	 * 
	 * @param image
	 * @param width 想要图片的宽度是多少, width = -1 表示无宽度的约束
	 * @param height 想要图片的高度是多少, height = -1 表示高度无约束
	 */
	public Bitmap getBitmap(WebImage image, int width, int height) {
		return getBitmap(image, width, height, false);
	}
	
	public Bitmap getBitmap(String filePath, int width, int height) {
		return getBitmap(filePath, width, height, false);
	}
	
	/**
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @param getFromCache
	 */
	public Bitmap getBitmap(WebImage image, int width, int height, boolean getFromCache) {
		
		// 在硬盘中的缓存路径
		File file = createImageFile(image);
		String filePath = file.getAbsolutePath();

        return getBitmap(filePath, width, height, getFromCache);
	}
	
	public Bitmap getBitmap(String filePath, int width, int height, boolean getFromCache) {
		// 首先在内存中查找是否有该图片
		Bitmap bitmap = bitmapCache.get(filePath);
		// 内存中的图片比要求的尺寸小时，重新从硬盘读取
		if (bitmap != null && (width > 0 || height > 0)
				&& (width <= 0 || bitmap.getWidth() < width)
				&& (height <= 0 || bitmap.getHeight() < height)) {
			bitmap = null;
		}

        File file = new File(filePath);
		if (bitmap == null) {
			// 如果硬盘中存在这个文件，则读取这个文件
			if (!file.exists()) {
				bitmap = null;
			} else {
				try {
					bitmap = ImageUtils.decodeFile(filePath, width, height);				
					if (bitmap != null) {
						// The newly decoded bitmap replaces any smaller entry stored under the
						// same path.
						bitmapCache.put(filePath, bitmap);
					}
				} catch (Throwable e) {
					e.printStackTrace();		
				}
			}
			
		}
		
		return bitmap;
	}
    public void putBitmap(String filePath, Bitmap bitmap) {
        if((bitmap != null) && !TextUtils.isEmpty(filePath)) {
            bitmapCache.put(filePath, bitmap);
        }
    }
	// 清除过期的文件
	private void clearExpiredFiles() {
		File folder = FileUtils.getTempImagePath();
		folder.mkdirs();
		long outDate = System.currentTimeMillis() - EXPIRE_DURATION;
		File [] files = folder.listFiles();
		// listFiles can return null when the path cannot be listed, even after mkdirs.
		if(files != null) {
			for(File f : files) {
				if(f.lastModified() < outDate) {
					f.delete();
				}
			}
		}

	}
	
	/**
	 * Only in-memory entries count; a file on disk that has not been decoded yet gives false.
	 */
	public boolean contains(String url) {
		return bitmapCache.get(url) != null;
	}
}
