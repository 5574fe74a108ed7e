package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picker for old platforms without android.widget.NumberPicker: a "+" button, the current value
 * and a "-" button, stacked. Stepping past either end of the range wraps to the other end.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Turns a value into the text shown; without one the plain number is shown.
	 */
	public interface Formatter {
		String toString(int value);
	}

	private final TextView mText;
	private Formatter mFormatter;
	private int mStart = 0;
	private int mEnd = 9;
	private int mCurrent = 0;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		Button increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(mCurrent + 1);
			}
		});
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(20);
		Button decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(mCurrent - 1);
			}
		});

		addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		updateView();
	}

	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		if (mCurrent < start || mCurrent > end) {
			mCurrent = start;
		}
		updateView();
	}

	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateView();
	}

	private void changeCurrent(int current) {
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		setCurrent(current);
	}

	private void updateView() {
		mText.setText(mFormatter != null ? mFormatter.toString(mCurrent) : String.valueOf(mCurrent));
	}
}
