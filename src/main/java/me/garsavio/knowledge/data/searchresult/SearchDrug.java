/*
 * Holds one drug search hit: an id string and a name string, each tagged with a @JSONDict key.
 * cloneFromJSONObject fills a fresh instance via the inherited fromJSONObject and casts the result
 * to this type.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchDrug extends SearchResult {

	@JSONDict(key = "id")
	private String mDrugId;

	@JSONDict(key = "name")
	private String mDrugName;
	
	public String getDrugId() {
		return this.mDrugId;
	}

	public String getDrugName() {
		return this.mDrugName;
	}

	@Override
	public SearchDrug cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchDrug) new SearchDrug().fromJSONObject(jsonObj);
	}
}
