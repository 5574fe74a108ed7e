/*
 * Draws one unfilled arc inside the view's bounds, with colour, stroke width and the two angles
 * taken from XML attributes or from setters. The setters keep both angles normalised, and onDraw
 * turns them into a positive sweep, so an end angle below the start wraps around. The animate
 * overloads interpolate both angles together and pass each frame through the same setters before
 * redrawing. The setters do not invalidate, so outside animate the caller must call invalidate.
 */
package me.garsavio.widget.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import me.garsavio.matdoctor.R;

public class ArcView extends View
{
    private int mStrokeColor = Color.BLACK; // 描边的颜色
    private float mStrokeWidth = 1; // 描边的宽度

    private int mDegreeFrom = 0; // 原角度(需要规范化)
    private int mDegreeTo = 360; // 结束角度(不需要规范化)

    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();

    public ArcView(Context context)
    {
        super(context);
    }

    public ArcView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        parseAttr(attrs);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        parseAttr(attrs);
    }

    public int getStrokeColor()
    {
        return mStrokeColor;
    }

    public void setStrokeColor(int strokeColor)
    {
        mStrokeColor = strokeColor;
    }

    public float getStrokeWidth()
    {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        mStrokeWidth = strokeWidth;
    }

    public int getDegreeFrom()
    {
        return mDegreeFrom;
    }

    public void setDegreeFrom(int degreeFrom)
    {
        // Java's % keeps the sign, so -30 stays -30 and the loop lifts it to 330, while 725
        // becomes 5.
        mDegreeFrom = degreeFrom % 360;
        while (mDegreeFrom < 0) {
            mDegreeFrom += 360;
        }
    }

    public int getDegreeTo()
    {
        return mDegreeTo;
    }

    public void setDegreeTo(int degreeTo)
    {
        // The end angle is kept in [0, 360], not [0, 360), so 360 survives and 0 to 360 draws a
        // full circle; 720 reduces to 360 and -90 to 270.
        mDegreeTo = degreeTo;
        while (mDegreeTo < 0) {
            mDegreeTo += 360;
        }
        while (mDegreeTo > 360) {
            mDegreeTo -= 360;
        }
    }

    private void parseAttr(AttributeSet attrs)
    {
        // Reads the ArcView styleable by position: 0 colour, 1 stroke width in pixels, 2 start
        // angle, 3 end angle. The one-argument constructor skips this and keeps the field
        // defaults.
        TypedArray tArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ArcView);

        setStrokeColor(tArray.getColor(0, Color.BLACK));
        setStrokeWidth(tArray.getDimensionPixelSize(1, 1));

        setDegreeFrom(tArray.getInt(2, 0));
        // The direct assignment is replaced by the normalised value that setDegreeTo stores.
        setDegreeTo(mDegreeTo = tArray.getInt(3, 360));

        tArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true); // 设置画笔抗锯齿
        mPaint.setColor(mStrokeColor);

        // ========================= 描边 =========================
        {
            mPaint.setStyle(Paint.Style.STROKE); // 设置画笔的状态为空心格式
            mPaint.setColor(mStrokeColor); // 描边的颜色

            // The stroke is centred on the path, so insetting by half its width keeps it inside
            // the view: a 10px stroke on a 200px view gives an oval from 5 to 195.
            mRectF.left = mStrokeWidth / 2;
            mRectF.top = mStrokeWidth / 2;
            mRectF.right = getWidth() - mStrokeWidth / 2;
            mRectF.bottom = getHeight() - mStrokeWidth / 2;

            mPaint.setStrokeWidth(mStrokeWidth); // 设置描边的宽度

            // A non-positive difference wraps: 300 to 60 gives -240, then 120, drawn clockwise
            // from 300; equal angles give 360, a full ring.
            int sweepAngle = mDegreeTo - mDegreeFrom;
            while (sweepAngle <= 0) {
                sweepAngle += 360;
            }
            canvas.drawArc(mRectF, // 弧形的矩形区域
                    mDegreeFrom, // 起始角度
                    sweepAngle, // 扫过的角度
                    false, // 是否使用中心
                    mPaint); // 画笔
        }
    }

    @TargetApi(11)
    public void animate(int degreeFromStart,
            int degreeFromEnd,
            int degreeToStart,
            int degreeToEnd,
            long duration)
    {
        // Same animation with no end listener.
        animate(degreeFromStart,
                degreeFromEnd,
                degreeToStart,
                degreeToEnd,
                duration,
                null);
    }

    @TargetApi(11)
    public void animate(int degreeFromStart,
            int degreeFromEnd,
            int degreeToStart,
            int degreeToEnd,
            long duration,
            Animator.AnimatorListener listener)
    {
        // Below API 11 there is no ValueAnimator, so the arc jumps straight to the end angles.
        if (Build.VERSION.SDK_INT >= 11) {
            // A Point carries both angles in one value: x is the start angle, y the end angle.
            ValueAnimator animator = ValueAnimator.ofObject(new ArcDegreeEvaluator(),
                    new Point(degreeFromStart, degreeToStart),
                    new Point(degreeFromEnd, degreeToEnd));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Point pt = (Point) animation.getAnimatedValue();
                    // Interpolated values go through the setters, so they are normalised before
                    // drawing.
                    ArcView.this.setDegreeFrom(pt.x);
                    ArcView.this.setDegreeTo(pt.y);

                    ArcView.this.invalidate();
                }
            });
            animator.setDuration(duration);
            if (listener != null) {
                animator.addListener(listener);
            }
            animator.start();
        } else {
            setDegreeFrom(degreeFromEnd);
            setDegreeTo(degreeToEnd);
            invalidate();
        }
    }

    @TargetApi(11)
    private static class ArcDegreeEvaluator implements TypeEvaluator<Point>
    {
        @Override
        public Point evaluate(float fraction,
                Point startValue,
                Point endValue)
        {
            return new Point(
                    (int) (startValue.x + (endValue.x - startValue.x) * fraction),
                    (int) (startValue.y + (endValue.y - startValue.y) * fraction));
        }
    }
}
