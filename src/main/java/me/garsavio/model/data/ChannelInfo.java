/*
 * Models one information channel and converts it to and from org.json objects by hand rather than
 * through annotations. fromJSONObject fills all six fields from the key constants and returns the
 * same instance. toJSONObject writes the fields back under the same keys, so a parsed object
 * round-trips, and toString prints that JSON form.
 */
package me.garsavio.model.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    /* json key */
    private static final String INFO_CHANNEL_ID = "info_channel_id";
    private static final String INFO_CHANNEL_NAME = "info_channel_name";
    private static final String INFO_CHANNEL_TYPE = "info_channel_type";
    private static final String INFO_CHANNEL_SUB_TYPE = "info_channel_sub_type";
    private static final String INFO_CHANNEL_DIGEST = "info_channel_digest";
    private static final String INFO_CHANNEL_IMAGE = "info_channel_image";

    private int mChannelInfoId;
    private String mChannelInfoName;
    private String mChannelInfoType;
    private String mChannelInfoSubType;
    private String mChannelInfoDigest;
    private String mChannelInfoImage;

    public int getChannelInfoId() {
        return mChannelInfoId;
    }

    public String getChannelInfoName() {
        return mChannelInfoName;
    }

    public String getChannelInfoType() {
        return mChannelInfoType;
    }

    public String getChannelInfoSubType() {
        return mChannelInfoSubType;
    }

    public String getChannelInfoDigest() {
        return mChannelInfoDigest;
    }

    public String getChannelInfoImage() {
        return mChannelInfoImage;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Puts every field under its key constant. A null string field leaves its key absent, because
     * org.json's put with a null value removes the key. A JSONException from put is caught, and
     * the object is returned with whatever keys were already written.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(INFO_CHANNEL_ID, mChannelInfoId);
            object.put(INFO_CHANNEL_NAME, mChannelInfoName);
            object.put(INFO_CHANNEL_TYPE, mChannelInfoType);
            object.put(INFO_CHANNEL_SUB_TYPE, mChannelInfoSubType);
            object.put(INFO_CHANNEL_DIGEST, mChannelInfoDigest);
            object.put(INFO_CHANNEL_IMAGE, mChannelInfoImage);
        } catch (JSONException e) {
        }

        return object;
    }

    /**
     * Overwrites every field. A missing or non-numeric id becomes -1 and each missing string
     * becomes empty. It returns this so the call can follow the constructor directly, as in new
     * ChannelInfo().fromJSONObject(json).
     */
    public ChannelInfo fromJSONObject(JSONObject object) {
        mChannelInfoDigest = object.optString(INFO_CHANNEL_DIGEST, "");
        mChannelInfoId = object.optInt(INFO_CHANNEL_ID, -1);
        mChannelInfoImage = object.optString(INFO_CHANNEL_IMAGE, "");
        mChannelInfoName = object.optString(INFO_CHANNEL_NAME, "");
        mChannelInfoSubType = object.optString(INFO_CHANNEL_SUB_TYPE, "");
        mChannelInfoType = object.optString(INFO_CHANNEL_TYPE, "");

        return this;
    }
}
