package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports when it gets shorter, e.g. because the soft keyboard came up.
 */
public class OnResizeScrollView extends ScrollView {

	public interface OnSizeChangedListener {
		void onHeightShrink();
	}

	private OnSizeChangedListener mListener;

	public OnResizeScrollView(Context context) {
		super(context);
	}

	public OnResizeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnResizeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && h < oldh) {
			mListener.onHeightShrink();
		}
	}
}
