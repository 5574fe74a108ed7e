/*
 * Posts follow-up content to an existing problem and reads back the new content id, the user's
 * balance and an optional limit message. The posts and the optional patient profile become one
 * content string at construction. getPostData sends that string as the content field.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.utils.FormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppendProblemOperation extends WebOperation {

    /**
     * Holds the parsed reply; -1 and the empty string are its values before parsing.
     */
    public static class AppendProblemResult {

        public int contentId = -1;

        public String exceed_limit_string = "";

        public int userBalance = -1;

    }

    private String postContent;

    private String problemId;

    public AppendProblemOperation(String problemId, ArrayList<ProblemPost> posts, WebOperationCallback callback) {
        this(problemId, posts, null, callback);
    }

    public AppendProblemOperation(String problemId, ArrayList<ProblemPost> posts, PatientProfileInfo patientProfileInfo,
            WebOperationCallback callback) {
        super(callback);
        this.problemId = problemId;
        // Content is fixed when the operation is built, so later changes to the posts list are not
        // sent.
        postContent = FormatUtils.generatePostContent(posts, patientProfileInfo);
    }

    @Override
    public G7HttpMethod getMethod() {
        return G7HttpMethod.POST;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/v4/problem/%s/content/patient_create/", problemId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {

        WebOperationRequestResult requestResult = null;
        try {
            AppendProblemResult result = new AppendProblemResult();
            JSONObject jobj = new JSONObject(responseString);
            // optInt returns 0 for a missing key, so a reply without content_id or user_balance
            // yields 0 rather than the -1 default.
            result.contentId = jobj.optInt("content_id");
            result.userBalance = jobj.optInt("user_balance");
            // exceed_limit_string keeps its empty default unless the key exists.
            if (jobj.has("exceed_limit_string"))
                result.exceed_limit_string = jobj.getString("exceed_limit_string");
            requestResult = new WebOperationRequestResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON leaves requestResult null, and null is what the caller receives.
        return requestResult;
    }

    protected String[] getPostData() {
        return new String[] { "content", postContent};
    }

}
