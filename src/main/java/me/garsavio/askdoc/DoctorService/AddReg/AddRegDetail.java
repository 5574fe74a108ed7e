/*
 * Holds one add-registration record that the JSONDict annotations map from JSON keys onto public
 * fields, including a nested ClinicDoctorDetail for the doctor. getStatusText turns the one-letter
 * status code into a Chinese display label: unpaid, awaiting confirmation, confirmed or rejected.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class AddRegDetail extends JSONableObject{

	@JSONDict(key = "address")
	public String address;
	
	@JSONDict(key = "available_time")
	public String availableTime;
	
	@JSONDict(key = "cellphone")
	public String cellphone;
	
	@JSONDict(key = "content")
	public String content;
	
	@JSONDict(key = "created_time")
	public String createTime;
	
	@JSONDict(key = "hint")
	public String hint;
	
	@JSONDict(key = "id")
	public String id;
	
	@JSONDict(key = "image_list")
	public ArrayList<String> imageList;
	
	@JSONDict(key = "is_expired")
	public boolean isExpired;
	
	@JSONDict(key = "reason")
	public String reason;
	
	@JSONDict(key = "service_code")
	public String serviceCode;
	
	@JSONDict(key = "status")
	public String status;
	
	/**
	 * These four codes are the only ones getStatusText recognises.
	 */
	public static final String STATUS_INIT = "i";
	
	public static final String STATUS_NEW = "n";
	
	public static final String STATUS_ACCEPT = "a";
	
	public static final String STATUS_FAILED = "r";
	
	@JSONDict(key = "user_tmp_time")
	public String userTmpTime;
	
	@JSONDict(key = "doctor")
	public ClinicDoctorDetail doctor;
	
	@JSONDict(key = "username")
	public String username;
	
	@JSONDict(key = "has_consult")
	public boolean hasConsult;
	
	@JSONDict(key = "has_badge")
	public boolean hasBadge;
	
	/**
	 * Compares status against i, n, a and r in that order and returns the first matching label.
	 * Any other code yields an empty string, and a null status throws NullPointerException because
	 * equals is called on status itself.
	 */
	public String getStatusText() {
		return status.equals(STATUS_INIT) ? "未支付" : status
				.equals(STATUS_NEW) ? "待确认" : status.equals(STATUS_ACCEPT) ? "已确认"
				: status.equals(STATUS_FAILED) ? "已拒绝" : "";
	}
}
