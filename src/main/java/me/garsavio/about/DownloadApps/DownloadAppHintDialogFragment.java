package me.garsavio.about.DownloadApps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.CYDialogFragment;

public class DownloadAppHintDialogFragment extends CYDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than in onCreateView.
        int style = STYLE_NO_TITLE;
        int theme = R.style.cyDialogTheme;
        setStyle(style, theme);

        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_app_hint, container);
        // This listener is the only way the layout closes the dialog; a back press or an outside
        // tap also works because the dialog is cancelable.
        view.findViewById(R.id.download_app_hint_textview_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

}
