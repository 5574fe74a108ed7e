/*
 * Draws a grid and a filled area under a line through points given in 0..1 units, revealing the
 * area from left to right as a sweep position grows. setDataList stores the points and flags them;
 * the next onDraw computes the usable area inside the border, rewrites each point to pixels once,
 * draws the grid, then either the filled area up to the sweep or a single dot at the origin when
 * there is no data. start animates the sweep from 0 to the last point's x, while clear and redraw
 * jump it to 0 or 1.
 */
package me.garsavio.widget.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class CYLineChartView extends View implements CYAnimator {
    public static class Point {
        public float x;
        public float y;

        public Point(float _x, float _y) {
            x = _x;
            y = _y;
        }
    }

    private float mRadius = 5.0f;

    private float mHeight = 0.0f;
    private float mWidth = 0.0f;// initiate in onDraw()

    private float mValidHeight;
    private float mValidWidth;

    private static final float BOARDER_WIDTH = 10;

    /**
     * Treated as sorted by ascending x: setDataList takes the last entry as the largest x, and
     * drawShadow stops at the first point past the sweep.
     */
    private ArrayList<Point> mDataList = new ArrayList<Point>();
    private long mDuration = 1500;
    private float mMaxX = 1.0f;
    /**
     * Set when a new list arrives so the next onDraw converts it to pixels exactly once;
     * converting again would map values that are already pixels.
     */
    private boolean mNeedTransform = false;

    // Animator Implementation Instance
    private ValueAnimator mAnimator;
    // sweep from zero to this value
    private float mSweepX = 0.0f;

    // paint brush
    protected Paint mPaintGridLight;
    protected Paint mPaintGridDark;
    protected Paint mPaintShadow;
    protected Paint mPaintPoint;
    protected Paint mPaintLine;

    public CYLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CYLineChartView(Context context) {
        super(context);
        init();
    }

    public CYLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void init() {
        //light color includes alpha bit 0.6 * 255
        mPaintGridLight = new Paint();
        mPaintGridLight.setAntiAlias(true);
        mPaintGridLight.setStrokeWidth(1);
        mPaintGridLight.setColor(0x99DFDEE3);

        mPaintGridDark = new Paint();
        mPaintGridDark.setAntiAlias(true);
        mPaintGridDark.setStrokeWidth(1);
        mPaintGridDark.setColor(0xEEDFDEE3);

        mPaintShadow = new Paint();
        mPaintShadow.setAntiAlias(true);
        mPaintShadow.setColor(0xFF61C7CD);
        mPaintShadow.setAlpha(80);

        mPaintPoint = new Paint();
        mPaintPoint.setAntiAlias(true);
        mPaintPoint.setColor(Color.RED);
    }

    /**
     * Keeps the caller's list itself, so its Point objects are later rewritten in place; null is
     * ignored and an empty list gives a sweep end of 0. Nothing is invalidated here.
     */
    public void setDataList(ArrayList<Point> data) {
        if (data != null) {
            mDataList = data;
            mNeedTransform = true;

            mMaxX = data.size() == 0 ? 0 : data.get(data.size()-1).x;
        }
    }

    private void transformDataList() {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        if (!mNeedTransform) {
            return;
        }

        // The new list holds the same Point objects, now in pixels; in a 220px-wide view the valid
        // width is 200, so x 0.5 becomes 0.5 * 200 + 10 = 110.
        ArrayList<Point> dataList = new ArrayList<Point>();
        for (Point tmp: mDataList) {
            tmp.x = getRealX(tmp.x);
            tmp.y = getRealY(tmp.y);
            dataList.add(tmp);
        }
        mDataList = dataList;

        mNeedTransform = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size and valid area are refreshed on every draw and must be set before
        // transformDataList, since getRealX and getRealY read them.
        mHeight = getHeight();
        mWidth = getWidth();

        // leave a border on every side
        mValidHeight = mHeight - 2 * BOARDER_WIDTH;
        mValidWidth = mWidth - 2 * BOARDER_WIDTH;

        //transform data point
        transformDataList();
        //draw grid first
        drawGrid(canvas);
        if (mDataList == null || mDataList.isEmpty()) {
            //when start,draw origin point
            drawOriginPoint(canvas);
        } else {
            drawShadow(canvas);
        }
    }

    private float getRealX(float x) {
        return mValidWidth * x + BOARDER_WIDTH;
    }

    /**
     * Flips y because canvas y grows downward: in a 120px-high view, 0 maps to the bottom at 110
     * and 1 to the top at 10.
     */
    private float getRealY(float y) {
        return mValidHeight * (1-y) + BOARDER_WIDTH;
    }

    /**
     * Draws four horizontal lines at 0, 1/3, 2/3 and 1, then 25 vertical lines splitting the width
     * into 24 columns, every third one (nine in all) in the darker paint.
     */
    protected void drawGrid(Canvas canvas) {
        float xStart = getRealX(0);
        float xEnd = getRealX(1);
        float yOrigin = 0;
        float yStep = 1/(float)3;
        for (int i = 0; i <= 3; i++) {
            float yReal = getRealY(yOrigin);
            canvas.drawLine(xStart, yReal, xEnd, yReal, mPaintGridDark);
            yOrigin += yStep;
        }
        float yStart = getRealY(0);
        float yEnd = getRealY(1);
        float xOrigin = 0;
        float xStep = 1/(float)24;
        for (int i = 0; i <= 24; i++) {
            float xReal = getRealX(xOrigin);
            if((i%3)==0){
                canvas.drawLine(xReal, yStart, xReal, yEnd, mPaintGridDark);
            }else{
                canvas.drawLine(xReal, yStart, xReal, yEnd,mPaintGridLight);
            }
            xOrigin += xStep;
        }
    }

    /**
     * 计算出数据线以下的区域对应的路径
     */
    protected void drawShadow(Canvas canvas) {
        // The path starts at the bottom-left corner and follows the points up to the sweep; each y
        // is capped at maxY so a zero value still sits 4px above the bottom, e.g. with bottom 110
        // a point at 110 is drawn at 106.
        Path bgPath = new Path();
        float bottom = getRealY(0);
        float maxY = bottom - 4;
        bgPath.moveTo(getRealX(0), bottom);

        float atX = getRealX(mSweepX);

        Point pre = null;
        // Stays true only if no point lies beyond the sweep, meaning the sweep has reached the
        // last point and the end dot is shown.
        boolean drawEndPoint =true;
        for( Point point: mDataList){
            if(point.x<=atX){
                bgPath.lineTo(point.x, Math.min(point.y,maxY));
                pre=point;
            }else{
                // When even the first point lies past the sweep there is nothing to fill, so pre
                // stays null and nothing is drawn.
                if (pre == null) {
                    break;
                }
                //根据等三角形的原理推算出它对应的y值
                float atY =(atX-pre.x)/(point.x-pre.x)*(point.y-pre.y)+pre.y;
                bgPath.lineTo(atX,Math.min(atY,maxY));
                pre = new Point(atX,atY);
                drawEndPoint = false;
                break;
            }
        }
        if(pre!=null){
            bgPath.lineTo(pre.x, bottom);
            bgPath.close();
            canvas.drawPath(bgPath, mPaintShadow);
            if(drawEndPoint){
                canvas.drawCircle(pre.x, pre.y-2, mRadius, mPaintPoint);
            }
        }
    }

    private void drawOriginPoint(Canvas canvas) {
        canvas.drawCircle(getRealX(0), getRealY(0), mRadius, mPaintPoint);
    }

    @Override
    public void clear() {
        if (Build.VERSION.SDK_INT >= 11) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }

        mSweepX = 0.0f;
        invalidate();
    }

    @Override
    public void redraw() {
        mSweepX = 1.0f;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void start() {
        if (Build.VERSION.SDK_INT >= 11) {
            // sweep from zero up to the last data point
            mSweepX = mMaxX;
            mAnimator = ValueAnimator.ofFloat(0, mSweepX);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSweepX = (Float)animation.getAnimatedValue();
                    invalidate();
                }
            });

            mAnimator.setDuration(mDuration);
            mAnimator.start();
        }
    }

}
