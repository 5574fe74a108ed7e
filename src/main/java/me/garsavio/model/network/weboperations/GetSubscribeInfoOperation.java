/*
 * Fetches subscription profile data for one health program. The base class fills the SubscribeInfo
 * returned by prepareResultObject, whose fields map to JSON keys through JSONDict annotations.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class GetSubscribeInfoOperation extends WebGetOperation {

    private int programId;
    
    public GetSubscribeInfoOperation(int programId, WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
    }

    @Override
    public String buildUrlQuery() {
        // Program 5 gives "/api/v4/health_program/5/subscribe_info/".
        return String.format("/api/v4/health_program/%d/subscribe_info/", programId);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // A new object is created on each call, so separate requests never share a result
        // instance.
        return new SubscribeInfo();
    }
    
    public static class SubscribeInfo extends JSONableObject {
        
        @JSONDict(key = { "nickname" })
        public String nickname;
        
        @JSONDict(key = { "sex" })
        public String sex;   // m or f
        
        @JSONDict(key = { "birthday" })
        public String birthday;
        
        @JSONDict(key = { "weight" })
        public String weight;
        
        @JSONDict(key = { "image" })
        public String image;
    }
    
    /**
     * Constants to compare against SubscribeInfo.sex.
     */
    public static class BabySex {
        public static final String BOY = "m";
        public static final String GIRL = "f";
    }
}
