package me.garsavio.base.dialog;

import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;

/**
 * Progress dialog shown while the SMS registration is polled; the poll callbacks dismiss it by
 * its tag.
 */
public class SmsRegDialogFragment extends ProgressDialogFragment {

	public SmsRegDialogFragment() {
		setTitle("正在通过短信注册，请稍候...");
	}
}
