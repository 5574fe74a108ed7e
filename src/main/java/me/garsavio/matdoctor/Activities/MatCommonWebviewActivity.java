/*
 * Hosts a web page whose URL and title come from the intent extras z5 and z6, and turns clicks on
 * share-scheme links inside the page into native share actions. onContinueCreate configures the
 * WebView and installs a client whose shouldOverrideUrlLoading uses isShareUrl to claim share
 * links. It then posts work to mHandler that decodes the link, parses its JSON tail through
 * getShareContent into mShareData, and dispatches to one of the share methods by prefix. Every
 * share method reads mShareData, so it must be set before they run. The SMS path shows a
 * phone-number dialog and sends through sendSMSMessage, whose receiver reports the sent status.
 */
package me.garsavio.matdoctor.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.sns.QQSharePlatform;
import me.garsavio.base.sns.SinaWeiboSharePlatform;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.jsonModel.ShareData;
import me.garsavio.matdoctor.tools.MatUtils;

@ContentView(idStr = "activity_mat_common_webview")
public class MatCommonWebviewActivity extends CYSupportNetworkActivity {
	
	/**
	 * Injected from the layout by the annotation framework; onContinueCreate configures the view
	 * only when the binding produced a non-null one.
	 */
	@ViewBinding(idStr = "webview")
	private WebView webview;
	
	/**
	 * The URL is loaded once in onContinueCreate; resuming the activity does not reload it.
	 */
	@IntentArgs(key = "z5")
    private String target_url;
	
	@IntentArgs(key = "z6")
    private String target_title;
	
	AlertDialog mDialog;
	
	/**
	 * Share platform objects are built lazily on first use and then reused, so each keeps the
	 * mShareData values it was created with, even when a later link carries different content.
	 */
	QQSharePlatform mQQSharePlatform = null;
	SinaWeiboSharePlatform mSinaWeiboSharePlatform = null;
	WXSharePlatform mWXSharePlatform = null;
	WXSharePlatform mWXCycleSharePlatform = null;
	
	public String activty_url = "http://www.activity-host.example/luckyTurntable/index.html";
	
	/**
	 * Holds the parsed payload of the most recent share link; the posted runnable sets it on the
	 * main thread, and every share method reads it.
	 */
	ShareData mShareData = null;
	
