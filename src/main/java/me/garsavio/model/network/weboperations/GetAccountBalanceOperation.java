/*
 * Fetches the current user's clinic account balance with a GET request and returns the integer
 * "balance" field of the JSON reply.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取微诊所用户的账户余额
 */

public class GetAccountBalanceOperation extends WebGetOperation {

	public GetAccountBalanceOperation(WebOperationCallback callback) {
		super(callback);
	}


	@Override
	public String buildUrlQuery() {
		return String.format("/api/clinic/get_balance/");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String matResult) {
		// Left null if the reply is not valid JSON or lacks an integer "balance". Even then a
		// result wrapping null is returned, not null itself.
		Integer balance = null;
		try {
			JSONObject json = new JSONObject(matResult);
			balance = json.getInt("balance");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new WebOperationRequestResult(balance);
	}

}
