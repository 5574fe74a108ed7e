/*
 * Builds the GET path for one page of doctor search results. The search text is URL-encoded once
 * in the constructor so buildUrlQuery can append it as is; clinic and type are added only when
 * set, and the response is parsed into a ClinicDoctorDetail.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class SearchDoctorOperation extends WebGetOperation {
    private int mClinicId;

    private String mType;

    private int mPage;

    private String mQuery;

    public SearchDoctorOperation(int clinicId, String type, String query, int page,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        this.mClinicId = clinicId;
        this.mType = type;
        this.mPage = page;
        try {
            // A null query makes URLEncoder.encode throw NullPointerException; spaces are encoded
            // as "+".
            this.mQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String buildUrlQuery() {
        String query = "/api/v4/doctor_search?page=" + mPage;
        // The query parameter is always sent, even for an empty search text, e.g. page 1 with text
        // "a b" gives "/api/v4/doctor_search?page=1&query=a+b".
        query += "&query=" + mQuery;
        if (mClinicId != -1) {
            query += "&clinic_no=" + mClinicId;
        }
        if (!TextUtils.isEmpty(mType)) {
            query += "&type=" + mType;
        }
        return query;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new ClinicDoctorDetail();
    }
}
