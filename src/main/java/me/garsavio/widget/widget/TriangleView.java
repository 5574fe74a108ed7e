/*
 * Draws a solid triangle filling the view, pointing in one of four directions chosen by mDegree,
 * in a color given as a resource id. getPath builds the outline from the current size, and onDraw
 * fills it through a ShapeDrawable on every draw.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import me.garsavio.matdoctor.R;

public class TriangleView extends View{
	public TriangleView(Context context) {
		super(context);
		
		mContext = context;
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		parseAttr(attrs);
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		parseAttr(attrs);
	}
	
	/**
	 * The color is read as a resource id and resolved in onDraw; without one it stays black.
	 */
	protected void parseAttr(AttributeSet attrs) {
		TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.TriangleView);
		mTriangleColor = ta.getResourceId(0, mTriangleColor);
		// Index 1 is the direction in degrees, and it is 0 when absent.
		mDegree = ta.getInt(1, 0);
	}
	
	/**
	 * Takes a color resource id rather than a color value, because onDraw resolves it through
	 * getResources().getColor.
	 */
	public void setTriangleColor(int color) {
		mTriangleColor = color;
	}
	
	public void setDegree(int degree){
		mDegree = degree;
	}
	
	public Path getPath(){
		Path path = new Path();
		// 0 points up, 90 right and 180 down; any other value, including 270, points left.
		switch (mDegree) {
		case 0://三角形 // 正向
			path.moveTo(0, getHeight());
			path.lineTo(getWidth(), getHeight());
			path.lineTo(getWidth()/2, 0);
			path.lineTo(0, getHeight());
			break;
		case 90://逆向
			path.moveTo(0, 0);
			path.lineTo(getWidth(), getHeight()/2);
			path.lineTo(0, getHeight());
			path.lineTo(0, 0);
			break;
		case 180:
			path.moveTo(0, 0);
			path.lineTo(getWidth(), 0);
			path.lineTo(getWidth()/2, getHeight());
			path.lineTo(0, 0);
			break;
		default:
			path.moveTo(getWidth(), 0);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(0, getHeight()/2);
			path.lineTo(getWidth(), 0);
			break;
		}
		return path;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The path's reference size equals the view size, so the shape is drawn unscaled.
		ShapeDrawable bgDrawable = new ShapeDrawable(new PathShape(getPath(), getWidth(), getHeight()));
		bgDrawable.getPaint().setColor(mContext.getResources().getColor(mTriangleColor));
		bgDrawable.setBounds(0, 0, getWidth(), getHeight());
		bgDrawable.draw(canvas);
		super.onDraw(canvas);
	}
	
	protected int mTriangleColor = android.R.color.black;
	protected int mDegree;
	private Context mContext = null;
}
