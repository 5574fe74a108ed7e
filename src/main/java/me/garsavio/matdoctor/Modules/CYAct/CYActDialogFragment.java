/*
 * Shows an event as a centred dialog without a title, with a remote image and a close button.
 * Tapping the image dismisses the dialog and opens the event page in CYActWapActivity. The caller
 * passes the event through setArgs before showing the dialog. The event is saved into the instance
 * state under "act" and read back in onCreate after the fragment is recreated. Every dismissal
 * stores the event's id in preferences.
 */
package me.garsavio.matdoctor.Modules.CYAct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CYEvent;

@SuppressLint("ValidFragment")
public class CYActDialogFragment extends DialogFragment {
    /**
     * Used for image loading and the preference write. It comes from setArgs, or from the current
     * activity after recreation.
     */
    private Context context;
    
    private CYEvent act;
    
    /**
     * Must be called before the dialog is shown, because onCreateView reads act without a null
     * check. After a recreation act comes back from the saved state and context is the new
     * activity.
     */
    public void setArgs(Context context, CYEvent act) {
        this.context = context;
        this.act = act;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only on recreation. A freshly created fragment keeps the values
        // given to setArgs.
        if (savedInstanceState != null) {
            context = getActivity();
            act = (CYEvent) savedInstanceState.getSerializable("act");
        }
        setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("act", act);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs for both the close button and the image tap, since each one calls dismiss().
        // It reads act.id, so act must be set by then.
        super.onDismiss(dialog);
        //记录所显示的弹窗id
        PreferenceUtils.set(context, "me.garsavio.model.app.PK.KEY_LAST_SHOWED_CYACT_ID", act.id);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window gravity is set before inflation, so the dialog opens centred.
        getDialog().getWindow().setGravity(Gravity.CENTER);
        
        View view = inflater.inflate(R.layout.dialog_show_act, container);
        WebImageView iv = (WebImageView) view.findViewById(R.id.showact_iv);
        iv.setImageURL(act.image, context);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then open the page. z6 carries the title and z5 the URL, the same
                // keys GarsavioAssist passes to CYActWapActivity.
                CYActDialogFragment.this.dismiss();
                NV.startActivity(getActivity(), CYActWapActivity.class,
                        "z6", act.title,
                        "z5", act.url);
            }
        });
        // The close button only dismisses, but onDismiss still records the id.
        ImageView closeView = (ImageView) view.findViewById(R.id.showact_iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CYActDialogFragment.this.dismiss();
            }
        });
        return view;
    }
}
