/*
 * Builds relative request paths for payment info, subscription status and the coin rule pages;
 * none of the results carries a host.
 */
package me.garsavio.model.network;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * URL Entry Management.
 * 
 */
public class URL {

	public static String queryClinicTextPayInfoUrl() {
		return QUERY_CLINIC_TEXT_PAY_INFO;
	}
	public static String queryDoctorTextPayInfoUrl(String id) {
		// The two doctor variants differ only in the type parameter; the id is URL-encoded, so an
		// id of "a b" becomes doctor_id=a+b.
		return String.format(Locale.getDefault(), QUERY_DOCTOR_PAY_INFO, "graph", URLEncoder.encode(id));
	}
	public static String queryDoctorPhonePayInfoUrl(String id) {
		return String.format(Locale.getDefault(), QUERY_DOCTOR_PAY_INFO, "inquiry", URLEncoder.encode(id));
	}

	public static String queryClinicAppendPayInfoUrl() {
		return QUERY_CLINIC_APPEND_PAY_INFO;
	}
	public static String getSubscribeStatus(String diseaseId) {
		return String.format(Locale.getDefault(), GET_SUBSCRIBE_STATUS, diseaseId);
	}

	public static String getDownAppGoldIntroUrl() {
		return WAP_DOWNAPP_GOLD_INTRO;
	}
	public static String getGoldSystemIntroUrl() {
		return WAP_GOLD_SYSTEM_INTRO;
	}

	/**
	 * These are the paths the methods above return; the two formatted ones take their values
	 * through %s placeholders.
	 */
	private static final String QUERY_CLINIC_TEXT_PAY_INFO = "/api/vip/paid_problem/payment_info/";
	private static final String QUERY_DOCTOR_PAY_INFO = "/api/v4/to_doc_problem/payment_info/?type=%s&doctor_id=%s";
	private static final String QUERY_CLINIC_APPEND_PAY_INFO = "/api/vip/paid_problem/payment_info/?user_type=ordinary";
	private static final String GET_SUBSCRIBE_STATUS = "/api/v4/health_program/%s/get_subscribe_status/";
	private static final String WAP_DOWNAPP_GOLD_INTRO = "/webapp/gold_task_rule/install_app";
	private static final String WAP_GOLD_SYSTEM_INTRO = "/webapp/gold_system_rule";
}
