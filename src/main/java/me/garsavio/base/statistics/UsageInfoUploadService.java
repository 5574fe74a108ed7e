/*
 * Collects usage records from anywhere in the app and uploads them in batches from a polling
 * service woken by an alarm. New records go into a recording queue. Each run moves them into an
 * uploading queue, snapshots that queue and posts the snapshot. Success removes only the
 * snapshotted records and re-arms at the normal interval, while failure keeps them and re-arms at
 * the retry interval. The service stops itself after every run, and the static queues carry
 * records from one run to the next within the process.
 */
package me.garsavio.base.statistics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.base.receiver.AlarmReceiver;
import me.garsavio.base.service.GarsavioPollingService;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;

import org.json.JSONObject;

@ServiceRegister(id = "usage_upload")
public class UsageInfoUploadService  extends GarsavioPollingService {
	/**
	 * Recording and uploading use separate queues. A record added while a post is in flight is
	 * never in that post's snapshot, so the success callback cannot remove it.
	 */
	private static ConcurrentLinkedQueue<UsageInfo> gRecordingUsageInfos = new ConcurrentLinkedQueue<UsageInfo>();
	private static ConcurrentLinkedQueue<UsageInfo> gUploadingUsageInfos = new ConcurrentLinkedQueue<UsageInfo>();
	public static final String KEYWORD_CLICK = "click";
	public static final String NORMAL_SEARCH = "normal_search";
	public static final String RELATED_CONTENT = "related_content_search";
	public static final String DRUG_SEARCH = "drug_search";
	public static final String DISEASE_SEARCH = "disease_search";
	public static final String PROBLEM_SEARCH = "problem_search";
	public static final String CHECKUP_SEARCH = "checkup_search";
	
	
	//首页
	public static final String HOME_FROM = "home_page";
	public static final String HOME_MY_DOC = "my_doctor";
	public static final String HOME_PROBLEM_HIS = "problem_history";
	public static final String HOME_ALL_READ = "message_center_all_read";
	public static final String HOME_ALL_CLEAR = "message_center_all_clear";


	//往期问题详情
	public static final String PROBLEM_DETAIL = "problem_detail";

	public static final String MESSAGE_CENTER = "message_center";
	
	//自诊
	public static final String SELF_BANNER = "self_banner";
	public static final String SELF_DISEASE = "self_disease_search";
	public static final String SELF_DRUG = "self_drug_search";
	
	//健康诊断页面
	public static final String DIAGNOSE_FROM = "diagnose";
	public static final String DIAGNOSE_SEARCH = "search";
	public static final String DIAGNOSE_NEARBY = "nearby";
	public static final String DIAGNOSE_PRE_CHECK = "preselfcheck";
	public static final String DIAGNOSE_COMMON_DISEASE = "commondisease";
	public static final String DIAGNOSE_COMMON_DRUG = "commondrug";
	public static final String DIAGNOSE_LAB = "inspectionlist";
	public static final String DIAGNOSE_CLINIC_PROBLEM = "clinicproblem";
	//正常每隔30秒上传一次，失败后每隔5秒重试
	public static final int NORMAL_INTERVAL = 30;
	public static final int RETRY_INTERVAL = 5;
	
	private static String getFromParamByActivity(Activity activity){
		activity.getIntent().getStringExtra("an_from");
		return "";
	}
	
	/**
	 * Both overloads synchronize on the class, the same lock that commitUsageInfoCounts and the
	 * success callback take. Adding a record therefore cannot interleave with the move between
	 * queues.
	 */
	public static synchronized void recordUsageInfo( Activity activity , String to, String keyword){
		String from = getFromParamByActivity(activity);
		recordUsageInfo(from, to, keyword);
	}
	
	public static synchronized void recordUsageInfo( String from , String to, String keyword){
		// The time is taken when the record is made, not when it is sent, so a record that is
		// retried several times keeps its first timestamp.
		long time = System.currentTimeMillis();
		UsageInfo usageInfo = new UsageInfo(from, to, keyword, time);
		gRecordingUsageInfos.add(usageInfo);
	}
	
