/*
 * Fetches one disease's detail by id with a GET request and turns the JSON reply into a
 * DiseaseDetail, which is returned as the request result.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import me.garsavio.knowledge.data.DiseaseDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过疾病id获得疾病的详情
 *
 */
public class Get39DiseaseDetailOperation extends WebGetOperation {
    private String diseaseId;

    public Get39DiseaseDetailOperation(String diseaseId, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.diseaseId = diseaseId;
    }

    @Override
    public String buildUrlQuery() {
        // The id goes into the path unencoded, e.g. 123 gives /api/disease_detail/123/.
        return String.format("/api/disease_detail/%s/", this.diseaseId);
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String string) {

        DiseaseDetail medicineDetailContent = new DiseaseDetail();
        // The id is set before parsing, so the object carries it even if the reply is not valid
        // JSON. In that case the error is printed and this object is still returned, never null.
        medicineDetailContent.setDiseaseId(diseaseId);

        JSONObject response = null;
        try {
            response = new JSONObject(string);
            medicineDetailContent.fromJSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new WebOperation.WebOperationRequestResult(medicineDetailContent);
    }

}
