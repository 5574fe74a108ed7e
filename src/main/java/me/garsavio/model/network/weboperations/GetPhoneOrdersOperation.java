/*
 * Loads one page of the user's phone inquiry history and converts the JSON array reply into
 * PhoneHistory objects. The page number given to the constructor is appended to the query as is.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.data.askdoctor.PhoneHistory;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhoneOrdersOperation extends WebGetOperation {
    private int mPage;

    public GetPhoneOrdersOperation(WebOperationCallback a_callback, int page) {
        super(a_callback);
        mPage = page;
    }

    @Override
    public String buildUrlQuery() {
        // Page 2 gives "/api/v5/inquiry/my?page=2".
        return "/api/v5/inquiry/my?page=" + mPage;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        ArrayList<PhoneHistory> orders = new ArrayList<PhoneHistory>();

        try {
            JSONArray js = new JSONArray(response);
            for (int i = 0; i < js.length(); i++) {
                JSONObject j = js.getJSONObject(i);
                PhoneHistory order = new PhoneHistory();
                orders.add((PhoneHistory) order.fromJSONObject(j));
            }
        } catch (Exception e) {
            // Any failure, including one bad element, replaces the partial list with null, so the
            // result carries either the full list or null.
            orders = null;
        }
        return new WebOperationRequestResult(orders);
    }
}
