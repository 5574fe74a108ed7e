/*
 * Registers a user by phone number, password and message code, with an optional spread code. The
 * request goes to the no-auth HTTPS root URL from NetworkConfig. The request data adds the app
 * channel under MIDCODE, and the phone number doubles as the user name.
 */
package me.garsavio.model.network.weboperations;

import android.text.TextUtils;

import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.MatTools.MatMobileUtils;
import me.garsavio.matdoctor.tools.MobileUtils;
import me.garsavio.model.app.NetworkConfig;

public class MatRegisterOperation extends MatOperation {

	private String phoneNo;
	private String password;
	private String msgCode;
	private String mSpreadCode;
	
	public MatRegisterOperation(String phoneNo, String passWord, String msgCode, String spreadCode,
			WebOperationCallback callback) {
		super(callback);
		
		this.phoneNo = phoneNo;
		this.password = passWord;
		this.msgCode = msgCode;
		mSpreadCode = spreadCode;
	}
	
	/**
	 * This constructor leaves every request field null.
	 */
	public MatRegisterOperation(
			WebOperationCallback callback) {
		super(callback);
	}
	
	/**
	 *   获取服务器
	 *   @return 服务器地址
	 */
	@Override
	protected String getServerAddress() {
		// Needs context to be set before the address is requested, since NetworkConfig is looked
		// up with it.
		return NetworkConfig.getInstance(context).rootUrlNoAuthHttps();
	}

	@Override
	protected String getRequestData() {
		MatMobileUtils.getImei(MatDoctorApp.mApp);
		// The channel comes from the app-wide MatDoctorApp.mApp rather than from this operation's
		// context.
		String channel = MobileUtils.getChannel(MatDoctorApp.mApp);
		
		// spreadCode is added only when it is non-empty; both branches otherwise send the same
		// keys. "" + phoneNo turns a null phone number into the text "null" for userName.
		if (TextUtils.isEmpty(mSpreadCode)) {
			return format2MatJsonString("MSG_USER_REGISTER_REQ", new Object[] { "regType", "P",
					"phoneNo",phoneNo, "userName", "" + phoneNo, "password", password, "msgCode", msgCode, "MIDCODE", channel });
		} else {
			return format2MatJsonString("MSG_USER_REGISTER_REQ", new Object[] { "regType", "P",
					"phoneNo",phoneNo, "userName", "" + phoneNo, "password", password, "msgCode", msgCode, "spreadCode", mSpreadCode, "MIDCODE", channel });
		}
	}

}
