/*
 * A floating dialog without a title whose only content is the view given to setLinearLayoutChild,
 * sized to full width and wrapping height. Exceptions from show are caught and recorded in
 * mHasLostShow, which a successful show or a dismiss resets.
 */
package me.garsavio.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.garsavio.matdoctor.R;

public class EmptyAlertDialogFragment extends DialogFragment {
	private View mLinearLayoutChild = null;
	private boolean mHasLostShow = false;
	
	public EmptyAlertDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Widget_Dialog_Theme_Floating);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		View view = inflater.inflate(R.layout.dialog_empty_alert, container);

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.dialog_alert_ll);
		// Without a child the container is hidden, leaving an empty dialog window.
		if(mLinearLayoutChild != null){
			ll.addView(mLinearLayoutChild);
			ll.setVisibility(View.VISIBLE);
		}else{
			ll.setVisibility(View.GONE);
		}

		return view;
	}

	public EmptyAlertDialogFragment setLinearLayoutChild(View view) {
		mLinearLayoutChild = view;
		return this;
	}

	public EmptyAlertDialogFragment setCanCancel(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A failed show, for example after the activity state was saved, is printed instead of
		// thrown. The caller then continues with no dialog on screen.
		try {
			super.show(manager, tag);
			mHasLostShow = false;	
		} catch (Exception e) {
			e.printStackTrace();
			mHasLostShow = true;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mHasLostShow = false;
	}
}
