/*
 * Fetches the detail of one problem by id and builds a ProblemDetail from the reply, which is
 * URL-decoded twice before JSON parsing.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLDecoder;

import me.garsavio.model.data.ProblemDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProblemDetailOperation extends WebGetOperation {
    private String problemId;

    public GetProblemDetailOperation(String problemId, WebOperationCallback a_callback) {
        super(a_callback);
        this.problemId = problemId;
    }

    @Override
    public String buildUrlQuery() {
        // Id "123" gives "/api/problem/123/detail/?last=-1&limit=120&crypt=1".
        return String.format("/api/problem/%s/detail/?last=-1&limit=120&crypt=1", problemId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        ProblemDetail problem = null;
        try {
            // The two decode passes each remove one layer of percent-encoding before the text is
            // parsed as JSON.
            JSONObject json = new JSONObject(URLDecoder.decode(URLDecoder.decode(response)));
            problem = new ProblemDetail().fromJSONObject(json);
        } catch (JSONException e) {
        }

        // If the decoded text is not valid JSON, problem stays null and the result wraps null.
        return new WebOperationRequestResult(problem);
    }
}
