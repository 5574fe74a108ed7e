/*
 * Uploads a collection of media tasks one at a time through WebOperation requests sent on a shared
 * scheduler. uploadMedia picks the first task without an uploaded URL and sends it. The operation
 * callback records the result or a failure marker, then calls uploadMedia again, so the chain ends
 * only when every task has a URL. The final call turns failure markers back into null and hands
 * the listener an UploadException if it found any, otherwise null.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;

import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.MediaUploaderOperation;

/***
 * 这个模块是基于 WebOperation 的流程来写的。
 *
 */
public class GarsavioMediaUploaderNew {

	public interface MediaUploadListener {
		public void onUploadReturn(Collection<ToUploadTask> tasks,
				Exception exception);
	}

	protected static GarsavioMediaUploaderNew sInstance = null;
	/**
	 * A marker stored in uploadedUrl for a failed task so the chain moves past it; it is cleared
	 * before the listener sees the tasks.
	 */
	protected static final String sFailedURL = "failed_url";

	protected WebOperationScheduler mScheduler = null;

	protected static GarsavioMediaUploaderNew sharedInstance() {

		if (sInstance == null) {
			sInstance = new GarsavioMediaUploaderNew();
		}

		return sInstance;
	}

	protected WebOperationScheduler getScheduler(Context context) {
		if (mScheduler == null) {
			mScheduler = new WebOperationScheduler(context.getApplicationContext());
		}

		return mScheduler;
	}

	public static class ToUploadTask {
		public int contentType;
		public String path;
		public String uploadedUrl;
		public int width;
		public int height;

		public ToUploadTask(String filePath, int t) {
            String kFileHead = "file://";

            if(filePath.startsWith(kFileHead)) {
                path = filePath.substring(kFileHead.length());
            } else{
                path = filePath;
            }
			contentType = t;
			uploadedUrl = null;
		}

	}

	public static class UploadException extends Exception {

		private static final long serialVersionUID = 1543572223936819649L;

	}

	public static void uploadOneMedia(Context context, ToUploadTask task,
			MediaUploadListener mediaUploadListener) {

		ArrayList<ToUploadTask> tasks = new ArrayList<GarsavioMediaUploaderNew.ToUploadTask>();
		tasks.add(task);
		uploadMedia(tasks, mediaUploadListener, context);
	}

	/*
	 * 这个列表内可以有0或多个要加载的任务，我们会找出当前需要上传的任务 如果有这样的任务，就调用 Operation 来发起这个任务。
	 * 
	 * 如果没有这样的任务，则需要判断返回服务器的结构，要不就是报错，要不报成功。
	 */
	public static void uploadMedia(final Collection<ToUploadTask> tasks,
			final MediaUploadListener listener, final Context context) {
		ToUploadTask curTask = null;
		for (ToUploadTask task : tasks) {
			if (TextUtils.isEmpty(task.uploadedUrl)) {
				curTask = task;
				break;
			}
		}

		// 如果没有找到要上传的任务，则直接通过。
		if (curTask == null) {
			// Every task has a non-empty uploadedUrl here, so equals is never called on null; an
			// empty collection reports success with no exception.
			Exception exception = null;
			for (ToUploadTask task : tasks) {
				if (task.uploadedUrl.equals(sFailedURL)) {
					task.uploadedUrl = null;
					if (exception == null) {
						exception = new UploadException();
					}
				}
			}

			listener.onUploadReturn(tasks, exception);
			return;
		}

		String type = "";
        String path = curTask.path;
		// 119 is sent as audio and 67 as image; any other type is sent with an empty type string
		// and the original path.
		if (curTask.contentType == 119) {
			type = "audio";
		} else if (curTask.contentType == 67) {
			type = "image";

            // 将图片先缩放然后再上传。
            ImageUtils.ImageScaleResult scaleResult = ImageUtils.scaleImageToWithSize(curTask.path, 768, 1024);
            if(scaleResult != null) {
                path = scaleResult.imageUri;
            }
		}

		final ToUploadTask uploadingTask = curTask;
		MediaUploaderOperation mediaUploaderOperation = new MediaUploaderOperation(
				type, path,
				new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation op,
							WebOperation.WebOperationRequestResult result) {
						MediaUploaderOperation.MediaUploadResult uploadResult = null;
						if (result != null && result.getData() != null) {
							Object resultObj = result.getData();
							if (resultObj instanceof MediaUploaderOperation.MediaUploadResult) {
								uploadResult = (MediaUploaderOperation.MediaUploadResult) resultObj;
							}
						}
						if (uploadResult == null) {
							// A success without a MediaUploadResult payload is treated like a
							// failure.
							uploadingTask.uploadedUrl = sFailedURL;
						} else {
							uploadingTask.uploadedUrl = uploadResult.mFilePath;
						}

						// 尝试进行下一次上传
						uploadMedia(tasks, listener, context);
					}

					@Override
					public void operationExecutedFailed(WebOperation op,
							Exception exception) {
						uploadingTask.uploadedUrl = sFailedURL;
						uploadMedia(tasks, listener, context);
					}
				});

		// The scheduler is created once from the application context and reused by every upload.
		mediaUploaderOperation.sendOperation(sharedInstance().getScheduler(context));

	}

    public static class DefaultMediaUploadListener implements MediaUploadListener{

        private Context context;

        public DefaultMediaUploadListener(Context context) {
            this.context = context;
        }

        @Override
        public void onUploadReturn(Collection<ToUploadTask> tasks, Exception exception) {
            // 出异常
            if (exception != null) {
                exception.printStackTrace();
                Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
            } else {
                // With no exception, the first task goes to onUploadSucceed; an empty collection
                // is shown as a failure.
                if (tasks != null && tasks.iterator().hasNext()) {
                    ToUploadTask successTask = tasks.iterator().next();
                    onUploadSucceed(successTask);
                } else {
                    Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Subclasses override this; the default does nothing.
         */
        public void onUploadSucceed(ToUploadTask successTask) {
            // 作为默认的，不做任何事情，不执行
        };
    }
}
