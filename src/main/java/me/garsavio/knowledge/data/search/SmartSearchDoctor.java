/*
 * Holds one doctor entry of a smart search result: name, level, title, image, clinic, hospital and
 * id, each bound by @JSONDict to a JSON key. It is a SmartSearchSubItem, so a list item can clone
 * it as a seed and parse each element of a "result" array into the copy.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchDoctor extends SmartSearchSubItem {

    /**
     * No field in this class declares a defValue, and, unlike its sibling classes, it declares no
     * serialVersionUID.
     */
    @JSONDict(key = "name")
    private String mDoctorName;
    /**
     * The JSON key "level_title" fills the level, while the separate key "title" fills the title
     * field below.
     */
    @JSONDict(key = "level_title")
    private String mDoctorLevel;
    @JSONDict(key = "title")
    private String mDoctorTitle;
    @JSONDict(key = "image")
    private String mImageUrl;
    @JSONDict(key = "clinic")
    private String mClinicName;
    @JSONDict(key = "hospital")
    private String mHospitalName;
    @JSONDict(key = "id")
    private String mDoctorId;

    public String getDoctorName() {
        return mDoctorName;
    }

    public void setDoctorName(String mDoctorName) {
        this.mDoctorName = mDoctorName;
    }

    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public void setDoctorTitle(String mDoctorTitle) {
        this.mDoctorTitle = mDoctorTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImgUrl) {
        this.mImageUrl = mImgUrl;
    }

    public String getDoctorLevel() {
        return mDoctorLevel;
    }

    public void setDoctorLevel(String doctorLevel) {
        this.mDoctorLevel = doctorLevel;
    }

    public String getClinicName() {
        return mClinicName;
    }

    public void setClinicName(String clinicName) {
        this.mClinicName = clinicName;
    }

    public String getHospitalName() {
        return mHospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.mHospitalName = hospitalName;
    }

    public String getDoctorId() {
        return mDoctorId;
    }

    public void setDoctorId(String mDoctorId) {
        this.mDoctorId = mDoctorId;
    }
}
