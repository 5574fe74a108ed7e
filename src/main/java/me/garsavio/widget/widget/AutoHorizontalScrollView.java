/*
 * Snaps a horizontal scroller to item edges once the user lets go. When the finger lifts and
 * scroll speed drops low, the viewport's left edge moves to the nearest child boundary of the
 * inner ViewGroup, or to the far end when more than half of the last item shows. The inner group
 * is found only in onFinishInflate, so snapping works for instances inflated from XML with a
 * child. The touch and scroll callbacks share mIsTouchUp, mLastMoveX and mIsAutoScroll to decide
 * when a snap may run.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import me.garsavio.cyutil.os.DeviceUtils;

public class AutoHorizontalScrollView extends HorizontalScrollView
{

    private ViewGroup mViewRoot = null;
    private int mLastMoveX = 0;
    private boolean mIsTouchUp = false;
    /**
     * Set when a snap begins and cleared by the next DOWN or MOVE, so smoothScrollTo's own scroll
     * callbacks cannot start a second snap.
     */
    private boolean mIsAutoScroll = false;
    private final int mWindowWidth;

    public AutoHorizontalScrollView(Context context)
    {
        super(context);
        mWindowWidth = DeviceUtils.getInstance(getContext()).getScreenWidth();
    }

    public AutoHorizontalScrollView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        mWindowWidth = DeviceUtils.getInstance(getContext()).getScreenWidth();
    }

    public AutoHorizontalScrollView(Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        mWindowWidth = DeviceUtils.getInstance(getContext()).getScreenWidth();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // With no child this is null and scrollToNearestItem does nothing.
        mViewRoot = (ViewGroup) getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        mIsTouchUp = (ev.getAction() == MotionEvent.ACTION_CANCEL
                || // 系统取消TouchEvent事件分发，可能1：父view抢了事件
                ev.getAction() == MotionEvent.ACTION_UP) ? true : false;
        if (!mIsTouchUp) {
            mIsAutoScroll = false;
        }

        boolean consumed = super.onTouchEvent(ev);
        // A lift with almost no recent motion snaps at once; otherwise onScrollChanged snaps when
        // per-frame motion falls under 20px.
        if (mIsTouchUp && Math.abs(mLastMoveX) < 5) {
            scrollToNearestItem();
        }
        return consumed;
    }

    public void scrollToNearestItem() {
        if (mViewRoot == null || mViewRoot.getChildCount() <= 0 || mIsAutoScroll)
            return;
        mIsAutoScroll = true;

        // viewRootX tracks each child's left edge in scroll coordinates, starting after the inner
        // group's left padding.
        int currentX = getScrollX();
        int viewRootX = mViewRoot.getPaddingLeft();
        // Full content width including this view's padding, so scrollWidth - mWindowWidth is the
        // rightmost scroll position.
        int scrollWidth = getPaddingLeft() + getPaddingRight()
                + mViewRoot.getWidth();
        View lastItem = mViewRoot.getChildAt(mViewRoot.getChildCount() - 1);

        for (int i = 0; i < mViewRoot.getChildCount(); i++) {
            View vi = mViewRoot.getChildAt(i);
            int widthItem = vi.getWidth();

            // 滑动到最后一个元素
            if (mWindowWidth + currentX > scrollWidth - lastItem.getWidth() / 2) {
                // The end test uses nothing from the loop, so it is decided on the first pass.
                smoothScrollTo(scrollWidth - mWindowWidth, 0);
                invalidate();
                break;
            }

            // With 200px items and no padding, scrollX 250 lies in item 1's left half and snaps
            // back to 200, while 350 lies in its right half and snaps forward to 400. A scrollX
            // exactly on an edge matches neither branch, so nothing scrolls.
            if (currentX > viewRootX && currentX <= viewRootX + widthItem / 2) {
                // The first item snaps to 0 rather than to its padded edge, so leading padding
                // shows.
                if (i == 0) {
                    viewRootX = 0;
                }

                smoothScrollTo(viewRootX, 0);
                invalidate();
                break;
            } else if (currentX > viewRootX + widthItem / 2
                    && currentX < viewRootX + widthItem) {
                smoothScrollTo(viewRootX + widthItem, 0);
                invalidate();
                break;
            }
            viewRootX += widthItem;
        }
    }

    @Override
    protected void onScrollChanged(int l,
            int t,
            int oldl,
            int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        mLastMoveX = l - oldl;

        if (mIsTouchUp && Math.abs(mLastMoveX) < 20) {
            scrollToNearestItem();
        }
    }
}
