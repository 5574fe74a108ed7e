/*
 * Sends an invite code as a GET request whose path carries the code and the device id; no result
 * is parsed.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.cyutil.os.DeviceUtils;

public class SubmitInviteCodeOperation extends WebGetOperation {
	
	private String code;
	
	public SubmitInviteCodeOperation(String inviteCode, 
			WebOperationCallback callback) {
		super(callback);
		code = inviteCode;
	}
	
	@Override
	public String buildUrlQuery() {
		// Reads the inherited context field, so it must be set before the URL is built.
		return String.format("/api/accounts/invitation/%s/?deviceId=%s", code, 
				DeviceUtils.getInstance(context).getDeviceId());
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		return null;
	}

}
