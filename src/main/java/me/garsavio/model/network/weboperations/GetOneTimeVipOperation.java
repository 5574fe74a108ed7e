/*
 * Requests a one-time VIP card for a given channel and wraps the server's JSON reply. The channel
 * string passed to the constructor goes into the query. parseResponseString turns the body into a
 * JSONObject result, or into an empty-string result when parsing fails.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import me.garsavio.model.network.WebOperation;

import org.json.JSONObject;

public class GetOneTimeVipOperation extends WebGetOperation {
    private String mType;

    public GetOneTimeVipOperation(final String type, final WebOperation.WebOperationCallback callback) {
        super(callback);
        mType = type;
    }

    @Override
    public String buildUrlQuery() {
        Log.e("---------------------------------TEST:", mType);
        // The channel is inserted as given, so a channel of "sms" yields
        // "/api/v4/invite_vip/card?channel=sms".
        final String url = String.format(Locale.getDefault(), "/api/v4/invite_vip/card?channel=%s", mType);

        return url;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        WebOperationRequestResult result = null;
        try {
            JSONObject j = new JSONObject(response);
            result = new WebOperationRequestResult(j);
        } catch (Exception e) {
            Log.e("Garsavio:" + e.toString(), "Can't get one time VIP card...");
            // A parse failure returns a result holding "" instead of null, so both paths hand the
            // callback a result object.
            result = new WebOperationRequestResult("");
        }
        return result;
    }

}
