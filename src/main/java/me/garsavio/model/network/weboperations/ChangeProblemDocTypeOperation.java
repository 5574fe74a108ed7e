/*
 * Posts a problem id and doctor type to the problem creation endpoint, and parses the reply into a
 * CreateNewProblemOperation.CreateProblemResult.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProblemDocTypeOperation extends WebPostOperation {

    private String problemId;

    private String problemDocType;

    public ChangeProblemDocTypeOperation(String problemId, String problemDocType,
            WebOperationCallback callback) {

        super(callback);
        this.problemId = problemId;
        this.problemDocType = problemDocType;
    }

    public String buildUrlQuery() {
        // The path has no placeholders; the problem id travels only in the post data.
        return String.format("/api/problem/creation/");
    }
    
    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        Log.e("creationResult", responseString);
        WebOperationRequestResult requestResult = null;
        try {
            CreateNewProblemOperation.CreateProblemResult result = new CreateNewProblemOperation.CreateProblemResult();
            JSONObject obj = new JSONObject(responseString);
            // id and text are required: if either is missing, getString throws, the catch prints
            // it, and the method returns null.
            result.problemId = obj.getString("id");
            result.response = obj.getString("text");
            
            // The info_channel block is optional, but once present all three inner fields are
            // required, and a missing one also ends in a null result.
            if(obj.has("info_channel")) {
                JSONObject jObj = obj.getJSONObject("info_channel");
                result.channelInfoId = jObj.getInt("info_channel_id");
                result.channelInfoName = jObj.getString("info_channel_name");
                result.channelInfoType = jObj.getString("info_channel_type");
            }
            requestResult = new WebOperationRequestResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestResult;
    }

    protected String[] getPostData() {
        return new String[] { "problem_id", problemId, "doc_type", problemDocType };
    }
}
