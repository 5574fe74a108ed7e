package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Root layout of a resizing window that tells listeners when the soft keyboard appears or goes:
 * the layout shrinks by more than a quarter of its height when the keyboard shows and grows back
 * when it hides.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	public interface IKeyboardChanged {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	private ArrayList<IKeyboardChanged> mListeners = new ArrayList<IKeyboardChanged>();

	public KeyboardDetectorRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
		mListeners.add(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) and width changes (rotation) are not keyboard changes.
		if (oldh == 0 || w != oldw) {
			return;
		}
		if (oldh - h > oldh / 4) {
			for (IKeyboardChanged listener : mListeners) {
				listener.onKeyboardShown();
			}
		} else if (h - oldh > h / 4) {
			for (IKeyboardChanged listener : mListeners) {
				listener.onKeyboardHidden();
			}
		}
	}
}
