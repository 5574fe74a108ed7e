/*
 * Fetches the health program list with a GET request and splits the JSON object reply into two
 * lists, keyed by KEY_RECOMMEND and KEY_SUBSCRIBED. parseResponseString checks for each key and
 * delegates array parsing to parseHealthProgram. The result is a map from each key to its list.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthProgramListGetOperation extends WebGetOperation {

    public static final String KEY_RECOMMEND = "recommend";
    public static final String KEY_SUBSCRIBED = "subscribed";

    public HealthProgramListGetOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        // GET /api/v4/health_program/list/
        return "/api/v4/health_program/list/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseData) {
        // When parsing succeeds, both keys are present, with an empty list for any key missing
        // from the reply. If an exception occurs, the map keeps only the entries added before it:
        // it is empty for a non-JSON body, and it holds only the recommend entry if the subscribed
        // array fails to parse.
        Map<String, List<HealthProgram>> data = new HashMap<String, List<HealthProgram>>();

        try {
            JSONObject rootObj = new JSONObject(responseData);
            if (rootObj.has(KEY_RECOMMEND)) {
                data.put(KEY_RECOMMEND, parseHealthProgram(rootObj, KEY_RECOMMEND));
            } else {
                data.put(KEY_RECOMMEND, new ArrayList<HealthProgram>());
            }

            if (rootObj.has(KEY_SUBSCRIBED)) {
                data.put(KEY_SUBSCRIBED, parseHealthProgram(rootObj, KEY_SUBSCRIBED));
            } else {
                data.put(KEY_SUBSCRIBED, new ArrayList<HealthProgram>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new WebOperationRequestResult(data);
    }

    private List<HealthProgram> parseHealthProgram(JSONObject rootObj, String key) throws JSONException {
        // This throws JSONException when the value is not an array, and the caller's catch handles
        // it.
        JSONArray array = rootObj.getJSONArray(key);
        List<HealthProgram> progList = new ArrayList<HealthProgram>();
        for (int i = 0; i < array.length(); ++i) {
            // optJSONObject yields null for an element that is not an object, and that null is
            // passed to fromJSONObject.
            progList.add((HealthProgram) new HealthProgram().fromJSONObject(array.optJSONObject(i)));
        }
        return progList;
    }
}
