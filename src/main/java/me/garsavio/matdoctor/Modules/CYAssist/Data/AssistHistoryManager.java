/*
 * Stores assistant messages as a JSON array in a data file named "AssistHistoryManager", keeping
 * only the last 60 entries when reading and when writing. mergeHistory is the entry point. It
 * appends incoming messages whose md5 digest is not yet stored, sorts everything by time, removes
 * at most one version-update entry the app has already reached, then saves and returns the result.
 * There is no remote source: getRemoteData does nothing.
 */
package me.garsavio.matdoctor.Modules.CYAssist.Data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.datamanager.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistHistoryManager extends DataManager<ArrayList<GarsavioAssist>> {
    /**
     * The cap keeps the last 60 entries, which are the newest once the list is sorted by time.
     */
    private static final int MAX_CAPACITY = 60;

    @Override
    protected ArrayList<GarsavioAssist> localDataFromString(String storageData) {
        ArrayList<GarsavioAssist> msgList = new ArrayList<GarsavioAssist>();
        try {
            JSONArray array = new JSONArray(storageData);
            // The loop walks backwards from the end and inserts at index 0, so the original order
            // is kept. For example, with 75 stored entries, i runs from 74 down to 15 and keeps
            // entries 15 to 74. A parse error returns whatever was read before it, which is empty
            // if the array itself is malformed.
            for (int i = array.length() - 1; i >= 0 && i >= array.length() - MAX_CAPACITY; i--) {
                JSONObject jsonObj = array.getJSONObject(i);
                GarsavioAssist msg = (GarsavioAssist) new GarsavioAssist().fromJSONObject(jsonObj);
                msgList.add(0, msg);
            }
        } catch (Exception e) {
        }
        return msgList;
    }

    @Override
    protected String localDataToString(ArrayList<GarsavioAssist> data) {
        JSONArray jsonArray = new JSONArray();

        // With 60 or fewer entries, skipCount is zero or negative and everything is written. With
        // 70 entries, the first 10 are skipped.
        int skipCount = data.size() - MAX_CAPACITY;
        int count = 0;
        for (GarsavioAssist msg : data) {
            if (count++ >= skipCount) {
                JSONObject obj = msg.toJSONObject();
                jsonArray.put(obj);
            }
        }
        return jsonArray.toString();
    }

    @Override
    public void getRemoteData(Context context, OnGetRemoteDataListener listener) {
    }

    @Override
    protected String getDataFileName() {
        return "AssistHistoryManager";
    }
    
    /**
     * Merge assistant history list and return the new data. At the same time,<br />
     * local data is updated.
     * @param newList New assistant list
     * @return Merged assistant list
     */
    public List<GarsavioAssist> mergeHistory(List<GarsavioAssist> newList) {
        ArrayList<GarsavioAssist> oldList = getLocalData();
        
        // Matched items are appended to oldList during this loop, so a digest repeated within
        // newList is added only once.
        for (GarsavioAssist newItem : newList) {
            boolean isFound = false;
            for (GarsavioAssist oldItem : oldList) {
                if (oldItem.getHashDigest().equals(newItem.getHashDigest())) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                // The old list does not contain the item, add it in.
                oldList.add(newItem);
            }
        }

        // Sort by time
        Collections.sort(oldList, new Comparator<GarsavioAssist>() {
            @Override
            public int compare(GarsavioAssist lhs, GarsavioAssist rhs) {
                // Times are compared as strings. This gives chronological order only while every
                // time uses the same fixed-width format, such as "yyyy-MM-dd HH:mm:ss".
                return lhs.getTime().compareTo(rhs.getTime());
            }
        });

        for (GarsavioAssist assist : oldList) {
            String newVersion = assist.getContent().getNewVersion();
            // Drops a version-update entry the installed app has already reached, at most one per
            // call. Versions compare part by part, numerically where both parts are numbers.
            if (assist.getType().equals(GarsavioAssist.TYPE_VERSION_UPDATE) 
                    && compareVersions(VersionInfo.getShortAppVersion(), newVersion) >= 0) {
                oldList.remove(assist);
                // Stop right after removing to avoid ConcurrentModificationException
                break;
            }
        }
        
        // The list is trimmed to 60 only when written, so the list returned here can hold more
        // entries than the stored one.
        setLocalData(oldList);
        return oldList;
    }

    /**
     * Compares dotted versions part by part. A missing part counts as "0", and a part that is not
     * a number falls back to string comparison. For example, "1.10" against "1.9" compares 10 with
     * 9 and returns a positive value. "2" against "2.0" returns 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
