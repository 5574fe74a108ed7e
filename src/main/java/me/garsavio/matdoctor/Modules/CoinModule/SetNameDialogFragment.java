package me.garsavio.matdoctor.Modules.CoinModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import me.garsavio.matdoctor.R;

/**
 * 修改昵称对话框。The caller gets the entered name in onSubmit; an empty entry is not submitted.
 */
public abstract class SetNameDialogFragment extends DialogFragment {

    protected abstract void onSubmit(String name);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(getActivity());
        nameEdit.setSingleLine(true);
        nameEdit.setHint("请输入昵称");
        return new AlertDialog.Builder(getActivity())
                .setTitle("修改昵称")
                .setView(nameEdit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            onSubmit(name);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
