/*
 * Requests the badge endpoint with a GET. The base class fills the fresh BadgeData returned by
 * prepareResultObject from the reply, so this class needs no parsing code of its own.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.BadgeData;
import me.garsavio.model.network.WebOperation;

public class GetBadgeOperation extends WebGetOperation {
    public GetBadgeOperation(WebOperation.WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/get_badge/";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new BadgeData();
    }
}
