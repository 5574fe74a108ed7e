/*
 * Fetches a page of clinic problems, either for a clinic or for a single doctor. The flag set in
 * the constructor decides which query parameter carries the id. buildUrlQuery also fixes status=1
 * and type=4. parseResponseString fills one ClinicProblem per element of the JSON array reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.data.ClinicProblem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取诊所医生的问题列表
 *
 */
public class GetClinicDoctorProblemsOperation extends WebGetOperation {

    private int mStartNum;
    private int mCount;
    private int mSortType;
    private String mDoctorId;
    private boolean mIsDoctor = false;

    /**
     * Shortcut that treats the id as a clinic number.
     */
    public GetClinicDoctorProblemsOperation(String id, int startNum,
            int count, int type, WebOperationCallback callback) {
        this(id, startNum, count, type, false, callback);
    }

    public GetClinicDoctorProblemsOperation(String id, int startNum,
            int count, int type, boolean isDoctor, WebOperationCallback callback) {
        super(callback);
        this.mSortType = type;
        this.mDoctorId = id;
        this.mStartNum = startNum;
        this.mCount = count;
        this.mIsDoctor = isDoctor;
    }

    @Override
    public String buildUrlQuery() {
        // With isDoctor true the id is sent as doc_id, otherwise as clinic_no; e.g. id 12, start
        // 0, count 10, sort 2 and false give
        // ?clinic_no=12&start_num=0&count=10&status=1&sort=2&type=4.
        return String.format("/api/clinic/problem/?%s=%s&start_num=%d&count=%d&status=1&sort=%d&type=4",
                mIsDoctor ? "doc_id" : "clinic_no", mDoctorId, mStartNum, mCount, mSortType);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<ClinicProblem> data = new ArrayList<ClinicProblem>();
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                ClinicProblem item = new ClinicProblem();
                JSONObject jsonObj = array.getJSONObject(i);
                item.fromJSONObject(jsonObj);
                data.add(item);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failure anywhere drops the partly filled list, so the result wraps null rather
            // than an empty list.
            data = null;
        }
        return new WebOperationRequestResult(data);
    }
}
