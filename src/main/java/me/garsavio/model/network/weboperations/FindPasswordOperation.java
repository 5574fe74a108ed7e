/*
 * Starts password recovery by posting the account's phone number as username to
 * /api/accounts/forget/. The reply is ignored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class FindPasswordOperation extends WebPostOperation {

	private String phone;

	public FindPasswordOperation(String phone,
			WebOperationCallback callback) {
		super(callback);
		this.phone = phone;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/accounts/forget/");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		return null;
	}

	// Utility methods
	@Override
	protected String[] getPostData() {
		// The phone is sent under the key "username".
		String[] postData = { "username", phone };
		return postData;
	}
}
