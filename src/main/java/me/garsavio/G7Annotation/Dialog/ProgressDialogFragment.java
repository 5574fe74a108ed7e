package me.garsavio.G7Annotation.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog with an indeterminate spinner and a message. Cancelable unless setCancelable(false).
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "progress_title";

    protected String mTitle;

    public ProgressDialogFragment() {
    }

    /**
     * The message next to the spinner; null shows none. Returns this, so it can be chained.
     */
    public ProgressDialogFragment setTitle(String title) {
        mTitle = title;
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(title);
        }
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && mTitle == null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (mTitle != null) {
            dialog.setMessage(mTitle);
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, mTitle);
    }
}
