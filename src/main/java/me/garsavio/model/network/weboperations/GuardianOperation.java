/*
 * Builds a request carrying guardian details. The constructor stamps the message type onto the
 * given Guardian and stores its JSON text as the request data for MatOperation to send.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.network.WebOperation;

public class GuardianOperation extends MatOperation {
    
    public GuardianOperation(Context context, String msgType, Guardian object, WebOperation.WebOperationCallback ... callback){
    	super(callback);
    	this.context = context;
    	// msgType is set before serialising so the value is in place when toJSONObject runs; this
    	// modifies the caller's object.
    	object.msgType = msgType;
        mRequestData = object.toJSONObject().toString();
    }
    
    /**
     * Each field is serialised under the JSON key named in its JSONDict annotation.
     */
    public static class Guardian extends MatResonseJsonObject{
    	@JSONDict(key = "msgCode")
        public  String msgCode;
    	
    	@JSONDict(key = "userName")
        public  String userName;
    	
    	@JSONDict(key = "phoneNo")
        public  String phoneNo;
    	
    	@JSONDict(key = "objectIDS")
        public  String objectIDS;
    	
    	@JSONDict(key = "guardianTitle")
        public  String guardianTitle;
    }
}
