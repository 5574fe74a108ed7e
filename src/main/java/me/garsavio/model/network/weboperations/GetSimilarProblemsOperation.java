/*
 * Fetches problems similar to a given one and converts the JSON array reply into SimilarProblem
 * objects.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.data.SimilarProblem;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSimilarProblemsOperation extends WebGetOperation {
    private String mProblemId;

    public GetSimilarProblemsOperation(String problemId, WebOperationCallback a_callback) {
        super(a_callback);
        mProblemId = problemId;
    }

    @Override
    public String buildUrlQuery() {
        // Id "123" gives "/api/similar_problems/?problem_id=123"; the id is appended as given.
        return "/api/similar_problems/?problem_id=" + mProblemId;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        ArrayList<SimilarProblem> similarProblems = new ArrayList<SimilarProblem>();

        try {
            JSONArray json = new JSONArray(response);
            for (int i = 0; i < json.length(); ++i) {
                SimilarProblem problem = new SimilarProblem();
                JSONObject obj = json.getJSONObject(i);
                // The list stores the value returned by fromJSONObject, not necessarily the
                // problem instance created above.
                similarProblems.add(problem.fromJSONObject(obj));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one bad element, discards the partial list, so the result
            // wraps either the full list or null.
            similarProblems = null;
        }

        return new WebOperationRequestResult(similarProblems);
    }
}
