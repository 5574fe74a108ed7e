/*
 * Provides entry points for an update check. Each overload forwards its host and both flags
 * unchanged to the matching DialogUtil.askForUpdate: one for each of the two activity types and
 * one for the fragment type. The flags immediately and showIfNewVersion keep the meaning they have
 * in DialogUtil.askForUpdate.
 */
package me.garsavio.base.utils;

import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.base.activity.CYSupportActivity;

/**
 * 更新工具类
 */
public class UpdateUtils {

	/**
	 * 查找新版本
	 * 
	 * @param activity 当前Activity
	 */
	public static void searchUpdate(CYDoctorActivity40 activity, boolean immediately, boolean showIfNewVersion) {
		DialogUtil.askForUpdate(activity, immediately, showIfNewVersion);
	}
	
	/**
	 * 查找新版本
	 * 
	 * @param activity 当前Activity
	 */
	public static void searchUpdate(CYSupportActivity activity, boolean immediately, boolean showIfNewVersion) {
		DialogUtil.askForUpdate(activity, immediately, showIfNewVersion);
	}

	/**
	 * 查找新版本
	 * 
	 * @param fragment 当前Fragment
	 */
	public static void searchUpdate(G7Fragment fragment, boolean immediately, boolean showIfNewVersion) {
		DialogUtil.askForUpdate(fragment, immediately, showIfNewVersion);
	}
}
