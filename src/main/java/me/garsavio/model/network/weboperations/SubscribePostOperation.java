/*
 * Subscribes or unsubscribes a health item with POST while carrying every parameter in the query
 * string, because it keeps WebGetOperation's null post data. The result wraps an mSuccess, or null
 * when the response can't be read.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.cyutil.os.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePostOperation extends WebGetOperation {

	/**
	 * Sent through %d as the action parameter: 1 subscribes, 2 unsubscribes.
	 */
	public static final int ACTION_UNSUBSCRIBE = 2;
	public static final int ACTON_SUBSCRIBE = 1;
	
	private int health_id; 
	private int action;
	
	public class mSuccess {
		public boolean successed;
	}
	
	@Override
	public G7HttpMethod getMethod() {
		return G7HttpMethod.POST;
	}
	
	public SubscribePostOperation(int health_id, int action, WebOperationCallback callback) {
		super(callback);
		
		this.health_id = health_id;
		this.action = action;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/health/%d/subscribe/?platform=android&device_id=%s&action=%d", health_id, 
				DeviceUtils.getInstance(context).getDeviceId(), action);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		mSuccess s = new mSuccess();
		try {
			final JSONObject jobj = new JSONObject(jsonRetString);
			// getBoolean throws JSONException when the key is missing or not boolean, so that also
			// gives a null result.
			s.successed = jobj.getBoolean("success");
		} catch (JSONException e) {
			s = null;
			e.printStackTrace();
		}
		
		return new WebOperationRequestResult(s);
	}

}
