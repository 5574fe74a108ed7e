/*
 * Builds a GET request for one emergency call's detail by putting the id into the API path, and
 * supplies a new EmergencyCall to receive the parsed response, which EmergencyDoctorActivity casts
 * from the result data.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetEmergencyCallDetailOperation extends WebGetOperation {
    private String id;
    public GetEmergencyCallDetailOperation(String id, WebOperation.WebOperationCallback callback){
        super(callback);
        this.id = id;
    }
    @Override
    public String buildUrlQuery() {
        return String.format("/api/v5/emergency_call/%s/detail", id);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new EmergencyCall();
    }
}
