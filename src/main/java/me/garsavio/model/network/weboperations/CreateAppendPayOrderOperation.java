/*
 * Posts to a problem's add_order endpoint and builds its result from the reply. The problem id
 * goes in the path, and the payment type is the only form field, sent as order_type.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.model.data.ChargeProblem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建追问的支付订单，返回ChargeProblem对象
 */
public class CreateAppendPayOrderOperation extends WebPostOperation {

    private String mProblemId;

    private String mPaymentType;

    public CreateAppendPayOrderOperation(String paymentType, String problemId, WebOperationCallback callback) {
        super(callback);
        this.mProblemId = problemId;
        this.mPaymentType = paymentType;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/clinic/problem/%s/add_order/", this.mProblemId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        ChargeProblem result = null;
        try {
            // A reply that is not a JSON object leaves result null after the stack trace is
            // printed. A wrapper around that null is still returned.
            result = (ChargeProblem) new ChargeProblem().fromJSONObject(new JSONObject(responseString));
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebOperationRequestResult requestResult = new WebOperationRequestResult(result);
        return requestResult;
    }

    protected String[] getPostData() {
        return new String[] { "order_type", mPaymentType };
    }

}
