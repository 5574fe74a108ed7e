/*
 * Hospital name and address, keyed "name" and "address", with plain getters and setters.
 * DoctorDetail embeds it as the value of its "hospital" key.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class Hospital40 extends JSONableObject {
    @JSONDict(key="name")
    private String mHospitalName;
    @JSONDict(key="address")
    private String mHospitalAddr;

    public String getHospitalName() {
        return mHospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.mHospitalName = hospitalName;
    }

    public String getHospitalAddr() {
        return mHospitalAddr;
    }

    public void setHospitalAddr(String hospitalAddr) {
        this.mHospitalAddr = hospitalAddr;
    }
}
