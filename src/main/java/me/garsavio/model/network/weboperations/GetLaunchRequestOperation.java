/*
 * Requests the launch endpoint with a GET. The base class fills the fresh LaunchData returned by
 * prepareResultObject from the reply, so no parsing lives here.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.network.WebOperation;

public class GetLaunchRequestOperation extends WebGetOperation {
    public GetLaunchRequestOperation(WebOperation.WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/launch_request/";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new LaunchData();
    }
}
