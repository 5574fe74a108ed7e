/*
 * Shares to QQ through the Tencent SDK. The constructor builds the share Bundle once. share checks
 * that QQ is installed, shows a progress dialog and calls shareWithImageUrl. The SDK listener
 * closes the dialog and forwards to onError, onComplete or onCancel. On success a toast is shown
 * and a local "share_succeed" broadcast is sent.
 */
package me.garsavio.base.sns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;

public class QQSharePlatform extends SNSPlatform {
	private FragmentActivity mActivity;
	private ProgressDialogFragment progressDialog;
	private Bundle params;
	private boolean mQQInstalled;
	private boolean mQZoneInstalled;

	public QQSharePlatform(FragmentActivity activity, String title, String description, String imgUrl, String sharedPageUrl, String imgPath) {
		super(activity);
		this.setName("QQ分享");
		mActivity = activity;

		params = new Bundle();
		// A null or empty title chooses an image-only share of the local file at imgPath.
		// Description, page URL and imgUrl are then not used.
		if (TextUtils.isEmpty(title)) {
			params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			params.putString("imageLocalUrl", imgPath);
		} else {
			params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString("title", title);
			params.putString("summary", description);

			if (TextUtils.isEmpty(sharedPageUrl)) {
				params.putString("targetUrl", "http://" + mActivity.getString(R.string.app_site));
			} else {
				params.putString("targetUrl", sharedPageUrl);
			}
			// A remote URL takes precedence over the local path. When both are null, no image key
			// is set.
			if (imgUrl != null) {
				params.putString("imageUrl", imgUrl);
			} else if (imgPath != null) {
				params.putString("imageUrl", imgPath);
			}
		}
	}

	@Override
	public void share() {
		if (!MashupAppUtils.isQQInstalled(mActivity))
		{
			Toast.makeText(mActivity, "您没有安装QQ客户端", Toast.LENGTH_SHORT).show();
			return ;
		}
		else {
			// The progress dialog closes itself when paused, for example when another screen comes
			// to the front.
			progressDialog = new ProgressDialogFragment() {
				@Override
				public void onPause() {
					super.onPause();
					progressDialog.dismiss();
				}
			};
			progressDialog.setTitle("正在分享到" + "QQ").show(mActivity.getSupportFragmentManager(), "");
			// The argument is not used, because params already carries the image.
			shareWithImageUrl("");
		}
	}

	@Override
	protected void shareWithImageUrl(String imgUrl) {
		String appId = getContext().getString(R.string.QQ_KEY);
		Tencent tencent = Tencent.createInstance(appId, getContext().getApplicationContext());
		tencent.shareToQQ(mActivity, params, new IUiListener() {
			@Override
			public void onComplete(Object o) {
				progressDialog.dismiss();
				QQSharePlatform.this.onComplete(o);
			}

			@Override
			public void onError(UiError uiError) {
				progressDialog.dismiss();
				QQSharePlatform.this.onError(uiError);
			}

			@Override
			public void onCancel() {
				progressDialog.dismiss();
				QQSharePlatform.this.onCancel();
			}
		});
	}

	private void onError(Object errObj) {
		progressDialog.dismiss();
		// Toasts are posted with runOnUiThread so they show on the main thread whatever thread
		// delivers the callback.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast("分享失败");
			}
		});
	}

	public void onComplete(Object obj) {
		progressDialog.dismiss();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast("分享成功");
			}
		});
		Intent intent = new Intent("share_succeed");
		// Only receivers registered with LocalBroadcastManager in this process get this broadcast.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	public void onCancel() {
		progressDialog.dismiss();
	}

	private void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}
}
