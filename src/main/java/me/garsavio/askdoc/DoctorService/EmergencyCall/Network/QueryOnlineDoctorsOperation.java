/*
 * Builds a GET request with no parameters for the number of online doctors. The reply is parsed
 * into an OnlineDoctors object that is handed to the callback.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Network;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Data.OnlineDoctors;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class QueryOnlineDoctorsOperation extends WebGetOperation {

    public QueryOnlineDoctorsOperation(WebOperation.WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v5/clinic/online_doctor_num";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new OnlineDoctors();
    }

}
