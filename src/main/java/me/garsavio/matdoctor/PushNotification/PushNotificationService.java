/*
 * Runs a background service that repeatedly long-polls the push server for the logged-in user and
 * records the replies it reports. A watchdog Runnable on a Handler checks every five minutes and
 * starts a PushOperation thread if none is alive. The callback schedules the next poll after each
 * result, so polls chain one after another. The username from the autologin preferences and the
 * started flag decide whether polling runs, and onDestroy launches one more poll if polling had
 * started.
 */
package me.garsavio.matdoctor.PushNotification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.model.datamanager.NewReplyManager;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PushNotificationService extends Service {
	private static Object lock = new Object();
	public static void startServiceInstance(Context context) {
		if (isServiceRunning(context) || !User.getUser(context).hasProblemOperationToday()) {
			return;
		}
		
		Intent intent = new Intent(context, PushNotificationService.class);
		context.startService(intent);
	}

	public static boolean isServiceRunning(Context context) {
		synchronized (lock) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean isRunning = false;

			// Only the first 100 running services that the system reports are compared against
			// this class name.
			List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
			if (serviceList.size() > 0) {
				for (int i = 0; i < serviceList.size(); i++) {
					String name = serviceList.get(i).service.getClassName();
					if (name.equals(PushNotificationService.class.getName())) {
						isRunning = true;
						break;
					}
				}

				return isRunning;
			} else {
				return false;
			}
		}
	}

	private boolean started = false;
	private SharedPreferences pref;
	private String username;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Chains to the previous default handler, so any crash handling already installed still
        // runs after this log line.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LogUtils.debug("uncaught exception");
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });

		LogUtils.debug("on create");

		username = getPreference().getString("name", "");
		if (!TextUtils.isEmpty(username)) {
			// The first watchdog run comes after 5 s and finds no poll thread, so it starts one
			// that itself sleeps 5 s; the first request therefore goes out about 10 s after
			// creation.
			handler.postDelayed(runnable, 5000);
			LogUtils.debug("start push in onCreate");
			started = true;
		}else {
			started = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.debug("on start command");

		username = getPreference().getString("name", "");
		// If onCreate already began polling, this does nothing, so repeated start commands do not
		// post a second watchdog.
		if (!started ) {
			if (!TextUtils.isEmpty(username)) {
				started = true;
				LogUtils.debug("start push in onStartCommand");
				handler.postDelayed(runnable, 5000);
			} else {
				LogUtils.debug("stop self");
				started = false;
				stopSelf();
			}
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		if (started) {
			LogUtils.debug("destroy and restart me.garsavio.model.service");
			startNewPush();
		} else {
			LogUtils.debug("destroy and don't restart me.garsavio.model.service");
		}
	}

	private SharedPreferences getPreference() {
		if (pref == null) {
			pref = getSharedPreferences("autologin", Context.MODE_PRIVATE);
		}
		return pref;
	}

	/**
	 * The Handler that delivers this call is created where the PushOperation is constructed, and
	 * each startNewPush call comes from the main thread, so this callback runs on the main thread.
	 */
	private PushOperation.PushOperationCallback callback = new PushOperation.PushOperationCallback() {
		@Override
		public void onPushReturn(int error, String data) {
			int nextDelay = 5000;
			LogUtils.debug("push return");
			if (error == PushOperation.PUSH_OK) {
				try {
					// Only PUSH_OK carries data, which is decrypted and must be a JSON object. A
					// JSONException is only logged, and the next poll is still scheduled below.
					String content = CryptoUtils.decrypt(data);
					JSONObject json = new JSONObject(content);

					if (json.getInt("push_type") == 1) {
						int problemId = json.getInt("problem_id");
						int contentId = json.getInt("content_id");
						String message = json.getString("push_msg");

						NewReplyManager.getInstance(PushNotificationService.this).shouldNotify(problemId, contentId);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("problem_id", String.format("%d", problemId));
						map.put("content_id", String.format("%d", contentId));

						SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						String currTime = sd.format(new Date());
						map.put("time", String.format(currTime));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (error == PushOperation.PUSH_NETFAIL) {
				// 5000 × 60 gives 300000 ms, so a network failure waits five minutes, while
				// success or a read timeout waits 5 s.
				nextDelay *= 60; // wait five minutes
			}

			LogUtils.debug("will sleep " + nextDelay / 1000 + " seconds");
			startNewPush(nextDelay);
		}
	};

	private void startNewPush() {
		startNewPush(5000);
	}

	private void startNewPush(int sleepTime) {
		if (!TextUtils.isEmpty(username)) {
			LogUtils.debug("push start for " + username);
			PushOperation operation = new PushOperation(username, callback);

			thread = operation.start(sleepTime);
		}
	}

	/**
	 * Holds the most recent poll thread so the watchdog can tell whether polling is still alive.
	 */
	private Thread thread = null;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			// A live thread means a poll is in progress; a dead or missing one means the chain
			// broke, so a new poll starts. Both branches check again 300000 ms (five minutes)
			// later.
			if (thread != null && thread.isAlive()) {
				LogUtils.debug("thread is still alive");
				handler.postDelayed(runnable, 300000);
			} else {
				LogUtils.debug("found thread get killed");
				startNewPush();
				handler.postDelayed(runnable, 300000);
			}
		}
	};
}
