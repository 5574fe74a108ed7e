/*
 * Fetches a page of doctor recommendations for one clinic, narrowed by a text query. The
 * constructor stores the clinic number, start offset, page size and query. buildUrlQuery puts them
 * into the GET path. parseResponseString turns each element of the JSON array reply into a
 * DoctorRecommends.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.garsavio.model.data.DoctorRecommends;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询医生的推荐列表
 *
 */
public class GetClinicDocRecommendsOperation extends WebGetOperation {

    private int mClinicId;
    private int mStartNum;
    private int mCount;
    private String mQuery;

    public GetClinicDocRecommendsOperation(int clinicId, int startNum, int count, String query,
                                           WebOperationCallback callback) {
        super(callback);
        this.mClinicId = clinicId;
        this.mStartNum = startNum;
        this.mCount = count;
        this.mQuery = query;
    }

    @Override
    public String buildUrlQuery() {
        // The query is URL-encoded so that spaces and non-ASCII characters survive in the path;
        // e.g. clinic 7, start 0 and count 20 give clinic_no=7&start_num=0&count=20.
        return String.format(
                "/api/clinic/doctor_recommends/?clinic_no=%d&start_num=%d&count=%d&query=%s",
                mClinicId, mStartNum, mCount, URLEncoder.encode(mQuery));
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<DoctorRecommends> data = new ArrayList<DoctorRecommends>();
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject problemObject = array.getJSONObject(i);
                data.add(new DoctorRecommends().fromJSONObject(problemObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebOperationRequestResult(data);
    }
}
