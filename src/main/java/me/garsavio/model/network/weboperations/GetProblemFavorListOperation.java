/*
 * Loads the user's favorited problems in one of two modes: a page given by start number and count,
 * or a specific set of problem ids. The constructor used decides the mode, and buildUrlQuery picks
 * the URL from it. parseResponseString turns the JSON array reply into ClinicProblem objects.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.model.data.ClinicProblem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProblemFavorListOperation extends WebGetOperation {
    /**
     * Both stay -1 when the id-list constructor is used, which is how buildUrlQuery recognises
     * that mode.
     */
    private int mStartNum = -1;
    private int mSize = -1;
    /**
     * Holds the ids joined with "|", so ["12","34"] becomes "12|34"; the paging constructor leaves
     * it null.
     */
    private String mFavoredIdStr;

    public GetProblemFavorListOperation(int startNum, int size,
            WebOperationCallback a_callback) {
        super(a_callback);

        mStartNum = startNum;
        mSize = size;
    }

    public GetProblemFavorListOperation(List<String> favoredIdList,
            WebOperationCallback a_callback) {
        super(a_callback);

        mFavoredIdStr = TextUtils.join("|", favoredIdList);
    }

    @Override
    public String buildUrlQuery() {
        if (mStartNum < 0 || mSize < 0)
        {
            // The joined ids are URL-encoded, so "12|34" is sent as "12%7C34".
            return String.format("/api/problem/collect/?id=%s", URLEncoder.encode(mFavoredIdStr));
        }

        // Start 0 and size 20 give "/api/problem/collect/?start_num=0&count=20".
        return String.format("/api/problem/collect/?start_num=%s&count=%s",
                String.valueOf(mStartNum), String.valueOf(mSize));
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {

        WebOperationRequestResult result = null;
        ArrayList<ClinicProblem> problemList = new ArrayList<ClinicProblem>();

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject problemObj = jsonArray.getJSONObject(i);
                ClinicProblem problem = new ClinicProblem();
                // fromJSONObject is called for its effect on problem; the list stores problem
                // itself, not the return value.
                problem.fromJSONObject(problemObj);
                problemList.add(problem);
            }

            result = new WebOperationRequestResult(problemList);
        }
        catch (JSONException e)
        {
            // A JSON error yields an empty list instead of null, so callers can iterate without a
            // null check, but any items parsed before the error are lost.
            result = new WebOperationRequestResult(new ArrayList<ClinicProblem>());
        }

        return result;
    }

}
