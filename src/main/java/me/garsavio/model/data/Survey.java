/*
 * Survey link, numeric id and title read from JSON. The key constants feed the @JSONDict
 * annotations, and fromString parses raw JSON text into the same object.
 */
package me.garsavio.model.data;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends JSONableObject {
	private static final String SURVEY_URL = "url";
	private static final String SURVEY_ID = "id";
	private static final String SURVEY_TITLE = "title";
	
	@JSONDict(key = SURVEY_URL)
	private String mSurveyUrl;
	@JSONDict(key = SURVEY_ID)
	private int mSurveyId;
	@JSONDict(key = SURVEY_TITLE)
	private String mSurveyTitle;
	
	public Survey() {
		super();
		mSurveyUrl = "";
		mSurveyId = 0;
		mSurveyTitle = "";
	}
	
	/**
	 * Only the URL decides emptiness: a survey with a title and an id but no URL counts as empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(mSurveyUrl);
	}
	
	public String getSurveyUrl() {
		return mSurveyUrl;
	}
	
	public int getSurveyId() {
		return mSurveyId;
	}
	
	public String getSurveyTitle() {
		return mSurveyTitle;
	}
	
	/**
	 * Null or empty text leaves the fields unchanged. Malformed JSON throws in the JSONObject
	 * constructor before fromJSONObject runs, so it is logged and also leaves the fields
	 * unchanged. The method returns this in every case.
	 */
	public Survey fromString(String js) {
		try {
			if (!TextUtils.isEmpty(js)) {
				JSONObject jsonData = new JSONObject(js);
				fromJSONObject(jsonData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
