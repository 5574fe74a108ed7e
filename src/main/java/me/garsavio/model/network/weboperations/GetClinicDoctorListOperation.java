/*
 * Fetches one page of a clinic's doctors by clinic id. buildUrlQuery turns the stored id, start
 * offset and page size into the GET path. parseResponseString maps each element of the JSON array
 * reply to a ClinicDoctor.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.model.data.ClinicDoctor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过诊所ID查询诊所的医生列表
 *
 */
public class GetClinicDoctorListOperation extends WebGetOperation {

    protected int clinicId;
    protected int startNum;
    protected int size;
    protected String docType;

    public GetClinicDoctorListOperation(int clinicId, int startNum, int size,
            WebOperationCallback callback) {
        super(callback);
        this.clinicId = clinicId;
        this.startNum = startNum;
        this.size = size;
    }

    @Override
    public String buildUrlQuery() {
        // e.g. clinic 3, start 20 and size 10 give /api/clinic/3/doctor/?start_num=20&limit=10.
        return String.format(Locale.getDefault(), "/api/clinic/%d/doctor/?start_num=%d&limit=%d",
                clinicId, startNum, size);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<ClinicDoctor> data = new ArrayList<ClinicDoctor>();
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = (JSONObject) array.get(i);
                ClinicDoctor doctor = (ClinicDoctor) new ClinicDoctor().fromJSONObject(jsonObj);
                data.add(doctor);
            }
        } catch (Exception e) {
            // Any failure makes the result wrap null rather than a partial list, including an
            // element that is not a JSON object and so fails the cast. Callers can therefore tell
            // a failed parse from an empty page.
            data = null;
        }
        return new WebOperationRequestResult(data);
    }
}
