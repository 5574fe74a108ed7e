/*
 * Holds one recommended-article search hit that pairs a news id and title with doctor details:
 * name, title, image, id, hospital and a flag. Each field is tied to a @JSONDict key.
 * cloneFromJSONObject fills a new instance through fromJSONObject and casts it to this type.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchRecommend extends SearchResult {
	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "doc_image")
	private String mDoctorImageUrl;

	@JSONDict(key = "doc_title")
	private String mDoctorTitle;

	@JSONDict(key = "news_id")
	private int mNewsId;

	@JSONDict(key = "doc_name")
	private String mDoctorName;

	@JSONDict(key = "is_garsavio_doctor")
	private boolean mIsGarsavioDoctor;

	@JSONDict(key = "doc_id")
	private String mDoctorId;
	
	/**
	 * This field reads the key "hospital", whereas SearchDoctor and SearchProblem read
	 * "hospital_name".
	 */
	@JSONDict(key = "hospital")
	private String mHospital;
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getNewsId(){
		return mNewsId;
	}

	public boolean isGarsavioDoctor() {
		return mIsGarsavioDoctor;
	}

	public String getDoctorTitle() {
		return mDoctorTitle;
	}

	public String getDoctorImageUrl() {
		return mDoctorImageUrl;
	}

	public String getDoctorName() {
		return this.mDoctorName;
	}

	public String getHospital() {
		return mHospital;
	}

	public String getDoctorId() {
		return mDoctorId;
	}
	
	@Override
	public SearchRecommend cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchRecommend) new SearchRecommend().fromJSONObject(jsonObj);
	}
}
