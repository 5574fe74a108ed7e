/*
 * Holds a request's clinic, clinic name, sex and age as JSON-mapped fields. The clinic field
 * starts at -1 until a value is assigned.
 */
package me.garsavio.knowledge.laboratory.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class AskContent extends JSONableObject {
    
    public AskContent() {
    }
    
    @JSONDict(key = "clinic")
    public int clinic = -1;
    @JSONDict(key = "clinic_name")
    public String clinicName;
    @JSONDict(key = "sex")
    public int sex;
    @JSONDict(key = "age")
    public String age;
}
