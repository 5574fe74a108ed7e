/*
 * Pair of tag and keyword strings read from the JSON keys "tag" and "keywords". Both start empty
 * and can be changed through setters.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class TagKeywords extends JSONableObject {

	private static final long serialVersionUID = 1L;
	
	private static final String KEYWORDS = "keywords";
	private static final String TAG = "tag";
	
    @JSONDict(key = KEYWORDS)
    private String mKeywords ;
    @JSONDict(key = TAG)
    private String mTag;
    
    /**
     * Both fields start as "", so the getters return a non-null value until JSON or a setter
     * replaces it.
     */
    public TagKeywords() {
        super();
        mKeywords = "";
        mTag = "";
    }
    
    public String getKeywords() {
        return mKeywords;
    }
    
    public String getTag() {
        return mTag;
    }
    
    public void setKeywords(String key) {
    	this.mKeywords = key;
    }
    
    public void setTag(String tag) {
    	this.mTag = tag;
    }

}
