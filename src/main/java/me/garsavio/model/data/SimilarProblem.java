/*
 * Deprecated holder for a question-and-answer item with doctor and hospital details. It is filled
 * by hand in fromJSONObject instead of through @JSONDict annotations. Only the collected flag and
 * the collect count can change after parsing, through their setters.
 */
package me.garsavio.model.data;

import org.json.JSONObject;

@Deprecated
public class SimilarProblem {
    private String mQuestion;
    private String mAnswer;
    private int mCollectNum;
    private String mProblemId;
    private boolean mIsCollected;
    private boolean mIsAudio;
    private String mTitle;
    private String mDoctorId;
    private String mDoctorName;
    private String mDoctorImage;
    private String mHospital;
    private String mTime;

    /**
     * Fields stay null, 0 or false until fromJSONObject runs, so the getters return those values
     * on a fresh instance.
     */
    public SimilarProblem() {
    }

    public String getQuestion() {
        return this.mQuestion;
    }

    public String getAnswer() {
        return this.mAnswer;
    }

    public String getProblemId() {
        return this.mProblemId;
    }

    public boolean isCollected() {
        return this.mIsCollected;
    }

    public void setIsCollected(boolean to) {
        this.mIsCollected = to;
    }

    public boolean isAudio() {
        return this.mIsAudio;
    }

    public String getDoctorName() {
        return this.mDoctorName;
    }

    public String getDoctorImage() {
        return this.mDoctorImage;
    }

    public String getDoctorId() {
        return this.mDoctorId;
    }

    public String getTime() {
        return this.mTime;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getHospital() {
        return this.mHospital;
    }

    public int getCollectNum() {
        return this.mCollectNum;
    }

    public void setCollectNum(int num) {
        this.mCollectNum = num;
    }

    /**
     * Each field uses an opt call with a default, so a missing key gives "", 0 or false instead of
     * throwing. The method returns this, which allows new SimilarProblem().fromJSONObject(js) in
     * one expression.
     */
    public SimilarProblem fromJSONObject(JSONObject js) {
        // The JSON key names differ from the field names: the question comes from "ask", the title
        // from "clinic_title" and the doctor image from "image".
        mQuestion = js.optString("ask", "");
        mAnswer = js.optString("answer", "");
        mCollectNum = js.optInt("colllect_num", 0);
        mProblemId = js.optString("problem_id", "");
        mIsCollected = js.optBoolean("is_collect", false);
        mIsAudio = js.optBoolean("is_answer_audio", false);
        mTitle = js.optString("clinic_title", "");
        mDoctorId = js.optString("doc_id", "");
        mDoctorName = js.optString("doc_name", "");
        mDoctorImage = js.optString("image", "");
        mHospital = js.optString("doc_hospital", "");
        mTime = js.optString("time", "");
        return this;
    }
}
