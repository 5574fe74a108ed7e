/*
 * Shares a link to QZone through the Tencent SDK. The constructors fix title, summary and target
 * link in a Bundle and keep the image as a URL, a local path, or a Bitmap. share shows a progress
 * dialog and saves any Bitmap to a file. It then either passes the URL to shareWithImageUrl or
 * first uploads the local file through uploadImageAndShare, which calls shareWithImageUrl back
 * with the uploaded URL or "error". The SDK listener closes the dialog and forwards the outcome.
 * onActivityResult passes activity results to the SDK instance created by the last share.
 */
package me.garsavio.base.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;

public class QZoneSharePlatform extends SNSPlatform {
	private ProgressDialogFragment progressDialog;
	private String imageUrl;
	private String imagePath;
	private FragmentActivity mActivity;
	private Bundle params;
	private Bitmap mBitmap;
	private Tencent mTencent;

	public QZoneSharePlatform(FragmentActivity activity, String title, String description, String imgUrl, String sharedPageUrl, String imgPath) {
		super(activity);
		this.setName("QQ空间分享");
		mActivity = activity;
		params = new Bundle();
		params.putString("title", title);
		params.putString("summary", description);

		if (TextUtils.isEmpty(sharedPageUrl)) {
			params.putString("targetUrl", "http://" + mActivity.getString(R.string.app_site));
		} else {
			params.putString("targetUrl", sharedPageUrl);
		}
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

		this.imageUrl = imgUrl;
		this.imagePath = imgPath;
	}

	public QZoneSharePlatform(FragmentActivity activity, String title, String description, String imgUrl, String sharedPageUrl, Bitmap bitmap) {
		// The path starts out empty and share replaces it with the saved file of the bitmap.
		this(activity, title, description, imgUrl, sharedPageUrl, "");
		mBitmap = bitmap;
	}

	@Override
	public void share() {
		progressDialog = new ProgressDialogFragment() {
			@Override
			public void onPause() {
				super.onPause();
				progressDialog.dismiss();
			}
		};
		progressDialog.setTitle("正在分享到" + "QQ空间").show(mActivity.getSupportFragmentManager(), "");
		if (mBitmap != null) {
			// mBitmap is cleared so that a second share reuses the saved path instead of writing
			// the file again.
			imagePath = FileUtils.savePic(mBitmap);
			mBitmap = null;
		}

		// A non-null URL is shared directly. With no URL and a null path, the share goes out
		// without an image. Otherwise the local file is uploaded first.
		if (imageUrl != null || imagePath == null) {
			shareWithImageUrl(imageUrl);
		} else {
			uploadImageAndShare(imagePath);
		}

	}

	@Override
	protected void shareWithImageUrl(String imageUrl) {
		// An empty URL adds no image. The "error" marker set by a failed upload stops the share
		// with a network error toast.
		if (!TextUtils.isEmpty(imageUrl)) {
			if(imageUrl.equals("error")){
				progressDialog.dismiss();
				this.showToast(R.string.default_network_error);
				return ;
			}
			ArrayList<String> imageList = new ArrayList<String>();
			imageList.add(imageUrl);
			// QZone takes the image as a list of URLs under "imageUrl", whereas QQ takes a single
			// string.
			params.putStringArrayList("imageUrl", imageList);
		}

		String appId = "YOUR_QQ_APP_ID";
		// The instance is kept in a field so that onActivityResult can reach it.
		mTencent = Tencent.createInstance(appId, getContext().getApplicationContext());
		mTencent.shareToQzone(mActivity, params, new IUiListener() {
			@Override
			public void onComplete(Object o) {
				progressDialog.dismiss();
				QZoneSharePlatform.this.onComplete(o);
			}

			@Override
			public void onError(UiError uiError) {
				progressDialog.dismiss();
				QZoneSharePlatform.this.onError(uiError);
			}

			@Override
			public void onCancel() {
				progressDialog.dismiss();
				QZoneSharePlatform.this.onCancel();
			}
		});
	}

	private void onError(Object errObj) {
		progressDialog.dismiss();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When neither the QQ nor the QZone app is installed, a not-installed message is
				// shown instead of the generic failure.
				if (!MashupAppUtils.isQQInstalled(mActivity) && !MashupAppUtils.isQZoneInstalled(mActivity)) {
					showToast(mActivity.getString(R.string.qq_qzone_not_installed));
				} else {
					showToast("分享失败");
				}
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
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	public void onCancel() {
		progressDialog.dismiss();
	}

	private void showToast(int msgID) {
		Toast.makeText(mActivity, msgID, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the first share, mTencent is null and this does nothing.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
