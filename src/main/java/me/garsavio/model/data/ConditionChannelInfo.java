/*
 * Pairs a condition id with a ChannelInfo and converts the pair to and from org.json objects,
 * nesting the channel under "info_channel".
 */
package me.garsavio.model.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionChannelInfo {
    private static final String CONDITION_ID = "condition_id";
    private static final String INFO_CHANNEL = "info_channel";

    private int mConditionId;
    private ChannelInfo mChannelInfo;

    public int getConditionId() {
        return mConditionId;
    }

    public ChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(CONDITION_ID, mConditionId);
            object.put(INFO_CHANNEL, mChannelInfo.toJSONObject());
        } catch (JSONException e) {
        }

        return object;
    }

    /**
     * Creates a fresh ChannelInfo on each call and fills it from the nested object; a missing
     * condition id becomes -1. toJSONObject depends on this having run, since only here is
     * mChannelInfo set.
     */
    public ConditionChannelInfo fromJSONObject(JSONObject object) {
        mConditionId = object.optInt(CONDITION_ID, -1);
        mChannelInfo = new ChannelInfo();
        mChannelInfo.fromJSONObject(object.optJSONObject(INFO_CHANNEL));

        return this;
    }
}
