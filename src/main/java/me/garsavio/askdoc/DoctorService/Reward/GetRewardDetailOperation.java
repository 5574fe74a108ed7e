/*
 * Fetches one help request by id with a GET and parses the reply into a Reward.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetRewardDetailOperation extends WebGetOperation {
    private String mId;

    public GetRewardDetailOperation(String id, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.mId = id;
    }

    @Override
    public String buildUrlQuery() {
        // The id is placed in the path, so id "42" gives "/api/v5/custom_demand/42/detail".
        return String.format("/api/v5/custom_demand/%s/detail", this.mId);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new Reward();
    }
}
