/*
 * Builds the relative URL for one page of either a doctor search or a doctor list request, then
 * parses the JSON array response into ClinicDoctorDetail objects. The constructor fixes every
 * query parameter. buildUrlQuery only reads those parameters. parseResponseString wraps the parsed
 * list, or null on any failure, in a WebOperationRequestResult.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.Experts;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class GetExpertsListOperation extends WebGetOperation
{
	private String mQuery;
	private int mSortType;
	private int mConsultationType;
	private int mClinicId;
	private int mPage;

	/**
	 * sortType and consultationType are indexes into these arrays. Index 0 ("default") is never
	 * sent, because buildUrlQuery skips zero values. An index past the end of an array throws when
	 * the URL is built.
	 */
	public static final String[] mSortStrings = new String[] {"default", "user_assess", "purchase_num"};
	public static final String[] mConsultationStrings = new String[] {"default", "graph", "inquiry", "register"};
	
	public GetExpertsListOperation(String query, int sortType,
			int consultationType, int clinicId, int page, WebOperationCallback callback) {
		super(callback);
		mQuery = query;
		mSortType = sortType;
		mConsultationType = consultationType;
		mClinicId = clinicId;
		mPage = page;
	}

	@Override
	public String buildUrlQuery() {
		String url = "";
		// A non-null query selects the search endpoint and ignores the sort type. For example,
		// query "heart" with page 2 gives "/api/v4/doctor_search?page=2&query=heart".
		if (mQuery != null) {
			url = String.format(Locale.getDefault(), "/api/v4/doctor_search?page=%d", mPage);
			url += "&query=" + URLEncoder.encode(mQuery);
		} else {
			url = String.format(Locale.getDefault(), "/api/v4/doctor_list?page=%d", mPage);
			if (mSortType != 0) {
				url += "&sort=" + mSortStrings[mSortType];
			}
		}
		
		// The consultation and clinic filters are appended for both endpoints. For example,
		// consultationType 2 with clinicId 5 adds "&type=inquiry&clinic_no=5".
		if (mConsultationType != 0) {
			url += "&type=" + mConsultationStrings[mConsultationType];
		}
		
		if (mClinicId != 0) {
			url += "&clinic_no=" + mClinicId;
		}

		return url;
	}

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
    	ArrayList<ClinicDoctorDetail> doctorList = new ArrayList<ClinicDoctorDetail>();
    	try {
    		JSONArray doctorArray = new JSONArray(responseString);
    		for (int i = 0; i < doctorArray.length(); i ++) {
        		JSONObject obj = (JSONObject) doctorArray.get(i);
        		ClinicDoctorDetail doctor = (ClinicDoctorDetail) new ClinicDoctorDetail().fromJSONObject(obj);
        		doctorList.add(doctor);
        	}
    	} catch (Exception e) {
    		// Any parse or cast failure drops the entries already parsed, so the result carries
    		// null rather than a partial list. An empty array yields an empty list.
    		doctorList = null;
    	}

        return new WebOperationRequestResult(doctorList);
    }
}
