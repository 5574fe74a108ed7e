/*
 * Holds one possible disease from a self-check result: a confidence value, description, id and
 * name. Each field is tied to a JSON key through a @JSONDict annotation.
 */
package me.garsavio.knowledge.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class PossibleDisease extends JSONableObject {

	private static final long serialVersionUID = -9080572006991579766L;
	
	/**
	 * Filled from the "confidence" key as a double, although the field and its accessors call it
	 * possibility.
	 */
	@JSONDict(key = "confidence")
	private double mPossibility;
	
	@JSONDict(key = "desc")
	private String mDescription;

	@JSONDict(key = "id")
	private String mDiseaseId;
	
	@JSONDict(key = "name")
	private String mDiseaseName;
	
	public double getPossibility() {
		return mPossibility;
	}

	public void setPossibility(double mPossibility) {
		this.mPossibility = mPossibility;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getDiseaseId() {
		return mDiseaseId;
	}

	public void setDiseaseId(String mDiseaseId) {
		this.mDiseaseId = mDiseaseId;
	}

	public String getDiseaseName() {
		return mDiseaseName;
	}

	public void setDiseaseName(String mDiseaseName) {
		this.mDiseaseName = mDiseaseName;
	}
}
