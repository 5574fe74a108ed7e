/*
 * Holds one serializable checkup record whose string fields are filled from the JSON keys named in
 * their @JSONDict annotations by the JSONableObject base, and exposed only through getters.
 */
package me.garsavio.knowledge.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CheckupInfo extends JSONableObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 4559072702406853728L;

	@JSONDict(key = "clinic_guide")
	private String mClinicGuide;

	@JSONDict(key = "notice")
	private String mNotice;

	@JSONDict(key = "name")
	private String mName;

	@JSONDict(key = "alias")
	private String mAlias;

	@JSONDict(key = "process")
	private String mProcess;

	@JSONDict(key = "normal_value")
	private String mNormalValue;

	@JSONDict(key = "introduct")
	private String mIntroduction;

	@JSONDict(key = "price")
	private String mPrice;

	/**
	 * Has no JSON key, so it stays null until a caller sets it with setCheckupId.
	 */
	private String mCheckupId;

	public CheckupInfo() {
	}

	public void setCheckupId(String checkupId) {
		mCheckupId = checkupId;
	}

	public String getCheckupId() {
		return mCheckupId;
	}

	public String getClinicGuide() {
		return mClinicGuide;
	}

	public String getNotice() {
		return mNotice;
	}

	public String getName() {
		return mName;
	}

	public String getAlias() {
		return mAlias;
	}

	public String getProcess() {
		return mProcess;
	}

	public String getNormalValue() {
		return mNormalValue;
	}

	/**
	 * Returns the value parsed from the "introduct" key.
	 */
	public String getIntroduct() {
		return mIntroduction;
	}

	public String getPrice() {
		return mPrice;
	}
}
