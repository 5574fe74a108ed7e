/*
 * A floating alert dialog without a title, configured through chained setters before it is shown.
 * onCreateView reads those fields to show or hide the title, the message, an optional edit box, an
 * extra child view and up to two buttons. Pressing a button dismisses the dialog and reports 0 for
 * the right button or 1 for the left one to the listener. show and dismiss record whether the last
 * show attempt threw, which hasLostShow reports.
 */
package me.garsavio.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.matdoctor.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener{

	private String mTitle, mLeftButtonText, mRightButtonText;
	private String mMessage;
	private DialogInterface.OnClickListener onButtonClickListener;
	/**
	 * True only after show threw. A later successful show or a dismiss resets it.
	 */
	private boolean mHasLostShow = false;
	private boolean mEditable = false;
	private EditText mEditText;
	private View mLinearLayoutChild = null;
	
	public AlertDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Widget_Dialog_Theme_Floating);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window fills the screen width and wraps its content height.
		getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		View view = inflater.inflate(R.layout.dialog_alert, container);

		TextView titleView = (TextView)view.findViewById(R.id.dialog_alert_textview_title);
		if (!TextUtils.isEmpty(mTitle)) {
			titleView.setText(mTitle);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		mEditText = (EditText)view.findViewById(R.id.dialog_alert_edittext);
		mEditText.setVisibility(mEditable ? View.VISIBLE : View.GONE);

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.dialog_alert_ll);
		// The child is added as given. It must not already have a parent, since addView rejects
		// such a view.
		if(mLinearLayoutChild != null){
			ll.addView(mLinearLayoutChild);
			ll.setVisibility(View.VISIBLE);
		}else{
			ll.setVisibility(View.GONE);
		}
		
		TextView msgView = (TextView)view.findViewById(R.id.dialog_alert_textview_content);
		if (!TextUtils.isEmpty(mMessage)) {
			msgView.setText(mMessage);
			msgView.setVisibility(View.VISIBLE);
		} else {
			msgView.setVisibility(View.GONE);
		}

		TextView leftButton = (TextView)view.findViewById(R.id.dialog_alert_textview_left);
		if (!TextUtils.isEmpty(mLeftButtonText)) {
			leftButton.setText(mLeftButtonText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(this);
		} else {
			leftButton.setVisibility(View.GONE);
		}

		TextView rightButton = (TextView)view.findViewById(R.id.dialog_alert_textview_right);
		if (!TextUtils.isEmpty(mRightButtonText)) {
			rightButton.setText(mRightButtonText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		
		LinearLayout buttonLL = (LinearLayout)view.findViewById(R.id.dialog_alert_layout_buttons);

		// The button bar is hidden when neither button is visible. For example, a dialog with only
		// setTitle and no setButtons shows no empty bar.
		int visibility = (leftButton.getVisibility() == View.VISIBLE || rightButton.getVisibility() == View.VISIBLE)
				? View.VISIBLE : View.GONE;
		
		buttonLL.setVisibility(visibility);

		return view;
	}

	public AlertDialogFragment setTitle(String title) {
		mTitle = title;
		return this;
	}

	public AlertDialogFragment setMessage(String message) {
		mMessage = message;
		return this;
	}
	public AlertDialogFragment setEditable(boolean editable){
		mEditable = editable;
		return this;
	}
	/**
	 * Works only after onCreateView has inflated the view; before that mEditText is null.
	 */
	public String getEditText(){
		return mEditText.getText().toString();
	}
	/**
	 * The one-argument form shows only the right button, because the null left text hides the left
	 * button.
	 */
	public AlertDialogFragment setButtons(String rightText) {
		return setButtons(rightText, null);
	}

	public AlertDialogFragment setButtons(String rightText, String leftText) {
		mLeftButtonText = leftText;
		mRightButtonText = rightText;
		return this;
	}

	public AlertDialogFragment setLinearLayoutChild(View view) {
		mLinearLayoutChild = view;
		return this;
	}

	public AlertDialogFragment setOnButtonClickListener(DialogInterface.OnClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	public AlertDialogFragment setCanCancel(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	public boolean hasLostShow() {
		return mHasLostShow;
	}

	@Override
	public void onClick(View v) {
		// Any click that is not from the right button is treated as the left one, since only these
		// two views get this listener. The dialog is dismissed before the listener runs.
		if (v.getId() == R.id.dialog_alert_textview_right) {
			dismiss();
			if (onButtonClickListener != null) {
				onButtonClickListener.onClick(getDialog(), 0);
			}
		} else {
			dismiss();
			if (onButtonClickListener != null) {
				onButtonClickListener.onClick(getDialog(), 1);
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Exceptions from super.show, such as showing after the activity state was saved, are
		// printed instead of thrown. Callers use hasLostShow to learn that the dialog never
		// appeared.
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
