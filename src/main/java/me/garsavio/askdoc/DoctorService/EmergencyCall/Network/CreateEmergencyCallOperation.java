/*
 * Builds the POST request that applies for an emergency phone call. It sends a phone number and a
 * clinic number to a fixed create endpoint, and the reply is parsed into a PostEmergencyResult
 * that the callback receives.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall.Network;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Data.PostEmergencyResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 申请紧急电话网络请求
 *
 */
public class CreateEmergencyCallOperation extends WebPostOperation {
    private String mPhone;
    private int mClinicId;

    public CreateEmergencyCallOperation(String phone, int clinicId,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        mClinicId = clinicId;
        mPhone = phone;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v5/emergency_call/create";
    }

    @Override
    protected String[] getPostData() {
        // The clinic number is sent as decimal text, so clinic 5 is posted as clinic_no="5". The
        // phone is sent as given under cellphone.
        return new String[] { "cellphone", mPhone,
                "clinic_no", "" +mClinicId };
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new PostEmergencyResult();
    }

}
