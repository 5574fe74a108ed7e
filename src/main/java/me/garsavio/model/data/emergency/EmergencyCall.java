/*
 * Models one emergency call record: JSON-tagged strings and ints, a nested ClinicDoctorDetail for
 * the doctor, and two helpers. getStatusText maps the status code to a Chinese label.
 * getCreateDate parses the created_time string into a Date.
 */
package me.garsavio.model.data.emergency;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class EmergencyCall extends JSONableObject {
	public static final String STATUS_INIT = "i";
	public static final String STATUS_NEW = "n";
	public static final String STATUS_ACCEPT = "a";
	public static final String STATUS_COMPLETE = "c";
	public static final String STATUS_HALF_COMPLETE = "na";
	public static final String STATUS_CANCEL = "r";
	public static final String STATUS_TIMEOUT = "o";

	@JSONDict(key = "id")
	public String id;
	@JSONDict(key = "clinic_no")
	public String clinicNo;
	@JSONDict(key = "created_time")
	public String createTime;
	@JSONDict(key = "deadline")
	public String deadline;
	/**
	 * Tagged real_time, although the field is named readTime.
	 */
	@JSONDict(key = "real_time")
	public String readTime;
	@JSONDict(key = "status")
	public String status;
	@JSONDict(key = "remark")
	public String remark;
	@JSONDict(key = "content")
	public String content;
	@JSONDict(key = "clinic_name")
	public String clinicName = "";
	@JSONDict(key = "cellphone")
	public String cellphone = "";
	@JSONDict(key = "username")
	public String username;
	@JSONDict(key = "service_phone")
	public String servicePhone;
	@JSONDict(key = "service_price")
	public int servicePrice;
	@JSONDict(key = "star")
	public int star;
	@JSONDict(key = "price")
	public int price;
	@JSONDict(key = "hint")
	public String hint;
	@JSONDict(key = "doctor")
	public ClinicDoctorDetail doctor;

	public String getStatusText() {
		// This local shadows the status field, so the field is reached as this.status. An unknown
		// or null code leaves the empty string.
		String status = "";
		if (STATUS_INIT.equals(this.status)) {
			status = "初始化";
		} else if (STATUS_NEW.equals(this.status)) {
			status = "新创建";
		} else if (STATUS_ACCEPT.equals(this.status)) {
			status = "医生接受";
		} else if (STATUS_COMPLETE.equals(this.status)) {
			status = "通话完成";
		} else if (STATUS_HALF_COMPLETE.equals(this.status)) {
			status = "已通话";
		} else if (STATUS_CANCEL.equals(this.status)) {
			// The cancel code splits on price: a positive servicePrice gives one label, and zero
			// or below gives the other.
			if (servicePrice > 0) {
				status = "未通话";
			} else {
				status = "放弃通话";
			}
		} else if (STATUS_TIMEOUT.equals(this.status)) {
			status = "已超时";
		}
		return status;
	}

	public Date getCreateDate() {
		Date date = null;
		// Built on each call. The pattern expects text in year-month-day form, then
		// hour:minute:second on the 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// An unparseable string prints the stack trace and makes the method return null.
			date = dateFormat.parse(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
