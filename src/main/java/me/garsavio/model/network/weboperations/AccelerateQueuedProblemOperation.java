/*
 * Sends a GET that requests a paid problem from a queued problem id and the given payment type,
 * with a ChargeProblem as the result object.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.ChargeProblem;

public class AccelerateQueuedProblemOperation extends WebGetOperation {

    private String queuedProblemId;

    private String mPaymentType;

    public AccelerateQueuedProblemOperation(String paymentType, String queuedProblemId,
            WebOperationCallback callback) {
        super(callback);
        this.queuedProblemId = queuedProblemId;
        mPaymentType = paymentType;
    }

    @Override
    public String buildUrlQuery() {
        // Both values go into the query without encoding, so they must already be URL-safe.
        return "/api/vip/paid_problem/create/?queued_problem_id=" + queuedProblemId + "&order_type=" + mPaymentType;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new ChargeProblem();
    }

}
