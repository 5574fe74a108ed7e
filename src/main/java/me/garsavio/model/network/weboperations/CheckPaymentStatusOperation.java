/*
 * Sends a GET asking whether an order of a given type has been paid, and reduces the answer to a
 * single boolean.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONObject;

public class CheckPaymentStatusOperation extends WebGetOperation {

    private String mOrderId;

    private String mOrderType;

    public CheckPaymentStatusOperation(String orderId, String orderType, WebOperationCallback callback) {
        super(callback);
        mOrderId = orderId;
        mOrderType = orderType;
    }

    @Override
    public String buildUrlQuery() {
        // The order id fills the path and the order type fills the query, so order 7 of type a
        // gives /api/v4/order_info/7/?order_type=a.
        return String.format( "/api/v4/order_info/%s/?order_type=%s", mOrderId, mOrderType);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        // Defaults to false, so an unparsable reply, a missing is_paid key or a non-boolean value
        // all report unpaid.
        boolean isPaid = false;
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            if (jsonObj.has("is_paid")) {
                isPaid = jsonObj.getBoolean("is_paid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebOperationRequestResult requestResult = new WebOperationRequestResult(isPaid);
        return requestResult;
    }

}
