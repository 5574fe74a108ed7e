/*
 * A choice dialog showing a title, an optional message with a left drawable, one row per addButton
 * call and an optional cancel button, placed at the bottom center unless ARG_GRAVITY says
 * otherwise. Gravity and theme come from the ARG_GRAVITY and ARG_THEME arguments, where -1 means
 * unset. onCreate applies the theme and onCreateView builds the rows. Each row is tagged with its
 * index, and a click reports that index to the button listener. The cancel view is tagged
 * CANCEL_TAG and reports through the cancel listener instead.
 */
package me.garsavio.widget.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.matdoctor.R;

/**
 * 选择Dialog。
 * 
 *
 */
public class ChoiceDialogFragment extends CYDialogFragment implements
		View.OnClickListener {
	public final static String ARG_GRAVITY = "me.garsavio.me.garsavio.pedometer.widget.dialog.ARG_GRAVITY";
	public final static String ARG_THEME = "me.garsavio.me.garsavio.pedometer.widget.dialog.ARG_THEME";

	protected final static String CANCEL_TAG = "cancel";

	protected String mTitle, mMessage;
    protected Drawable mMessageDrawableLeft;
	protected int mGravity;
	protected int mTheme;
	/**
	 * mButtonTitles and mButtonImages are parallel lists that addButton keeps the same length;
	 * index i of each describes row i.
	 */
	protected ArrayList<String> mButtonTitles;
	protected ArrayList<Integer> mButtonImages;
	/**
	 * Controls both whether the cancel row is visible and whether the dialog can be cancelled.
	 */
	protected boolean mShowCancel = true;
	protected boolean mDismissOnItemClick = true;

	public ChoiceDialogFragment() {
        mGravity = -1;
        mTheme = -1;
        mButtonTitles = new ArrayList<String>();
        mButtonImages = new ArrayList<Integer>();

		Bundle bundle = getArguments();
		if (bundle != null) {
			mGravity = bundle.getInt(ARG_GRAVITY, -1);
			mTheme = bundle.getInt(ARG_THEME, -1);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, and a missing key leaves -1. A missing theme then falls back to
        // the default dialog theme.
        Bundle args = getArguments();
        if (args != null) {
            mGravity = args.getInt(ARG_GRAVITY, -1);
            mTheme = args.getInt(ARG_THEME, -1);
        }

        if (mTheme == -1) {
            mTheme = R.style.Widget_Dialog_Theme;
        }

        setStyle(STYLE_NO_TITLE, mTheme);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Default placement: a dialog without ARG_GRAVITY appears at the bottom center of the
		// screen.
		if (mGravity == -1)
			mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		getDialog().getWindow().setGravity(mGravity);

		getDialog().getWindow().setLayout(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		View view = inflater.inflate(R.layout.dialog_choice, container);

		TextView titleView = (TextView) view
				.findViewById(R.id.dialog_choice_textview_title);
		if (!TextUtils.isEmpty(mTitle)) {
			titleView.setText(mTitle);
		}

		TextView msgView = (TextView) view
				.findViewById(R.id.dialog_choice_textview_content);
		if (!TextUtils.isEmpty(mMessage)) {
			msgView.setText(mMessage);
			msgView.setVisibility(View.VISIBLE);

            if (mMessageDrawableLeft != null) {
                msgView.setCompoundDrawablesWithIntrinsicBounds(mMessageDrawableLeft, null, null, null);
            }
		} else {
			msgView.setVisibility(View.GONE);
		}

		// Cancelability is set again from mShowCancel each time the view is built, so it matches
		// the cancel row's visibility.
		super.setCancelable(mShowCancel);

		View cancelView = view.findViewById(R.id.dialog_choice_button_cancel);
		cancelView.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		cancelView.setTag(CANCEL_TAG);
		cancelView.setOnClickListener(this);

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_choice_layout_buttons);
		for (int i = 0; i < mButtonTitles.size(); i++) {
			String title = mButtonTitles.get(i);
			// A resid of 0 or less hides the icon, so addButton(0, "Share") gives a text-only row.
			int resid = mButtonImages.get(i);
			View button = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_choice_button, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(
							R.dimen.widget_dialog_button_height));
			params.bottomMargin = getResources().getDimensionPixelSize(
					R.dimen.widget_dialog_button_margin);
			button.setLayoutParams(params);

			TextView buttonTextView = (TextView) button
					.findViewById(R.id.dialog_choice_button_textview_text);
			buttonTextView.setText(title);
			ImageView imgView = (ImageView) button
					.findViewById(R.id.dialog_choice_button_imageview_icon);
			imgView.setVisibility(resid > 0 ? View.VISIBLE : View.GONE);
			imgView.setImageResource(resid);
			layout.addView(button);
			// onClick casts this index tag back to Integer and reports it as which.
			button.setTag(i);
			button.setOnClickListener(this);
		}

		return view;
	}

	public ChoiceDialogFragment setTitle(String title) {
		mTitle = title;
		return this;
	}

	public ChoiceDialogFragment setMessage(String message) {
		mMessage = message;
		return this;
	}

    public ChoiceDialogFragment setMessageDrawableLeft(Drawable drawableLeft) {
        mMessageDrawableLeft = drawableLeft;
        return this;
    }

	/**
	 * A null title adds nothing, which keeps the two lists aligned.
	 */
	public ChoiceDialogFragment addButton(int resid, String title) {
		if (title != null) {
			mButtonTitles.add(title);
			mButtonImages.add(resid);
		}

		return this;
	}

	public ChoiceDialogFragment setOnButtonClickListener(
			DialogInterface.OnClickListener listener) {
		onButtonClickListener = listener;
		return this;
	}

	private DialogInterface.OnClickListener onButtonClickListener;

	public ChoiceDialogFragment setOnCancelListener(
			DialogInterface.OnCancelListener listener) {
		onCancelListener = listener;
		return this;
	}

	private DialogInterface.OnCancelListener onCancelListener;

	public ChoiceDialogFragment setShowCancel(boolean showCancel) {
		this.mShowCancel = showCancel;
		super.setCancelable(showCancel);
		return this;
	}

	/**
	 * Defaults to true. When false, only the cancel row dismisses the dialog.
	 */
	public void setDismissOnItemClick(boolean dismiss) {
		this.mDismissOnItemClick = dismiss;
	}

	@Override
	public void onClick(View v) {
		// Button rows do nothing when no button listener is set, while the cancel row always goes
		// through. With mDismissOnItemClick true, the dialog is dismissed before either listener
		// is called.
		if (onButtonClickListener != null || CANCEL_TAG.equals(v.getTag())) {
			if (mDismissOnItemClick) {
				dismiss();
			}
			Object tag = v.getTag();
			if (tag.equals(CANCEL_TAG)) {
				dismiss();
				if (onCancelListener != null) {
					onCancelListener.onCancel(getDialog());
				}
			} else if (onButtonClickListener != null) {
				// which is the zero-based order of the addButton calls, so the second button added
				// reports 1.
				int which = (Integer) tag;
				onButtonClickListener.onClick(getDialog(), which);
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it affect rows built
	 * later.
	 */
	public List<String> getButtonTitles() {
		return this.mButtonTitles;
	}

}