 	@Override
	protected void doMyJob(final Intent intent) {
 		Log.e("UsageInfoUploadService", "doMyJob");
 		commitUsageInfoCounts();
		if (gUploadingUsageInfos.size() > 0){
			LinkedList<JSONObject> jsonList = new LinkedList<JSONObject>();
			// The snapshot is copied before the request goes out, so the callback removes exactly
			// the records that were posted, even if the uploading queue grows in the meantime.
			final LinkedList<UsageInfo> sentInfos = new LinkedList<UsageInfo>(gUploadingUsageInfos);
			for(UsageInfo item : sentInfos){
				jsonList.add(item.toJSONObject());
				Log.e("点击", "from:"+item.getFrom()+", to:"+item.getTo()+", keyword:"+item.getKeyword()+", time:"+ item.getTime());
			}
			WebOperationScheduler scheduler = new WebOperationScheduler(this);
			// On success the sent records are removed from the uploading queue. On failure it is kept,
			// and the next alarm resends it.
			scheduler.sendOperation(new UploadUsageInfoOperation(jsonList, new WebOperation.WebOperationCallback() {
				
				@Override
				public void operationExecutedSuccess(WebOperation operation,
						WebOperation.WebOperationRequestResult data) {
					Log.e("点击", "operationExecutedSuccess");
					synchronized (UsageInfoUploadService.class) {
						for (UsageInfo sent : sentInfos) {
							gUploadingUsageInfos.remove(sent);
						}
					}
					putAlarm(NORMAL_INTERVAL);
					stopSelf();
				}
				
				@Override
				public void operationExecutedFailed(WebOperation operation,
						Exception exception) {
					Log.e("点击", "operationExecutedFailed");
					putAlarm(RETRY_INTERVAL);
					stopSelf();
				}
			}));
		}else {
			// With nothing to send, the service still re-arms at the normal interval and stops, as
			// both callbacks do. Every run therefore ends with a next run scheduled.
			putAlarm(NORMAL_INTERVAL);
			stopSelf();
		}
		
	}
 	
 	@Override
 	public int onStartCommand(Intent intent, int flags,  int startId) {
		doMyJob(intent);
		// START_STICKY asks the system to recreate the service if it is killed. Each start runs
		// one upload pass directly.
		return START_STICKY;
	}
	
	@Override
	protected void putAlarm(long interval) {
		Log.e("Alarm", new StringBuilder(getClass().getSimpleName()).append(" put alarm after ").append(interval).toString());
		// The alarm is registered on every call. The fixed request code makes setRepeating replace
		// an alarm that is already set, so a different interval takes effect.
		{
			Intent intent = new Intent(this, getAlarmReceiverClass());
			intent.putExtra("n", getClass().getName());

			PendingIntent pIntent = PendingIntent.getBroadcast(this, getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

			long nowTime = System.currentTimeMillis();
			// The first alarm fires after the interval plus a random jitter below five seconds,
			// seeded with the current time. For interval 30 at time t, it fires between t+30000
			// and t+34999 ms, then repeats every 30000 ms.
			long startTime = nowTime + interval * 1000 + new Random(nowTime).nextInt(5 * 1000);

			am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval * 1000, pIntent);
		}
		Log.e("Alarm", new StringBuilder(getClass().getSimpleName()).append(" put alarm after ").append(interval).append(" ok").toString());
	}

	@Override
	protected Class<?> getAlarmReceiverClass() {
		return AlarmReceiver.class;
	}

	@Override
	protected int getRequestCode() {
		return 545585;
	}
	
	private static String getSignatureString( String from  , String to, String keyword){
		return from + "&" + to +"&" + keyword;
	}
	
	
	private synchronized static void commitUsageInfoCounts(){
		// Copies every recorded item into the uploading queue and then clears the source. Holding
		// the class lock stops recordUsageInfo from adding an item between the copy and the clear,
		// where that item would be lost.
		for (UsageInfo usageInfo : gRecordingUsageInfos) {
			gUploadingUsageInfos.add(usageInfo);
		}
		gRecordingUsageInfos.clear();
	}
}
