/*
 * Posts an order type to create a paid problem, and parses the reply as a ChargeProblem. The
 * problem is either aimed at one doctor or sent to the general paid endpoint with an optional
 * clinic number.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import me.garsavio.model.data.ChargeProblem;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChargeProblemOperation extends WebPostOperation {

    /**
     * Stays 0 when the doctor constructor is used, which buildUrlQuery treats as no clinic.
     */
    protected int mClinicId;

    protected String mPaymentType;

    /**
     * A non-empty doctor id takes precedence over the clinic id in buildUrlQuery.
     */
    protected String mDocId = null;

    public CreateChargeProblemOperation(String paymentType, int clinicId,
                                        WebOperationCallback callback) {
        super(callback);
        this.mClinicId = clinicId;
        this.mPaymentType = paymentType;
    }

    public CreateChargeProblemOperation(String paymentType, String docId,
            WebOperationCallback callback) {
        super(callback);
        this.mDocId = docId;
        this.mPaymentType = paymentType;
    }

    @Override
    public String buildUrlQuery() {
        // Doctor id d1 gives /api/v4/to_doc_problem/create/?doctor_id=d1. Otherwise clinic 5 gives
        // /api/vip/paid_problem/create/?clinic_no=5, and a clinic id of 0 or below drops the
        // query.
        String url = null;
        if (!TextUtils.isEmpty(mDocId)) {
            url = "/api/v4/to_doc_problem/create/?doctor_id=" + mDocId;
        } else {
            url = "/api/vip/paid_problem/create/";
            if (mClinicId > 0) {
                url += "?clinic_no=" + mClinicId;
            }
        }
        return url;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {

        ChargeProblem result = null;
        try {
            // Malformed JSON leaves result null inside the returned wrapper.
            result = (ChargeProblem) new ChargeProblem().fromJSONObject(new JSONObject(responseString));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new WebOperationRequestResult(result);
    }

    @Override
    protected String[] getPostData() {
        return new String[]{"order_type", mPaymentType};
    }

}
