/*
 * Record of a user's problem read from JSON through @JSONDict: id, title, clinic, price,
 * assessment, viewed flag and a nested ClinicDoctorDetail. The deprecated flat doctor fields sit
 * beside that nested object. Fields without a key (cyQuestionId, mProblemStatus, isDoctorAsk,
 * mCreatedTime, mObjectID) are public and have no JSON mapping declared here. The nested classes
 * hold int code constants for the problem's status, its payment status and its interaction status.
 */
package me.garsavio.model.data;

import java.util.Date;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class UserProblem extends JSONableObject {
    @JSONDict(key = "id")
    public String mProblemId;
    @JSONDict(key = "title")
    public String mProblemTitle;
    @JSONDict(key = "clinic_no")
    private int mClinicId;
    @JSONDict(key = "assessment_choice")
    private int mAssessment;
    @JSONDict(key = "price")
    private int mPrice;
    @JSONDict(key = "clinic_name")
    public String mClinicName;
    @JSONDict(key = "price_info")
    private String mPriceInfo;

    /**
     * Initialized to true, so it stays true unless parsing supplies "need_assess".
     */
    @JSONDict(key = "need_assess")
    private boolean mIsNeedAssess = true;

    /**
     * These flat doctor fields are deprecated, and the same details are also reachable through
     * getDoctor.
     */
    @Deprecated
    @JSONDict(key = "doc_id")
    private String mDoctorId;

    @Deprecated
    @JSONDict(key = "doc_name")
    public String mDoctorName;

    @Deprecated
    @JSONDict(key = "doc_image")
    private String mDoctorImage;

    @Deprecated
    @JSONDict(key = "good_at")
    private String mDoctorGoodAt;

    @Deprecated
    @JSONDict(key = "doc_title")
    private String mDoctorTitle;

    public String cyQuestionId;
    public int mProblemStatus;
    public int isDoctorAsk = 0;
    public Date mCreatedTime;

    @JSONDict(key = "to_doc")
    private boolean isToDoctor;

    @JSONDict(key = "is_viewed")
    public boolean mIsViewed;

    @JSONDict(key = "doctor")
    private ClinicDoctorDetail mDoctor;

    public String mObjectID;

    /**
     * Status codes run from 0 to 11 without gaps, so a new code needs a value that is not already
     * used.
     */
    public static class ProblemStatus {
        public static final int STATUS_INITIAL = 0;
        public static final int STATUS_NEW = 1;
        public static final int STATUS_ASSIGNED = 2;
        public static final int STATUS_ASSESSED = 3;
        public static final int STATUS_ANSWERED = 4;
        public static final int STATUS_CLOSED = 5;
        public static final int STATUS_VIEWED = 6;
        public static final int STATUS_DEAD = 7;
        public static final int STATUS_EMPTY = 8;
        public static final int STATUS_WATING = 9;
        public static final int STATUS_FORBIDDEN = 10;
        public static final int STATUS_MAT_NEED_ASSESSED = 11;
    }

    /**
     * PAYSTATUS_MAX is one past the last code (REFUND = 3), giving the count of payment codes.
     */
    public static class ProblemPaymentStatus {
        public static final int PAYSTATUS_UNPAID = 0;
        public static final int PAYSTATUS_FREE = 1;
        public static final int PAYSTATUS_PAID = 2;
        public static final int PAYSTATUS_REFUND = 3;
        public static final int PAYSTATUS_MAX = 4;
    }

    public static class ProblemInteractStatus {
        public static final int INTERACT_STATUS_NA = 0;
        public static final int INTERACT_STATUS_NR = 1;
        public static final int INTERACT_STATUS_HF = 2;

        /**
         * Matches exactly and is case-sensitive: "nr" gives 1, "hf" gives 2, and "na" or any other
         * string gives 0. A null argument throws NullPointerException at str.equals.
         */
        public static int fromString(String str) {
            int state = INTERACT_STATUS_NA;
            if (str.equals("na")) {
                state = INTERACT_STATUS_NA;
            } else if (str.equals("nr")) {
                state = INTERACT_STATUS_NR;
            } else if (str.equals("hf")) {
                state = INTERACT_STATUS_HF;
            }
            return state;
        }
    }

    public boolean isNeedAssess() {
        return mIsNeedAssess;
    }

    public int getAssessment() {
        return mAssessment;
    }

    public String getProblemId() {
        return mProblemId;
    }

    public Date getCreatedTime() {
        return mCreatedTime;
    }

    public String getProblemTitle() {
        return mProblemTitle;
    }

    public void setProblemTitle(String title) {
        this.mProblemTitle = title;
    }

    public int getProblemStatus() {
        return mProblemStatus;
    }

    public void setProblemStatus(int sts) {
        this.mProblemStatus = sts;
    }

    public int getProblemPrice() {
        return mPrice;
    }

    public String getProblemClinicName() {
        return mClinicName;
    }

    /**
     * Autoboxes the primitive field, so the Boolean returned is never null.
     */
    public Boolean isToDoctor() {
        return isToDoctor;
    }

    public String getPriceInfo() {
        return mPriceInfo;
    }

    @Deprecated
    public String getDoctorId() {
        return mDoctorId;
    }

    @Deprecated
    public String getDoctorName() {
        return mDoctorName;
    }

    @Deprecated
    public String getDoctorImage() {
        return mDoctorImage;
    }

    @Deprecated
    public String getDoctorGoodAt() {
        return mDoctorGoodAt;
    }

    @Deprecated
    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public int getClinicId() {
        return mClinicId;
    }

    public boolean isViewed() {
        return mIsViewed;
    }

    public void setIsViewed(boolean isViewed) {
        mIsViewed = isViewed;
    }

    public ClinicDoctorDetail getDoctor() {
        return mDoctor;
    }
}
