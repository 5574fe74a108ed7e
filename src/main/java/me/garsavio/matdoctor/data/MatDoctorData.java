package me.garsavio.matdoctor.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 推荐医生（/partner/mat/doctor/recommend/ 列表的一项）。
 */
public class MatDoctorData extends JSONableObject {

    @JSONDict(key = "id")
    private String id;

    @JSONDict(key = "name")
    private String name;

    @JSONDict(key = "title")
    private String title;

    @JSONDict(key = "image")
    private String image;

    @JSONDict(key = "clinic_no")
    private String clinic_no;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getClinic_no() {
        return clinic_no;
    }
}
