package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a phone number to request a balance refund, and reports whether the server's success field
 * equals 1.
 */
public class ApplyRefundOperation extends WebPostOperation {

    private String phone;

    public ApplyRefundOperation(String phone, WebOperationCallback callback) {
        super(callback);
        this.phone = phone;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/clinic/balance_refund_request/";
    }

    @Override
    protected String[] getPostData() {
        return new String[] { "phone_no", phone };
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {

        // Boxed so there are three outcomes: true when success is 1, false for any other integer,
        // and null when the reply is not JSON or has no integer success field.
        Boolean result = null;
        try {
            JSONObject resp = new JSONObject(responseString);
            int success = resp.getInt("success");
            if (success == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (JSONException ex) {
            // Empty
        }

        // The wrapper is created even when parsing failed, and then it carries the null.
        return new WebOperationRequestResult(result);
    }

}
