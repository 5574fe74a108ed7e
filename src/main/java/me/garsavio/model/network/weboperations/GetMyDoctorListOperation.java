/*
 * Fetches the current user's doctors from a fixed path and maps each element of the JSON array
 * reply to a ClinicDoctor.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.data.ClinicDoctor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询我的医生列表
 *
 */
public class GetMyDoctorListOperation extends WebGetOperation {

    public GetMyDoctorListOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/my_doctors/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<ClinicDoctor> data = new ArrayList<ClinicDoctor>();
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                // The cast expects every element to be a JSON object; anything else throws into
                // the catch.
                JSONObject jsonObj = (JSONObject) array.get(i);
                ClinicDoctor doctor = (ClinicDoctor) new ClinicDoctor().fromJSONObject(jsonObj);
                data.add(doctor);
            }
        } catch (Exception e) {
        }
        return new WebOperationRequestResult(data);
    }
}
