/*
 * Fills the view's bounds with an oval split into a filled segment and an empty remainder, the
 * segment's chord sitting at the fill fraction of the diameter, like liquid in a glass. onDraw
 * turns the fraction into an arc angle centred on the offset degree and draws the rest in the
 * empty colour; animate changes the fraction over time and invalidates each frame. The setters
 * only store values, so callers must invalidate themselves.
 */
package me.garsavio.widget.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import me.garsavio.matdoctor.R;

public class FilledCircleView extends View {

	protected int mFillColor = Color.BLACK;
	protected int mEmptyColor = Color.WHITE;
	protected float mFillPercentage = 0f;
	protected int mOffsetDegree = 0;
	
	private Paint mPaint = new Paint();
	private RectF mRectF = new RectF();
	
	public FilledCircleView(Context context) {
		super(context);
	}

	public FilledCircleView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		parseAttr(attributeSet);
	}

	public FilledCircleView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		parseAttr(attributeSet);
	}
	
	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(int fillColor) {
		this.mFillColor = fillColor;
	}

	public int getEmptyColor() {
		return mEmptyColor;
	}

	public void setEmptyColor(int emptyColor) {
		this.mEmptyColor = emptyColor;
	}

	public float getFillPercentage() {
		return mFillPercentage;
	}

	public void setFillPercentage(float fillPercentage) {
		this.mFillPercentage = fillPercentage;
	}

	public void setOffsetDegree(int offsetDegree) {
		mOffsetDegree = offsetDegree;
	}
	
	public int getOffsetDegree() {
		return mOffsetDegree;
	}
	
	/**
	 * Attributes are read by position in the styleable array: 0 empty colour, 1 fill colour, 2
	 * fraction, 3 offset; both colours default to black.
	 */
	private void parseAttr(AttributeSet attributeSet) {
		TypedArray tArray = getContext().obtainStyledAttributes(attributeSet,
				R.styleable.FilledCircleView);
		setEmptyColor(tArray.getColor(0, Color.BLACK));
		setFillColor(tArray.getColor(1, Color.BLACK));
		setFillPercentage(tArray.getFloat(2, 0));
		setOffsetDegree(tArray.getInteger(3, 0));
		tArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mRectF.left = 0;
		mRectF.top = 0;
		mRectF.right = getWidth();
		mRectF.bottom = getHeight();
		
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		int sweepDegree, fromDegree;
		
		mPaint.setColor(mFillColor);
		// A fill fraction p puts the chord where cos(half-angle) = 1 - 2p: p = 0.25 gives
		// acos(0.5), a 120-degree arc, and p = 0.75 gives 360 - 120 = 240. Outside 0..1 acos
		// returns NaN, which casts to 0, so below 0 nothing is filled and above 1 the full circle
		// is.
		if (getFillPercentage() < 0.5) {
			// use acute arc (< 180 degrees)
			double cosD = 1 - 2 * getFillPercentage();
			sweepDegree = (int)(Math.acos(cosD) * 2 * 180 / Math.PI);
		} else {
			// use reflex arc (> 180 degrees)
			double cosD = 2 * getFillPercentage() - 1;
			sweepDegree = 360 - (int)(Math.acos(cosD) * 2 * 180 / Math.PI);
		}
		// Centres the arc on the offset: offset 90, the bottom since angles run clockwise from 3
		// o'clock, with a 120 sweep starts at 30; a start at or below 0 is lifted by 360, so -60
		// becomes 300.
		fromDegree = getOffsetDegree() - sweepDegree / 2;
		while (fromDegree <= 0)
			fromDegree += 360;
		canvas.drawArc(mRectF, fromDegree, sweepDegree, false, mPaint);
	
		mPaint.setColor(mEmptyColor);
		// The empty arc starts where the filled one ends and covers the remaining degrees.
		canvas.drawArc(mRectF, (fromDegree + sweepDegree) % 360, 360 - sweepDegree, false, mPaint);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void animate(float fromPercentage, float fillPercentage, int duration) {
		animate(fromPercentage, fillPercentage, mOffsetDegree, mFillColor, mEmptyColor, duration);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void animate(float fromPercentage, float toPercentage, int offsetDegree, int fillColor, int emptyColor, int duration) {
		setOffsetDegree(offsetDegree);
		setFillColor(fillColor);
		setEmptyColor(emptyColor);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			// Interpolates the fraction linearly from start to end, one value per frame.
			ValueAnimator animator = ValueAnimator.ofObject(new FromDegreeEvaluator(), fromPercentage, toPercentage);		
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float fillPercentage = (Float)animation.getAnimatedValue();
					setFillPercentage(fillPercentage);
					invalidate();
				}
			});
			
			animator.setDuration(duration);
			animator.start();
			
		} else {
			// Below API 11 the end value is applied at once without animation.
			setFillPercentage(toPercentage);
			invalidate();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class FromDegreeEvaluator implements TypeEvaluator<Float> {

		@Override
		public Float evaluate(float fraction, Float startValue, Float endValue) {
			float f = startValue + (endValue - startValue) * fraction;
			return f;
		}
		
	}
}
