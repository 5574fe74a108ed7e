/*
 * A web view screen that adds a share button driven by a share key. The key comes from the
 * "share_key" intent arg or the intent URI, and it can change later through share-capture URLs.
 * The share data is fetched from /api/v5/wap_share_info into mShareInfo, and the button opens an
 * SNS dialog only once that data has arrived. handleURL intercepts URLs from the page: follow and
 * unfollow results become toasts or a login prompt, and any URL the parent does not handle reopens
 * in a new ShareWapActivity while this one finishes. A login result reloads the page when the user
 * is now logged in.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperation.WebOperationCallback;
import me.garsavio.model.network.WebOperation.WebOperationRequestResult;
import me.garsavio.model.network.weboperations.WebGetOperation;
import me.garsavio.model.user.User;

public class ShareWapActivity extends CommonWebViewActivity40 {
	
	/**
	 * Filled from the intent arg; parseExtras overwrites it when the intent carries a data URI.
	 */
	@IntentArgs(key = "share_key")
	protected String mShareKey;
	
	private ShareInfo mShareInfo;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		// The whole share feature depends on the enable_share resource flag. The button is shown
		// only when a share key exists.
		if (this.getResources().getBoolean(R.bool.enable_share)) {
			getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.share_icon, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showShareDlg();
				}
			});
			getCYSupportActionBar().showNaviImgBtn(! TextUtils.isEmpty(mShareKey));
			loadShareInfo();
		}
	}
	
	@Override
	protected void parseExtras() {
		super.parseExtras();
		Uri data = this.getIntent().getData();
		// When a data URI is present, its share_key, title and url query parameters replace the
		// values taken from the extras, including with null when a parameter is absent.
		if (data != null) {
			mShareKey = data.getQueryParameter("share_key");
			mTitle = data.getQueryParameter("title");
			mUrl = data.getQueryParameter("url");
		}
	}
	
	private void loadShareInfo() {
		if (! TextUtils.isEmpty(mShareKey)) {
			WebOperation op = new WebGetOperation(new ShareInfoCallBack()) {
				@Override
				public String buildUrlQuery() {
					// mShareKey is read when the query is built and concatenated as-is.
					return "/api/v5/wap_share_info?share_key=" + mShareKey;
				}
				
	
				@Override
				protected JSONableObject prepareResultObject() {
					return new ShareInfo();
				}
				
			};
			getScheduler().sendBlockOperation(this, op);
		}
	}
	
	private void showShareDlg() {
		// A tap before the share info has loaded, or after the request failed, does nothing.
		if (mShareInfo != null) {
			SNSDialogFragment dlg = 
					new SNSDialogFragment(this)
					// Sina Weibo gets the larger image.
				.addSinaWeiboPlatform(mShareInfo.shareDesc, mShareInfo.shareBigImageUrl, mShareInfo.shareUrl)
				.addQZoneSharePlatform(mShareInfo.shareTitle, mShareInfo.shareDesc, mShareInfo.shareImageUrl, mShareInfo.shareUrl, null)
				.addWXSharePlatform(mShareInfo.shareTitle, mShareInfo.shareDesc, mShareInfo.shareImageUrl, mShareInfo.shareUrl);
			this.showDialog(dlg, "");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login request code is handled here, and resultCode is not checked; the page
		// reloads only if the user is now logged in.
		if (requestCode == RequestCode.REQCODE_LOGIN) {
			if (User.getUser(this).isLoggedIn()) {
				getLoadingFragment().showLoading();
				getWebViewFragment().getWebView().loadUrl(buildWapUrl());
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean handleURL(String url) {
		// Follow and unfollow URLs are checked first, then share capture, then the parent. The
		// method returns true for every URL.
		if (url.contains("doctor/cancel_follow") || url.contains("doctor/follow")) {
			processFollowClick(url);
		}
		else if (url.contains("webapp/capture/share")) {
			processShareCaptureUrl(url);
		}
		else if (! super.handleURL(url)) {
			// Opens a new instance with the same title and share key, and finish() keeps the back
			// stack from growing by one screen per link.
			NV.o(this, ShareWapActivity.class, "z6", mTitle, "z5", url, "share_key", mShareKey);
			finish();
		}
		return true;
	}
	
	@Override
	protected String appendDeviceInfoToUrl(String url) {
		// Device info goes before the fragment, so "page?x=1#tab" becomes super applied to
		// "page?x=1", followed by "#tab".
		if (! TextUtils.isEmpty(url) && url.contains("#")) {
			String mUrl = url.substring(0, url.indexOf("#"));
			mUrl = super.appendDeviceInfoToUrl(mUrl);
			return mUrl + url.substring(url.indexOf("#"));
		}
		else
			return super.appendDeviceInfoToUrl(url);
	}

	private void processShareCaptureUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri == null)
			return;
		
		// The key is overwritten even when empty. The button is shown and the info reloaded only
		// for a non-empty key with sharing enabled, and the old mShareInfo stays until the new
		// reply arrives.
		mShareKey = uri.getQueryParameter("share_key");
		if (this.getResources().getBoolean(R.bool.enable_share) && ! TextUtils.isEmpty(mShareKey)) {
			getCYSupportActionBar().showNaviImgBtn(true);
			loadShareInfo();
		}
	}

	private void processFollowClick(String url) {
		Uri uri = Uri.parse(url);
		if (uri == null)
			return;
		
		boolean success = false;
		try {
			// Only success=1 counts. A missing or non-numeric parameter makes Integer.valueOf
			// throw NumberFormatException, which is treated as failure.
			success = Integer.valueOf(uri.getQueryParameter("success")).equals(1);
		} catch (NumberFormatException e) {
			success = false;
		}
		
		if (! success) {
			// On failure, a logged-out user is sent to the login action, and a logged-in user sees
			// the server's error_msg.
			if (! User.getUser(this).isLoggedIn()) {
				NV.o(this, "me.garsavio.GarsavioIntent.ACTION_LOGIN");
			}
			else {
				showToast(uri.getQueryParameter("error_msg"));
			}
		} else {
			// "doctor/cancel_follow" does not contain "doctor/follow", so the two messages are
			// told apart by that substring.
			showToast(url.contains("doctor/follow") ? 
					getString(R.string.doctor_follow_success) : getString(R.string.doctor_home_unfollow));
		}
	}
	
	/**
	 * Fields filled from the JSON keys image, big_image, title, url and desc of the share-info
	 * reply.
	 */
	public static class ShareInfo extends JSONableObject {
		@JSONDict(key = "image")
		public String shareImageUrl;
		@JSONDict(key = "big_image")
		public String  shareBigImageUrl;
		@JSONDict(key = "title")
		public String shareTitle;
		@JSONDict(key = "url")
		public String shareUrl;
		@JSONDict(key = "desc")
		public String shareDesc;
	}
	
	private class ShareInfoCallBack implements WebOperationCallback {

		@Override
		public void operationExecutedSuccess(WebOperation operation,
				WebOperationRequestResult data) {
			// The only write to mShareInfo. A failed request leaves the previous value, or null,
			// in place.
			mShareInfo = (ShareInfo) data.getData();
		}

		@Override
		public void operationExecutedFailed(WebOperation operation,
				Exception error) {
		}
	}
}
