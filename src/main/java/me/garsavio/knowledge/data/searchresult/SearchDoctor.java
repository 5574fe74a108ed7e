/*
 * Holds one doctor search hit (distance, name, title, specialty text, department, id, hospital and
 * a flag) read through @JSONDict keys. Unlike most sibling result types, it also implements
 * Serializable directly. cloneFromJSONObject fills a new instance via the inherited fromJSONObject
 * and casts it back.
 */
package me.garsavio.knowledge.data.searchresult;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchDoctor extends SearchResult implements Serializable{

	/**
	 * The field initializer and the declared defValue are both -1, so an instance that was never
	 * filled from JSON also reports -1 from getDistance.
	 */
	@JSONDict(key = "dist", defValue = "-1")
	private int mDistance = -1;

	@JSONDict(key = "name")
	private String mDoctorName;

	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "good_at")
	private String mGoodAt;

	@JSONDict(key = "department_name")
	private String mDepartment;

	@JSONDict(key = "id")
	private String mDoctorId;

	@JSONDict(key = "is_garsavio_doctor", defValue = "false")
	private boolean mIsGarsavioDoctor;

	@JSONDict(key = "hospital_name")
	private String mHospital;

	public int getDistance() {
		return this.mDistance;
	}

	public String getDoctorName() {
		return this.mDoctorName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getGoodAt() {
		return mGoodAt;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public String getDoctorId() {
		return mDoctorId;
	}

	public boolean isGarsavioDoctor() {
		return this.mIsGarsavioDoctor;
	}

	public String getHospital() {
		return mHospital;
	}

	@Override
	public SearchDoctor cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchDoctor) new SearchDoctor().fromJSONObject(jsonObj);
	}
	
	/**
	 * A fixed serialVersionUID lets Java serialization read instances written by other builds, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1007749432695040251L;
}
