/*
 * Choice dialog that lists share targets. Each add method builds an SNSPlatform, adds a button
 * labelled with its name and appends the platform to a list in the same step. A clicked button
 * index therefore selects the platform at that position, and share runs it. The add methods return
 * this so they can be chained. WX entries are added only when the installed app supports that
 * target. setDefaultPlatforms adds SMS, Weibo, QZone and then the WX session and timeline entries.
 */
package me.garsavio.base.sns;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import me.garsavio.widget.dialog.ChoiceDialogFragment;

public class  SNSDialogFragment extends ChoiceDialogFragment {
	private FragmentActivity activity;
	private ArrayList<SNSPlatform> platforms;
	/**
	 * For the dialog restored after a recreation: the platforms were the caller's, so it comes back
	 * without their buttons.
	 */
	public SNSDialogFragment() {
		this(null);
	}

	public SNSDialogFragment(FragmentActivity activity) {
		this.activity = activity;
		platforms = new ArrayList<SNSPlatform>();
		// "which" is the index of the clicked button. share uses it to look up the platform, so
		// buttons and platforms must be added together and in the same order.
		this.setOnButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(which);
			}
		});
	}
	
	public void share(int idx) {
		SNSPlatform platform = platforms.get(idx);
		platform.share();
	}
	
	public SNSDialogFragment addSMSshare(String content) {
		SMSSharePlatform platform = new SMSSharePlatform(activity, content);
		this.addButton(0, platform.getName());
		platforms.add(platform);
		return this;
	}

	/**
	 * Allow users to share url to qq
	 */
	public SNSDialogFragment addQZoneSharePlatform(String title, String text, String imgURL, String pageUrl, String imgPath){
		QZoneSharePlatform platform = new QZoneSharePlatform(activity, title, text, imgURL, pageUrl, imgPath);
		addButton(0, platform.getName());
		platforms.add(platform);
		return this;
	}

	public SNSDialogFragment addWXSharePlatform(String title, String text, String image, String url) {
		// Session and timeline are checked separately, so either one can be missing. When that
		// happens, the indices of any later buttons shift down.
		this.addWXSessionSharePlatform(title, text, image, url);
		this.addWXTimelineSharePlatform(title, text, image, url);
		return this;
	}
	
	public SNSDialogFragment addWXSessionSharePlatform(String title, String text, String image, String url) {
		if(WXSharePlatform.isWXAppSupported(activity)) {
			// The last argument is 0 for the session target here and 1 in the timeline variants.
			WXSharePlatform platform = new WXSharePlatform(activity, title, text, image, url, 0);
			addButton(0, platform.getName());
			platforms.add(platform);
		}
		return this;
	}
	
	public SNSDialogFragment addWXTimelineSharePlatform(String title, String text, String image, String url) {
		if(WXSharePlatform.isWXTimelineSupported(activity)) {
			WXSharePlatform platform = new WXSharePlatform(activity, title, text, image, url, 1);
			addButton(0, platform.getName());
			platforms.add(platform);
		}
		return this;
	}
	
	public SNSDialogFragment addWXSharePlatformWithBitmap(String title, String text, Bitmap bmp, String url) {
		this.addWXSessionSharePlatformWithBitmap(title, text, bmp, url);
		this.addWXTimelineSharePlatformWithBitmap(title, text, bmp, url);
		return this;
	}
	
	public SNSDialogFragment addWXSessionSharePlatformWithBitmap(String title, String text, Bitmap bmp, String url) {
		if(WXSharePlatform.isWXAppSupported(activity)) {
			WXSharePlatform platform = new WXSharePlatform(activity, title, text, bmp, url, 0);
			addButton(0, platform.getName());
			platforms.add(platform);
		}
		return this;
	}
	
	public SNSDialogFragment addWXTimelineSharePlatformWithBitmap(String title, String text, Bitmap bmp, String url) {
		if(WXSharePlatform.isWXTimelineSupported(activity)) {
			WXSharePlatform platform = new WXSharePlatform(activity, title, text, bmp, url, 1);
			addButton(0, platform.getName());
			platforms.add(platform);
		}
		return this;
	}
	
	public SNSDialogFragment addSinaWeiboPlatform(String text, String imgURL, String shareURL ) {
		return addSinaWeiboPlatform(text, imgURL, shareURL, null);
	}
	
	public SNSDialogFragment addSinaWeiboPlatform(String text, String imgURL, String shareURL, SinaWeiboSharePlatform.SinaWeiboShareCallback callback) {
		String realText = text;
		// Caps the text plus URL at 130 characters by cutting the text only. For example, 150
		// characters of text with a 30-character URL keeps the first 100 characters of text,
		// giving 130 in total. Text that already fits is left unchanged.
		if(realText.length() > 130 - shareURL.length()) {
			realText = text.substring(0, 130 - shareURL.length());
		}
		String sinaText = realText + shareURL;
		return addSinaWeiboPlatform(sinaText, imgURL, callback);
	}
	
	public SNSDialogFragment addSinaWeiboPlatform(String text, String imgURL) {
		// The cast selects the callback overload. A bare null would be ambiguous with the (String,
		// String, String) overload.
		return addSinaWeiboPlatform(text, imgURL, (SinaWeiboSharePlatform.SinaWeiboShareCallback)null);
	}
	
	public SNSDialogFragment addSinaWeiboPlatform(String text, String imgURL, SinaWeiboSharePlatform.SinaWeiboShareCallback callback) {
		// The overloads that take no shareURL pass the text as is, without appending a link.
		SinaWeiboSharePlatform platform = new SinaWeiboSharePlatform(activity, text, imgURL);
		platform.setCallback(callback);
		addButton(0, platform.getName());
		platforms.add(platform);
		return this;
	}
	
	public SNSDialogFragment addSinaWeiboPlatformWithBitmap(String text, Bitmap bmp, SinaWeiboSharePlatform.SinaWeiboShareCallback callback) {
		SinaWeiboSharePlatform platform = new SinaWeiboSharePlatform(activity, text, bmp);
		platform.setCallback(callback);
		addButton(0, platform.getName());
		platforms.add(platform);
		return this;
	}
	
	public SNSDialogFragment setDefaultPlatforms(String title, String text, String imgURL, String pageUrl, String imgPath) {
		this.addSMSshare(text);
		// The Weibo entry goes through the trimming overload, so pageUrl is appended to the text.
		// The resulting button order is SMS, Weibo, QZone, then whichever WX targets are
		// supported.
		this.addSinaWeiboPlatform(text, imgURL, pageUrl);
		this.addQZoneSharePlatform(title, text, imgURL, pageUrl, imgPath);
		this.addWXSharePlatform(title, text, imgURL, pageUrl);
		return this;
	}


}
