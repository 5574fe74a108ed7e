/*
 * Offers six image buttons, each tagged with its title string resource, and reports the tapped
 * title to a listener. The layout is set in the constructor, so the buttons already exist when
 * onCreate looks them up. One shared click handler reads the tag, closes the dialog, and then
 * passes the title on if a listener was given.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import me.garsavio.matdoctor.R;

public class SelectPhotoTypeDialog extends Dialog {
    private SelectPhotoTypeListener mListener;

    public interface SelectPhotoTypeListener {
        void onSelectPhotoType(String str);
    }

    public SelectPhotoTypeDialog(Context context, int theme, SelectPhotoTypeListener listener) {
        super(context, theme);
        this.mListener = listener;
        setContentView(R.layout.add_image_dialog_view);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag holds the title string assigned in onCreate, so one handler serves all
                // buttons without branching on the id.
                String imgTitle = (String) v.getTag();
                // Dismissal happens first and does not depend on the listener, so a null listener
                // still closes the dialog.
                SelectPhotoTypeDialog.this.dismiss();
                if (SelectPhotoTypeDialog.this.mListener != null) {
                    SelectPhotoTypeDialog.this.mListener.onSelectPhotoType(imgTitle);
                }
            }
        };
        // Tags are assigned before the listeners are attached; a button without a tag would pass
        // null to the listener.
        findViewById(R.id.image_button1).setTag(getContext().getString(R.string.image_title1));
        findViewById(R.id.image_button2).setTag(getContext().getString(R.string.image_title2));
        findViewById(R.id.image_button3).setTag(getContext().getString(R.string.image_title3));
        findViewById(R.id.image_button4).setTag(getContext().getString(R.string.image_title4));
        findViewById(R.id.image_button5).setTag(getContext().getString(R.string.image_title5));
        findViewById(R.id.image_button6).setTag(getContext().getString(R.string.image_title6));
        findViewById(R.id.image_button1).setOnClickListener(clickListener);
        findViewById(R.id.image_button2).setOnClickListener(clickListener);
        findViewById(R.id.image_button3).setOnClickListener(clickListener);
        findViewById(R.id.image_button4).setOnClickListener(clickListener);
        findViewById(R.id.image_button5).setOnClickListener(clickListener);
        findViewById(R.id.image_button6).setOnClickListener(clickListener);
    }
}
