/*
 * Draws a row of evenly spaced dots as tall as the view, the one at position in white and the rest
 * translucent gray.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GuideDotView extends View{
	private int dotNum = 3;
	private int position = 0;
	private Paint paint = new Paint();
	
	public GuideDotView(Context context) {
		super(context);
	}

	public GuideDotView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public GuideDotView(Context context, AttributeSet attributeSet, int defStyle){
		super(context, attributeSet, defStyle);
	}
	
	public void setPosition(int position){
		this.position = position;
		this.invalidate();
	}
	
	public void setDotNum(int dotNum){
		this.dotNum = dotNum;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// With width 300, height 20 and three dots, radius is 10 and spacing (300 - 20) / 2 = 140,
		// so centres fall at 10, 150 and 290.
		int radius = getHeight()/2;
		// a single dot needs no spacing
		int distence = dotNum > 1 ? (getWidth()-(2*radius))/(dotNum-1) : 0;
		
		paint.setAntiAlias(true);

		for(int i=0;i<dotNum;i++){
			if(i==position){
				// setColor also resets alpha, so the white dot is opaque even after gray ones set
				// 122.
				paint.setColor(Color.WHITE);
			}else{
				paint.setColor(Color.GRAY);
				paint.setAlpha(122);
			}
			canvas.drawCircle(i*distence+radius, radius, radius, paint);
		}
	}
}
