/*
 * Builds the GET request for an emergency call's waiting information, putting the integer call id
 * into the URL path. The callback given to the constructor receives the result.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Network;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetCallStatusOperation extends WebGetOperation{
    private int mEmergencyId;

    public GetCallStatusOperation(int emergencyId, WebOperation.WebOperationCallback callback) {
        super(callback);
        mEmergencyId = emergencyId;
    }
    
    /**
     * 获取紧急电话的等待状态
     */
    @Override
    public String buildUrlQuery() {
        return "/api/v5/emergency_call/" + mEmergencyId +"/waiting_info";
    }
}
