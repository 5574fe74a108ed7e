/*
 * Describes one doctor as listed for a clinic: identity, two title strings, department and
 * hospital, counts of replies, favours and assessments, a star rating and flags for good, quick
 * and registerable. Each field is tied by @JSONDict to a JSON key, with a getter and a setter
 * around it. The DOC_TYPE single-letter strings label the three doctor type choices: all, good and
 * quick.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ClinicDoctor extends JSONableObject {
    
    //医生类型:全部
    public static final String DOC_TYPE_ALL = "n";
    //医生类型:靠谱
    public static final String DOC_TYPE_GOOD = "g";
    //医生类型:快速
    public static final String DOC_TYPE_QUICK = "q";

    @JSONDict(key = "id")
    private String mDoctorId;

    @JSONDict(key = "name")
    private String mDoctorName;

    @JSONDict(key = "image")
    private String mImageUrl;

    @JSONDict(key = "title")
    private String mDoctorTitle;

    @JSONDict(key = "department")
    private String mDepartment;

    @JSONDict(key = "hospital")
    private String mHospital;

    @JSONDict(key = "reply_num")
    private int mReplyNum;

    @JSONDict(key = "favor_num")
    private int mFavorNum;

    @JSONDict(key = "good_at")
    private String mGoodAt;

    /**
     * Kept apart from mDoctorTitle, which reads key "title"; this field reads "clinic_title".
     */
    @JSONDict(key = "clinic_title")
    private String mClinicTitle;

    /**
     * The annotation declares 4.5 as the default star rating. The plain double field itself starts
     * at 0.0 until a value is assigned.
     */
    @JSONDict(defValue = "4.5", key = "star")
    private double mStar;

    @JSONDict(key = "assess_num")
    private int mAssessNum;

    /**
     * Like the two flags below, is_good carries a "false" default in its annotation. mIsGood also
     * starts false in Java, so a fresh instance reads false either way.
     */
    @JSONDict(defValue = "false", key = "is_good")
    private boolean mIsGood = false;

    @JSONDict(defValue = "false", key = "is_quick")
    private boolean mIsQuick = false;
    
    /**
     * Read from the is_registerable key rather than a key matching the field's name. It defaults
     * to false both in the annotation and in Java.
     */
    @JSONDict(defValue = "false", key = "is_registerable")
    private boolean mCanGuahao;

    public String getDoctorName() {
        return mDoctorName;
    }

    /**
     * The parameter shadows the field, so the this prefix is what makes the assignment reach the
     * field rather than the parameter.
     */
    public void setDoctorName(String mDoctorName) {
        this.mDoctorName = mDoctorName;
    }

    public String getDoctorId() {
        return mDoctorId;
    }

    public void setDoctorId(String doctorId) {
        this.mDoctorId = doctorId;
    }

    public int getReplyNum() {
        return mReplyNum;
    }

    public void setReplyNum(int replyNum) {
        this.mReplyNum = replyNum;
    }

    public int getFavorNum() {
        return mFavorNum;
    }

    public void setFavorNum(int favorNum) {
        this.mFavorNum = favorNum;
    }

    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.mDoctorTitle = doctorTitle;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

    public String getHospital() {
        return mHospital;
    }

    public void setHospital(String hospital) {
        this.mHospital = hospital;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getGoodAt() {
        return mGoodAt;
    }

    public void setGoodAt(String goodAt) {
        this.mGoodAt = goodAt;
    }

    public String getClinicTitle() {
        return mClinicTitle;
    }

    public void setClinicTitle(String clinicTitle) {
        this.mClinicTitle = clinicTitle;
    }

    /**
     * Returns the stored value unchanged; nothing here clamps it to a rating range.
     */
    public double getStar() {
        return mStar;
    }

    public void setStar(double star) {
        this.mStar = star;
    }

    public int getAssessNum() {
        return mAssessNum;
    }

    public void setAssessNum(int assessNum) {
        this.mAssessNum = assessNum;
    }

    public boolean isGood() {
        return mIsGood;
    }

    public void setIsGood(boolean isGood) {
        this.mIsGood = isGood;
    }

    public boolean isQuick() {
        return mIsQuick;
    }

    public void setIsQuick(boolean isQuick) {
        this.mIsQuick = isQuick;
    }
    /**
     * whether the doctor accepts registration
     */
    public boolean canGuahao() {
        return mCanGuahao;
    }
    /**
     * set whether the doctor accepts registration
     */
    public void setCanGuahao(boolean canGuahao) {
        mCanGuahao = canGuahao;
    }
}
