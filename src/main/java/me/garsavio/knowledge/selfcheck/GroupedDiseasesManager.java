/*
 * Loads the disease groups from the raw JSON resource grouped_diseases once and serves them to
 * both selfcheck fragments. getInstance returns one shared manager, and getGroups triggers the
 * lazy load before returning the people or the clinic list. The returned lists and Diseases
 * objects are the cached ones, so the callers' selected flags live on shared state.
 */
package me.garsavio.knowledge.selfcheck;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.matdoctor.R;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedDiseasesManager {
    public static final int GROUPFAMILY_PEOPLE = 0;
    public static final int GROUPFAMILY_CLINIC = 1;

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument.
     */
    private static GroupedDiseasesManager gSingleton = null;
    private Context mContext;
    private ArrayList<Diseases> mPeopleDiseases;
    private ArrayList<Diseases> mClinicDiseases;

    private GroupedDiseasesManager(Context context) {
        mContext = context;
    }

    public static synchronized GroupedDiseasesManager getInstance(Context context) {
        if (gSingleton == null) {
            gSingleton = new GroupedDiseasesManager(context);
        }

        return gSingleton;
    }

    /**
     * Only GROUPFAMILY_PEOPLE (0) selects the people list; 1 or any other value returns the clinic
     * list.
     */
    public ArrayList<Diseases> getGroups(int groupFamily) {
        loadDataIfNecessary();
        return ((GroupedDiseasesManager.GROUPFAMILY_PEOPLE == groupFamily)? mPeopleDiseases: mClinicDiseases);
    }

    public static class Diseases extends JSONableObject {
        @JSONDict(key = "category")
        public String category;

        @JSONDict(key = "name_list")
        public ArrayList<String> names;

        /**
         * Not read from JSON; the fragments set it to mark the highlighted group.
         */
        public boolean selected;
    }

    /**
     * Reloads whenever either list is null or empty. If the array has five or fewer entries, the
     * clinic list stays empty and every call reads the resource again.
     */
    protected void loadDataIfNecessary() {
        if (mPeopleDiseases == null || mPeopleDiseases.size() == 0
            || mClinicDiseases == null || mClinicDiseases.size() == 0) {
            InputStream is = null;
            try {
                is = mContext.getResources().openRawResource(R.raw.grouped_diseases);
                // The buffer is sized by available() and filled by a single read() call.
                byte [] buffer = new byte[is.available()];
                is.read(buffer);
                String data = EncodingUtils.getString(buffer, "utf-8");

                JSONArray array = new JSONArray(data);
                mPeopleDiseases = new ArrayList<>();
                mClinicDiseases = new ArrayList<>();
                // the first five entries are the people groups, the rest are clinics
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject dic = (JSONObject) array.get(i);
                    Diseases diseases = (Diseases) new Diseases().fromJSONObject(dic);
                    // Position alone decides the family: with 8 entries, indices 0–4 become people
                    // groups and 5–7 become clinic groups.
                    if (i < 5) {
                        mPeopleDiseases.add(diseases);
                    } else {
                        mClinicDiseases.add(diseases);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
