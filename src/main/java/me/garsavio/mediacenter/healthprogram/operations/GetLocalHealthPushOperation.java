/*
 * Fetches the health program push messages with a GET request and turns the JSON array reply into
 * a list of LocalHealthProgram objects. Each array element is parsed on its own and added in
 * order.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.mediacenter.healthprogram.data.LocalHealthProgram;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;

public class GetLocalHealthPushOperation extends WebGetOperation {

    public GetLocalHealthPushOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public G7HttpMethod getMethod() {
        // The HTTP method is pinned to GET here, in addition to what the WebGetOperation base
        // class provides.
        return G7HttpMethod.GET;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v4/health_program/push_messages/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseData) {
        ArrayList<LocalHealthProgram> progList = new ArrayList<LocalHealthProgram>();
        // A parse failure stops the loop but keeps what was already built. If element 3 is not an
        // object, elements 0 to 2 remain in the list.
        try {
            JSONArray array = new JSONArray(responseData);
            for (int i = 0; i < array.length(); ++i) {
                progList.add((LocalHealthProgram) new LocalHealthProgram().fromJSONObject(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A list is always returned, and it is empty when the body is not a JSON array.
        return new WebOperationRequestResult(progList);
    }
}
