/*
 * Web page screen for pedia content, built on the shared web view activity. It sets a fixed title
 * and, only when the enable_share boolean resource is true, adds a share button. That button
 * shares the page title with the current URL cut at its query string, by SMS, Sina Weibo, QZone
 * and WeChat.
 */
package me.garsavio.knowledge;

import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.matdoctor.R;

public class KnowledgePediaWapActivity extends CommonWebViewActivity40 {
	
	@IntentArgs(key = "z0")
	private String mPediaId;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		this.setTitle(R.string.knowledge_pedia_title);

		if (this.getResources().getBoolean(R.bool.enable_share)) {
			this.getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.share_icon, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// mUrl and mTitle are inherited. The URL is cut before the first "?", so
					// "page?id=3" is shared as "page". A URL with no "?" is shared whole.
					String param = mUrl;
					int index = mUrl.indexOf("?");
					if (index >= 0 && index < mUrl.length()) {
						param = mUrl.substring(0, index);
					}
					
					SNSDialogFragment dialog = new SNSDialogFragment(KnowledgePediaWapActivity.this)
							.addSMSshare(mTitle + " " + param)
							.addSinaWeiboPlatform(mTitle, "", param)
							.addQZoneSharePlatform(mTitle, "", getString(R.string.app_share_image), param, null)
							.addWXSharePlatform(mTitle, "", "", param);
					showDialog(dialog, "");
				}
			});
		}
	}
}
