package me.garsavio.widget.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import me.garsavio.matdoctor.R;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom.
 * The refresh header is always the first header view (so list positions are one ahead of the
 * adapter's); pulled down past its full height and released, it calls onRefresh until
 * onRefreshComplete. When load-more is enabled, reaching the footer (or tapping it) calls
 * onLoadMore until onLoadMoreComplete. Refresh starts enabled, load-more disabled.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header moves by a third of the finger's travel.
	 */
	private static final float PULL_RATIO = 3f;

	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOuterScrollListener;

	private XListViewHeader mHeaderView;
	private View mHeaderContent;
	private int mHeaderHeight;
	private boolean mRefreshEnabled = true;
	private boolean mRefreshing = false;
	private float mLastY = -1;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private boolean mLoadMoreEnabled = false;
	private boolean mLoadingMore = false;

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new XListViewHeader(context);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		addHeaderView(mHeaderView, null, false);

		// The footer content sits in a wrapper so hiding it leaves a row of no height.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setPadding(padding, 0, 0, 0);
		content.addView(mFooterText);
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent = content;
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
		updateFooter();

		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The list keeps its own scroll listener for load-more and passes every event on to this one.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOuterScrollListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		mRefreshEnabled = enabled;
		if (!enabled) {
			mRefreshing = false;
			resetHeader();
		}
	}

	public void setLoadMoreEnabled(boolean enabled) {
		mLoadMoreEnabled = enabled;
		if (!enabled) {
			mLoadingMore = false;
		}
		updateFooter();
	}

	/**
	 * Hides the header again after a refresh (or does nothing when none is running).
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		resetHeader();
	}

	/**
	 * Ends a load-more, so reaching the footer again loads the next batch.
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	private void resetHeader() {
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mLoadMoreEnabled ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoadingMore ? R.string.pull_to_refresh_loading_more_label
				: R.string.pull_to_refresh_load_more_label);
	}

	private void startLoadMore() {
		if (!mLoadMoreEnabled || mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		updateFooter();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight(getHeaderHeight());
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private int getHeaderHeight() {
		if (mHeaderHeight <= 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderHeight = mHeaderContent.getMeasuredHeight();
		}
		return mHeaderHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnabled && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				int height = mHeaderView.getVisiableHeight() + (int) (deltaY / PULL_RATIO);
				mHeaderView.setVisiableHeight(height);
				if (!mRefreshing) {
					mHeaderView.setState(height > getHeaderHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mRefreshEnabled && getFirstVisiblePosition() == 0) {
				if (mRefreshing) {
					mHeaderView.setVisiableHeight(getHeaderHeight());
				} else if (mHeaderView.getVisiableHeight() > getHeaderHeight()) {
					startRefresh();
				} else {
					resetHeader();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only when the footer is on screen and there are rows besides the header and footer.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** The list's own adapter: positions that count the header rows are read less those rows. */
	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Registered before the list's own observer, so it runs after it: that one counts the rows
		// through getAdapter(), without the header and footer rows, which are put back here.
		if (mCountedAdapter != null) {
			mCountedAdapter.unregisterDataSetObserver(mRowCounter);
		}
		mCountedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mRowCounter);
		}
		super.setAdapter(adapter);
	}

	private ListAdapter mCountedAdapter;

	private final DataSetObserver mRowCounter = new DataSetObserver() {
		@Override
		public void onChanged() {
			try {
				Field count = AdapterView.class.getDeclaredField("mItemCount");
				count.setAccessible(true);
				count.setInt(RefreshableListView.this, RefreshableListView.super.getAdapter().getCount());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	};
}
