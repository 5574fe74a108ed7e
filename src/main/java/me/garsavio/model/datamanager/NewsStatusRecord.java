/*
 * Tracks which news items have been read, and only for a single publication day at a time. The
 * record is stored in the private app file "NewsStatusRecord" through Java serialization. The
 * first call to either public method loads it into a static singleton, and later calls reuse that
 * in-memory copy. Both public methods compare an item's publication date with the tracked day
 * using String.compareTo. For that order to match calendar order, the two strings must share one
 * fixed-width date format.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

import me.garsavio.cyutil.os.TimeUtils;

public class NewsStatusRecord {

    /**
     * Day currently being tracked. Items published on an earlier day count as read, and an item
     * from a later day moves the record forward to that day.
     */
    public String mDate;
    /**
     * IDs of items read on mDate. The set is emptied whenever the tracked day advances.
     */
    public HashSet<Integer> mReadNewsIds;

    /**
     * Created lazily by loadStatusRecord and shared by both public methods for the rest of the
     * process.
     */
    private static NewsStatusRecord sNewsStatusRecord;

    public static boolean isNewsRead(Context context, int newsId, String newsPubDate) {
        loadStatusRecord(context);

        boolean hasRead = false;
        // A negative result means the item is from before the tracked day, positive means a newer
        // day, and zero means the same day.
        int compareResult = newsPubDate.compareTo(sNewsStatusRecord.mDate);
        if (compareResult < 0) {
            // 过期信息
            hasRead = true;
        } else if (compareResult > 0) {
            // 新的一天重新开始计时
            sNewsStatusRecord.mDate = newsPubDate;
            // The reset happens in memory only and is not saved here. If markNewsRead never runs
            // afterwards, the file still holds the old day.
            sNewsStatusRecord.mReadNewsIds.clear();
            hasRead = false;
        } else {
            // 刷信息
            hasRead = sNewsStatusRecord.mReadNewsIds.contains(newsId);
        }
        return hasRead;
    }

    public static void markNewsRead(Context context, int newsId, String newsPubDate) {
        loadStatusRecord(context);

        // Uses the same three-way split as isNewsRead. Items from an older day are ignored and
        // nothing is written.
        int compareResult = newsPubDate.compareTo(sNewsStatusRecord.mDate);
        if (compareResult < 0) {
            // 过期信息
        } else if (compareResult > 0) {
            // 新的一天重新开始计时
            sNewsStatusRecord.mDate = newsPubDate;
            sNewsStatusRecord.mReadNewsIds.clear();
            sNewsStatusRecord.mReadNewsIds.add(newsId);
            // A newer day's first read item starts a fresh set holding only its ID.
            saveStatusRecord(context); // 有修改才进行存储
        } else {
            // 刷信息，如果未刷则进行更新
            if (!sNewsStatusRecord.mReadNewsIds.contains(newsId)) {
                sNewsStatusRecord.mReadNewsIds.add(newsId);
                // The file is rewritten only when an ID is actually added, so marking the same
                // item twice costs no I/O.
                saveStatusRecord(context); // 有修改才进行存储
            }
        }
    }

    /**
     * Runs its body only while the singleton is null, so the file is read at most once per
     * process.
     */
    private static void loadStatusRecord(Context context) {
        if (sNewsStatusRecord == null) {
            NewsStatusRecord newsStatusRecord = new NewsStatusRecord();
            boolean needNew = false;
            try {
                FileInputStream fis = context.openFileInput("NewsStatusRecord");
                ObjectInputStream ois = new ObjectInputStream(fis);
                newsStatusRecord.mDate = (String)ois.readObject();
                newsStatusRecord.mReadNewsIds = (HashSet<Integer>)ois.readObject();
                ois.close();

                // The stored record is kept only if its day is non-empty and not before today, and
                // its ID set is non-null. A record left over from an earlier day fails this test
                // and is replaced.
                if (!TextUtils.isEmpty(newsStatusRecord.mDate) && TimeUtils.getTodayYYYYMMDD().compareTo(newsStatusRecord.mDate) <= 0 &&
                        newsStatusRecord.mReadNewsIds != null) {

                } else {
                    needNew = true;
                }
            } catch (Exception e) {
                // Any failure falls back to a fresh record for today, including a missing file on
                // first run, a corrupt stream or a wrong object type.
                e.printStackTrace();
                needNew = true;
            }

            // 结果不对，就使用新值
            if (needNew) {
                newsStatusRecord.mDate = TimeUtils.getTodayYYYYMMDD();
                newsStatusRecord.mReadNewsIds = new HashSet<Integer>();
            }

            sNewsStatusRecord = newsStatusRecord;
        }
    }

    private static void saveStatusRecord(Context context) {
        try {
            // MODE_PRIVATE replaces the whole file. The date and then the set are written in the
            // same order that loadStatusRecord reads them back.
            FileOutputStream fos = context.openFileOutput("NewsStatusRecord", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(sNewsStatusRecord.mDate);
            oos.writeObject(sNewsStatusRecord.mReadNewsIds);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
