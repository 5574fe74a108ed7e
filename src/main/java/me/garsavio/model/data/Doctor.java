/*
 * Holds a doctor's id, name and title as strings tagged with the @JSONDict keys "id", "name" and
 * "title", each reached through a plain getter and setter. It is Serializable and is the base that
 * DoctorDetail extends with profile fields.
 */
package me.garsavio.model.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class Doctor extends JSONableObject implements Serializable {

    /**
     * Fixed serialization id, so serialized instances stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 7525205033433296487L;

    @JSONDict(key="id")
    private String mDoctorId;
    @JSONDict(key="name")
    private String mDoctorName;
    @JSONDict(key="title")
    private String mDoctorTitle;

    public String getDoctorId() {
        return mDoctorId;
    }

    public void setDoctorId(String doctorId) {
        this.mDoctorId = doctorId;
    }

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
}
