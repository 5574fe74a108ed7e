/*
 * Carries the call id read from the response's "id" key, exposed through getCallId.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class PostEmergencyResult extends JSONableObject {

    public String getCallId() {
        return mCallId;
    }

    @JSONDict(key = "id")
    private String mCallId;

}
