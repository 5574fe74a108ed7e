/*
 * Holds one symptom search hit: an int id declared with defValue -1, plus alias and name strings,
 * each bound to a @JSONDict key. cloneFromJSONObject fills a new instance via the inherited
 * fromJSONObject and casts it back.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchSymptom extends SearchResult {
	
	@JSONDict(key = "id", defValue = "-1")
	private int mSymptomId;
	
	@JSONDict(key = "alias")
	private String mAlias;
	
	@JSONDict(key = "name")
	private String mSymptomName;

	public String getAlias() {
		return this.mAlias;
	}

	public int getSymptomId() {
		return this.mSymptomId;
	}

	public String getSymptomName() {
		return this.mSymptomName;
	}

	@Override
	public SearchSymptom cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchSymptom) new SearchSymptom().fromJSONObject(jsonObj);
	}
}
