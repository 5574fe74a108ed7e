/*
 * Polls the server for new doctor replies to the logged-in user's problems and posts one
 * notification for them. doMyJob sends NewReplyPullOperation with the timestamp kept by
 * NewReplyManager. On success the server's time becomes the next start point, replies that pass
 * shouldNotify are counted, and one notification is shown if the doctor-push setting is on.
 * Failures in a row are counted in preferences: three short retries, then the normal interval.
 * Every path reschedules with putAlarm before calling stopSelf.
 */
package me.garsavio.matdoctor.Service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.base.service.GarsavioPollingService;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.datamanager.DeviceSettingManager;
import me.garsavio.model.datamanager.NewReplyManager;
import me.garsavio.model.datamanager.PushLogManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.NewReplyPullOperation;
import me.garsavio.model.user.User;

@ServiceRegister(id = "replies_pull")
public class RepliesPullService extends GarsavioPollingService {

	private static final String FAILED_TIMES = "failed";

	//criteria.
	private static final long NORMAL_INTERVAL = 1 * 3600;
	/**
	 * NORMAL_INTERVAL is 1 * 3600 = 3600. A failed pull retries after 5 * 60 = 300.
	 */
	private static final long ERROR_INTERVAL = 5 * 60;
	private static final long GIVEUP_INTERVAL = 1 * 3600;
	private static final int MAX_FAILED_TIME = 3;
	// Do not change these at any time.
	
	
	public static final int REPLY_NOTIFICATION_ID = 49838139;
	private WebOperationScheduler mScheduler = null;

	private WebOperationScheduler getScheduler() {
		if (mScheduler == null) {
			mScheduler = new WebOperationScheduler(this);
		}
		return mScheduler;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mScheduler != null) {
			mScheduler.destroy();
		}
	}

	@Override
	protected void doMyJob(Intent intent) {
		// With no user logged in, the service retries after the normal interval instead of
		// pulling.
		String username = User.getUser(getApplicationContext()).getUsername();

		if (TextUtils.isEmpty(username)) {
			//未登录，稍后再试
            putAlarm(NORMAL_INTERVAL);
			stopSelf();
		} else {
			// Only replies after this stored timestamp are requested, so replies already pulled
			// are not fetched again.
			String startTime = NewReplyManager.getInstance(this).getTimeStamp();
			getScheduler().sendOperation(new NewReplyPullOperation(username, startTime,
					new WebOperation.WebOperationCallback() {

						@Override
						public void operationExecutedSuccess(WebOperation operation,
								WebOperation.WebOperationRequestResult result) {
							NewReplyPullOperation.NewRepliesResult body = (NewReplyPullOperation.NewRepliesResult) result.getData();
							setFailedTimes(0);
							// An empty time leaves the stored timestamp as it was, so the next
							// pull starts from the same point.
							if (!TextUtils.isEmpty(body.time)) {
								NewReplyManager.getInstance(RepliesPullService.this).setTimeStamp(body.time);
							}
							int notifyCount = 0;
							int latestProblemId = 0;
							if(body.problemList.size() > 0) {
								for(NewReplyManager.NewReplies problem : body.problemList) {
									// shouldNotify is asked once per reply, and the problem id of
									// the last reply that passes is kept. Example: of three
									// replies where the first and third pass, notifyCount is 2 and
									// latestProblemId is the third reply's problem id.
									if(NewReplyManager.getInstance(RepliesPullService.this).shouldNotify(problem.problemId, problem.contentId)){
										notifyCount ++;
										latestProblemId = problem.problemId;
									}
								}
							}
							// A single notification covers all new replies, when the doctor-reply switch is on.
							if(notifyCount > 0 && DeviceSettingManager.getDeviceSetting(RepliesPullService.this).getIsRevDocPush()){
								postNewReplyNotification(latestProblemId, notifyCount);
                                PushLogManager.logPush("reply", "pull", RepliesPullService.this);
							}
							putAlarm(NORMAL_INTERVAL);
							stopSelf();
						}

						@Override
						public void operationExecutedFailed(WebOperation operation,
								Exception exception) {
							int failedTimes = getFailedTimes();
							// Example: the first three failures raise the counter to 3 and each
							// waits 300. The fourth resets it to 0 and waits the normal 3600.
							if(failedTimes >= MAX_FAILED_TIME) {
								setFailedTimes(0);
								putAlarm(NORMAL_INTERVAL);
							} else {
								setFailedTimes(failedTimes + 1);
								putAlarm(ERROR_INTERVAL);
							}
							stopSelf();
						}
					}));	
		}
	}
	
	/**
	 * Reads 0 when no failure has been recorded.
	 */
	private int getFailedTimes() {
		SharedPreferences preferences = getPref();
		return preferences.getInt(FAILED_TIMES, 0);
	}
	
	private void setFailedTimes(int times) {
		getPref().edit().putInt(FAILED_TIMES, times).commit();
	}
	
	/**
	 * Uses the push_new_reply string as the ticker.
	 */
	public void postNewReplyNotification(int problemId, int userNum) {
		postNewReplyNotification(this, problemId, userNum, getString(R.string.push_new_reply));
	}
	
	/**
	 * Static, so PushNotifService posts through it as well. It opens ProblemHistoryActivity600 and
	 * always passes REPLY_NOTIFICATION_ID.
	 */
	public static void postNewReplyNotification(Context context, int problemId, int userNum, String ticker) {
			Intent intent = NV.buildIntent(context.getApplicationContext(),
					ProblemHistoryActivity600.class);

		AppUtils.displayNotification(context, REPLY_NOTIFICATION_ID, intent,
				context.getString(R.string.push_new_reply), "");
	}

	/**
	 * Differs from the 100 and 101 returned by the other polling services in this package.
	 */
	@Override
	protected int getRequestCode() {
		return 102;
	}	
}
