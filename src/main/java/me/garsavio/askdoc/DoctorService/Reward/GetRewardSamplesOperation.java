/*
 * Fetches the sample help requests from a fixed path with a GET. It takes no parameters and parses
 * into a Reward.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetRewardSamplesOperation extends WebGetOperation {
    public GetRewardSamplesOperation(WebOperation.WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        // The path has no paging parameters, so one request returns the whole sample set.
        return "/api/v5/custom_demand/list/sample";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new Reward();
    }
}
