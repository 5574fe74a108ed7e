/*
 * Posts a new phone number and inquiry time to a clinic order, and returns the reply's error code.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONObject;

public class ChangeOrderPhoneOperation extends WebPostOperation {

    private String phone, orderId;
    private String mTime;

    public ChangeOrderPhoneOperation(String phone, String orderId, String time, WebOperationCallback callback) {
        super(callback);
        this.phone = phone;
        this.orderId = orderId;
        mTime = time;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/clinic/order/%s/", orderId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        // Starts at 1, so a reply that fails to parse, lacks the error key or has a non-integer
        // error value reports 1. Only an explicit integer error, such as 0, replaces it.
        int err = 1;
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            if (jsonObj.has("error")) {
                err = jsonObj.getInt("error");
            }
        } catch (Exception ex) {
            // Empty
        }

        return new WebOperationRequestResult(err);
    }

    @Override
    protected String[] getPostData() {
        return new String[] { "tel_no", phone, "inquiry_time", mTime };
    }

}
