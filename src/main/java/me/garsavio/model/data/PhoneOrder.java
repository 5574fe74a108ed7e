/*
 * Phone consultation order combining doctor details, the problem, the phone number, cost,
 * duration, view state and star rating, all tagged with @JSONDict keys. fromJSONObject runs the
 * superclass parse first, then derives mStatus from the one-letter "status" field, which has no
 * annotation of its own. getStatus then returns one of the five ORDER_STATUS codes.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

public class PhoneOrder extends JSONableObject {
    /**
     * Status codes are numbered 1 to 5. They are assigned only in fromJSONObject, so mStatus holds
     * 0 before that runs.
     */
    public static final int ORDER_STATUS_UNPAIED = 1;
    public static final int ORDER_STATUS_DECLINED = 2;
    public static final int ORDER_STATUS_SCHEDULED = 3;
    public static final int ORDER_STATUS_COMFIRMED = 4;
    public static final int ORDER_STATUS_FINISHED = 5;
    @JSONDict(key = "order_id")
    private String mOrderId;
    @JSONDict(key = "problem_id")
    private String mProblemId;
    @JSONDict(key = "doc_id")
    private String mDoctorId;
    @JSONDict(key = "doc_image")
    private String mDoctorImageUrl;
    @JSONDict(key = "doc_department")
    private String mDepartment;
    @JSONDict(key = "doc_title")
    private String mDoctorTitle;
    @JSONDict(key = "doc_name")
    private String mDoctorName;
    @JSONDict(key = "doc_hospital")
    private String mHospital;
    @JSONDict(key = "inquiry_time")
    private String mTime;
    @JSONDict(key = "problem_title")
    private String mProblemTitle;
    @JSONDict(key = "tel_no")
    private String mPhone;
    @JSONDict(key = "cost")
    private int mCost = 0;
    @JSONDict(key = "duration")
    private int mDuration = 0;
    /**
     * Defaults to true, so an order counts as viewed unless it is set false.
     */
    @JSONDict(key = "is_viewed")
    private boolean mIsViewed = true;
    @JSONDict(key = "star")
    private double mDoctorStar = 0;

    private int mStatus = 0;

    public int getStatus() {
        return mStatus;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDoctorId() {
        return mDoctorId;
    }

    public String getProblemId() {
        return mProblemId;
    }

    public String getDoctorImageUrl() {
        return mDoctorImageUrl;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public String getDoctorTitle() {
        return mDoctorTitle;
    }

    public String getDoctorName() {
        return mDoctorName;
    }

    public String getHospital() {
        return mHospital;
    }

    public String getTime() {
        return mTime;
    }

    public String getProblemTitle() {
        return this.mProblemTitle;
    }

    public String getPhone() {
        return this.mPhone;
    }

    public int getCost() {
        return mCost;
    }

    public int getDuration() {
        return mDuration;
    }

    public double getDoctorStar() {
        return this.mDoctorStar;
    }

    public boolean isViewed(){
        return mIsViewed;
    }
    public void setIsViewed(boolean isViewed){
        mIsViewed = isViewed;
    }
    @Override
    public PhoneOrder fromJSONObject(JSONObject jsonObj) {
        super.fromJSONObject(jsonObj);
        // Matching is exact and case-sensitive: "i" gives 1, "d" 2, "c" 4 and "t" 5. Anything else
        // gives 3 (scheduled), including a missing status, which reads as "". For example,
        // {"status":"C"} yields ORDER_STATUS_SCHEDULED.
        String status = jsonObj.optString("status", "");
        if (status.equals("i")) {
            mStatus = ORDER_STATUS_UNPAIED;
        } else if (status.equals("d")) {
            mStatus = ORDER_STATUS_DECLINED;
        } else if (status.equals("c")) {
            mStatus = ORDER_STATUS_COMFIRMED;
        } else if (status.equals("t")) {
            mStatus = ORDER_STATUS_FINISHED;
        } else {
            mStatus = ORDER_STATUS_SCHEDULED;
        }

        // Returns this, so parsing chains with construction.
        return this;
    }
}
