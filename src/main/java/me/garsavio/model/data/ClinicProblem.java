/*
 * Represents one answered question: the question and answer text, the problem id, favour and audio
 * flags, the doctor's name, image, id, titles and hospital, a time string and a favour count. All
 * are read through @JSONDict keys and exposed by getters only.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ClinicProblem extends JSONableObject {

	private static final long serialVersionUID = -6326208840286659465L;

	/**
	 * Two int codes for the sort order: 0 for favour and 1 for time.
	 */
	public static final int SORT_TYPE_FAVOR = 0;

	public static final int SORT_TYPE_TIME = 1;

	@JSONDict(key = "ask")
	private String mProblem;
	@JSONDict(key = "answer")
	private String mAnswer;

	@JSONDict(key = "problem_id")
	private String mProblemId;
	@JSONDict(defValue = "false", key = "is_favor")
	private boolean mIsFavor;
	@JSONDict(defValue = "false", key = "is_answer_audio")
	private boolean mIsAudio;

	@JSONDict(key = "doc_name")
	private String mDoctorName;
	@JSONDict(key = "image")
	private String mDoctorImage;
	@JSONDict(key = "doc_id")
	private String mDoctorId;

	@JSONDict(key = "time")
	private String mTime;
	
	/**
	 * Read from "clinic_title", not "title", and exposed as getDoctorTitle; mLevelTitle below is a
	 * separate "level_title" value.
	 */
	@JSONDict(key = "clinic_title")
	private String mDoctorTitle;
	
	@JSONDict(key = "favor_num")
	private int mFavorNum;
	
	@JSONDict(key = "hospital")
	private String mHospital;
	
	@JSONDict(key = "level_title")
	private String mLevelTitle;

	public String getProblem() {
		return mProblem;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public String getProblemId() {
		return mProblemId;
	}

	public boolean isFavor() {
		return mIsFavor;
	}

	public boolean isAudio() {
		return mIsAudio;
	}

	public String getDoctorName() {
		return mDoctorName;
	}
	
	public String getDoctorImage() {
	    return mDoctorImage;
	}
	
	public String getDoctorId() {
		return mDoctorId;
	}

	public String getTime() {
		return mTime;
	}
	
	public String getDoctorTitle() {
        return mDoctorTitle;
    }
	
	public int getFavorNum() {
	    return mFavorNum;
	}
	
	public String getHospital() {
	    return mHospital;
	}
	
	public String  getLevelTitle() {
	    return mLevelTitle;
	}

}
