/*
 * Builds the GET for a doctor list of register type and parses it into ClinicDoctorDetail. The
 * page number is derived from an item offset and page size, and clinic and sort filters are added
 * only when set.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetAddRegDocListOperation extends WebGetOperation {

    private int start;
    private int size;
    /**
     * -1 means no clinic filter. The constructor always overwrites this initial value, so callers
     * must pass -1 to leave the filter out.
     */
    private int clinicNo = -1;
    private String sort;

    public GetAddRegDocListOperation(int start, int size, int clinicNo, String sort,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        this.start = start;
        this.size = size;
        this.clinicNo = clinicNo;
        this.sort = sort;
    }

    @Override
    public String buildUrlQuery() {
        // Converts the offset to a 1-based page: start 40 with size 20 gives page 3, and start 30
        // with size 20 rounds down to page 2. A size of 0 throws ArithmeticException.
        int page = start / size + 1;

        String url = "/api/v4/doctor_list?type=register&page=" + page;
        if (clinicNo != -1) {
            url += "&clinic_no=" + clinicNo;
        }

        if (!TextUtils.isEmpty(sort)) {
            url += "&sort=" + sort;
        }
        return url;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new ClinicDoctorDetail();
    }
}
