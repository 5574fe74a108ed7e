/*
 * Creates progress dialogs and runs the update prompt for three kinds of host: two activity types
 * and one fragment type. Each prompt asks the shared update manager whether a newer version
 * exists. If one does, it shows an alert whose text depends on whether the update is mandatory.
 * Declining a mandatory update finishes the activity and ends the process. Dialog fragments are
 * added and removed by tag through the support fragment manager.
 */
package me.garsavio.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.model.datamanager.ProgramUpdateManager;
import me.garsavio.widget.dialog.AlertDialogFragment;

/**
 * 该工具类主要用于生成Dialog，或者弹出、关闭Dialog等
 */
public final class DialogUtil {

	/**
	 * A non-null listener makes the dialog cancelable by the back key and wires the listener to
	 * it. With null, the user cannot dismiss the dialog, so code must dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Context context, String prompt, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(prompt);
		dialog.setIndeterminate(true);

		if (cancelListener != null) {
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
		} else {
			dialog.setCancelable(false);
		}

		return dialog;
	}

	/**
	 * Gives the same result as createProgressDialog with the same arguments.
	 */
	public static ProgressDialog createProgressDialogV40(Context context, String prompt, DialogInterface.OnCancelListener cancelListener) {
		return createProgressDialog(context, prompt, cancelListener);
	}

	/**
	 * 查询新版本更新
	 * 
	 * @param activity 当前Activity
	 * @param immediately 是否强制检查更新
	 * @param showIfNewVersion 如果没有新版本，则显示暂时没有更新的提示
	 */
	public static void askForUpdate(final CYDoctorActivity40 activity, boolean immediately, boolean showIfNewVersion) {
		if (ProgramUpdateManager.getInstance(activity.getApplicationContext()).hasNewVersion(immediately)) {
			final String newVersion = ProgramUpdateManager.getInstance(activity.getApplicationContext()).getNewVersionName();
			// The version name and mandatory flag are captured as finals because the click
			// listener runs later and reads them then.
			final boolean isMustUpdate = ProgramUpdateManager.getInstance(activity.getApplicationContext()).isMustUpdate();
			String normalMsg = "我们推出了" + newVersion + "新版本，进行了多处更新优化，快升级体验吧。";
			String mustUpdateMsg = "亲爱的用户，APP多处优化，需要升级到版本 " + newVersion + " 后，才能正常使用，快升级体验吧。";
			activity.showDialog(new AlertDialogFragment().setTitle("升级提示").setMessage(isMustUpdate ? mustUpdateMsg : normalMsg)
					.setButtons("马上升级", "以后再说").setOnButtonClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A which value of 0 starts the download. Any other value, on a
							// mandatory update, finishes the activity, kills this process and
							// exits, so the app cannot keep running without updating. On an
							// optional update, the other button takes no action here.
							if (which == 0) {
								MatDoctorApp.startDownloadUpdate(activity.getApplicationContext());
							} else if (isMustUpdate && activity != null) {
								activity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(1);
							}
						}
					}), "");
		} else if (showIfNewVersion) {
			// When no newer version is found, showIfNewVersion alone decides whether a notice
			// appears; false shows nothing.
			activity.showDialog(new AlertDialogFragment().setTitle("暂时没有更新").setButtons("确定"), "");
		}
	}
	
	/**
	 * 查询新版本更新
	 * 
	 * @param activity 当前Activity
	 * @param immediately 是否强制检查更新
	 * @param showIfNewVersion 如果没有新版本，则显示暂时没有更新的提示
	 */
	public static void askForUpdate(final CYSupportActivity activity, boolean immediately, boolean showIfNewVersion) {
		// Follows the same flow as the CYDoctorActivity40 overload, but shows the dialog through
		// this activity type.
		if (ProgramUpdateManager.getInstance(activity.getApplicationContext()).hasNewVersion(immediately)) {
			final String newVersion = ProgramUpdateManager.getInstance(activity.getApplicationContext()).getNewVersionName();
			final boolean isMustUpdate = ProgramUpdateManager.getInstance(activity.getApplicationContext()).isMustUpdate();
			String normalMsg = "我们推出了" + newVersion + "新版本，进行了多处更新优化，快升级体验吧。";
			String mustUpdateMsg = "亲爱的用户，APP多处优化，需要升级到版本 " + newVersion + " 后，才能正常使用，快升级体验吧。";
			activity.showDialog(new AlertDialogFragment().setTitle("升级提示").setMessage(isMustUpdate ? mustUpdateMsg : normalMsg)
					.setButtons("马上升级", "以后再说").setOnButtonClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								MatDoctorApp.startDownloadUpdate(activity.getApplicationContext());
							} else if (isMustUpdate && activity != null) {
								activity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(1);
							}
						}
					}), "");
		} else if (showIfNewVersion) {
			activity.showDialog(new AlertDialogFragment().setTitle("暂时没有更新").setButtons("确定"), "");
		}
	}

	/***
	 * 查询新版本更新
	 * 
	 * @param fragment 当前Fragment
	 * @param immediately 是否强制检查更新
	 * @param showIfNewVersion 如果是最新版本，则显示是否是最新版
	 */
	public static void askForUpdate(final G7Fragment fragment, boolean immediately, boolean showIfNewVersion) {
		if (ProgramUpdateManager.getInstance(fragment.getAppContext()).hasNewVersion(immediately)) {
			final String newVersion = ProgramUpdateManager.getInstance(fragment.getAppContext()).getNewVersionName();
			final boolean isMustUpdate = ProgramUpdateManager.getInstance(fragment.getAppContext()).isMustUpdate();
			String normalMsg = "我们推出了" + newVersion + "新版本，进行了多处更新优化，快升级体验吧。";
			String mustUpdateMsg = "亲爱的用户，APP多处优化，需要升级到版本 " + newVersion + " 后，才能正常使用，快升级体验吧。";
			fragment.showDialog(new AlertDialogFragment().setTitle("升级提示").setMessage(isMustUpdate ? mustUpdateMsg : normalMsg)
					.setButtons("马上升级", "以后再说").setOnButtonClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								MatDoctorApp.startDownloadUpdate(fragment.getAppContext());
							} else {
								// The activity is fetched only at click time, and getActivity
								// returns null once the fragment is detached. A null activity
								// skips the shutdown even for a mandatory update.
								Activity activity = fragment.getActivity();
								if (isMustUpdate && activity != null) {
									activity.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(1);
								}
							}
						}
					}), "");
		} else if (showIfNewVersion) {
			fragment.showDialog(new AlertDialogFragment().setTitle("当前已是最新版").setButtons("确定"), "");
		}
	}

	/***
	 * 响应生命周期显示DialogFragment
	 * 
	 * @param activity 当前Activity
	 * @param dialog 待显示的DialogFragment
	 * @param tag Tag
	 */
	public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
		// commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
		// where a plain commit would throw. The cost is that this add can be lost if the activity
		// is later restored.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(dialog, tag);
		ft.commitAllowingStateLoss();
	}

	/***
	 * 响应生命周期关闭DialogFragment
	 * 
	 * @param activity 当前Activity
	 * @param tag Tag
	 */
	public static void dismissDialog(FragmentActivity activity, String tag) {
		// An unknown tag does nothing. An IllegalStateException from dismiss is caught and printed
		// instead of reaching the caller.
		DialogFragment dialogFrag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (dialogFrag != null) {
			try {
				dialogFrag.dismiss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

}
