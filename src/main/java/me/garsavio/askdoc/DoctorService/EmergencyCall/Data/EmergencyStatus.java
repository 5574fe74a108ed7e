/*
 * Holds an emergency-call status decoded from JSON through its JSONDict keys: the number of online
 * doctors, their detail list and a deadline string, with getters for the count and the list.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class EmergencyStatus extends JSONableObject {
    @JSONDict(key = "online_doctor_num")
    public int mDoctorNum;

    @JSONDict(key = "doctor_list")
    public ArrayList<ClinicDoctorDetail> mDoctors;

    @JSONDict(key = "deadline")
    public String deadline;

    public int getDoctorNum() {
        return mDoctorNum;
    }

    public ArrayList<ClinicDoctorDetail> getDoctors() {
        return mDoctors;
    }
}
