/*
 * Holds the user's doctor. The id, name, clinic number, portrait image and message come from JSON,
 * while clinicName has no key and stays null unless it is assigned.
 */
package me.garsavio.model.data.usercenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 *获取我的医生信息
 */
public class MyDocInfo extends JSONableObject{
	
	@JSONDict(key = "doctor_id")
	public String id;
	@JSONDict(key = "doctor_name")
	public String name;
	@JSONDict(key = "clinic_no")
	public int clinicNo;
	public String clinicName;
	@JSONDict(key = "image")
	public String portrait;
	@JSONDict(key = "msg")
	public String msg;
}
