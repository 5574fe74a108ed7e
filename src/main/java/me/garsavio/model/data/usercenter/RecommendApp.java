/*
 * Describes a recommended app entry with title, text, info, image and link. These are public
 * fields mapped from JSON keys and are also exposed through getters.
 */
package me.garsavio.model.data.usercenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class RecommendApp extends JSONableObject {

    private static final long serialVersionUID = 7367607002098285859L;

    @JSONDict(key = "info")
    public String mInfo;
    @JSONDict(key = "image")
    public String mImageUrl;
    @JSONDict(key = "text")
    public String mText;
    @JSONDict(key = "url")
    public String mUrl;
    @JSONDict(key = "title")
    public String mTitle;
    
    public String getUrl() {
        // Strips leading and trailing whitespace from the link; trim is called directly, so the
        // url must be present.
        return mUrl.trim();
    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public String getText() {
        return mText;
    }
    
    public String getInfo() {
        return mInfo;
    }
    
    public String getTitle() {
        return mTitle;
    }
}
