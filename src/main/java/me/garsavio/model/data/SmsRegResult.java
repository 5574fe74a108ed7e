/*
 * Result of an SMS registration, parsed from JSON into a username, a password, a
 * first-registration flag and a number from "correct_channel_number".
 */
package me.garsavio.model.data;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class SmsRegResult extends JSONableObject{
	private static final long serialVersionUID = 3441169784895238672L;

	@JSONDict(key = "username")
	private String mUsername;
	@JSONDict(key = "password")
	private String mPassword;
	/**
	 * When "first_reg" is absent, defValue makes the flag true.
	 */
	@JSONDict(key = "first_reg",defValue="true")
	private boolean mIsFirstReg;
	@JSONDict(key = "correct_channel_number")
	private String mNumber;
	
	public String getUsername() {
		return mUsername;
	}
	public void setUsername(String username) {
		this.mUsername = username;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}
	public boolean getIsFirstReg() {
		return mIsFirstReg;
	}
	public void setIsFirstReg(boolean isFirstReg) {
		this.mIsFirstReg = isFirstReg;
	}
	
	/**
	 * Success needs all three: first_reg true and both credentials non-empty. For example,
	 * first_reg false with a username and password still gives false.
	 */
	public boolean isRegisterSucceed() {
		return (mIsFirstReg && !TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword));
	}
	
	/**
	 * Returns the value of "correct_channel_number"; it has no setter.
	 */
	public String getSMSReceiverNumber() {
		return this.mNumber;
	}
}
