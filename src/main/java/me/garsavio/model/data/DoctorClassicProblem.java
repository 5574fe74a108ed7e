/*
 * Read-only record of a classic doctor question and answer, with id, question, answer, favour
 * count, time, username, remark and an optional nested assessment. Fields have only getters, and
 * the assessment is unwrapped through getAssessLevel and getAssessTags, so callers need not touch
 * AssessDetail.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DoctorClassicProblem extends JSONableObject {
    private static final long serialVersionUID = 485976091343491866L;
    @JSONDict(key="id")
    private String mProblemId = null;
    @JSONDict(key="ask")
    private String mQuestion = null;
    @JSONDict(key="answer")
    private String mAnswer = null;
    @JSONDict(key="favor_num")
    private int mFavorNum = 0;
    @JSONDict(key="time")
    private String mProblemTime = null;
    @JSONDict(key="username")
    private String mUsername = null;
    @JSONDict(key="assess_info")
    private AssessDetail mAssessDetail;
    @JSONDict(key="assess_remark")
    private String mAssessRemark = null;

    /**
     * Nested assessment object under "assess_info", holding a level string and a list of tag
     * strings as public fields.
     */
    public static class AssessDetail extends JSONableObject {
        @JSONDict(key="level")
        public String mLevel = null;
        @JSONDict(key="tags")
        public ArrayList<String> mTags = null;
    }

    /**
     * Falls back to "" when there is no assessment, but returns mLevel as it is, which can still
     * be null if the assessment has no level.
     */
    public String getAssessLevel() {
        return mAssessDetail != null ? mAssessDetail.mLevel : "";
    }

    /**
     * Unlike getAssessLevel, this returns null rather than an empty value when the assessment is
     * missing, so callers must null-check the list.
     */
    public ArrayList<String> getAssessTags() {
        return mAssessDetail != null ? mAssessDetail.mTags : null;
    }

    public String getProblemId() {
        return mProblemId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public int getFavorNum() {
        return mFavorNum;
    }

    public String getProblemTime() {
        return mProblemTime;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getAssessRemark() {
        return mAssessRemark;
    }

}
