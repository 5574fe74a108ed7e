/*
 * Static format checks for login input: phone numbers must be exactly eleven ASCII digits and
 * passwords six to twenty characters; a null argument throws.
 */
package me.garsavio.cyutil.garsavio;

import android.util.Log;

import java.util.regex.Pattern;

public class AccountUtils {

	private static final String TAG = "AccountUtils";
	
    /**
     * 判断[手机号]是否合法
     */
	public static boolean isCellphoneValid(String username) {
		// Pattern.matches needs the whole string to match, so twelve digits fail.
		return Pattern.matches("[0-9]{11}", username);
	}

    /**
     * ［手机号］合法性检查：11位且全部为数字
     */
	public static boolean isUsernameValid(String username) {
		
		if (username.length() != 11) {
			Log.i(TAG, "【手机号】长度错误");
			return false;
		}

		for (int i = 0; i < 11; ++i) {
			if (username.charAt(i) < '0' || username.charAt(i) > '9') {
				Log.i(TAG, "【手机号】非全部数字");
				return false;
			}
		}

		return true;
	}
	
	/**
	 * 密码合法性检查
	 */
	public static boolean isPasswordValid(String password) {
		// Length counts UTF-16 units and both bounds are inclusive.
		int passLen = password.length();
		return (passLen >= 6 && passLen <= 20);
	}
}
