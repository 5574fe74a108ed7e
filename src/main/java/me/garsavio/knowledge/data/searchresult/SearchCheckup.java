/*
 * Holds one checkup search hit: an id string and a name string, each tagged with a @JSONDict key.
 * The getters return those fields unchanged. cloneFromJSONObject hands the JSON object to the
 * inherited fromJSONObject on a new instance and casts the result back to this type.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchCheckup extends SearchResult {
	@JSONDict(key = "id")
	private String mCheckupId;
	
	@JSONDict(key = "name")
	private String mName;

	public String getCheckupId() {
		return mCheckupId;
	}

	public String getName() {
		return mName;
	}
	
	@Override
	public SearchCheckup cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchCheckup) new SearchCheckup().fromJSONObject(jsonObj);
	}
}
