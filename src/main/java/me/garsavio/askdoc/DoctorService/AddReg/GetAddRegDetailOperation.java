/*
 * Builds the GET that fetches one registration request by id and parses it into an AddRegDetail.
 * AddRegStatusActivity uses it on open and after an edit.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetAddRegDetailOperation extends WebGetOperation {
    private String addRegId;
    public GetAddRegDetailOperation(String id, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.addRegId = id;
    }

    @Override
    public String buildUrlQuery() {
        // The id goes into the path as-is, and a null id is formatted as the text "null".
        return String.format("/api/v5/register_apply/%s/detail", addRegId);
    }
    @Override
    protected JSONableObject prepareResultObject() {
        return new AddRegDetail();
    }
}
