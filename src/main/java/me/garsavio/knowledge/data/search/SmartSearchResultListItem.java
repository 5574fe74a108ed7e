/*
 * Holds a result item whose "result" array is parsed into typed sub items. Each sub item is made
 * by cloning a seed prototype and running that copy's own fromJSONObject. The seed must be set
 * through setSeed before fromJSONObject is called. The parsed elements are then read through
 * getSubResultList.
 */
package me.garsavio.knowledge.data.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSearchResultListItem<T extends SmartSearchSubItem> extends SmartSearchResultItem {

    /**
     * The seed is only a prototype and is never stored in the list. If it is still null when a
     * non-empty "result" array arrives, the call mSeed.clone() throws a NullPointerException.
     */
    private SmartSearchSubItem mSeed;
    private ArrayList<T> mSubResultList = new ArrayList<T>();
    private static final long serialVersionUID = 3335464556257790490L;

    public void setSeed(SmartSearchSubItem mSeed) {
        this.mSeed = mSeed;
    }

    /**
     * Returns the live list, so it reflects the latest parse.
     */
    public List<T> getSubResultList() {
        return mSubResultList;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public SmartSearchResultListItem fromJSONObject(JSONObject jsonObj) {
        super.fromJSONObject(jsonObj);

        // Clearing first means a second parse replaces the earlier sub items rather than appending
        // to them.
        mSubResultList.clear();

        JSONArray jsonArray = jsonObj.optJSONArray("result");
        if (jsonArray == null) {
            // The base fields are already set at this point; the sub list is simply left empty.
            return this;
        }

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jObj = jsonArray.optJSONObject(i);
            try {
                // each sub item is parsed into a copy of the seed prototype
                mSubResultList.add((T) ((SmartSearchSubItem) mSeed.clone()).fromJSONObject(jObj));
            } catch (CloneNotSupportedException e) {
                // A failed clone skips only that element, so the list can end up shorter than the
                // array.
                e.printStackTrace();
            }
        }

        return this;
    }
}
