/*
 * Serializable patient profile with id, name, age, dimensions, sex, birthday and a selected flag,
 * each tagged with a @JSONDict key. COMMON, PARENT, KID and FAKE are integer constants 1 to 4 that
 * no code in this class reads. NewAge is a nested pair of an integer value and a type string.
 */
package me.garsavio.model.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class PatientProfileInfo extends JSONableObject implements Serializable {
    public final static int COMMON=1;
    public final static int PARENT=2;
    public final static int KID = 3;
    public final static int FAKE = 4;

    /**
     * Id defaults to -1 and age to 0, so a profile that was never filled reads -1 for its id.
     */
    @JSONDict(key = "id")
    private int mPatientId = -1;
    @JSONDict(key = "name")
    private String mPatientName = null;
    @JSONDict(key = "age")
    private int mPatientAge = 0;
    /**
     * Public field with no accessor, unlike the others, so it is read and written directly.
     */
    @JSONDict(key = "dimensions")
    public String dimensions;
    @JSONDict(key = "sex")
    private String mGender = null;
    @JSONDict(key = "birthday")
    private String mBirthday = null;
    /**
     * The annotation's defValue "false" matches the field's initial value of false.
     */
    @JSONDict(defValue = "false", key = "selected")
    private boolean mIsSelected = false;

    private static final long serialVersionUID = 282329659973056938L;


    public static class NewAge extends JSONableObject {
        @JSONDict(key = "value")
        public int mValue;
        @JSONDict(key = "type")
        public String mAgeType ;
    }


    public int getPatientId() {
        return mPatientId;
    }

    public void setPatientId(int patientId) {
        this.mPatientId = patientId;
    }

    public String getPatientName() {
        return mPatientName;
    }

    public void setPatientName(String patientName) {
        this.mPatientName = patientName;
    }

    public int getPatientAge() {
        return mPatientAge;
    }

    public void setPatientAge(int patientAge) {
        this.mPatientAge = patientAge;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }
}
