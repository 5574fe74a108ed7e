package me.garsavio.widget.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments; tells an optional listener when the dialog is dismissed.
 */
public class CYDialogFragment extends DialogFragment {

	public interface OnDismissListener {
		void onDismiss(DialogInterface dialog);
	}

	private OnDismissListener mOnDismissListener;

	public void setOnDismissListener(OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}
}
