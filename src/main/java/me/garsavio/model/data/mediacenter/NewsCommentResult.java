/*
 * Carries the server's reply after a news comment is posted: each annotated field is filled from
 * its JSON key through the JSONableObject mapping, and getters expose them without setters.
 */
package me.garsavio.model.data.mediacenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class NewsCommentResult extends JSONableObject {

    private static final long serialVersionUID = -6173813700301840217L;
    
    /**
     * Kept apart from mCommentId, because the two come from different keys, new_comment_id and
     * comment_id.
     */
    @JSONDict(key = "new_comment_id")
    private int mNewCommentId;
    
    @JSONDict(key = "mask_ip")
    private String mMaskIp;
    
    @JSONDict(key = "content")
    private String mContent;
    
    @JSONDict(key = "news_id")
    private int mNewsId;
    
    @JSONDict(key = "comment_id")
    private int mCommentId;
    
    public int getNewCommentId() {
        return mNewCommentId;
    }
    
    public String getContent() {
        return mContent;
    }
    
    public String getMaskIp() {
        return mMaskIp;
    }
    
    public int getNewsId() {
        return mNewsId;
    }
    
    public int getCommentId() {
        return mCommentId;
    }
}
