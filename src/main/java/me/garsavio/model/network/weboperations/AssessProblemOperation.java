/*
 * Posts an assessment of a problem, with a blacklist flag, a remark and a detail object holding
 * the level and tag keys. The reply is read back as a UserProblem.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.UserProblem;

public class AssessProblemOperation extends WebPostOperation {

    private String mProblemId;

    private boolean mAddToBlacklist = false;

    private String mRemark;

    private ProblemAssessDetail mAssessDetail;

    /**
     * Its fields carry the JSONDict keys level and tag_keys, and its toString text is sent as the
     * assess_info form value.
     */
    private class ProblemAssessDetail extends JSONableObject {

        @JSONDict(key = "level")
        public String level;

        @JSONDict(key = "tag_keys")
        public ArrayList<String> mTagKeyList;

    }

    public AssessProblemOperation(String problemId, String remark, boolean isBlacklist,
            String assessLevel, ArrayList<String> tagKeyList,
            WebOperationCallback callback) {
        super(callback);
        mProblemId = problemId;
        mRemark = remark;
        mAssessDetail = new ProblemAssessDetail();
        mAssessDetail.level = assessLevel;
        mAssessDetail.mTagKeyList = tagKeyList;
        mAddToBlacklist = isBlacklist;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/problem/%s/assess/", mProblemId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        // The whole reply goes to UserProblem.fromJSONString, and the wrapper holds whatever that
        // returns.
        UserProblem problem = (UserProblem) new UserProblem().fromJSONString(responseString);
        WebOperationRequestResult requestResult = new WebOperationRequestResult(problem);
        return requestResult;
    }

    @Override
    protected String[] getPostData() {
        // Builds alternating keys and values in this order: blacklist as 1 or 0, remark, crypt
        // fixed at 1, then assess_info. With blacklist true and remark "ok", the array starts
        // blacklist, 1, remark, ok.
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add("blacklist");
        paramList.add(mAddToBlacklist ? "1" : "0");
        paramList.add("remark");
        paramList.add(mRemark);

        paramList.add("crypt");
        paramList.add("1");

        String assDetail = mAssessDetail.toString();

        paramList.add("assess_info");
        paramList.add(assDetail);
        String[] data = paramList.toArray(new String[] {});
        return data;
    }
}
