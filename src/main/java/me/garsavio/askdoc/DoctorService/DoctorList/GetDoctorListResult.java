/*
 * Holds the parsed doctor list response: the "doctors" array as ClinicDoctorDetail items and the
 * "province" string, each filled from the JSON key named in its JSONDict annotation.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class GetDoctorListResult extends JSONableObject {

    @JSONDict(key = "doctors")
    public ArrayList<ClinicDoctorDetail> doctors;

    @JSONDict(key = "province")
    public String province;
}
