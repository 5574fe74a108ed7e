/*
 * Holds one disease search hit: an int id declared with defValue -1, plus alias and name strings,
 * each tagged with its @JSONDict key. cloneFromJSONObject fills a new SearchDisease through the
 * inherited fromJSONObject. The cast expects that call to return an object of this class, such as
 * the new instance itself. The three public int constants take the distinct values 1, 2 and 3.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchDisease extends SearchResult {

	public static final int DISEASE_SYMPTOM = 1;
	public static final int DISEASE_LOCAL = 2;
	public static final int DISEASE_39 = 3;

	@JSONDict(key = "id", defValue = "-1")
	private int mDiseaseId;

	@JSONDict(key = "alias")
	private String mAlias;

	@JSONDict(key = "name")
	private String mDiseaseName;

	public String getAlias() {
		return this.mAlias;
	}

	public int getDiseaseId() {
		return this.mDiseaseId;
	}

	public String getDiseaseName() {
		return this.mDiseaseName;
	}

	@Override
	public SearchDisease cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchDisease) new SearchDisease().fromJSONObject(jsonObj);
	}
}
