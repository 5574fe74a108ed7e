/*
 * Parses a self-check response into three lists: similar problems, other symptom strings and
 * possible diseases. Each source array is optional, and a missing array leaves its list unchanged.
 * Parsing appends, so reusing one instance accumulates entries across responses.
 */
package me.garsavio.knowledge.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Json.JSONable;
import me.garsavio.knowledge.data.search.SmartSearchProblem;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfCheckSearchResult implements JSONable {

	private ArrayList<SmartSearchProblem> mProblemsList = new ArrayList<SmartSearchProblem>();
	
	private ArrayList<String> mOtherSymptoms = new ArrayList<String>();
	
	private ArrayList<PossibleDisease> mDiseases = new ArrayList<PossibleDisease>();
	
	public SelfCheckSearchResult() {
	}

	/**
	 * Each getter returns the internal list itself, so changes made by callers show up in this
	 * object.
	 */
	public ArrayList<SmartSearchProblem> getProblemsList() {
		return mProblemsList;
	}

	public ArrayList<String> getOtherSymptoms() {
		return mOtherSymptoms;
	}

	public ArrayList<PossibleDisease> getDiseases() {
		return mDiseases;
	}

	/**
	 * Reads "similar_problems", "other_symptoms" and "possible_diseases" in turn. Each one is
	 * skipped when absent.
	 */
	@Override
	public Object fromJSONObject(JSONObject data) {
		JSONArray array = null; 
		
		array = data.optJSONArray("similar_problems");
		if (null != array) {
			for (int i = 0; i < array.length(); i++) {
				mProblemsList.add((SmartSearchProblem) new SmartSearchProblem().fromJSONObject(array.optJSONObject(i)));
			}
		}
		
		array = data.optJSONArray("other_symptoms");
		if (null != array) {
			for (int i = 0; i < array.length(); i++) {
				// Uses org.json optString, which gives an empty string for a null element instead
				// of throwing.
				mOtherSymptoms.add(array.optString(i));
			}
		}
		
		array = data.optJSONArray("possible_diseases");
		if (null != array) {
			for (int i = 0; i < array.length(); i++) {
				mDiseases.add((PossibleDisease) new PossibleDisease().fromJSONObject(array.optJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		return null;
	}
	
	
}
