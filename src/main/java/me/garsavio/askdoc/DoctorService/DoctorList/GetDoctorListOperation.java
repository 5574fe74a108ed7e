/*
 * Builds the GET path for one page of the doctor list, appending each optional filter only when it
 * is set, and names GetDoctorListResult as the object the response is parsed into, which
 * DoctorListFragment relies on when it casts the result.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetDoctorListOperation extends WebGetOperation {
    protected String mProvince;
    protected int mClinicId;
    protected int mPage;
    protected String mType;
    protected String mSort;

    public GetDoctorListOperation(int clinicId, String province, String sort, String type, int page,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        this.mClinicId = clinicId;
        this.mProvince = province;
        this.mSort = sort;
        this.mType = type;
        this.mPage = page;
    }

    @Override
    public String buildUrlQuery() {
        // Page always comes first; e.g. page 2, clinic 5, sort "x", no type or province give
        // "/api/v4/doctor_list?page=2&clinic_no=5&sort=x". Sort and type are appended unencoded,
        // while province is URL-encoded.
        String query = "/api/v4/doctor_list?page=" + mPage;
        if (mClinicId != -1) {
            query += "&clinic_no=" + mClinicId;
        }
        if (!TextUtils.isEmpty(mSort)) {
            query += "&sort=" + mSort;
        }
        if (!TextUtils.isEmpty(mType)) {
            query += "&type=" + mType;
        }
        if (!TextUtils.isEmpty(mProvince)) {
            try {
                query += "&province=" + URLEncoder.encode(mProvince, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new GetDoctorListResult();
    }
}
