/*
 * Image view that measures itself no wider than its drawable and scales its height to keep the
 * drawable's aspect ratio.
 */
package me.garsavio.base.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class NotEnlargedWebImageView extends WebImageView {

	public NotEnlargedWebImageView(Context context) {
		super(context);
	}

	public NotEnlargedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotEnlargedWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    // never wider than the drawable, height keeps its aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		if (null != drawable) {
			int height = 0;
    		int drawableHeight = drawable.getIntrinsicHeight();
    		int drawableWidth = drawable.getIntrinsicWidth();
    		int enwidth = View.MeasureSpec.getSize(widthMeasureSpec);
    		// For example, spec size 500 with a 200x100 drawable gives 200x100, and spec size 100
    		// gives 100x50. The spec mode is ignored, so measure(0, 0) yields 0x0.
    		int width = enwidth > drawableWidth ? drawableWidth : enwidth;
    		// Avoids dividing by zero when the drawable reports zero width.
    		if (drawableWidth != 0)
    			height = drawableHeight * width / drawableWidth;
    		setMeasuredDimension(width, height);
		}
    }
}
