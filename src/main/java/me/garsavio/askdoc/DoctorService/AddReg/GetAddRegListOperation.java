/*
 * Builds the GET for a page of the current user's registration requests, and parses each response
 * into AddRegDetail.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetAddRegListOperation extends WebGetOperation {
    private int page;
    public GetAddRegListOperation(int page, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.page = page;
    }

    @Override
    public String buildUrlQuery() {
        // The page number goes into the query unchanged, with no bounds check.
        return "/api/v5/register_apply/my?page=" + page;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new AddRegDetail();
    }
}
