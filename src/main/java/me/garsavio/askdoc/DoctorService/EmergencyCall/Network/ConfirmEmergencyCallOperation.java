/*
 * Builds the POST request by which a doctor accepts an emergency call. The call id goes into the
 * URL path and the doctor id goes into the form data. The callback given to the constructor
 * receives the outcome.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Network;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 确认接诊网络请求
 *
 */
public class ConfirmEmergencyCallOperation extends WebPostOperation {
    private String mDoctorId;
    private String mCallId;

    /**
     * The call id comes first and the doctor id second, which is the reverse of the field order,
     * so callers must pass them in this order.
     */
    public ConfirmEmergencyCallOperation(String callId, String doctorId, WebOperation.WebOperationCallback callback) {
        super(callback);
        mDoctorId = doctorId;
        mCallId = callId;
    }
    
    @Override
    public String buildUrlQuery() {
        return "/api/v5/emergency_call/" + mCallId + "/confirm";
    }

    @Override
    protected String[] getPostData() {
        return new String[] { "doctor_id", mDoctorId };
    }
    
}
