/*
 * Caches response strings on disk, one serialized CacheItem per URL, in a ".requests/" folder
 * under the temp data path from FileUtils. updateRequestCache writes a response together with its
 * lifetime in seconds. getRequestCache reads it back and returns it only while the file's age,
 * taken from its last-modified time, is below that lifetime. clearExpiredCacheFiles deletes files
 * in the folder that are older than seven days, whatever their own lifetime. The URL is appended
 * to the folder path unchanged, so slashes in it become subdirectories.
 */
package me.garsavio.model.data;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import me.garsavio.cyutil.file.FileUtils;

public class RequestCacheManager {
    /**
     * Serialized record stored in each cache file. The fixed serialVersionUID lets files written
     * earlier still deserialize while the fields stay compatible. mCacheDuration is in seconds and
     * is compared against the file's age, not against a stored timestamp.
     */
    public static class CacheItem implements Serializable {
        private static final long serialVersionUID = 8080497660535451452L;
        public int mCacheDuration;
        public String mResponse;

        public static CacheItem cacheItem(int cache_duration, String response) {
            CacheItem cacheItem = new CacheItem();
            cacheItem.mCacheDuration = cache_duration;
            cacheItem.mResponse = response;
            return cacheItem;
        }
    }

    /**
     * Works out to 7 * 24 * 60 * 60 = 604800 seconds, or seven days, the same span
     * clearExpiredCacheFiles uses in milliseconds.
     */
    public static final int VALUE_MAX_CACHE_DURATION = (7 * 0x18 * 0x3c) * 0x3c;

    private static String getCachePath() {
        String result = FileUtils.getTempDataPath() + ".requests/";
        return result;
    }

    public static String getRequestCache(String url) {
        String result = null;
        // The same URL always maps to the same file, so a later updateRequestCache overwrites the
        // earlier entry and resets its age.
        String cacheKey = getCachePath() + url;
        File file = new File(cacheKey);
        if (file.exists()) {
            ObjectInputStream inputStream = null;
            FileInputStream fileInputStream = null;
            try {
                try {
                    fileInputStream = new FileInputStream(file);
                    inputStream = new ObjectInputStream(fileInputStream);
                    CacheItem cacheItem = (CacheItem) inputStream.readObject();
                    // Age is measured from the file's modification time and truncated to whole
                    // seconds. With a duration of 3600, a read at 3599.9 s gives age 3599 and
                    // returns the response; a read at 3600.2 s gives 3600, which is not less than
                    // 3600, so null comes back.
                    long cached_at = file.lastModified();
                    // age of the cache file in whole seconds
                    long precision = (System.currentTimeMillis() - cached_at) / 1000L;
                    if (precision < cacheItem.mCacheDuration) {
                        result = cacheItem.mResponse;
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }

                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true only after the object is written. A null or empty response is not stored and
     * gives false. Missing directories on the cache path are created before the open; if the open
     * still throws, false is returned.
     */
    public static boolean updateRequestCache(String url, String response, int cache_duration) {
        String cacheKey = getCachePath() + url;
        if (!TextUtils.isEmpty(response)) {
            ObjectOutputStream outputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    // The cache path ends in "/", so the parent directory always exists as a path.
                    // mkdirs returns false when the folders already exist, and that result is
                    // ignored.
                    new File(cacheKey).getParentFile().mkdirs();
                    fileOutputStream = new FileOutputStream(cacheKey);
                    outputStream = new ObjectOutputStream(fileOutputStream);
                    CacheItem cacheItem = CacheItem.cacheItem(cache_duration, response);
                    outputStream.writeObject(cacheItem);
                    // The finally block still closes both streams before this return takes effect.
                    // A failure while closing is only logged, so true is still returned.
                    return true;
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }

                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }

                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The lock is held on the class, but only this method is synchronized, so reads and writes can
     * run alongside it.
     */
    public static synchronized void clearExpiredCacheFiles() {
        File requestDir = new File(getCachePath());
        requestDir.mkdirs();
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in an int, so the product does not overflow
        // before it is subtracted from the long time.
        long out_date_time_stamp = (System.currentTimeMillis() - (7 * 0x18 * 0x3c * 0x3c * 1000));
        File[] files = requestDir.listFiles();
        // listFiles returns null when the folder can't be listed, and nothing is deleted in that
        // case.
        if (files != null) for (File file : files) {
            if (file.lastModified() < out_date_time_stamp) {
                file.delete();
            }
        }
    }
}
