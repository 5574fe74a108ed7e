/*
 * Holds a nearby-doctor result item. It adds a description from "desc" and a keyword from
 * "keyword" to the inherited type and name, with no declared defaults.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchResultNearbyDocItem extends SmartSearchResultItem {
	
	@JSONDict(key = "desc")
	private String mDescription;

	@JSONDict(key = "keyword")
	private String mKeyword;
	
	public String getDescription() {
		return this.mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
	
	public String getKeyword() {
		return this.mKeyword;
	}
	
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}
}
