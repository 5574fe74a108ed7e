/*
 * Wraps a received push message as a JSONObject, classifies it by the integer under the type key,
 * then turns its body into the object that type needs. Each isXxxPush check reads the type again
 * with optInt and a default of -1, so a missing or non-numeric type matches none of the constants.
 * getBody depends on those checks. News and feedback replies yield text, and four types are parsed
 * into JSONableObject subclasses. Every other case returns the raw body value.
 */
package me.garsavio.model.data.push;

import org.json.JSONObject;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.matdoctor.MiPush.Data.CYActPush;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;

public class PushResult {
	public static final String KEY_MSG_TYPE = "type";
	public static final String KEY_MSG_BODY = "body";

	public static final int TYPE_HEALTH_NEWS = 8; // 건강소식
	public static final int TYPE_HEALTH_PROGRAM = 16;
	public static final int TYPE_DOCTOR_REPLY = 1; // 의학문답 TYPE
	public static final int TYPE_EMERGENCY_CALL = 24; // 응급전화
	public static final int TYPE_NEWS_REPLY = 21; // 답변
	public static final int TYPE_FEEDBACK_REPLY = 1003; // 피드백
	public static final int TYPE_ACTIVITY_PUSH = 31; // 활동 push
	public static final int TYPE_PEDOMETER_COMPETITION = 40;   // 운동 경쟁

	/**
	 * Holds the whole message; every method reads from it, and only the constructor assigns it.
	 */
	private JSONObject mJsonObject;

	public PushResult(JSONObject jsonObject) {
		mJsonObject = jsonObject;
	}

	/**
	 * 답변内容推送
	 */
	public boolean isReplyPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_DOCTOR_REPLY;
	}

	/**
	 * 건강TIP推送
	 */
	public boolean isTipPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_HEALTH_PROGRAM;
	}

	/**
	 * 건강소식
	 */
	public boolean isNewsPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_HEALTH_NEWS;
	}
	/**
	 * 건강소식的답변
	 */
	public boolean isNewsReplyPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_NEWS_REPLY;
	}
	/**
	 * 피드백的답변
	 */
	public boolean isFeedbackReplyPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_FEEDBACK_REPLY;
	}

	public boolean isCYActPush() {
		return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_ACTIVITY_PUSH;
	}

    public boolean isEmergencyCallPush() {
        return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_EMERGENCY_CALL;
    }
    
    public boolean isPedometerCompetitionPush(){
    	return mJsonObject.optInt(KEY_MSG_TYPE, -1) == TYPE_PEDOMETER_COMPETITION;
    }

	/**
	 * The body as the handler of its type reads it: ReplyPush, HealthProgram, CYActPush or
	 * CommonPushBody, and the text itself for news and feedback replies.
	 */
	public Object getBody() {
		Object body = mJsonObject.opt(KEY_MSG_BODY);
		// News and feedback replies return the body as a string, so a JSON object body becomes its
		// JSON text; a missing body returns null.
		if (isNewsReplyPush() || isFeedbackReplyPush()) {
			return body == null ? null : body.toString();
		}
		JSONableObject obj = isReplyPush() ? new ReplyPush() : isTipPush() ? new HealthProgram()
				: isCYActPush() ? new CYActPush() : isEmergencyCallPush() ? new CommonPushBody() : null;
		// Falls back to the raw value when no parser fits the type, as for health news or
		// pedometer pushes, or when the body is not a JSON object, so callers must check the
		// returned type.
		return obj == null || !(body instanceof JSONObject) ? body : obj.fromJSONObject((JSONObject) body);
	}
}
