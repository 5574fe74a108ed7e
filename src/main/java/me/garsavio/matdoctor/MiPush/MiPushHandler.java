/*
 * Handles MiPush SDK callbacks. It records a successful init, subscribe or set-alias as a boolean
 * preference and turns incoming payloads into local notifications. onReceiveMessage passes a
 * string to onHandleMessage, which parses it as JSON into a PushResult and sends it to one of six
 * static handlers by push type. Each handler applies its own gate, such as a device setting, a
 * duplicate check or foreground state. It then logs the push through PushLogManager and posts a
 * notification whose intent opens the matching screen.
 */
package me.garsavio.matdoctor.MiPush;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.FeedbackActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallWaitingActivity;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.MiPush.Data.CYActPush;
import me.garsavio.matdoctor.Modules.CYAct.CYActWapActivity;
import me.garsavio.matdoctor.Modules.ReplyBoard.ReplyBoardTabActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.Service.NewsPullService;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.push.CommonPushBody;
import me.garsavio.model.data.push.PushResult;
import me.garsavio.model.data.push.ReplyPush;
import me.garsavio.model.datamanager.DeviceSettingManager;
import me.garsavio.model.datamanager.NewReplyManager;
import me.garsavio.model.datamanager.PushLogManager;
import me.garsavio.model.datamanager.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiPush推送Callback
 * 
 */
public class MiPushHandler extends MiPushClient.MiPushClientCallback {
	/**
	 * Used for preference writes and as the source of the application context passed to the static
	 * handlers.
	 */
	protected Context mContext;

	public MiPushHandler(Context context) {
		mContext = context;
	}

	@Override
	public String getCategory() {
		return super.getCategory();
	}

	@Override
	public void setCategory(String category) {
		super.setCategory(category);
	}

	@Override
	public void onUnsubscribeResult(long id, String reason, String topic) {
		LogUtils.debug("unsubscribe " + id + ", reason " + reason + ", topic " + topic);
	}

	@Override
	public void onSubscribeResult(long id, String reason, String topic) {
		LogUtils.debug("subscribe " + id + ", reason " + reason + ", topic " + topic);

		// Only a result id of 0 sets the subscribe flag. Nothing in this handler clears it.
		if (id == 0L) {
			PreferenceUtils.set(mContext, "me.garsavio.model.app.PK.KEY_MIPUSH_SUBSCRIBE", true);
		}
	}

	@Override
	public void onReceiveMessage(String command, String id, String message) {
		LogUtils.debug("receive msg " + command + ", alias " + id + ", topic " + message);

		// The command argument, not message, is what gets parsed as the push payload.
		onHandleMessage(command);
	}

	@Override
	public void onInitializeResult(long id, String reason, String tag) {
		LogUtils.debug("init result " + id + ", reason " + reason + ", " + tag);

		/*成功，保存TAG值*/
		if (id == 0L) {
			PreferenceUtils.set(mContext, "me.garsavio.model.app.PK.KEY_MIPUSH_INIT", true);
		}
	}

	@Override
	public void onCommandResult(String command, long id, String reason, List<String> params) {
		LogUtils.debug("command " + command + ",result " + id + ", reason " + reason + ", " + params);

		/*成功，保存TAG值*/
		if (id == 0L && "set-alias".equals(command)) {
			PreferenceUtils.set(mContext, "me.garsavio.model.app.PK.KEY_MIPUSH_SET_ALIAS", true);
		}
	}

	/**
	 * 收到桌面提醒
	 * @param mContext
	 * @param message
	 */
	public static void onTipPush(Context mContext, HealthProgram message, String via) {
		DeviceSettingManager settingManager = DeviceSettingManager.getDeviceSetting(mContext);
		boolean isSettingOn = settingManager.getIsRevShortNewsPush();

		// The && short-circuits, so receiveTip is only asked about the tip id when the short-news
		// setting is on. Nothing is logged or shown if either check fails.
		if (isSettingOn && PushManager.getInstance(mContext.getApplicationContext()).receiveTip(message.getTip().getId())) {
			PushLogManager.logPush("health_program", via, mContext);

			// Generate launch url for its list/detail page
			message.generateTipListUrl(mContext);
			// The list, description and tip URLs are generated before the intent is built so the
			// message carries them when it is put into the intent.
			message.generateDescUrl(mContext);
			message.getTip().generateUrl(mContext, message.getId());

			// The message goes in under "hp7" through buildIntent and is put again explicitly,
			// together with the tip URL ("z5") and title ("z6").
			Intent intent = NV.buildIntent(mContext.getApplicationContext(), HealthProgramTipActivity.class, "hp7",
					message);
			intent.putExtra("hp7", message);
			intent.putExtra("z5", message.getTip().getUrl());
			intent.putExtra("z6", message.getTitle());
			// This action marks the launch as coming from a pushed notification.
			intent.setAction("me.garsavio.GarsavioApp.ACTION_FROM_PULL");
			// Uses the notification id constant from NewsPullService, not one of the fixed ids
			// used by the other handlers here.
			AppUtils.displayNotification(mContext, NewsPullService.MEDIA_NOTIFICATION_ID, intent,
					mContext.getString(R.string.app_name), message.getTip().getTitle());
		}
	}

