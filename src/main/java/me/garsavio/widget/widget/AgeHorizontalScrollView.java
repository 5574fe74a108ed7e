/*
 * A horizontal picker strip lays out a list of strings as fixed-width text cells between two blank
 * spacers and treats the cell under the display's centre line as selected. setContents builds the
 * cells, and onScrollChanged restyles the centred cell and reports each change. When the finger
 * lifts and per-frame motion is small, scrollToNearestItem centres the cell under the centre line
 * and reports onStop. Child indices run one higher than content indices because of the leading
 * spacer, so calls into the listener subtract one. The touch and scroll callbacks share
 * mIsTouchUp, mLastMoveX and mIsAutoScroll to decide when a snap may run.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;

public class AgeHorizontalScrollView extends HorizontalScrollView{
	
	/**
	 * Width of the default display in pixels; all centring math assumes this view spans the full
	 * display width.
	 */
	private int mWindowWidth = 0;
	private TextView mCurrentView = null;
	private TextView mLastView = null;
	private ArrayList<String> mContentList;
	
	private LinearLayout mContentLayout;
	/**
	 * Scroll delta of the latest onScrollChanged, used as a speed estimate: a small value after
	 * the finger lifts means the fling is nearly over.
	 */
	private int mLastMoveX = 0;
	private boolean mIsTouchUp = false;
	/**
	 * Set when a snap begins and cleared by the next DOWN or MOVE, so the scroll callbacks fired
	 * by smoothScrollTo cannot start a second snap in the same gesture.
	 */
	private boolean mIsAutoScroll = false;
	private ScrollStatusChangedListener mChangedListener;

	public AgeHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public AgeHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AgeHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 初始化所有的相关变量
	 */
	private void init(){
		// HorizontalScrollView takes a single direct child, so every cell goes into this one
		// LinearLayout instead of into the scroller.
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowWidth = manager.getDefaultDisplay().getWidth();
        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mContentLayout);
	}
	
	/**
	 * 在initChilidView中修改所有children
	 */
	private void initChildView(){
		// Rebuilds from scratch on each call; with a null list the strip is left empty, without
		// spacers.
		mContentLayout.removeAllViews();
    	int normalWidth = AppUtils.dpToPx(getContext(), 38f);
    	int specialWidth = AppUtils.dpToPx(getContext(), 43f);
    	
    	if (mContentList == null)
    		return;
    	
    	int numberCount = mContentList.size();
        for(int i=0; i<numberCount; ++i){
        	TextView itemView = new TextView(getContext());
        	// Cells at content index 100 and above get the 43dp width instead of 38dp.
        	itemView.setLayoutParams(new ViewGroup.LayoutParams(i>=100 ? specialWidth : normalWidth, LayoutParams.MATCH_PARENT));
        	itemView.setGravity(Gravity.CENTER);
        	itemView.setText(mContentList.get(i));
        	mContentLayout.addView(itemView);
        }
        View emptyView1 = new View(getContext());
        // The leading spacer lets the first cell reach the centre line: if the display is 1080px
        // and a normal cell is 114px, it is (1080-114)/2 = 483px. Inserting it at index 0 shifts
        // every cell's child index up by one.
        emptyView1.setLayoutParams(new LinearLayout.LayoutParams((mWindowWidth-normalWidth)/2, LayoutParams.MATCH_PARENT));
        mContentLayout.addView(emptyView1, 0);
        
        View emptyView2 = new View(getContext());
        // The trailing spacer is sized from the 43dp width so the last cells can scroll toward the
        // centre line.
        emptyView2.setLayoutParams(new LinearLayout.LayoutParams((mWindowWidth-specialWidth)/2, LayoutParams.MATCH_PARENT));
        mContentLayout.addView(emptyView2);
	}
	
	private int getCurrentSelectedIndex(){
		// Returns the child index, spacers included, whose span strictly contains the point
		// scrollX + W/2; a centre lying exactly on a boundary matches nothing and yields -1.
		for (int i=0; i<mContentLayout.getChildCount(); i++) {
			if (getScrollX() + mWindowWidth/2 > mContentLayout.getChildAt(i).getLeft() && 
					getScrollX() + mWindowWidth/2 < mContentLayout.getChildAt(i).getLeft() + mContentLayout.getChildAt(i).getWidth()) {
				return i;
			}
		}
		return -1;
	}
	
	public void setContents(ArrayList<String> contentList){
		mContentList = contentList;
		initChildView();
	}
	
	public void setSelectedChagedListener(ScrollStatusChangedListener listener){
		mChangedListener = listener;
	}
	/**
	 * 根据选择的数字滑动到相应的位置，并且执行listener
	 * @param nIndex
	 */
	public void setSelectedItem(final int nIndex){
		// Before the items are laid out they have no place yet, so the scroll waits until they do.
		if (mContentLayout.isLayoutRequested()) {
			post(new Runnable() {
				@Override
				public void run() {
					// nIndex is a content index; adding one skips the leading spacer, here and in
					// the direct call below.
					scrollToItem(nIndex+1);
				}
			});
			return;
		}
		scrollToItem(nIndex+1);
	}
    
	private void scrollToItem(int index){
		if(mContentLayout != null && index >= 0 && index < mContentLayout.getChildCount()) {
			View vi = mContentLayout.getChildAt(index);
        	
			// Places the child's midpoint on the display centre: a child at left 600, width 114,
			// on a 1080px display gives 600 + 57 - 540 = 117.
			int nextX = vi.getLeft() + vi.getWidth()/2 - mWindowWidth/2;
			smoothScrollTo(nextX, 0);
			invalidate();
			
			// onStop is reported when the smooth scroll begins, not when it settles.
			if (mChangedListener != null)
				mChangedListener.onStop(index-1, mContentList.get(index-1));
        }
	}
	
	public void scrollToNearestItem() {  
		// The mIsAutoScroll guard stops re-entry, since the smoothScrollTo below fires further
		// onScrollChanged calls that would otherwise call back in here.
		if (mContentLayout == null || mContentLayout.getChildCount() <= 0 || mIsAutoScroll) {  
			return;
		}  
		mIsAutoScroll = true;
		
		// If no child contains the centre point, nothing scrolls, yet mIsAutoScroll stays set
		// until the next touch.
		for (int i=0; i<mContentLayout.getChildCount(); i++) {
			if (getScrollX() + mWindowWidth/2 > mContentLayout.getChildAt(i).getLeft() && 
					getScrollX() + mWindowWidth/2 < mContentLayout.getChildAt(i).getLeft() + mContentLayout.getChildAt(i).getWidth()) {
				scrollToItem(i);
				break;
			}
		}
    } 
	
	//the following function should refactor, too much code
	@Override  
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
		super.onScrollChanged(l, t, oldl, oldt);  
		mLastMoveX = l - oldl;
		
		for (int i=0; i<mContentLayout.getChildCount(); i++) {
			if (getScrollX() + mWindowWidth/2 > mContentLayout.getChildAt(i).getLeft() && 
					getScrollX() + mWindowWidth/2 < mContentLayout.getChildAt(i).getLeft() + mContentLayout.getChildAt(i).getWidth()) {
				// prevent multi-update
				if (mCurrentView == null || !mCurrentView.getText().equals(((TextView) mContentLayout.getChildAt(i)).getText().toString()))
				{
					// move currentView to lastView and calculate the new currentView
					mLastView = mCurrentView;
					// Cells are compared by their text, so two cells with equal text count as one
					// selection and are not restyled.
					mCurrentView = (TextView) mContentLayout.getChildAt(i);
					
					// set color, size of currentView
					mCurrentView.setTextColor(Color.RED);
					mCurrentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_huge));
					
					// Fires once per change of centred text, during both dragging and flinging.
					if (mChangedListener != null)
						mChangedListener.onSelectedChanged(i-1, mContentList.get(i-1));
				}
				
				// set back zoom, size of oldView
				if (mLastView != null && !mLastView.getText().equals(mCurrentView.getText()))
				{
					mLastView.setTextColor(Color.BLACK);
					mLastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_larger));
				}
			}
		}
		
		// After a lift, a per-frame move under 10px counts as the fling dying out and triggers the
		// snap.
		if (mIsTouchUp && Math.abs(mLastMoveX) < 10){
			scrollToNearestItem();
		}
	}  
  
	@Override  
	public boolean onTouchEvent(MotionEvent ev) {  
		// Treating CANCEL like UP lets the strip still snap when the gesture ends without an UP.
		mIsTouchUp = (ev.getAction() == MotionEvent.ACTION_CANCEL || //系统取消TouchEvent事件分发，可能1：父view抢了事件
				ev.getAction() == MotionEvent.ACTION_UP) ? true : false;
		if (!mIsTouchUp) mIsAutoScroll = false;
		
        if (mContentList != null && ev.getAction()==MotionEvent.ACTION_DOWN){
        	// Converts the centred child index to a content index; the bounds check drops the
        	// spacers and the -1 no-match result.
        	int centerIndex = getCurrentSelectedIndex();
        	centerIndex = centerIndex - 1;
        	if (centerIndex >= 0 && centerIndex < mContentList.size() && mChangedListener != null){
        		mChangedListener.onStart(centerIndex, mContentList.get(centerIndex));
        	}
        }
        
		boolean consumed = super.onTouchEvent(ev);
		// Checked after super.onTouchEvent so a lift with almost no recent motion snaps at once; a
		// faster lift leaves the snap to onScrollChanged as the fling slows.
		if (mIsTouchUp && Math.abs(mLastMoveX) < 5) {
			scrollToNearestItem();
		}
		return consumed;  
	}  
	
	//interface for listeners
	public interface ScrollStatusChangedListener{
		/**
		 * index is the position in the list given to setContents and content is that string;
		 * onStart fires on ACTION_DOWN for the cell centred at that moment.
		 */
		public void onStart(int index, String content);
		public void onStop(int index, String content);
		public void onSelectedChanged(int index, String content);
	}
}
