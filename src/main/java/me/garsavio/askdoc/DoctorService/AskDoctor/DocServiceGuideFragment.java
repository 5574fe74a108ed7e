/*
 * Shows a full-screen guide dialog without a title bar, and it closes when its "noted" button is
 * pressed. The style is set in onCreate, while the window size and the content are set up in
 * onCreateView.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;

public class DocServiceGuideFragment extends DialogFragment
{
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // setStyle only works before the dialog is created, which is why it runs here in onCreate
    // rather than in onCreateView.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.cyDialogTheme_Fix);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // getDialog() already exists when onCreateView runs, so its window can be stretched to match
    // the parent in both directions before the content is inflated.
    Window dialogWindow = getDialog().getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    dialogWindow.setAttributes(layoutParams);
    View view = inflater.inflate(R.layout.dialog_doc_service_guide, null);
    ImageUtils.adjustHeight(view.findViewById(R.id.dialog_doc_service_guide_v_margin), 320, 105);
    // Dismissing is the only action this dialog's content sets up.
    view.findViewById(R.id.guide_b_noted).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View clickedView)
      {
        DocServiceGuideFragment.this.dismiss();
      }
    });
    return view;
  }
}
