/*
 * Image descriptor holding a url, a type and a numeric id, converted to and from org.json by hand.
 * Both directions use the same three key constants, so toJSONObject output reads back through
 * fromJSONObject, and toString returns that JSON text.
 */
package me.garsavio.model.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexImage {
    private String mImageUrl = "";
    private String mType = "";
    private int mImageId = -1;
    private static final String INDEX_IMAGE_URL = "image_url";
    private static final String INDEX_IMAGE_TYPE = "type";
    private static final String INDEX_IMAGE_ID = "id";

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageType() {
        return mType;
    }

    public int getImageId() {
        return mImageId;
    }

    /**
     * An image counts as empty when its type is empty or null, whatever the url holds.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mType);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed, so the caller gets whatever keys were put before the
        // failure.
        try {
            jsonObject.put(INDEX_IMAGE_URL, this.mImageUrl);
            jsonObject.put(INDEX_IMAGE_TYPE, this.mType);
            jsonObject.put(INDEX_IMAGE_ID, this.mImageId);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * A null argument keeps the defaults "", "" and -1. A missing type reads as "" through
     * optString, which makes isEmpty true.
     */
    public IndexImage fromJSONObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            mImageUrl = jsonObject.optString(INDEX_IMAGE_URL, "");
            mType = jsonObject.optString(INDEX_IMAGE_TYPE);
            mImageId = jsonObject.optInt(INDEX_IMAGE_ID, -1);
        }

        return this;
    }
}
