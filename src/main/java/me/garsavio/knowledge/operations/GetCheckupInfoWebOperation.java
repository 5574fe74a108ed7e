/*
 * Fetches one checkup's information by id with a GET request and parses the JSON reply into a
 * CheckupInfo result.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import me.garsavio.knowledge.data.CheckupInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckupInfoWebOperation extends WebGetOperation {

    private String item_id; //the id of checkup to query.

    public GetCheckupInfoWebOperation(String checkupId, WebOperationCallback callback) {
        super(callback);
        item_id = checkupId;
    }

    @Override
    public String buildUrlQuery() {
        // The id goes into the path unencoded, e.g. 42 gives /api/checkup/42/.
        return String.format("/api/checkup/%s/", item_id);
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String string) {
        WebOperation.WebOperationRequestResult result = null;
        try {
            JSONObject response = new JSONObject(string);
            CheckupInfo info = (CheckupInfo)new CheckupInfo().fromJSONObject(response);
            // Assigned after parsing, so the requested id is the one the object holds. If the
            // reply is not a JSON object, the error is printed and null is returned instead of a
            // result.
            info.setCheckupId(this.item_id);
            result = new WebOperationRequestResult(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
