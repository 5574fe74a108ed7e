/*
 * Holds one private-doctor message parsed from JSON. Each field is filled from the key in its
 * JSONDict annotation, such as id, content or image, and all values are kept as strings.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class FamilyDocMsgDetail extends JSONableObject {
    @JSONDict(key = "id")
    public String mId;
    @JSONDict(key = "created_time")
    public String mCreatedTime;
    @JSONDict(key = "type")
    public String mType;
    @JSONDict(key = "content")
    public String mContent;
    @JSONDict(key = "image")
    public String mImage;
    @JSONDict(key = "real_time")
    public String realTime;
}
