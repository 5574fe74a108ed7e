/*
 * Remembers which pushed news and tip ids were already received, so a repeated push can be told
 * apart from a new one. Each kind keeps its own JSON array of ids in preferences under its own
 * key. receiveMsg loads that array, checks it for the id, appends the id and trims the array to
 * the newest ten, then saves it back.
 */
package me.garsavio.model.datamanager;

import android.content.Context;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;

import org.json.JSONArray;

public class PushManager {

    private static PushManager sInstance;
    private Context mContext;
    private static final int LIMIT_LENGTH = 10;

    private PushManager(Context context) {
        mContext = context;
    }

    /**
     * The first context passed is kept and used for every later preference read and write.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }

    public boolean receiveNews(int newsId) {
        return receiveMsg("me.garsavio.model.app.PK.KEY_MIPUSH_RECEIVED_NEWS", newsId);
    }

    public boolean receiveTip(int tipId) {
        return receiveMsg("me.garsavio.model.app.PK.KEY_MIPUSH_RECEIVED_TIP", tipId);
    }

    /**
     * @return 返回true 如果是新消息，返回false，否则
     */
    private boolean receiveMsg(String key, int id) {
        boolean res = false;
        try {
            JSONArray arr = loadJsonArray(key);
            if (!isValInJsonArray(arr, id)) {
                arr.put(id);
                // Drops the oldest entry, at index 0, when over the limit. With ten stored ids, an
                // eleventh makes the length 11, and copying indices 1 to 10 leaves ten.
                if (arr.length() > LIMIT_LENGTH) {
                    JSONArray newArr = new JSONArray();
                    for (int i = 1; i < arr.length(); i++) {
                        newArr.put(arr.get(i));
                    }
                    arr = newArr;
                }
                PreferenceUtils.set(mContext, key, arr.toString());
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private <T> boolean isValInJsonArray(JSONArray arr, T val) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                T arrVal = (T) arr.get(i);
                if (arrVal.equals(val)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private JSONArray loadJsonArray(String key) {
        JSONArray res = null;
        try {
            res = new JSONArray(PreferenceUtils.get(mContext, key, "[]"));
        } catch (Exception e) {
            e.printStackTrace();
            res = new JSONArray();
        }

        return res;
    }
}
