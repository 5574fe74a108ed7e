/*
 * Shows a dialog that picks a decimal number one digit at a time, with one picker per digit of
 * maxNum and a dot label or dot-prefixed picker where maxNum has a decimal point. The constructor
 * pads the initial value with leading zeros to maxNum's length, so each character index lines up
 * across maxNum, minNum and initNum. initView then builds the pickers and buttons. On OK,
 * getNumber joins the picked digits and passes the result to onOk, which subclasses override.
 */
package me.garsavio.base.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.matdoctor.R;

public class NumberPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	@ViewBinding(idStr = "container")
	private LinearLayout mPickerContainerLayout;

	private String mMaxNum;
	private String mMinNum;
	private String mInitNum;
	private String mTitle;

	/**
	 * 数字必须为正
	 * 
	 * @param context
	 * @param maxNum
	 *            最大值，格式必须为 123.0
	 * @param minNum
	 *            最小值，格式必须为 00.0
	 */
	public NumberPickerDialog(Context context, String title, String maxNum,
			String minNum, String initNum) {
		super(context);
		// Only validation: a non-numeric bound throws NumberFormatException here; the parsed
		// values are discarded.
		Float.valueOf(maxNum);
		Float.valueOf(minNum);
		this.mTitle = title;
		this.mMaxNum = maxNum;
		this.mMinNum = minNum;
		this.mInitNum = initNum;
		if (TextUtils.isEmpty(mInitNum)) {
			mInitNum = "50.0";
		}
		// Example: with maxNum "123.0", initNum "5.0" becomes "005.0"; an empty initNum defaults
		// to "50.0" and becomes "050.0".
		while (!TextUtils.isEmpty(mInitNum)
				&& mInitNum.length() < mMaxNum.length()) {
			mInitNum = "0" + mInitNum;
		}

		initView(context);
	}

	public void initView(Context context) {
		mPickerContainerLayout = new LinearLayout(context);
		mPickerContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

		ViewBinder.bindView(mPickerContainerLayout, this);

		// The platform NumberPicker exists only from API 11, so older devices use the library
		// widget.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			init3PartPickers();
		} else {
			initSysPickers();
		}

		initButtons();
		mPickerContainerLayout.setGravity(Gravity.CENTER);
		setView(mPickerContainerLayout);
	}

	@TargetApi(11)
	private void initSysPickers() {
		// Each digit picker ranges from minNum's digit to maxNum's digit at the same index, so
		// minNum needs a character at every index of maxNum. For example, max "123.0" with min
		// "000.0" gives pickers 0–1, 0–2, 0–3, a dot, then 0–0.
		for (int i = 0; i < mMaxNum.length(); i++) {
			if (mMaxNum.charAt(i) == '.') {
				TextView tv = new TextView(getContext());
				tv.setText(".");
				tv.setTextColor(Color.WHITE);
				mPickerContainerLayout.addView(tv);
			} else {
				NumberPicker numberPicker = new NumberPicker(getContext());
				numberPicker.setFocusable(false);
				numberPicker.setFocusableInTouchMode(false);
				numberPicker
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				numberPicker.setMinValue(mMinNum.charAt(i) - '0');
				numberPicker.setMaxValue(mMaxNum.charAt(i) - '0');

				if (!TextUtils.isEmpty(mInitNum)) {
					numberPicker.setValue(mInitNum.charAt(i) - '0');
				} else {
					numberPicker.setValue(0);
				}

				mPickerContainerLayout.addView(numberPicker);
			}
		}
	}

	private void init3PartPickers() {
		for (int i = 0; i < mMaxNum.length(); i++) {
			me.garsavio.widget.widget.NumberPicker numberPicker = new me.garsavio.widget.widget.NumberPicker(getContext());
			// The dot gets no picker of its own: i skips past it, and the next digit's picker
			// shows "." before its value, so "123.0" yields four pickers.
			if (mMaxNum.charAt(i) == '.') {
				numberPicker.setFormatter(new me.garsavio.widget.widget.NumberPicker.Formatter() {

					@Override
					public String toString(int value) {
						return "." + value;

					}
				});
				i++;
			}
			numberPicker.setFocusable(false);
			numberPicker.setFocusableInTouchMode(false);
			numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setRange(mMinNum.charAt(i) - '0', mMaxNum.charAt(i)
					- '0');
			if (!TextUtils.isEmpty(mInitNum)) {
				numberPicker.setCurrent(mInitNum.charAt(i) - '0');
			} else {
				numberPicker.setCurrent(0);
			}
			mPickerContainerLayout.addView(numberPicker);
		}
	}

	private void initButtons() {

		setTitle(mTitle);
		
		// Both buttons report to onClick, where only the positive one acts.
		setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
				this);
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			onOk(getNumber());
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			break;
		default:
			break;
		}
	}

	/**
	 * Empty hook; override it to receive the chosen value.
	 */
	public void onOk(String num) {
	}

	private String getNumber() {
		String number = "";
		int latPos = 0;
		for (int i = 0; i < mPickerContainerLayout.getChildCount(); i++) {
			if (mMaxNum.charAt(latPos) != '.') {
				View v = mPickerContainerLayout.getChildAt(i);

				// On API 11 and up the dot label adds "." to the joined digits.
				if (v instanceof TextView) {
					number += ".";
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						me.garsavio.widget.widget.NumberPicker numberPicker = (me.garsavio.widget.widget.NumberPicker) mPickerContainerLayout
								.getChildAt(i);
						number = number + numberPicker.getCurrent();
					} else {
						NumberPicker numberPicker = (NumberPicker) mPickerContainerLayout
								.getChildAt(i);
						number += numberPicker.getValue();
					}
				}
			}
		}
		// Parsing drops the padding zeros: "005.0" becomes "5.0" and "012.5" becomes "12.5".
		return String.valueOf(Double.parseDouble(number));
	}
}
