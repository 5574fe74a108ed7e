/*
 * Shares plain text as an SMS. share passes the stored content to MashupAppUtils.sendSms with an
 * empty recipient.
 */
package me.garsavio.base.sns;

import android.content.Context;

import me.garsavio.cyutil.os.MashupAppUtils;

public class SMSSharePlatform extends SNSPlatform {
	private Context context;
	private String content;
	
	public SMSSharePlatform(Context context, String content) {
		super(context);
		this.context = context;
		this.content = content;
		setName("短信分享");
	}
	
	@Override
	public void share() {
		MashupAppUtils.sendSms(context, "", content);
	}

}
