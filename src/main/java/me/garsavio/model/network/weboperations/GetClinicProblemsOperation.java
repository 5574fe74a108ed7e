/*
 * Fetches a page of problems for one clinic, optionally narrowed by a tag query. Both constructors
 * end in the String one. buildUrlQuery formats the stored values into the GET path, with status=1
 * and type=4 fixed. parseResponseString builds one ClinicProblem per element of the JSON array
 * reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.garsavio.model.data.ClinicProblem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过诊所ID查询诊所问题列表
 *
 */
public class GetClinicProblemsOperation extends WebGetOperation {

    private String mClinicId;
    private int mStartNum;
    private int mCount;
    private int mSortType;
    private String mQuery;

    public GetClinicProblemsOperation(int clinicId, int startNum, int count, int type, String query,
            WebOperationCallback callback) {
        // Turns the numeric clinic id into its decimal string, so both forms share one path; e.g.
        // 42 becomes "42".
        this("" + clinicId, startNum, count, type, query, callback);
    }

    public GetClinicProblemsOperation(String clinicId, int startNum, int count, int type,
            String query,
            WebOperationCallback callback) {
        super(callback);
        this.mSortType = type;
        this.mClinicId = clinicId;
        this.mStartNum = startNum;
        this.mCount = count;
        this.mQuery = query;
    }

    @Override
    public String buildUrlQuery() {
        // An empty or null query sends query_tag= with no value; otherwise the query is
        // URL-encoded. E.g. clinic "42", start 0, count 20, sort 1 and no query give
        // clinic_no=42&start_num=0&count=20&status=1&sort=1&type=4&query_tag=.
        return String.format(
                "/api/clinic/problem/?clinic_no=%s&start_num=%d&count=%d&status=1&sort=%d&type=4&query_tag=%s",
                mClinicId, mStartNum, mCount, mSortType, TextUtils.isEmpty(mQuery) ? "" : URLEncoder.encode(mQuery));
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
            // Any failure discards the partial list, so the result wraps null instead of an empty
            // list.
            data = null;
        }
        return new WebOperationRequestResult(data);
    }
}
