/*
 * Looks up the health info id linked to a condition. The condition id goes into the GET path, and
 * parseResponseString reads health_id from the JSON object reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiseaseSubscribeOperation extends WebGetOperation {

    private int diseaseId;

    public GetDiseaseSubscribeOperation(int diseaseId, WebOperationCallback callback) {
        super(callback);
        this.diseaseId = diseaseId;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/condition/%d/health_info/", diseaseId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        String result = null;
        try {
            JSONObject obj = new JSONObject(responseString);
            // The int becomes a string; e.g. 15 becomes "15". A missing key or bad JSON leaves the
            // result wrapping null.
            result = "" + obj.getInt("health_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new WebOperationRequestResult(result);
    }
}
