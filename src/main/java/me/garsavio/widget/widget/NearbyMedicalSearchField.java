/*
 * An auto-complete text field that reports key events before the input method handles them,
 * through a listener kept by its own setOnKeyListener.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class NearbyMedicalSearchField extends AutoCompleteTextView {
	private View.OnKeyListener onKeyListener;
	
	public NearbyMedicalSearchField(Context context) {
		super(context);
	}

	public NearbyMedicalSearchField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NearbyMedicalSearchField(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * this method is used for listening the key event.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener's return value is ignored and default handling always runs, so the listener
		// can observe keys but not consume them.
		if (onKeyListener != null) {
			onKeyListener.onKey(this, keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public View.OnKeyListener getOnKeyListener() {
		return onKeyListener;
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
	}
	
}
