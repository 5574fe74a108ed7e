package me.garsavio.matdoctor.costomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that calls its listener on every computeScroll, i.e. while it scrolls.
 */
public class ScrollHorizontalView extends HorizontalScrollView {

    public interface ComputeScrollListener {
        void computeScrollCallback(ScrollHorizontalView sc);
    }

    private ComputeScrollListener mComputeScrollListener = null;

    public ScrollHorizontalView(Context context) {
        super(context);
    }

    public ScrollHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComputeScrollListener(ComputeScrollListener listener) {
        mComputeScrollListener = listener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mComputeScrollListener != null) {
            mComputeScrollListener.computeScrollCallback(this);
        }
    }
}
