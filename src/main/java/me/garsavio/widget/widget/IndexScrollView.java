/*
 * ScrollView that reports every scroll offset change to one optional listener.
 */
package me.garsavio.widget.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IndexScrollView extends ScrollView {

    private OnScrollListener listener;

    public IndexScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableOverScroll();
    }

    public IndexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableOverScroll();
    }

    public IndexScrollView(Context context) {
        super(context);
        disableOverScroll();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void disableOverScroll() {
        try {
            Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch(NumberFormatException e) {
            // do nothing
        }
    }

    /**
     * A new listener replaces the previous one; null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, then the listener gets the new horizontal and vertical offsets; the
        // old offsets are not passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener != null) {
            listener.onScrollTo(l, t);
        }
    }

    /**
     * Callback for scroll changes, x and y being the new scroll offsets.
     */
    public interface OnScrollListener {
        public void onScrollTo(int x, int y);
    }
}
