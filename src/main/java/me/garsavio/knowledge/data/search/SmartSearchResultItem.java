/*
 * Base of every top-level result item. It reads a "type" string and a "name" string through
 * @JSONDict. Subclasses add fields of their own or, like the list item, extend fromJSONObject. It
 * extends JSONableObject directly, so, unlike SmartSearchSubItem, it does not declare Cloneable.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class SmartSearchResultItem extends JSONableObject {

    @JSONDict(key = "type", defValue = "")
    private String mResultType;
    
    /**
     * The JSON key "name" is stored as the title.
     */
    @JSONDict(key = "name", defValue = "")
    private String mTitle;
    
    private static final long serialVersionUID = -9190496955345768172L;

    public String getResultType() {
        return mResultType;
    }

    public void setResultType(String type) {
    	this.mResultType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
