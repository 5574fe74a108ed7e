/*
 * Static file cache of response strings. Each entry is a serialized CacheItem stored under
 * sCachePath and named by the md5 of a caller's tag. setCachePath must be called before reading or
 * writing, or both throw CachePathNotSetException. An entry is served while its file's age in
 * seconds is below the duration stored inside it. setCachePath also deletes any file older than
 * seven days, whatever its stored duration.
 */
package me.garsavio.G7Annotation.Network.Http.HttpRequest;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import me.garsavio.G7Annotation.Utils.StringUtils;

/**
 * Manager if you need a cache for your request.
 */

public abstract class RequestCacheManager {
	
	public static final int VALUE_MAX_CACHE_DURATION = 60 * 60 * 24 * 7; // 7 days
	
	/**
	 * The md5 name is appended directly to this path, so it needs a trailing separator for files
	 * to land inside the directory.
	 */
	protected static String sCachePath = "";

	public static class CacheItem implements Serializable {
		private static final long serialVersionUID = 8080497660535451452L;
		/**
		 * Lifetime in seconds, measured from the cache file's last-modified time.
		 */
		public int mCacheDuration;
		public String mResponse;

		public static CacheItem cacheItem(int duration, String response) {
			CacheItem item = new CacheItem();
			item.mCacheDuration = duration;
			item.mResponse = response;
			return item;
		}
	}

	public static void setCachePath(String path) {
		sCachePath = path;

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// delete outdated files
		long validCheckPoint = System.currentTimeMillis() - VALUE_MAX_CACHE_DURATION * 1000L;
		File[] cacheItem = dir.listFiles();
		if (cacheItem != null) {
			for (File item : cacheItem) {
				// This cut ignores each item's own duration, so entries meant to last longer than
				// seven days are removed on the next call.
				if (item.lastModified() < validCheckPoint) {
					item.delete();
				}
			}
		}
	}
	
	/**
	 * Despite the name it only builds the exception; callers throw it.
	 */
	protected static CachePathNotSetException throwCachePathNotSetException() {
		return new CachePathNotSetException();
	}
	
	public static String getRequestCache(String tag) throws CachePathNotSetException {
		if (TextUtils.isEmpty(sCachePath)) {
			throw throwCachePathNotSetException();
		}
		String filename = sCachePath + StringUtils.md5(tag);
		File cacheFile = new File(filename);
		if (cacheFile.exists()) {
			FileInputStream in = null; 
			ObjectInputStream obj = null;
			try {
				in = new FileInputStream(cacheFile);  
				obj = new ObjectInputStream(in);
				CacheItem item = (CacheItem) obj.readObject();
				long time = System.currentTimeMillis();
				// Age is truncated to whole seconds; a file written 90 s ago with duration 60
				// gives 90 < 60, which is false, so null is returned.
				if ((time - cacheFile.lastModified()) / 1000 < item.mCacheDuration) {
					return item.mResponse;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (obj != null) {
						obj.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static boolean updateRequestCache(String tag, String requestData,
			int cacheDuration) throws CachePathNotSetException {
		if (TextUtils.isEmpty(sCachePath)) {
			throw throwCachePathNotSetException();
		}
		String filename = sCachePath + StringUtils.md5(tag);
		// Null or empty data writes nothing and returns false, leaving any existing entry in
		// place.
		if (!TextUtils.isEmpty(requestData)) {

			FileOutputStream out = null; 
			ObjectOutputStream obj = null;
			
			try {
				// Rewriting a tag overwrites its file and refreshes its modification time,
				// restarting its lifetime.
				out = new FileOutputStream(filename);
				obj = new ObjectOutputStream(out);
				obj.writeObject(CacheItem.cacheItem(cacheDuration, requestData));  
				// The result is true even if a later close in finally fails, since such errors are
				// only printed.
				return true;
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (obj != null) {
						obj.close();
						}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return false;
	}
	
    public static class CachePathNotSetException extends Exception {

        @Override
        public String toString() {
            return "You need to set cache path before using RequestCacheManager!";
        }

        private static final long serialVersionUID = 533876430286521403L;
        
    }
}
