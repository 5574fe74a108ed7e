/*
 * Asks the server with a GET request whether a top-up order has been paid, using the order id in
 * the path. It returns the "paid" boolean of the reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONObject;

public class GetAddBalancePaymentStatusOperation extends WebGetOperation {

	private String orderId;

	public GetAddBalancePaymentStatusOperation(String orderId, WebOperationCallback callback) {
		super(callback);
		this.orderId = orderId;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/clinic/balance/order/%s/", orderId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		// Stays false if the reply is not JSON, lacks "paid", or has a "paid" value that is not
		// boolean. So "unknown" and "not paid" look the same to callers.
		boolean balance = false;
		try {
			JSONObject json = new JSONObject(string);
			if (json.has("paid"))
				balance = json.getBoolean("paid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new WebOperationRequestResult(balance);
	}

}
