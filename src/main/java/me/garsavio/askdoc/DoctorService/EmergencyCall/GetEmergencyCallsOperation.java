/*
 * Builds a paged GET request for the "my" emergency-call endpoint, with a fresh EmergencyCall as
 * the object the response is parsed into.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetEmergencyCallsOperation extends WebGetOperation {

    private int page;

    public GetEmergencyCallsOperation(int page, WebOperation.WebOperationCallback callback){
        super(callback);
        this.page = page;
    }

    @Override
    public String buildUrlQuery() {
        // The page number is appended unchecked, so 2 gives "/api/v5/emergency_call/my?page=2" and
        // zero or negative values are sent as they are.
        return "/api/v5/emergency_call/my?page=" + page;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new EmergencyCall();
    }
}