	@Override
    protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
	//加载活动
		if(webview != null) {
			// Script is enabled for the loaded page, and script-opened windows are allowed without
			// a user gesture.
			webview.getSettings().setJavaScriptEnabled(true);  
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setUseWideViewPort(true);
			
			webview.getSettings().setDomStorageEnabled(true);
			
			webview.getSettings().setAppCacheEnabled(true);
			// LOAD_NO_CACHE makes every load go to the network even though app cache is turned on.
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// loadUrl is issued before the user agent, download listener and WebViewClient are set
			// below, so those are installed after the first load has been requested.
			webview.loadUrl(target_url);
			
			Log.e("shouldOverrideUrlLoading", "url="+target_url);
			
			String agent = webview.getSettings().getUserAgentString();
			// Appends a marker and the app version name to the default user agent, with no
			// separator between them; for example, a version name of 2.1 adds "
			// iot_android_andhealth2.1".
			agent+=" iot_android_andhealth"+MatUtils.getVersionName(this);
			webview.getSettings().setUserAgentString(agent);
			
			// Downloads are not handled in-app; MyWebViewDownLoadListener hands the URL to another
			// app.
			webview.setDownloadListener(new MyWebViewDownLoadListener());
	
			webview.setWebViewClient(new WebViewClient(){
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	            }
	
	            @Override
	            public void onPageFinished(WebView view, final String url) {
	                super.onPageFinished(view, url);
	            }
	            
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
	                // Returning true stops the WebView from navigating to a share link; every
	                // other URL, including an empty one, returns false and loads normally.
	                boolean bHandled = false;

	            	if(!TextUtils.isEmpty(url)) {
	            		if(isShareUrl(url)) {
	            			bHandled = true;
	            			// The share work is deferred to the main-thread handler so this
	            			// callback returns at once; the runnable uses the raw url for prefix
	            			// dispatch and a decoded copy for parsing.
	            			mHandler.post(new Runnable() {
		            			public void run() {
		            				try {
		    							// Percent-decoding turns the escaped JSON in the link back
		    							// into text before getShareContent strips the prefix; if
		    							// decoding throws, mShareData is cleared and nothing is
		    							// shared.
		    							String utf8Url = URLDecoder.decode(url, "utf-8");
		    							mShareData = getShareContent(utf8Url);
		    							if(mShareData != null){
		    								Log.e("shouldOverrideUrlLoading", "mShareData="+mShareData.toString());
		    							}
		    							Log.e("shouldOverrideUrlLoading", "utf8Url="+utf8Url);
		    						} catch (UnsupportedEncodingException e) {
		    							e.printStackTrace();
		    							mShareData = null;
		    						}
		    				
		    	            		// Nothing is shared when parsing failed or the payload has no
		    	            		// share content, so such a link is swallowed with no feedback.
		    	            		if(mShareData != null && !TextUtils.isEmpty(mShareData.shareContent)) {
		    			            	if(url.startsWith("iot://mat/share/qq")) {
		    			            		qqShare();
		    			            	} else if(url.startsWith("iot://mat/share/weixin_cycle")) {
		    			            		wxCycleShare();
		    			            	} else if(url.startsWith("iot://mat/share/weixin")) {
		    			            		wxShare();
		    			            	} else if(url.startsWith("iot://mat/share/sina_weibo")) {
		    			            		weiboShare();
		    			            	} else if(url.startsWith("iot://mat/share/sms")) {
		    			            		smsInviteClick();
		    			            	}
		    	            		}
		            			}
	            			});
	            		}
	            	}
	                return bHandled;
	            }
	
	        });
			
			webview.setWebChromeClient(new WebChromeClient());
		}
	
    }
	
	 @Override
    public void onResume() {
        super.onResume();
        
        // set actionbar title
        mActionBar.setTitle(target_title);
        mActionBar.showBackBtn(true);
    }

	 /**
	  * 点button backward键时，如果能返回上层webview，则返回上层
	  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		// When the page has history, Back navigates inside the WebView instead of leaving the
		// activity; otherwise the default key handling decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() && webview != null) {
			webview.goBack(); //goBack()表示返回WebView的上一页面  
			bHandled = true;
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		
		return bHandled;
	}
	
	/**
	 * 分享到QQ
	 */
	public void qqShare() {
		if(mQQSharePlatform == null)
		{
			mQQSharePlatform = new QQSharePlatform(this, 
					mShareData.shareTitle, 
					mShareData.shareContent, 
					mShareData.iconUrl, 
					mShareData.shareUrl, "");
		}
		mQQSharePlatform.share();
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	public void wxCycleShare() {
		if(mWXCycleSharePlatform == null)
		{
			// This call passes shareContent as both title and content, unlike wxShare, which uses
			// shareTitle; the trailing argument is 1 here and 0 in wxShare.
			mWXCycleSharePlatform = new WXSharePlatform(this, mShareData.shareContent, mShareData.shareContent, mShareData.iconUrl, mShareData.shareUrl, 1);
		}
		mWXCycleSharePlatform.share();
	}
	
	/**
	 * 分享到微信好友
	 */
	public void wxShare() {
		if(mWXSharePlatform == null)
		{
			mWXSharePlatform = new WXSharePlatform(this, 
					mShareData.shareTitle, 
					mShareData.shareContent, 
					mShareData.iconUrl, 
					mShareData.shareUrl, 0);
		}
		mWXSharePlatform.share();
	}
	
	/**
	 * 分享到新浪微博
	 */
	public void weiboShare() {

		if(mSinaWeiboSharePlatform == null)
		{
			// Only the content text and icon URL are passed, so the title and link in mShareData
			// are not used for this share.
			mSinaWeiboSharePlatform = new SinaWeiboSharePlatform(this, mShareData.shareContent, mShareData.iconUrl);
		}
		mSinaWeiboSharePlatform.share();
	}
	
	/**
	 * 短信邀请
	 */
	public void smsInviteClick() {
		LayoutInflater factory = getLayoutInflater();
		final Dialog dialog = new Dialog(this);
		
		View textEntryView = factory.inflate(R.layout.dialog_mat_send_invite_sms, null);
		TextView sms_content = (TextView) textEntryView.findViewById(R.id.sms_content);
		// The content label is filled in but then hidden, so the dialog shows only the phone field
		// and the two buttons.
		sms_content.setText("短信内容："+this.mShareData.shareContent);
		sms_content.setVisibility(View.GONE);
		
		final EditText phoneEdit = (EditText) textEntryView.findViewById(R.id.invite_phone);
		final TextView cancelBtn = (TextView) textEntryView.findViewById(R.id.cancel_btn);
		final TextView okBtn = (TextView) textEntryView.findViewById(R.id.ok_btn);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because the dialog is not cancelable, it closes only through the cancel or ok buttons.
		dialog.setCancelable(false);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String invitePhone = phoneEdit.getText().toString();
				if(TextUtils.isEmpty(invitePhone)) {
					Toast.makeText(MatCommonWebviewActivity.this, "输入号码不能为空", 3000).show();
				} else if(invitePhone.length() < 11 || invitePhone.length() > 14 ) {
					Toast.makeText(MatCommonWebviewActivity.this, "请输入正确的手机号", 3000).show();
				} else {
					sendSMSMessage(invitePhone, mShareData.shareContent);
					// The dialog is dismissed right after sending starts; the result toast comes
					// later from SendBroadcastReceiver.
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(textEntryView);
		dialog.show();
	}
	
	protected void sendSMSMessage(String phoneNo, String strMessage) {
        final String SENT = "sms_sent";
        final String DELIVERED = "sms_delivered";

        // A new receiver is registered for each send, and it unregisters itself in onReceive after
        // its first sent broadcast.
        BroadcastReceiver br = new SendBroadcastReceiver();

        this.registerReceiver(br, new IntentFilter(SENT));
        SmsManager smsm = SmsManager.getDefault();

        // divideMessage splits text longer than one SMS into parts, and each part gets its own
        // sent and delivery PendingIntent below.
        ArrayList<String> parts = smsm.divideMessage(strMessage);

        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();

        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                // Using the loop index as the request code keeps the PendingIntents of different
                // parts distinct.
                PendingIntent sentIntent = PendingIntent.getBroadcast(this, i, new Intent(SENT), 0);
                PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, i, new Intent(DELIVERED), 0);

                sentIntents.add(sentIntent);
                deliveryIntents.add(deliveryIntent);
            }
        }

        smsm.sendMultipartTextMessage(phoneNo, "", parts, sentIntents, deliveryIntents);
    }
	
	/**
	 * Strips the matched "?param=" prefix and parses the rest with ShareData.fromJSONString. It
	 * returns null for empty input or when nothing follows the prefix; for example, a link exactly
	 * as long as its prefix gives begin == end. If no prefix matches, begin stays 0 and the whole
	 * URL is handed to the parser.
	 */
	public ShareData getShareContent(String clickUrl) {
		if(!TextUtils.isEmpty(clickUrl)) {
			int begin = 0;
			if(clickUrl.startsWith("iot://mat/share/qq?param=")) {
				begin = "iot://mat/share/qq?param=".length();
			} else if(clickUrl.startsWith("iot://mat/share/weixin?param=")) {
				begin = "iot://mat/share/weixin?param=".length();
			}
			
			// The weixin?param= test above never matches a weixin_cycle?param= link, because the
			// two differ at the character after "weixin", so the order of these checks does not
			// matter.
			if(clickUrl.startsWith("iot://mat/share/weixin_cycle?param=")) {
				begin = "iot://mat/share/weixin_cycle?param=".length();
			}
			
			if(clickUrl.startsWith("iot://mat/share/sina_weibo?param=")) {
				begin = "iot://mat/share/sina_weibo?param=".length();
			}
			
			if(clickUrl.startsWith("iot://mat/share/sms?param=")) {
				begin = "iot://mat/share/sms?param=".length();
			}
			int end = clickUrl.length();
			if(begin < end){
				String param = clickUrl.substring(begin, end);
				ShareData shareData = new ShareData();//要处理空串失败的情况
				shareData.fromJSONString(param);
				return shareData;
			}
		}
		return null;
	}
	
	public String getDefaultShareContent() {
		// The invite text is built from the stored mat_my_invite_code preference, and the code
		// part is empty when the preference is unset.
		return "推荐和健康，话费任你拿。我的推荐码:"+PreferenceUtils.get(getApplicationContext(), "mat_my_invite_code", "");
	}
	
	// for Override
	public boolean handleUrl(String url){
		return false;
	}
	
	/**
	 * Matching is by prefix only, so any URL starting with one of the five share prefixes counts,
	 * with or without the ?param= part.
	 */
	public boolean isShareUrl(String url) {
		boolean isShareUrl = false;
		if(url.startsWith("iot://mat/share/qq") ||
				url.startsWith("iot://mat/share/weixin_cycle") ||
				url.startsWith("iot://mat/share/weixin") ||
				url.startsWith("iot://mat/share/sina_weibo") ||
				url.startsWith("iot://mat/share/sms")) 
		{
			isShareUrl = true;
		}
			
		return isShareUrl;
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW by whichever app resolves it; the user
			// agent, disposition, MIME type and length are ignored.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
	class SendBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultCode carries the send status of the part that fired this broadcast; only
            // RESULT_OK shows a toast, and failures are only logged.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Log.i("====>", "Activity.RESULT_OK");
                    Toast.makeText(MatCommonWebviewActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Log.i("====>", "RESULT_ERROR_GENERIC_FAILURE");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Log.i("====>", "RESULT_ERROR_RADIO_OFF");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Log.i("====>", "RESULT_ERROR_NULL_PDU");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Log.i("====>", "RESULT_ERROR_NO_SERVICE");
                    break;
                default:
                    break;
            }
            // The receiver removes itself after its first broadcast, so each registration reacts
            // to a single sent result.
            MatCommonWebviewActivity.this.unregisterReceiver(this);
        }
    }
	
	/**
	 * The handler is created on the main thread when the activity is constructed, so runnables
	 * posted from shouldOverrideUrlLoading run on the UI thread.
	 */
	Handler mHandler = new Handler();
}
