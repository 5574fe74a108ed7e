/*
 * Builds the POST request that rates an emergency call. Three star scores and a remark are posted
 * to the call's rate endpoint, and the reply is parsed into an EmergencyCall for the callback.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Network;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 评价紧急电话网络请求
 *
 */
public class EmergencyCallAssessOperation extends WebPostOperation {
    private int mGeneral;
    private int mAttitude;
    private int mSolve;
    private String mRemark;
    private String mCallId;

    /**
     * The scores come in the order general, solve, attitude, which differs from the field order,
     * so callers must pass them in this order.
     */
    public EmergencyCallAssessOperation(String callId, int general, int solve,
            int attitude, String remark, WebOperation.WebOperationCallback callback) {
        super(callback);
        mCallId = callId;
        mGeneral = general;
        mAttitude = attitude;
        mSolve = solve;
        mRemark = remark;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v5/emergency_call/" + mCallId + "/rate";
    }

    @Override
    protected String[] getPostData() {
        // General maps to star, solve to solution_star and attitude to attitude_star, each as
        // decimal text. For example, general 4 is posted as star="4".
        return new String[] { "star", "" + mGeneral, "remark", mRemark,
                "solution_star", "" + mSolve, "attitude_star", "" + mAttitude };
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new EmergencyCall();
    }

}
