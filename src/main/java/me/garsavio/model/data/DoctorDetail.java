/*
 * Extends Doctor with full profile data: image, department name, speciality, clinical hours,
 * description text and hospital. The id, name and title are inherited from Doctor, and each added
 * field has its own @JSONDict key plus a getter and setter.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class DoctorDetail extends Doctor {

    private static final long serialVersionUID = -2149431640164972987L;

    @JSONDict(key="image")
    private String mDoctorImage;
    @JSONDict(key="department_name")
    private String mDepartment;
    @JSONDict(key="good_at")
    private String mSpeciality;
    @JSONDict(key = "clinical_hour")
    private String mClinicalTime;
    @JSONDict(key = "description")
    private String mIntroduction;
    /**
     * In this class the "hospital" key holds a nested Hospital40 object with name and address, not
     * a plain string as in Doctor40. It is null until it is set.
     */
    @JSONDict(key="hospital")
    private Hospital40 mHospital;

    public String getDoctorImage() {
        return mDoctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.mDoctorImage = doctorImage;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

    public String getSpeciality() {
        return mSpeciality;
    }

    public void setSpeciality(String speciality) {
        this.mSpeciality = speciality;
    }

    public String getClinicalTime() {
        return mClinicalTime;
    }

    public void setClinicalTime(String clinicalTime) {
        this.mClinicalTime = clinicalTime;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String introduction) {
        this.mIntroduction = introduction;
    }

    public Hospital40 getHospital() {
        return mHospital;
    }

    public void setHospital(Hospital40 hospital) {
        this.mHospital = hospital;
    }
}
