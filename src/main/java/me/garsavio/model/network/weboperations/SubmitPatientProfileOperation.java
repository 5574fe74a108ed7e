/*
 * Posts a patient profile (name, age, sex and a tag chosen from the type) to a fixed endpoint,
 * adding the id only when it is not -1. The response JSON is loaded into a new PatientProfileInfo,
 * which is returned even when parsing fails.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.model.data.PatientProfileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPatientProfileOperation extends WebPostOperation {

	/**
	 * -1 marks a profile without an id.
	 */
	private int mId;
	private String mName;
	private PatientProfileInfo.NewAge mAge;
	private String mSex;
	private int mType;

	public SubmitPatientProfileOperation(int id, String name, PatientProfileInfo.NewAge age, String sex, int type, WebOperationCallback callback) {
		super(callback);
		this.mId = id;
		this.mName = name;
		this.mAge = age;
		this.mType = type;
		this.mSex = sex;

	}

	@Override
	public String buildUrlQuery() {
		return "/api/patient_profile/";
	}

	@Override
	protected String[] getPostData() {
		// Post data is a flat key/value array; without an id the first pair is null, null instead
		// of "id", so both branches give ten entries.
		if(mId != -1) {
			// mAge must not be null, since toString is called on it; type 3 gives the child tag
			// and any other value the parent tag.
			return new String[]{
					"id", mId != -1 ? String.valueOf(mId) : null,
							"name", mName,
							"age", mAge.toString(),
							"sex", mSex,
							"tag", mType == 3 ? "yuer_child" : "yuer_parent"
			};
		} else {
			return new String[]{
					null, null,
							"name", mName,
							"age", mAge.toString(),
							"sex", mSex,
							"tag", mType == 3 ? "yuer_child" : "yuer_parent"
			};
		}
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		final PatientProfileInfo item = new PatientProfileInfo();
		WebOperationRequestResult result;
		try {
			JSONObject jobj = new JSONObject(jsonRetString);
			item.fromJSONObject(jobj);
			result = new WebOperationRequestResult(item);
		} catch (JSONException e) {
			// Still wraps the item rather than null, so a parse failure cannot be told apart by a
			// null result.
			result = new WebOperationRequestResult(item);
			e.printStackTrace();
		}
		return result;
	}

}
