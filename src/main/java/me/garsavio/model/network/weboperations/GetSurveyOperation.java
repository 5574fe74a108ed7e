/*
 * Fetches the daily survey for this device and turns the reply into a DailySurvey holding its url,
 * id and title. A DailySurvey can also be written to a JSON string with toString and read back
 * with FromString, so it can be stored and restored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import me.garsavio.cyutil.os.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSurveyOperation extends WebGetOperation {
	
	public static class DailySurvey {
		/**
		 * Fields default to "" instead of null, so toString and isEmpty work when the reply has no
		 * survey.
		 */
		public String url = "";
		public String id = "";
		public String title = "";

		public boolean isEmpty() {
			// An empty url counts as no survey even if id or title are set.
			return TextUtils.isEmpty(url);
		}
		
		@Override
		public String toString() {
			// JSONObject.quote adds the surrounding quotes and escapes the contents, so a title of
			// a"b is written as "a\"b".
			return String.format("{\"url\":%s,\"id\":%s,\"title\":%s}", JSONObject.quote(url), JSONObject.quote(id), JSONObject.quote(title));
		}
		
		/**
		 * Only keys present in the string overwrite fields. A malformed string is logged and
		 * leaves the object unchanged, or partly updated if the error comes midway.
		 */
		public void FromString(final String json) {
			try {
				JSONObject json_object = new JSONObject(json);
				if (json_object.has("url"))
					url = json_object.getString("url");
				if (json_object.has("id"))
					id = json_object.getString("id");
				if (json_object.has("title"))
					title = json_object.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public GetSurveyOperation(WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/daily_request/?deviceId=%s",
				DeviceUtils.getInstance(context).getDeviceId());
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String response) {

		DailySurvey result = new DailySurvey();
		try {
			JSONObject json = new JSONObject(response);
			// A reply without "survey" gives an empty DailySurvey, not null; only invalid JSON or
			// a non-object "survey" value gives null.
			if (json.has("survey")) {
				json = json.getJSONObject("survey");
				if (json.has("id"))
					result.id = json.getString("id");
				if (json.has("url"))
					result.url = json.getString("url");
				if (json.has("title"))
					result.title = json.getString("title");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return new WebOperationRequestResult(result);

	}
}
