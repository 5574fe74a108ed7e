/*
 * Serves as the base for search-hit types. toString renders an object as its toJSONObject text,
 * and each subclass supplies cloneFromJSONObject to build a filled instance of itself.
 */
package me.garsavio.knowledge.data.searchresult;

import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

public abstract class SearchResult extends JSONableObject {
	
	@Override
	public String toString(){
		return this.toJSONObject().toString();
	}
	
	public abstract SearchResult cloneFromJSONObject(JSONObject jsonObj);

}
