/*
 * Posts a phone number under the key tel_no to the order path built from the order id, and returns
 * the server's integer error field as the result.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONObject;

public class SubmitPhoneOperation extends WebPostOperation {

	private String orderId;
	private String phone;
	
	public SubmitPhoneOperation(String orderId, String phone,
			WebOperationCallback callback) {
		super(callback);

		this.orderId = orderId;
		this.phone = phone;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/clinic/order/%s/", orderId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		// Stays 1 when the body is not JSON or lacks an integer error field, since every exception
		// is swallowed.
		int errCode = 1;
		try
		{
			JSONObject jobj = new JSONObject(jsonRetString);
			errCode = jobj.getInt("error");
		}
		catch(Exception e)
		{
			
		}

		return new WebOperationRequestResult(errCode);
	}

	@Override
	protected String[] getPostData() {
		return new String[]{"tel_no", phone};
	}
}
