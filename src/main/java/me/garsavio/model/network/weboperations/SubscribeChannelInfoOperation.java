/*
 * Posts a subscribe flag for an info channel, with platform, device id and optional course channel
 * info, to a path built from the channel id. The response is reduced to a SubscribedResult holding
 * the success flag.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import me.garsavio.cyutil.os.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeChannelInfoOperation extends WebPostOperation {

	private int id;
	private int subscribe;
	private String courseChannelInfo;

	/**
	 * Also used by VipSubscribeOperation; success stays false when the key is absent or the body
	 * fails to parse.
	 */
	public static class SubscribedResult {
		public boolean success;
	}

	public SubscribeChannelInfoOperation(int id,
			String courseChannelInfo, int subscribe,
			WebOperationCallback callback) {
		super(callback);

		this.id = id;
		this.subscribe = subscribe;
		this.courseChannelInfo = courseChannelInfo;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/info_channel/%d/subscribe/", id);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		final SubscribedResult ret = new SubscribedResult();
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
		// Reads the inherited context for the device id; a null or empty course channel info is
		// sent as an empty string.
		return new String[]{
				"subscribe", String.valueOf(subscribe),
				"platform", "android",
				"device_id", DeviceUtils.getInstance(context).getDeviceId(),
				"course_channel_info", TextUtils.isEmpty(courseChannelInfo) ? "" : courseChannelInfo
		};
	}

}
