/*
 * Uploads a batch of local media files on a background thread and reports the outcome on the main
 * thread. Each pass snapshots the tasks that still lack an uploaded URL. It uploads them in order
 * through a lazily created MediaUploadClient and writes the returned URLs and sizes back into the
 * shared task list. An IOException ends the pass at once, while other exceptions move on to the
 * next task. Leftover tasks trigger another pass after 500 ms until the pass count reaches the
 * maximum, after which the listener gets an UploadException.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 用于一次上传多个media文件。
 * 
 */
@Deprecated
public class GarsavioMediaUploader {

	private ArrayList<ToUploadTask> mTasksList = new ArrayList<ToUploadTask>();
	private MediaUploadListener mListener;
	private MediaUploadClient mUploader;
	/**
	 * The total number of passes allowed, not the number of extra retries: with 1, a failed first
	 * pass reports failure without retrying.
	 */
	private int mMaxRetryTimes = 1;
	/**
	 * Counts failed passes; nothing in this class resets it, so the count carries across later
	 * startUpload calls.
	 */
	private int mRetryTime = 0;
	/**
	 * Bound to the main looper, so every listener call runs on the UI thread.
	 */
	private Handler sHandler = null;
	private Context mContext;

	public GarsavioMediaUploader(Context context) {
		// 用于在主线程回调监听器
		sHandler = new Handler(context.getMainLooper());
		mContext = context;
	}

	/**
	 * 设置上传的任务
	 */
	public void setUploadTasks(Collection<ToUploadTask> tasks) {
		mTasksList.clear();
		mTasksList.addAll(tasks);
	}

	/**
	 * 设置最大重试次数
	 */
	public void setMaxRetryTimes(int times) {
		mMaxRetryTimes = times;
	}

	/**
	 * 上传任务监听器
	 */
	public void setUploadListener(MediaUploadListener listener) {
		mListener = listener;
	}

	/**
	 * 开始上传
	 */
	public void startUpload(final Context context) {

		// 需要将网络请求放入新开的线程中，直接放入 Application 主线程会出现网络错误。
		Thread worker = new Thread(new Runnable() {

			@Override
			public void run() {
				uploadMedia(context.getApplicationContext());
			}
		});

		// Each call starts a separate thread; retries also come back through here.
		worker.start();
	}

	public void fastUploadImage(String imgPath, MediaUploadListener listener) {
		this.setMaxRetryTimes(1);
		// 67 is the image content type tested in uploadMedia, so this goes through uploadImage
		// with a single pass.
		ToUploadTask task = new ToUploadTask(imgPath, 67);
		ArrayList<ToUploadTask> taskList = new ArrayList<ToUploadTask>();
		taskList.add(task);
		this.setUploadTasks(taskList);
		this.setUploadListener(listener);
		this.startUpload(mContext);
	}

	private void uploadMedia(Context context) {

		int totalCount = getUploadTaskCount();
		// 获取任务个数，未上传过的项目。然后执行循环体，对当前的所有未上传项目进行上传动作。
		if (totalCount > 0) {
            // 遍历每个要上传的项目，创建一个 UploadTask 对象，然后放入 MediaUploadClient。最后导致执行混合类型 (Image 或 Audio) 的上传动作。

            // 对于每一项，如果是 Image 类型，则使用 getUploadClient(context).uploadImage(task) 上传。
            //            否则使用 getUploadClient(context).uploadFile(task) 上传。

            ArrayList<MediaUploadClient.UploadTask> curTasks = new ArrayList<MediaUploadClient.UploadTask>();
			// Tasks are collected up front because each success sets uploadedUrl, which would
			// shift the indexes getUploadTask counts.
			for (int i = 0; i < totalCount; i++) {
				curTasks.add(getUploadTask(i));
			}
			for (int i = 0; i < curTasks.size(); i++) {
				MediaUploadClient.UploadTask task = curTasks.get(i);
				if (task != null) {
					boolean cont = true;
					UploadResult result = new UploadResult();
					try {
						if (task.type == 67) {
							MediaUploadClient.ImageUploadResult uploadResult = getUploadClient(
									context).uploadImage(task);
							result.remoteUrl = uploadResult.remoteUrl;
							result.width = uploadResult.localWidth;
							result.height = uploadResult.localHeight;
						} else {
							String remotePath = getUploadClient(context)
									.uploadFile(task);
							result.remoteUrl = remotePath;
						}
						result.task = task;
						cont = onUploadTaskFinish(i, task, result, null);
						if (!cont) {
							// Returning here still runs the finally block, which posts the
							// listener with the exception that stopped the pass.
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						result.task = task;
						result.exception = e;
						cont = onUploadTaskFinish(i, task, result, e);
						if (!cont) {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.task = task;
						result.exception = e;
						cont = onUploadTaskFinish(i, task, result, e);
						if (!cont) {
							return;
						}
					} finally {
						if (!cont) {
							// 捕获特定异常后，导致加载失败
							final Exception e1 = result.exception;
							sHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mListener != null)
										mListener.onUploadReturn(mTasksList, e1);
								}
							});
						}
					}
				} else {
					onUploadTaskFinish(i, task, null, null);
				}
			}

