/*
 * Holds one question-and-answer search hit: question, answer, title, time, image, ids, doctor and
 * hospital names, a favor count and an audio flag, each bound to a @JSONDict key. The getters
 * return the fields unchanged. cloneFromJSONObject fills a new instance via fromJSONObject and
 * casts it back.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchProblem extends SearchResult {
	/**
	 * This field is an int with no defValue, while SearchNews keeps the same favor_num key as a
	 * String with a "0" fallback.
	 */
	@JSONDict(key = "favor_num")
	private int mFavorNum;

	@JSONDict(key = "is_answer_audio")
	private boolean mIsAudio;

	@JSONDict(key = "doc_id")
	private String mDoctorId;

	@JSONDict(key = "clinic_title")
	private String mTitle;

	@JSONDict(key = "doc_name")
	private String mDoctorName;

	@JSONDict(key = "ask")
	private String mQuestion;

	/**
	 * The time is kept as the raw string from the JSON, with no parsing or formatting here.
	 */
	@JSONDict(key = "time")
	private String mTime;

	@JSONDict(key = "answer")
	private String mAnswer;

	@JSONDict(key = "image")
	private String mImageUrl;

	@JSONDict(key = "problem_id")
	private String mProblemId;

	@JSONDict(key = "hospital_name")
	private String mHospital;

	public int getFavorNum() {
		return mFavorNum;
	}

	public boolean isAudio() {
		return mIsAudio;
	}

	public String getDoctorName() {
		return this.mDoctorName;
	}

	public String getQuestion() {
		return this.mQuestion;
	}

	public String getTime() {
		return mTime;
	}

	public String getAnswer() {
		return mAnswer;
	}
	
	public String getProblemId() {
		return mProblemId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getImageUrl(){
		return mImageUrl;
	}
	
	public String getDoctorId(){
		return mDoctorId;
	}
	
	public String getHospital() {
		return mHospital;
	}
	
	@Override
	public SearchProblem cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchProblem) new SearchProblem().fromJSONObject(jsonObj);
	}
}
