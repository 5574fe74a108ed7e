/*
 * Holds one hospital search hit: distance, name, grade, alias, a register-phone flag and an id,
 * each bound by a @JSONDict key. cloneFromJSONObject builds a new instance, fills it via
 * fromJSONObject and casts it back.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchHospital extends SearchResult {
	/**
	 * There is no field initializer here, unlike SearchDoctor, so a new instance reads 0 until it
	 * is filled. Only the declared defValue is -1.
	 */
	@JSONDict(key = "dist", defValue = "-1")
	private int mDistance;

	@JSONDict(key = "name")
	private String mName;

	@JSONDict(key = "grade")
	private String mGrade;

	@JSONDict(key = "alias")
	private String mAlias;

	@JSONDict(key = "hasRegisterPhone")
	private boolean mHasRegisterPhone;

	@JSONDict(key = "id")
	private String mHospitalId;

	public int getDistance() {
		return mDistance;
	}

	public String getName() {
		return mName;
	}

	public String getGrade() {
		return mGrade;
	}

	public boolean hasRegisterPhone() {
		return mHasRegisterPhone;
	}

	public String getAlias() {
		return mAlias;
	}

	public String getHospitalId() {
		return mHospitalId;
	}

	@Override
	public SearchHospital cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchHospital) new SearchHospital().fromJSONObject(jsonObj);
	}
}
