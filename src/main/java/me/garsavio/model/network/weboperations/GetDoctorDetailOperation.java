/*
 * Fetches one doctor's details by id and maps the JSON object reply onto a DoctorDetail.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.model.data.DoctorDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取医生的信息
 *
 */
public class GetDoctorDetailOperation extends WebGetOperation {

    private String doctorId;

    public GetDoctorDetailOperation(String doctorId, WebOperationCallback callback) {
        super(callback);
        this.doctorId = doctorId;
    }

    @Override
    public String buildUrlQuery() {
        // Plain concatenation, so id d1 gives /api/doctor/d1 with no trailing slash.
        return "/api/doctor/" + doctorId;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        // On a JSON error this method returns null itself, not a result wrapping null, so callers
        // of parseResponseString see either outcome.
        WebOperationRequestResult result = null;
        try {
            JSONObject obj = new JSONObject(responseString);
            result = new WebOperationRequestResult(new DoctorDetail().fromJSONObject(obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
