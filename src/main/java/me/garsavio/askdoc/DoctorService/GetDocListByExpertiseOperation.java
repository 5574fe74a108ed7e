/*
 * Builds the GET query for one page of doctors filtered by expertise, and parses the reply into
 * ClinicDoctorDetail. goodAt is URL-encoded as UTF-8, and sort is appended only when non-empty.
 * For example, page 2, goodAt "skin care" and an empty sort give
 * "/api/v5/doctor_list_by_good_at?page=2&good_at=skin+care".
 */
package me.garsavio.askdoc.DoctorService;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetDocListByExpertiseOperation extends WebGetOperation {

	private int page;
	private String goodAt;
	private String sort;

	public GetDocListByExpertiseOperation(int page, String goodAt, String sort,
			WebOperation.WebOperationCallback callback) {
		super(callback);
		this.page = page;
		this.goodAt = goodAt;
		this.sort = sort;
	}

	@Override
	public String buildUrlQuery() {
		String goodat = null;
		try {
			goodat = URLEncoder.encode(this.goodAt, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String result = String.format(
				"/api/v5/doctor_list_by_good_at?page=%d&good_at=%s",
				this.page, goodat);
		// sort is appended as given, without encoding.
		if (! TextUtils.isEmpty(sort)) {
			result += "&sort=" + sort;
		}
		return result;
	}

	@Override
	protected JSONableObject prepareResultObject() {
		return new ClinicDoctorDetail();
	}

}
