/*
 * Holds one banner entry that the JSONableObject base fills from JSON through the @JSONDict keys.
 * It exposes the image, link, title, size and x_time values read-only, since there are no setters.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class SelfBanner extends JSONableObject {

    @JSONDict(key = "image")
    private String mImage;
    @JSONDict(key = "url")
    private String mUrl;
    @JSONDict(key = "title")
    private String mTitle;
    @JSONDict(key = "width")
    private int mWidth;
    @JSONDict(key = "height")
    private int mHeight;
    @JSONDict(key = "x_time")
    private int xTime;
    
    /**
     * Starts every string as "" and every number as 0, so the getters return these values before
     * any JSON is applied.
     */
    public SelfBanner() {
    	mImage = "";
    	mUrl = "";
    	mTitle = "";
    	mWidth = 0;
    	mHeight = 0;
    	xTime = 0;
    }
    
    public String getTitle() {
        return this.mTitle;
    }
    
    public String getUrl() { 
    	return this.mUrl;
    }
    
    public String getImage() {
    	return this.mImage;
    }
    
    public int getHeight() {
    	return this.mHeight;
    }
    
    public int getWidth() {
    	return this.mWidth;
    }
    
    public int getXTime() {
    	return this.xTime;
    }
}
