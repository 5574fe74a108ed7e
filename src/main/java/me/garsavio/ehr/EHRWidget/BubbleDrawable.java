/*
 * Draws a speech-bubble shape: a rectangle with a triangular wedge rising from its top edge, built
 * as one closed path. setDimension supplies the size, and draw forwards to onDraw, which fills the
 * path and then strokes the same outline over it.
 */
package me.garsavio.ehr.EHRWidget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {

    private Paint mPaint = new Paint();
    private int mColor = 0xffdef4fa;
    private int mStrokeColor = 0xffa0cbcf;
    private int mWidth;
    private int mHeight;
    private int mWedgeX = 48;
    private int mWedgeY = 10;
    private int mWedgeSize = 10;
    
    /**
     * Must be called before drawing; until then width and height are 0 and the body has no area.
     */
    public void setDimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
    
    /**
     * Style and colour are reset on each pass because one Paint is reused; the fill goes first so
     * the stroke stays visible over it.
     */
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawPath(getPath(3), mPaint);
        
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mStrokeColor);
        canvas.drawPath(getPath(3), mPaint);
    }

    /**
     * Every point is inset by offset. With the defaults and offset 3, the wedge base runs from
     * (38,13) to (58,13) with its tip at (48,3), and the body spans (3,13) to (width-3,height-3).
     */
    private Path getPath(float offset) {
        float[] results = {
                mWedgeX - mWedgeSize, 
                mWedgeY + offset, 
                mWedgeX, 
                offset,
                mWedgeX + mWedgeSize,
                mWedgeY + offset,
        };
        
        float left = 0 + offset;
        float top = mWedgeY + offset;
        float right = mWidth - offset;
        float bottom = mHeight - offset;
        
        Path path = new Path();
        path.moveTo(results[0], results[1]);
        path.lineTo(results[2], results[3] );
        path.lineTo(results[4], results[5]);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top);
        path.close();        
        return path;
    }
        
    @Override
    public void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        
    }
}
