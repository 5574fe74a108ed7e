/*
 * Runs a queue of APK downloads one at a time and reports each download's progress through local
 * broadcasts. Start and cancel intents carrying a package name arrive at onStartCommand, and
 * addTask appends to the static sTasksList, whose head is the active download. startNewDownload
 * hands the head to a MediaDownloadOperation through the scheduler. The operation callback
 * broadcasts FINISH or FAIL, drops the head and starts the next task. A second callback drives a
 * progress notification and throttled PROGRESS broadcasts. Files are saved under the temp download
 * folder as <package>.apk, which getStatus also checks.
 */
package me.garsavio.model.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequestCallback;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MediaDownloadOperation;

@ServiceRegister(id = "download_app")
@Deprecated
public class AppDownloadService extends Service {

	/**
	 * Actions this service accepts; START and CANCEL are also broadcast back, START when the
	 * request begins and CANCEL after a task is removed.
	 */
	public final static String ACTION_START = "me.garsavio.Common.Modules.CoinModule.DownloadApps.START";
	public final static String ACTION_CANCEL = "me.garsavio.Common.Modules.CoinModule.DownloadApps.CANCEL";

	/**
	 * Broadcast actions sent through LocalBroadcastManager, each carrying KEY_PACKAGE_NAME; FINISH
	 * adds KEY_PATH and PROGRESS adds KEY_PROGRESS.
	 */
	public final static String ACTION_PROGRESS = "me.garsavio.Common.Modules.CoinModule.DownloadApps.PROGRESS";
	public final static String ACTION_FINISH = "me.garsavio.Common.Modules.CoinModule.DownloadApps.FINISH";
	public final static String ACTION_FAIL = "me.garsavio.Common.Modules.CoinModule.DownloadApps.FAIL";
	public final static String ACTION_WAIT = "me.garsavio.Common.Modules.CoinModule.DownloadApps.ACTION_WAIT";

	public final static String KEY_NAME = "name";
	public final static String KEY_PACKAGE_NAME = "pkg";
	public final static String KEY_URL = "url";
	public final static String KEY_PATH = "path";
	public final static String KEY_PROGRESS = "progress";

	/**
	 * Consecutive values 1 to 5, read by getStatus callers.
	 */
	public final static int STATUS_DOWNLOADING = 1;
	public final static int STATUS_WAITING = STATUS_DOWNLOADING + 1;
	public final static int STATUS_INVALID = STATUS_WAITING + 1;
	public final static int STATUS_TO_CANCEL = STATUS_INVALID + 1;
	public final static int STATUS_DOWNLOADED = STATUS_TO_CANCEL + 1;

	public final static String DOWNLOAD_APK_NAME = "AndHealth";

	/**
	 * Static so getStatus and taskExists work without a service instance; index 0 is the running
	 * download and later entries wait their turn.
	 */
	private static ArrayList<AppDownloadTask> sTasksList = new ArrayList<AppDownloadTask>();

	private WebOperationScheduler mScheduler = null;

