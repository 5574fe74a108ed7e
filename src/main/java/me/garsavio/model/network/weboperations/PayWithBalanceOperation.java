/*
 * Pays for a problem out of the user's balance by posting its cost to a path that names the
 * problem. parseResponseString reduces the reply to a success flag and an optional message.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWithBalanceOperation extends WebPostOperation {

    public static class BalancePayResult {
        public boolean succeed;

        public String message;
    }

    private String problemId;
    private int price;

    public PayWithBalanceOperation(String problemId, int price, WebOperationCallback callback) {

        super(callback);
        this.problemId = problemId;
        this.price = price;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/clinic/problem/%s/paid_by_balance/", problemId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        BalancePayResult result = new BalancePayResult();
        try {
            JSONObject jsonObj = new JSONObject(string);
            // Only an integer 1 counts as success; {"success":0,"message":"..."} gives succeed
            // false with that message.
            result.succeed = jsonObj.getInt("success") == 1;

            if (jsonObj.has("message")) {
                result.message = jsonObj.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();

            // Unparsable replies or a missing "success" key give a null result inside the wrapper.
            result = null;
        }

        return new WebOperationRequestResult(result);
    }

    @Override
    protected String[] getPostData() {
        // The price is sent as its decimal text, e.g. 300 becomes "300".
        return new String[] { "cost", "" + price };
    }
}
