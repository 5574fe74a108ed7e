/*
 * Describes the GET request for the doctor-service home data: buildUrlQuery supplies the relative
 * path, and prepareResultObject supplies a new DoctorServiceHome on each call to receive the
 * parsed response.
 */
package me.garsavio.askdoc.DoctorService;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class DoctorServiceHomeOperation extends WebGetOperation {
    public DoctorServiceHomeOperation(WebOperation.WebOperationCallback listener) {
        super(listener);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v5/docrtor_service_home";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new DoctorServiceHome();
    }
}
