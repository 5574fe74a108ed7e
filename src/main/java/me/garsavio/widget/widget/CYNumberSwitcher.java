/*
 * Shows an integer in a TextSwitcher and can count up to it from 0 with a ValueAnimator, each step
 * swapping in the other of the two TextViews built by makeView. init registers the factory in both
 * constructors, which has to happen before any setText.
 */
package me.garsavio.widget.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class CYNumberSwitcher extends TextSwitcher implements CYAnimator, ViewSwitcher.ViewFactory {
    private int mNumber;
    private long mDuration = 1500;
    private ValueAnimator mAnimator;

    public CYNumberSwitcher(Context context) {
        super(context);
        init();
    }

    public CYNumberSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFactory(this);
    }

    /**
     * Shows the number at once; start later animates toward this stored value.
     */
    public void setNumber(int number) {
        mNumber = number;
        setText(String.valueOf(mNumber));
    }

    @Override
    public void clear() {
        if (Build.VERSION.SDK_INT >= 11) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }

        setText("0");
    }

    @Override
    public void redraw() {
        setText(String.valueOf(mNumber));
    }

    @Override
    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void start() {
        // Without ValueAnimator below API 11, the final number is shown straight away.
        if (Build.VERSION.SDK_INT < 11) {
            redraw();
        } else {
            mAnimator = ValueAnimator.ofInt(0, mNumber);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame swaps views with the running value, counting 0, 1, ... up to
                    // mNumber; a negative number counts down.
                    CYNumberSwitcher.this.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            mAnimator.setDuration(mDuration);
            mAnimator.start();
        }
    }

    @Override
    public View makeView() {
        // Called by the switcher for each of its two child views.
        TextView content = new TextView(getContext());
        content.setTextSize(34f);
        content.setTextColor(Color.BLACK);
        content.setGravity(Gravity.CENTER);

        return content;
    }
}
