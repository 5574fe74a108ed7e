/*
 * Arranges child views into rows that wrap within the available width, with configurable
 * horizontal and vertical gaps. onMeasure measures every child at its natural size, then
 * measureChildren groups the visible children into Line records and stores the content extent in
 * mMaxWidth and mMaxHeight, which become this view's size. onLayout rebuilds the grouping for the
 * final width before layoutChildren walks mLineList, so the shared row list must be rebuilt before
 * positioning.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;

import me.garsavio.matdoctor.R;

/**
 * 实现一个按lines自适应宽度的ViewGroup
 */
public class LineWrapLayout extends ViewGroup {
	/**
	 * One row: width holds the horizontal space still free after its children and their trailing
	 * gaps, and height holds the tallest child placed in it.
	 */
	private static class Line {
		public int width = 0, height = 0;
		public LinkedList<View> viewsList = new LinkedList<View>();
	}
	
	private ArrayList<Line> mLineList = new ArrayList<Line>();
	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;
	
	private int mMaxWidth = 0, mMaxHeight = 0;

	public LineWrapLayout(Context context) {
		super(context);
	}

	public LineWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.LineWrapLayout);
		mHorizontalSpacing = tArray.getDimensionPixelSize(0, 0);
		mVerticalSpacing = tArray.getDimensionPixelSize(1, 0);
		tArray.recycle();
	}
	
	public LineWrapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.LineWrapLayout);
		mHorizontalSpacing = tArray.getDimensionPixelSize(0, 0);
		mVerticalSpacing = tArray.getDimensionPixelSize(1, 0);
		tArray.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		measureChildren(l, t, r, b);
		layoutChildren(l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size for
			// measureChildren to read.
			child.measure(0, 0);
		}
		
		int width = getMeasuredWidth(), height = getMeasuredHeight();
		measureChildren(0, 0, width, height);
		
		int measuredWidth = mMaxWidth + getPaddingLeft() + getPaddingRight(), 
			measuredHeight = mMaxHeight + getPaddingTop() + getPaddingBottom();
		// Bit 1<<30 is MeasureSpec.EXACTLY and 1<<31 is AT_MOST: exact specs keep the given size,
		// at-most specs cap the content size, and unspecified specs use content plus padding.
		if ((widthMeasureSpec & (1<<30)) > 0) {
			measuredWidth = width;
		} else if ((widthMeasureSpec & (1<<31)) != 0) {
			measuredWidth = Math.min(width, measuredWidth);
		}
		
		if ((heightMeasureSpec & (1<<30)) > 0) {
			measuredHeight = height;
		} else if ((heightMeasureSpec & (1<<31)) != 0) {
			measuredHeight = Math.min(height, measuredHeight);
		}
		
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private void measureChildren(int l, int t, int r, int b) {
		mLineList.clear();
		mMaxWidth = 0;
		mMaxHeight = 0;

		for (int i = 0; i < getChildCount(); ++i) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == GONE) {
				continue;
			}

			LayoutParams lp = childView.getLayoutParams();
			int width = lp.width, height = lp.height;
			
			if (width < 0) {
				width = childView.getMeasuredWidth();
			}
			if (height < 0) {
				height = childView.getMeasuredHeight();
			}
			
			if (!accomodateChild(childView, width, height)) {
				Line line = new Line();
				// A new row starts with the content width minus this child and one gap. For
				// example, width 300, spacing 10 and a child of 100 leave 190.
				line.width = (r - l) - getPaddingLeft() - getPaddingRight() - width - mHorizontalSpacing;
				line.height = height;
				line.viewsList.add(childView);
				mLineList.add(line);
			}
		}
		
		if (mLineList.size() == 0) {
			mMaxWidth = 0;
			mMaxHeight = 0;
		} else {
			if (mLineList.size() > 1) {
				mMaxWidth = (r - l);
			} else {
				mMaxWidth = (r - l) - getPaddingLeft() - getPaddingRight();
				// With one row, the used width is the content width minus what is left. A child
				// wider than the row makes the remainder negative, and min then keeps the content
				// width. For example, 300 with 190 left gives 110.
				mMaxWidth = Math.min(mMaxWidth, mMaxWidth - mLineList.get(0).width);
			}

			mMaxHeight = 0;
			for (int i = 0; i < mLineList.size(); ++i) {
				mMaxHeight += mLineList.get(i).height;
				if (i > 0) {
					mMaxHeight += mVerticalSpacing;
				}
			}
		}
	}

	/**
	 * Among rows with room, the one with the most free width wins, and ties go to the earliest
	 * row, so a child can land in an earlier row. For example, if rows have 190 and 40 free, a
	 * child of 40 goes to the first row, which drops to 140.
	 */
	private boolean accomodateChild(View v, int width, int height) {
		int maxLine = -1;
		for (int i = 0; i < mLineList.size(); ++i) {
			Line line = mLineList.get(i);
			if (line.width >= width && 
					(maxLine < 0 || line.width > mLineList.get(maxLine).width)) {
				maxLine = i;
			}
		}
		
		if (maxLine >= 0) {
			Line line = mLineList.get(maxLine);
			if (height > line.height) {
				line.height = height;
			}
			line.width -= width;
			line.width -= mHorizontalSpacing;
			line.viewsList.add(v);
		}
		
		return maxLine >= 0;
	}

	private void layoutChildren(int l, int t, int r, int b) {
		// Padding is folded into l, t, r and b, then subtracted and re-added for each child, so
		// the first child sits at paddingLeft, paddingTop in this view's own coordinates.
		l += getPaddingLeft();
		t += getPaddingTop();
		r -= getPaddingRight();
		b -= getPaddingBottom();
		
		int baseX = l, baseY = t;
		for (Line line : mLineList) {
			for (View v : line.viewsList) {
				if (v.getVisibility() == GONE) {
					continue;
				}
				
				LayoutParams lp = v.getLayoutParams();
				int width = lp.width, height = lp.height;
				
				if (width < 0) {
					width = v.getMeasuredWidth();
				}
				if (height < 0) {
					height = v.getMeasuredHeight();
				}
				
				if (line.viewsList.size() == 1 && width > (r-l)) {
					// 只有一个childView的时候，把所有的宽度分给它
					v.layout(baseX - l + getPaddingLeft(), baseY - t + getPaddingTop(), 
							r - l + getPaddingLeft(), baseY + height - t + getPaddingTop());
				} else {
					v.layout(baseX - l + getPaddingLeft(), baseY - t + getPaddingTop(), 
							baseX + width - l + getPaddingLeft(), baseY + height - t + getPaddingTop());
					baseX += width + mHorizontalSpacing;
				}
			}
			
			baseX = l;
			baseY += line.height + mVerticalSpacing;
		}
	}
}
