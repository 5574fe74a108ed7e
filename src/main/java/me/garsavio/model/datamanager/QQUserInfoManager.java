/*
 * Caches a QQ user's nickname and avatar URL per openId in a JSON file, and fetches them from the
 * QQ SDK only when no usable cached entry exists. The file holds one JSON object keyed by openId,
 * and each value holds nickname and figure_url. getQQUserInfo checks the cache first. On a miss it
 * requests user info through a BaseUIListener whose completion writes the result back. The static
 * sContext is set before the request and cleared by each listener callback.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import me.garsavio.cyutil.file.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUserInfoManager {
    
    public static Context sContext;

    public static class BaseUIListener
    implements IUiListener {

        /**
         * The response is cast to JSONObject before doComplete runs, and sContext is cleared only
         * after doComplete returns.
         */
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
            sContext = null;
        }

        protected void doComplete(JSONObject values) {
        }

        public void onError(UiError e){
            sContext = null;
        }

        public void onCancel() {
            sContext = null;
        }
    }
    
    public static JSONObject getUserInfoByOpenId(String openId) {
        JSONObject dbJson = null;
        try {
            File dbFile = FileUtils.getDataFile("qq_user_info.db");
            String dbStr = FileUtils.getStringFromFile(dbFile);
            JSONObject db = TextUtils.isEmpty(dbStr) ? new JSONObject() : new JSONObject(dbStr);
            // A missing openId makes get throw, and the catch turns that into a null result. An
            // entry whose figure_url is empty also yields null, so it is fetched again.
            dbJson = (JSONObject)db.get(openId);

            if (dbJson != null) {
                String strFigureUrl = (String)dbJson.get("figure_url");
                if (! TextUtils.isEmpty(strFigureUrl)) {
                    return dbJson;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static void saveUserInfoByOpenId(String openId, String nickName, String strFigureUrl) {
        try {
            File dbFile = FileUtils.getDataFile("qq_user_info.db");
            String dbStr = FileUtils.getStringFromFile(dbFile);
            JSONObject db;
            try {
                if (! TextUtils.isEmpty(dbStr)) {
                    db = new JSONObject(dbStr);
                } else {
                    db = new JSONObject();
                }
            } catch (Exception e) {
                // An unreadable file is replaced by a fresh object, so the rewrite keeps only this
                // entry.
                db = new JSONObject();
            }

            JSONObject dbJson = new JSONObject();
            dbJson.put("nickname", nickName);
            dbJson.put("figure_url", strFigureUrl);

            // Overwrites any earlier entry for this openId, then rewrites the whole file.
            db.put(openId, dbJson);

            FileUtils.saveStringToFile(dbFile, db.toString());
            
        } catch (Exception e) {
        }
    }

    
    public static void getQQUserInfo(final String openId, final Tencent tencent, Context context) {
        try {
            sContext = context;
            final JSONObject fromDBJson = getUserInfoByOpenId(openId);
            if (fromDBJson == null) {
                UserInfo info = new UserInfo(context, tencent.getQQToken());
                info.getUserInfo(new BaseUIListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        try {
                            // getString throws when a key is missing, so the fallback to
                            // figureurl_2 and then figureurl happens only when a key is present
                            // but empty. A missing key skips saving entirely.
                            String nickname = values.getString("nickname");
                            String strFigureUrl= values.getString("figureurl_qq_2");
                            if (TextUtils.isEmpty(strFigureUrl)) {
                                strFigureUrl = values.getString("figureurl_2");
                            }
                            if (TextUtils.isEmpty(strFigureUrl)) {
                                strFigureUrl = values.getString("figureurl");
                            }
                            saveUserInfoByOpenId(openId, nickname, strFigureUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.v("QQ_USER","onMalformedURLException",e);
        }
    }

}
