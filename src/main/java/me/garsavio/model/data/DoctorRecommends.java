/*
 * Doctor recommendation entry parsed by hand with org.json rather than through annotations.
 * fromJSONObject copies the doctor, title, hospital, news id and flag fields in one pass and
 * returns this, so creation and parsing chain as new DoctorRecommends().fromJSONObject(obj).
 */
package me.garsavio.model.data;

import org.json.JSONObject;

public class DoctorRecommends {
    private String mDoctorId = null;
    private String mDoctorName = null;
    private String mDoctorTitle = null;
    private String mHospital = null;
    private String mDoctorImage = null;
    private String mTitle = null;
    private int mNewsId = 0;
    private boolean mIsGarsavioDoctor = false;

    public String getDoctorId() {
        return mDoctorId;
    }

    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public String getDoctorName() {
        return mDoctorName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHospital() {
        return mHospital;
    }

    public int getNewsId() {
        return mNewsId;
    }

    public boolean isGarsavioDoctor() {
        return mIsGarsavioDoctor;
    }

    public String getDoctorImage() {
        return mDoctorImage;
    }

    /**
     * jsonObj must be non-null because it is dereferenced directly. Missing strings become "", and
     * a missing news_id becomes -1 rather than the field's initial 0, so a parsed entry without
     * news_id reads -1. The flag defaults to false.
     */
    public DoctorRecommends fromJSONObject(JSONObject jsonObj) {
        mDoctorImage = jsonObj.optString("doc_image", "");
        mDoctorName = jsonObj.optString("doc_name", "");
        mDoctorTitle = jsonObj.optString("doc_title", "");
        mDoctorId = jsonObj.optString("doc_id", "");
        mTitle = jsonObj.optString("title", "");
        mHospital = jsonObj.optString("hospital", "");
        mNewsId = jsonObj.optInt("news_id", -1);
        mIsGarsavioDoctor = jsonObj.optBoolean("is_garsavio_doctor", false);
        return this;
    }
}
