/*
 * Flat doctor summary with id, name, title, image, hospital, clinic and level title, all strings
 * tagged with @JSONDict keys and reached through getter and setter pairs.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class Doctor40 extends JSONableObject {

    private static final long serialVersionUID = 2853135830276445373L;
    @JSONDict(key="id")
    private String mDoctorId;
    /**
     * Name, title and image declare defValue "" on their annotation, while id, hospital, clinic
     * and level_title declare none, so only these three carry an explicit empty-string default.
     */
    @JSONDict(defValue="", key="name")
    private String mDoctorName;
    @JSONDict(defValue="", key="title")
    private String mDoctorTitle;
    @JSONDict(defValue="", key="image")
    private String mDoctorImage;
    /**
     * Here the "hospital" key holds a plain name string, whereas DoctorDetail maps the same key to
     * a nested Hospital40 object with name and address.
     */
    @JSONDict(key="hospital")
    private String mHospitalName;
    @JSONDict(key="clinic")
    private String mClinicName;
    @JSONDict(key="level_title")
    private String mLevelTitle;

    public String getDoctorName() {
        return mDoctorName;
    }

    public void setDoctorName(String doctorName) {
        this.mDoctorName = doctorName;
    }

    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.mDoctorTitle = doctorTitle;
    }

    public String getDoctorImage() {
        return mDoctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.mDoctorImage = doctorImage;
    }

    public String getHospitalName() {
        return mHospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.mHospitalName = hospitalName;
    }

    public String getClinicName() {
        return mClinicName;
    }

    public void setClinicName(String clinicName) {
        this.mClinicName = clinicName;
    }

    public String getDoctorId() {
        return mDoctorId;
    }

    public void setDoctorId(String doctorId) {
        this.mDoctorId = doctorId;
    }

    public String getLevelTitle() {
        return mLevelTitle;
    }

    public void setLevelTitle(String levelTitle) {
        this.mLevelTitle = levelTitle;
    }
}