	/**
	 * 收到大夫回复的推送
	 * @param context
	 * @param replyPush
	 */
	public static void onReplyPush(Context context, ReplyPush replyPush, String via) {
		DeviceSettingManager settingManager = DeviceSettingManager.getDeviceSetting(context);
		if (settingManager.getIsRevDocPush()) {
			Intent intent = null;
			int problemId = replyPush.getProblemId();
			int contentId = replyPush.getContentId();
			// NewReplyManager decides from the problem and content ids whether this reply should
			// notify. If it says no, nothing is logged or shown.
			if (NewReplyManager.getInstance(context).shouldNotify(problemId, contentId)) {
				String pushInfoString = null;

				JSONObject pushInfo = new JSONObject();

				// If a put fails, the exception is printed and pushInfoString stays null, but the
				// push is still logged and shown.
				try {
					pushInfo.put("problem_id", problemId);
					pushInfo.put("content_id", contentId);
					pushInfoString = pushInfo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PushLogManager.logPush("reply", via, pushInfoString, context);

				// The notification opens the problem history screen; the problem and content ids
				// are not added to the intent.
				intent = NV.buildIntent(context.getApplicationContext(), ProblemHistoryActivity600.class);

				// Each push type here uses its own fixed notification id: 49838139 for doctor
				// replies, 49838140 news replies, 49838141 feedback, 49838144 activity pushes and
				// 49838147 emergency calls.
				AppUtils.displayNotification(context, 49838139, intent, context.getString(R.string.app_name),
						replyPush.getTitle());
			}
		}
	}

	/**
	 * 收到知识区回复的推送
	 * @param context
	 * @param message
	 */
	public static void onNewsReplyPush(Context context, String message, String via) {
		PushLogManager.logPush("news_reply", via, context);

		String.format("%s/webapp/received_comments/", NetworkConfig.getInstance(context.getApplicationContext()).onlineHost());
		Intent intent = NV.buildIntent(context.getApplicationContext(), ReplyBoardTabActivity.class);
		AppUtils.displayNotification(context, 49838140, intent, context.getString(R.string.app_name),
				message);
	}

	/**
	 * 收到用户反馈回复的推送
	 * @param context
	 * @param message
	 */
	public static void onFeedbackReplyPush(Context context, String message) {
		PushLogManager.logPush("feedback_reply", message, context);

		// Opens the feedback screen with the integer 1 under the "h0" extra.
		Intent intent = NV.buildIntent(context.getApplicationContext(), FeedbackActivity.class, "h0",
				Integer.valueOf(1));
		AppUtils.displayNotification(context, 49838141, intent, context.getString(R.string.app_name),
				message);
	}

	/**
	 * 收到运营推送
	 * @param context
	 * @param cyActPush
	 */
	public static void onCYActPush(Context context, CYActPush cyActPush) {
		PushLogManager.logPush("activity_push", cyActPush.getTitle(), context);

		// The title ("z6") and URL ("z5") are passed so the web activity can show the pushed page.
		Intent intent = NV.buildIntent(context.getApplicationContext(), CYActWapActivity.class, "z6",
				cyActPush.getTitle(), "z5", cyActPush.getUrl());
		AppUtils.displayNotification(context, 49838144, intent, context.getString(R.string.app_name),
				cyActPush.getTitle());
	}

	/**
	 * 收到急救电话推送
	 * @param context
	 * @param pushBody
	 */
	public static void onEmergencyCallPush(Context context, CommonPushBody pushBody) {
		// Emergency-call pushes are only logged and shown while the app is not in the foreground.
		// Otherwise the push is dropped here.
		if (!MashupAppUtils.isApplicationForeground(context)) {
			PushLogManager.logPush("emergency_call_push", pushBody.title, context);

			Intent intent = NV.buildIntent(context.getApplicationContext(), EmergencyCallWaitingActivity.class, "z0",
					pushBody.id);
			AppUtils.displayNotification(context, 49838147, intent, pushBody.title, pushBody.msg);
		}
	}

	/**
	 * A payload that is not valid JSON, or a body whose class does not match the cast for its
	 * type, throws. The exception is caught below and only printed. A type that matches no check
	 * does nothing.
	 */
	public void onHandleMessage(String data) {
		LogUtils.debug(data);

		try {
			JSONObject json = new JSONObject(data);
			PushResult result = new PushResult(json);

			// Checks run in this order and only the first match is handled. The application
			// context is passed so the handlers do not depend on the context this handler holds.
			if (result.isReplyPush()) {
				onReplyPush(mContext.getApplicationContext(), (ReplyPush) result.getBody(), "mipush");
			} else if (result.isTipPush()) {
				onTipPush(mContext.getApplicationContext(), (HealthProgram) result.getBody(), "mipush");
			} else if (result.isNewsReplyPush()) {
				onNewsReplyPush(mContext.getApplicationContext(), (String) result.getBody(), "mipush");
			} else if (result.isFeedbackReplyPush()) {
				onFeedbackReplyPush(mContext.getApplicationContext(), (String) result.getBody());
			} else if (result.isCYActPush()) {
				onCYActPush(mContext.getApplicationContext(), (CYActPush) result.getBody());
			} else if (result.isEmergencyCallPush()) {
				onEmergencyCallPush(mContext.getApplicationContext(), (CommonPushBody) result.getBody());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