	/**
	 * Created lazily and reused, so cancelOperation reaches the same scheduler that issued the
	 * task id.
	 */
	protected WebOperationScheduler getWebOperationScheduler(Context ctx) {
		if (mScheduler == null) {
			mScheduler = new WebOperationScheduler(ctx);
		}
		return mScheduler;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A queued task's own status wins; otherwise the presence of the saved .apk decides between
	 * DOWNLOADED and INVALID, so a cancelled task falls through to the file check.
	 */
	public static int getStatus(String pkgName) {
		for (AppDownloadTask task : sTasksList) {
			if (task.appPackageName.equals(pkgName)) {
				return task.downloadStatus;
			}
		}
		return fileExists(pkgName) ? STATUS_DOWNLOADED : STATUS_INVALID;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Requests without a non-empty package name are ignored; a START for a package with a live
		// task, or with no or empty URL, is dropped.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(KEY_PACKAGE_NAME)) {
				String pkgName = bundle.getString(KEY_PACKAGE_NAME);
				String appName = bundle.getString(KEY_NAME);
				if (!TextUtils.isEmpty(pkgName)) {
					if (ACTION_START.equals(intent.getAction())
							&& !taskExists(pkgName)) {
						if (bundle.containsKey(KEY_URL)) {
							String url = bundle.getString(KEY_URL);
							if (!TextUtils.isEmpty(url)) {
								addTask(pkgName, appName, url);
							}
						}
					} else if (ACTION_CANCEL.equals(intent.getAction())) {
						cancelTask(pkgName);
					}
				}
			}
		}
		// The system may restart the service after killing it and deliver a null intent, which the
		// check above absorbs.
		return START_STICKY;
	}

	private void addTask(final String pkgName, final String appName,
			final String url) {
		final AppDownloadTask task = new AppDownloadTask();
		task.appPackageName = pkgName;
		task.appName = appName;
		task.downloadStatus = STATUS_WAITING;
		task.downloadUrl = url;
		sTasksList.add(task);
		// If the queue was empty, the new task is the head and starts at once; otherwise it stays
		// WAITING and listeners get ACTION_WAIT.
		if (sTasksList.size() == 1) {
			startNewDownload();
		} else {
			Intent waitIntent = new Intent(ACTION_WAIT);
			waitIntent.putExtra(KEY_PACKAGE_NAME, pkgName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(waitIntent);
		}
	}

	private void cancelTask(final String pkgName) {
		// Only the first match is handled; the break after removal keeps the for-each loop from
		// going on over the list it just changed.
		for (AppDownloadTask task : sTasksList) {
			if (task.appPackageName.equals(pkgName)) {
				sTasksList.remove(task);
				// When the task has started and its operation is still reachable, it is marked
				// TO_CANCEL, stopped in both the operation and the scheduler, and the next queued
				// task is started; a waiting task is simply removed.
				if (task.mOperation != null && task.mOperation.get() != null) {
					task.downloadStatus = STATUS_TO_CANCEL;
					task.mOperation.get().cancel();
					WebOperationScheduler scheduler = getWebOperationScheduler(getApplicationContext());
					scheduler.cancelOperation(task.mTaskId);
					startNewDownload();
				}
				Intent cancelIntent = new Intent(ACTION_CANCEL);
				cancelIntent.putExtra(KEY_PACKAGE_NAME, task.appPackageName);
				LocalBroadcastManager.getInstance(this)
						.sendBroadcast(cancelIntent);
				break;
			}
		}
	}

	/**
	 * Does nothing on an empty queue, which ends the chain of callbacks that call back into this
	 * method.
	 */
	private void startNewDownload() {
		if (sTasksList.size() > 0) {
			final AppDownloadTask task = sTasksList.get(0);
			task.downloadStatus = STATUS_DOWNLOADING;
			// The target is getFilePath, the same path getStatus and fileExists check.
			MediaDownloadOperation downloadOperation = new MediaDownloadOperation(
					task.downloadUrl, getFilePath(task.appPackageName), 2,
					new WebOperation.WebOperationCallback() {

						@Override
						public void operationExecutedSuccess(
								WebOperation operation,
								WebOperation.WebOperationRequestResult data) {
							// Success is judged by the file existing at the target path, not by
							// the result data.
							File file = new File(
									getFilePath(task.appPackageName));
							if (file.exists()) {
								Intent finishIntent = new Intent(ACTION_FINISH);
								finishIntent.putExtra(KEY_PACKAGE_NAME,
										task.appPackageName);
								finishIntent.putExtra(KEY_PATH,
										file.getAbsolutePath());
								LocalBroadcastManager.getInstance(
										AppDownloadService.this).sendBroadcast(
										finishIntent);
							} else {
								Intent finishIntent = new Intent(ACTION_FAIL);
								finishIntent.putExtra(KEY_PACKAGE_NAME,
										task.appPackageName);
								LocalBroadcastManager.getInstance(
										AppDownloadService.this).sendBroadcast(
										finishIntent);
							}
							// Removes by index, relying on the finished task still being at the
							// head.
							sTasksList.remove(0);
							startNewDownload();
						}

						@Override
						public void operationExecutedFailed(
								WebOperation operation, Exception exception) {
							Intent failIntent = new Intent(ACTION_FAIL);
							failIntent.putExtra(KEY_PACKAGE_NAME,
									task.appPackageName);
							LocalBroadcastManager.getInstance(
									AppDownloadService.this).sendBroadcast(
									failIntent);
							sTasksList.remove(0);
							startNewDownload();
						}

					});

			// Held weakly, so the task entry does not keep the operation alive; cancelTask checks
			// for null before use.
			task.mOperation = new WeakReference<WebOperation>(downloadOperation);

			WebOperationScheduler scheduler = getWebOperationScheduler(getApplicationContext());
			// The returned id is kept for cancelTask's scheduler.cancelOperation call.
			task.mTaskId = scheduler.sendOperation(downloadOperation,
					new G7HttpRequestCallback() {
						// Per-download state shared by the callbacks below; mNotification is
						// created in onRequestStart.
						ProcessNotification mNotification;
						int progressTimes = 0;

						@Override
						public void onRequestStart() {
							Intent startIntent = new Intent(ACTION_START);
							startIntent.putExtra(KEY_PACKAGE_NAME,
									task.appPackageName);
							LocalBroadcastManager
									.getInstance(AppDownloadService.this)
									.sendBroadcast(startIntent);

							mNotification = new ProcessNotification(
									AppDownloadService.this
											.getApplicationContext(),
									R.drawable.notification);
							mNotification.setContentTitle(task.appName)
									.setContentText("正在下载");
							mNotification
									.setIntent(new Intent(
											"me.garsavio.GarsavioIntent.ACTION_VIEW_APP_DOWNLOAD"));
							mNotification.show();
						}

						@Override
						public void onRequestReturn(G7HttpResponse response) {
							// Resets the title to drop the size or percentage suffix before the
							// finished or failed text.
							mNotification.setContentTitle(task.appName);
							if (response.isSuccess()) {
								mNotification.finish();
							} else {
								mNotification.fail();
							}
						}

						@Override
						public void onRequestProgress(
								Integer ... progressArr) {
							// only refresh on every 30th progress callback
							if (progressTimes % 30 != 0) {
								progressTimes ++;
								return ;
							}

							// Calls 0, 30, 60 and so on pass the throttle, because the counter
							// rises on both paths.
							sendProgress(task.appPackageName, progressArr);

							// The code treats the first value as bytes so far and the second as
							// the total; with only one value the total stays -1.
							int progress = -1;
							int total = -1;
							if (progressArr.length >= 1) {
								progress = progressArr[0];
							}
							if (progressArr.length == 2) {
								total = progressArr[1];
							}
							// Unknown total: only the title changes, for example 1572864 bytes
							// shows (1.5M); the progress bar stays where it was.
							if (total == -1) {
								if (progress < 1024*1024 ) {
									mNotification.setContentTitle(task.appName
											+ String.format("（%.1fK）", ((float)progress) / 1024.0));
								} else if (progress < 1024*1024*1024) {
									mNotification.setContentTitle(task.appName
											+ String.format("（%.1fM）", ((float)progress) / 1024.0 / 1024.0));
								} else {
									mNotification.setContentTitle(task.appName
											+ String.format("（%.1fG）", ((float)progress) / 1024.0 / 1024.0 / 1024.0));
								}
							} else {
								// The product is taken in long before dividing so large byte
								// counts cannot overflow int; 3000000 of 12000000 gives 25.
								mNotification.update((int) (progress * 100L / total));
								mNotification.setContentTitle(task.appName
										+ String.format(Locale.getDefault(), "（%.1f％）", progress * 100.0f/ total));
							}
							progressTimes ++;
						}

						@Override
						public void onRequestCancelled(G7HttpResponse response) {
							mNotification.cancel();
						}

					});

		}
	}

	/**
	 * The varargs array travels as an Integer[] extra under KEY_PROGRESS.
	 */
	private void sendProgress(String pkgName, Integer ... progressArr) {
		Intent progressIntent = new Intent(ACTION_PROGRESS);
		progressIntent.putExtra(KEY_PROGRESS, progressArr);
		progressIntent.putExtra(KEY_PACKAGE_NAME, pkgName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
	}

	/**
	 * Tasks marked TO_CANCEL do not count, so a new START for that package is accepted.
	 */
	private static boolean taskExists(String pkgName) {
		for (AppDownloadTask task : sTasksList) {
			if (task.appPackageName.equals(pkgName)) {
				if (task.downloadStatus != STATUS_TO_CANCEL) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * mOperation and mTaskId are set only once the task reaches the head and starts.
	 */
	private static class AppDownloadTask {
		public String appName;
		public String appPackageName;
		public int downloadStatus;
		public String downloadUrl;
		public WeakReference<WebOperation> mOperation;
		public int mTaskId;
	}

	public static boolean fileExists(String pkgName) {
		return new File(getFilePath(pkgName)).exists();
	}

	/**
	 * For package com.example.app the path is the temp download folder plus com.example.app.apk.
	 */
	public static String getFilePath(String pkgName) {
		File folder = FileUtils.getTempDownloadPath();
		File file = new File(folder, pkgName + ".apk");
		return file.getAbsolutePath();
	}

	/**
	 * Same path with .temp appended.
	 */
	public static String getTempFilePath(String pkgName) {
		return getFilePath(pkgName) + ".temp";
	}

}