			// 遍历完成后，判断是否所有的项目都已经上传完成
			int failTaskCount = getUploadTaskCount();
			// Recounts after the pass, and any task still without a URL counts as failed. With a
			// maximum of 3, failures raise mRetryTime to 1 and then 2 and retry each time; the
			// third failure raises it to 3 and reports UploadException.
			if (failTaskCount > 0) {
				// 如果没有上传完成，则重试
				mRetryTime++;
				if (mRetryTime < mMaxRetryTimes) {
					// 激活再次上传动作。
					retryPost(context);
				} else {
					// 超过重试次数，则返回完成动作，并带上失败标记。
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null)
								mListener.onUploadReturn(mTasksList,
										new UploadException());
						}
					});
				}
			} else {
				// 成功，则返回完成动作，并带上成功标记。
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null)
							mListener.onUploadReturn(mTasksList, null);
					}
				});
			}
		}
	}

	private void retryPost(final Context context) {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startUpload(context);
			}
		}, 500);
	}

	/**
	 * 当一个上传任务完毕的时候，会从这里调用。该函数决定了如果上传遇到异常的处理
	 */
	private boolean onUploadTaskFinish(int curTaskIndex,
			MediaUploadClient.UploadTask task, UploadResult uploadResult,
			Exception uploadException) {
		// On success the matching entry is found by comparing its path with the task's URI string,
		// and only the first match is updated.
		if (uploadException == null) {
			// 如果返回值没有问题，不会出现异常，则更新返回值
			for (ToUploadTask uploadImg : mTasksList) {
				if (uploadImg.path.equals(task.fileUri.toString())) {
					uploadImg.uploadedUrl = uploadResult.remoteUrl;
					uploadImg.width = uploadResult.width;
					uploadImg.height = uploadResult.height;
					break;
				}
			}
			// 继续下一个。
			return true;
		} else {
			// 当捕获到相应的 IOException 后就返回 false
			if (uploadException instanceof IOException) {
				// False makes uploadMedia stop the pass and report immediately, without retrying.
				return false;
			}
		}

		// 如果是其它类型的异常，则继续下一个。
		return true;
	}

	protected MediaUploadClient getUploadClient(Context context) {
		if (mUploader == null)
			mUploader = new MediaUploadClient(context);
		return mUploader;
	}

	/**
	 * Counts only tasks whose uploadedUrl is still null, that is, not yet uploaded.
	 */
	private int getUploadTaskCount() {
		int size = 0;
		for (ToUploadTask task : mTasksList) {
			if (task.uploadedUrl == null) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Returns the index-th pending task, skipping uploaded ones, or null when index is past the
	 * last pending task; with tasks A (done), B and C, index 1 gives C.
	 */
	private MediaUploadClient.UploadTask getUploadTask(int index) {
		int size = 0;
		for (ToUploadTask task : mTasksList) {
			if (task.uploadedUrl == null) {
				if (size == index) {
					return new MediaUploadClient.UploadTask(
							Uri.parse(task.path),
							task.contentType);
				}
				size++;
			}
		}
		return null;
	}

	public interface MediaUploadListener {
		public void onUploadReturn(Collection<ToUploadTask> tasks,
				Exception exception);
	}

	public abstract static class SimpleUploadListener implements
			MediaUploadListener {
		protected abstract void onSuccess(ToUploadTask task);

		@Override
		public void onUploadReturn(Collection<ToUploadTask> tasks,
				Exception exception) {
			// Only the first task is reported, and only when the batch finished without any
			// exception.
			if (tasks != null && !tasks.isEmpty() && exception == null) {
				ToUploadTask successTask = (ToUploadTask) tasks.toArray()[0];
				onSuccess(successTask);
			}
		}
	}

	public static class ToUploadTask {
		public int contentType;
		public String path;
		public String uploadedUrl;
		public int width;
		public int height;

		public ToUploadTask(String filePath, int t) {
			path = filePath;
			contentType = t;
			uploadedUrl = null;
		}
	}

	public static class UploadResult {
		public Exception exception;
		public MediaUploadClient.UploadTask task;
		public String remoteUrl;
		public int width;
		public int height;
	}

	public static class UploadException extends Exception {
		private static final long serialVersionUID = 1543572223936819649L;

	}
}
