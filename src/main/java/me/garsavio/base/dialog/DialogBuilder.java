/*
 * Builds a camera-or-album choice dialog whose results go to the given activity rather than to the
 * dialog. That activity must therefore handle REQCODE_TAKE_PHOTO and REQCODE_GALLERY in its own
 * onActivityResult. The camera writes to the caller's photoUri, which the caller must keep to read
 * the photo. No crop, confirm or callback step is involved.
 */
package me.garsavio.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.widget.dialog.ChoiceDialogFragment;

public class DialogBuilder {
	public static final String DIALOG_TAG_CHOOSE_PHOTO = "dialog_photo";
	public static DialogFragment getChoosePhotoDialog(final Activity activity, final Uri photoUri, String title) {
		
		ChoiceDialogFragment dialog = new ChoiceDialogFragment();
		
		dialog.setTitle(title);
		
		dialog.addButton(R.drawable.myproblem_dialog_icon_camera, "拍照");
		dialog.addButton(R.drawable.myproblem_dialog_icon_album, "从相册中选取");

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					MashupAppUtils.takePhoto(activity, RequestCode.REQCODE_TAKE_PHOTO, photoUri);
					break;
				case 1:
					MashupAppUtils.choosePhoto(activity, RequestCode.REQCODE_GALLERY);
					break;
				}
			}

		});
		return dialog;
	}
}
