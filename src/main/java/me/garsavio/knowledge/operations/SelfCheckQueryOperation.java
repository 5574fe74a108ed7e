/*
 * Sends a self-check GET request built from a symptom list, an age and a gender, and parses the
 * JSON reply into a SelfCheckSearchResult.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.garsavio.knowledge.data.SelfCheckSearchResult;
import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONObject;

public class SelfCheckQueryOperation extends WebGetOperation {

	private int mAge;
	private int mGender;
	private ArrayList<SymptomManager.Symptom> mSymptomList = new ArrayList<SymptomManager.Symptom>();
	
	/**
	 * 自查请求的Operation，用于查询多个症状的疾病
	 * @param symptomsList
	 * @param age
	 * @param gender
	 * @param callback
	 */
	public SelfCheckQueryOperation(List<SymptomManager.Symptom> symptomsList, int age, int gender, WebOperationCallback callback) {
		super(callback);
		mAge = age;
		mGender = gender;
		// The list is copied into this operation's own ArrayList, so later changes to the caller's
		// list leave the request unchanged; a null list throws here.
		mSymptomList.addAll(symptomsList);
	}
	
	@Override
	public String buildUrlQuery() {
		StringBuilder idBuilder = new StringBuilder();
		StringBuilder contentBuilder = new StringBuilder();
		
		// mGender 2 picks one label and any other value picks the other. Age is added to content
		// only when it is non-negative, but it is always sent as the age parameter.
		contentBuilder.append(mGender == 2 ? "女" : "男").append(",");
		if (mAge >= 0) {
			contentBuilder.append(mAge).append("岁,");
		}
		
		for (int i = 0; i < mSymptomList.size(); i++) {
			SymptomManager.Symptom symp = mSymptomList.get(i);
			if (i > 0) {
				idBuilder.append(",");
				contentBuilder.append(",");
			}
			
			idBuilder.append(symp.id);
			contentBuilder.append(symp.name);
		}
		
		// Gender is sent as 3 minus mGender. E.g. mGender 1, age 30 and symptoms with ids 5 and 9
		// give gender=2, age=30, symptoms=5%2C9. With an empty list, symptoms is empty and content
		// ends in a comma.
		return String.format(Locale.getDefault(), "/api/v4/self_check/?gender=%d&age=%d&symptoms=%s&content=%s",
				3-mGender, mAge, URLEncoder.encode(idBuilder.toString()), URLEncoder.encode(contentBuilder.toString()));
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String string) {
		final SelfCheckSearchResult content = new SelfCheckSearchResult();
		
		try {
			JSONObject jsonObj = new JSONObject(string);
			content.fromJSONObject(jsonObj);
		} catch (Exception e) {
		}

		return new WebOperationRequestResult(content);
	}

}
