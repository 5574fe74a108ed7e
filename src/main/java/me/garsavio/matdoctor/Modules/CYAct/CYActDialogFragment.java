package me.garsavio.matdoctor.Modules.CYAct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CYEvent;

@SuppressLint("ValidFragment")
public class CYActDialogFragment extends DialogFragment {
    private Context context;
    
    private CYEvent act;
    
    /**
     * Must be called before the dialog is shown. context and act are set only here, and
     * onCreateView reads act without a null check.
     */
    public void setArgs(Context context, CYEvent act) {
        this.context = context;
        this.act = act;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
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
