/*
 * Posts a VIP subscription record, built from the transaction id, the IMSI and fixed amount
 * fields, to a fixed endpoint, and reads the success flag back into a
 * SubscribeChannelInfoOperation.SubscribedResult.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSubscribeOperation extends WebPostOperation {
	
	private String imsi;
	private String transId;
	private String expireDate;
	
	public VipSubscribeOperation(String transId, String imsi, 
			String expireDate, WebOperationCallback callback) {
		super(callback);

		this.transId = transId;
		this.imsi = imsi;
		this.expireDate = expireDate;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/vip/subscribe/telecom/";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		
		// Success stays false when the key is missing or the body isn't JSON; the exception is
		// only printed.
		final SubscribeChannelInfoOperation.SubscribedResult ret = new SubscribeChannelInfoOperation.SubscribedResult();
		try {
			final JSONObject jobj = new JSONObject(jsonRetString);
			if(jobj.has("success")) {
				ret.success = jobj.getBoolean("success");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new WebOperationRequestResult(ret);
	}

	@Override
	protected String[] getPostData() {
		// Only transId and imsi come from the fields; money is constant and expiration_day is sent
		// empty.
		return new String[]{
				"trans_id", transId,
				"imsi", imsi,
				"money", "8",
				"expiration_day", ""
		};
	}

}
