package me.garsavio.knowledge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 比例条：a grey track filled from the left by the rate, 0 to 1 (out-of-range values are clamped).
 */
public class RateBar extends View {

    private float mRate = 0;
    private final Paint mTrackPaint = new Paint();
    private final Paint mFillPaint = new Paint();

    public RateBar(Context context) {
        this(context, null);
    }

    public RateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0xFFE0E0E0);
        mFillPaint.setColor(0xFF2DB7B5);
    }

    public void setRate(float rate) {
        mRate = Math.max(0, Math.min(1, rate));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + width, bottom, mTrackPaint);
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + width * mRate, bottom, mFillPaint);
    }
}
