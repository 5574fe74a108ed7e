/*
 * A vertical layout that lets the user drag a header down above its first ScrollView child to
 * trigger a refresh. Dragging sets the header's visible height directly, while releases animate it
 * through the inner Scroller. onInterceptTouchEvent decides when to take the drag, and
 * onTouchEvent moves the header and, on release, refreshes or snaps back. The owner calls
 * onRefreshComplete after OnRefresh to hide the header.
 */
package me.garsavio.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import me.garsavio.matdoctor.R;

/**
 * 一个可以下拉刷新的LinearLayout
 * 
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private int mHeaderState;
	/**
	 * The full header content height, measured once after the first layout. A hidden header has a
	 * visible height of 0, and a fully shown one has this value.
	 */
	private int mHeaderViewHeight;
	private int mLastMotionY;
	private int mTouchSlop;

	private OnRefreshListener mRefreshListener;
	private ScrollView mScrollView;
	private ScrollViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();

		// init header view
		mHeaderView = new ScrollViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.xlistview_header_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header is added in the constructor, so it comes before the children inflated from
		// XML.
		addView(mHeaderView, params);

		// 这里使用mHeaderViewHeight 存储首部刷新头的位置偏移量
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeaderViewContent.measure(
								View.MeasureSpec.UNSPECIFIED,
								View.MeasureSpec.UNSPECIFIED);
						mHeaderViewHeight = mHeaderViewContent
								.getMeasuredHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initScrollView();
	}

	private void initScrollView() {
		for (int i = 0; i < this.getChildCount(); ++i) {
			View view = this.getChildAt(i);
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// 下拉并且滚动条在顶端 && 第一次TouchSlop
			if (Math.abs(deltaY) > mTouchSlop) {
				mLastMotionY = y;
				return isRefreshViewScroll(deltaY);
			}
			break;
		default:
			break;
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderState == REFRESHING) {
				// While refreshing, a header pulled beyond full height animates back to exactly
				// full height.
				if (getHeaderTopMargin() >= 0) {
					updateHeaderViewTopMargin(0, true);
				}
			} else {
				int topMargin = getHeaderTopMargin();
				// A margin of 0 or more means the header was pulled fully out, which starts a
				// refresh. A partly shown header animates back to hidden.
				if (topMargin >= 0) {
					// 开始刷新
					headerRefreshing();
				} else if (topMargin < 0 && topMargin > -mHeaderViewHeight) {
					updateHeaderViewTopMargin(-mHeaderViewHeight, true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			mLastMotionY = y;

			// 准备刷新
			headerPrepareToRefresh(deltaY);
			break;
		}
		return super.onTouchEvent(event);
	}

	// 判断Header是否需要滚动
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderView.getVisiableHeight() > 0
				|| (deltaY > 0 && mScrollView.getScrollY() == 0)) {
			return true;
		}
		return false;
	}

	// 更新header的滚动属性
	private void headerPrepareToRefresh(int deltaY) {
		// 这里乘以0.8是为了下拉的视图阻尼效果看起来柔和一点
		int newTopMargin = (int) (deltaY * (Math.abs(deltaY) < 2 ? 2f : 1f) * .8f) 
				+ mHeaderView.getVisiableHeight() - mHeaderViewHeight;
		updateHeaderViewTopMargin(newTopMargin, false);
	}

	// 真正的headerViewTopMargin更新函数
	// newTopMargin包含了内部的偏移量
	private void updateHeaderViewTopMargin(int newTopMargin, boolean isScroll) {
		// This is the target visible height. Beyond full height, the header takes release state 1;
		// otherwise it takes pull state 0, unless a refresh is running.
		final int TOP_MARGIN = mHeaderViewHeight + newTopMargin;

		if (mHeaderState != REFRESHING) {
			if (TOP_MARGIN > mHeaderViewHeight) {
				mHeaderView.setState(1);
				mHeaderState = RELEASE_TO_REFRESH;
			} else {
				mHeaderView.setState(0);
				mHeaderState = PULL_TO_REFRESH;
			}
		}

		if (isScroll) {
			mHeaderView.startScroll(mHeaderView.getVisiableHeight(),
					mHeaderViewHeight + newTopMargin);
		} else {
			mHeaderView.setVisiableHeight(mHeaderViewHeight + newTopMargin);
		}
	}

	private void headerRefreshing() {
		if (mRefreshListener != null) {
			// The state is set first so the update skips the pull/release switch. Without a
			// listener, the header simply collapses.
			mHeaderState = REFRESHING;
			updateHeaderViewTopMargin(0, true);
			mHeaderView.setState(2);
			mRefreshListener.OnRefresh();
		} else {
			onRefreshComplete();
		}
	}

	// 所有的更新完毕，重置状态
	public void onRefreshComplete() {
		// The state is still REFRESHING during this call, so the header is reset explicitly
		// afterwards.
		updateHeaderViewTopMargin(-mHeaderViewHeight, true);
		mHeaderView.setState(0);
		mHeaderState = PULL_TO_REFRESH;
	}

	// 去掉偏移量的headerViewTopMargin
	private int getHeaderTopMargin() {
		// Returns 0 when the header is fully shown, a negative value when it is partly hidden, and
		// a positive value when it is pulled further.
		return mHeaderView.getVisiableHeight() - mHeaderViewHeight;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	// 监听接口
	public interface OnRefreshListener {

		public void OnRefresh();
	}

	private class ScrollViewHeader extends XListViewHeader {
		private static final int SCROLL_DURATION = 400;
		private Scroller mScroller;

		public ScrollViewHeader(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public ScrollViewHeader(Context context) {
			super(context);
			init();
		}

		private void init() {
			mScroller = new Scroller(getContext());
		}

		public void computeScroll() {
			// Runs during drawing: each frame copies the scroller's Y into the visible height and
			// posts another invalidate until the animation ends.
			if (mScroller.computeScrollOffset()) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
				postInvalidate();
			}
			super.computeScroll();
		}

		public void startScroll(int begin, int end) {
			mScroller.startScroll(0, begin, 0, end - begin, SCROLL_DURATION);
			invalidate();
		}
	}
}
