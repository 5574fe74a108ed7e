package me.garsavio.model.dailyreq;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取当天需要的数据
 * 注意，这里是用get方式拉取。
 *
 */
public class GetDailyRequestOperation extends WebGetOperation {
	
	public GetDailyRequestOperation(WebOperation.WebOperationCallback callback) {
		super(callback);
	}
	
	@Override
	public String buildUrlQuery() {
		// An empty or null line number is sent as "unknown".
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phone = tm.getLine1Number();
		if (TextUtils.isEmpty(phone)) {
			phone = "unknown";
		}
		return "/api/daily_request/?phone=" + phone;
	}

	@Override
	protected WebOperation.WebOperationRequestResult parseResponseString(Context c, String content) {
		// On a JSONException this object keeps its field defaults and is still returned as the
		// result.
		DailyRequestData data = new DailyRequestData();
		try {
			JSONObject json = new JSONObject(content);
			data.fromJSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new WebOperation.WebOperationRequestResult(data);
	}
}
