/*
 * Polls for new replies to a user's problems since a given time. buildUrlQuery puts the user name
 * and the last time into the query string, and parseResponseString returns the server's new time
 * together with one problem-id and content-id pair per reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.garsavio.model.datamanager.NewReplyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewReplyPullOperation extends WebGetOperation {
    private String userid;
    private String timeStamp;

    public NewReplyPullOperation(String userid, String timeStamp, WebOperationCallback callback) {
        super(callback);
        this.userid = userid;
        this.timeStamp = timeStamp;
    }

    public String buildUrlQuery() {
        // Only the timestamp is URL-encoded; the user id is inserted as given.
        return String.format("/api/alert/android_push/problem_reply/?username=%s&last_time=%s",
                userid, URLEncoder.encode(timeStamp));
    }

    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        // Created before parsing, so a JSON error yields a partly filled result: for example, a
        // missing "time" leaves time null and problemList empty.
        NewRepliesResult result = new NewRepliesResult();
        try {
            JSONObject jsonObj = new JSONObject(string);
            result.time = jsonObj.getString("time");
            JSONArray jsonArr = jsonObj.getJSONArray("replies");
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); ++i) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    NewReplyManager.NewReplies rep = new NewReplyManager.NewReplies();
                    rep.problemId = jobj.getInt("problem_id");
                    rep.contentId = jobj.getInt("content_id");
                    result.problemList.add(rep);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new WebOperationRequestResult(result);
    }

    /**
     * time is the value the server returned with this batch; problemList holds one entry per
     * reply.
     */
    public static class NewRepliesResult {
        public String time;
        public ArrayList<NewReplyManager.NewReplies> problemList = new ArrayList<NewReplyManager.NewReplies>();
    }
}
