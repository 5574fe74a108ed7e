/*
 * Fetches one page of thank-you messages left for a doctor. The URL is built from the doctor id
 * and page number given at construction. The response's reward_list array is turned, item by item,
 * into ThankDocMsgDetail objects, which are returned in the request result.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetThankDocMsgsOperation extends WebGetOperation {

    private String mDoctorId;
    private int mPageNum;

    public GetThankDocMsgsOperation(String doctorId, int pageNum, WebOperation.WebOperationCallback callback) {
        super(callback);
        mDoctorId = doctorId;
        mPageNum = pageNum;
    }

    @Override
    public String buildUrlQuery() {
        // The page number is sent unchanged; the caller works it out, and the list fragment passes
        // (start + count) / 20.
        return String.format("/api/v5/reward_doctor/%s/reward_list?page=%d", mDoctorId, mPageNum);
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String jsonStrResponse) {
        ArrayList<ThankDocMsgDetail> data = new ArrayList<>();
        try {
            JSONObject dataObject = new JSONObject(jsonStrResponse);
            JSONArray listJSONArray = dataObject.getJSONArray("reward_list");
            int length = listJSONArray.length();
            for (int i = 0; i < length; i++) {
                ThankDocMsgDetail thankDocMsgDetail = new ThankDocMsgDetail();
                JSONObject jsonObject = listJSONArray.getJSONObject(i);
                thankDocMsgDetail.fromJSONObject(jsonObject);
                data.add(thankDocMsgDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a missing reward_list key, throws away the partly
            // filled list, so the result carries null data instead of a partial page.
            data = null;
        }
        return new WebOperation.WebOperationRequestResult(data);
    }
}
