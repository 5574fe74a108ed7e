/*
 * List fragment that switches between the list itself and a loading, error or empty view,
 * according to a ListStatus. Callers may supply custom loading, error and empty views. States
 * without a custom view fall back to a shared default panel, whose progress bar, icon and tip are
 * set per state. Once all three custom views are set, the default panel is removed.
 * Pull-to-refresh, load-more and taps on the default error panel go to an OnRequestDataListener,
 * which must be set before those events happen.
 */
package me.garsavio.base.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.ListStatus;
import me.garsavio.widget.widget.RefreshableListView;

@ContentView(idStr = "fragment_refreshable_listview_demo")
public class RefreshableListFragment extends CYDoctorNetworkFragment implements RefreshableListView.OnRefreshListener {
	@ViewBinding(idStr = "refreshable_listview_listview")
	private RefreshableListView mListView;
	@ViewBinding(idStr = "refreshable_listview_layout_loading")
	private View mDefaultLoadingView;
	@ViewBinding(idStr = "refreshable_listview_progressbar_loading")
	private ProgressBar mProgressBar;
	@ViewBinding(idStr = "refreshable_listview_imageview_error")
	private ImageView mErrorIcon;
	@ViewBinding(idStr = "refreshable_listview_textview_tip")
	private TextView mTipView;

	/**
	 * Custom views, null until set. Views set before initView are attached there; views set later
	 * are attached by replaceView.
	 */
	private View mErrorView, mEmptyView, mLoadingView;

	private ListStatus mStatus;

	private int mErrorIconRes  = R.drawable.icon_failure;
	private int mEmptyIconRes = R.drawable.icon_empty_content;

	private OnListStatusChangeListener mOnStatusChangeListener;
	private OnRequestDataListener mOnRequestDataListener;

	/**
	 * Custom views set before the fragment's view existed could not be attached yet, so they are
	 * added to the root here. The root must be a ViewGroup.
	 */
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		mListView.setOnRefreshListener(this);

		// 将自定义的三种View添加到当前界面
		if (mEmptyView != null) {
			((ViewGroup) contentView).addView(mEmptyView);
		}

		if (mErrorView != null) {
			((ViewGroup) contentView).addView(mErrorView);
		}

		if (mLoadingView != null) {
			((ViewGroup) contentView).addView(mLoadingView);
		}
	}

	public void setErrorIconRes(int errorIconRes) {
		mErrorIconRes = errorIconRes;
	}
	
	public void setEmptyIconRes(int emptyIconRes) {
		mEmptyIconRes = emptyIconRes;
	}
	
	public void setOnRequestDataListener(OnRequestDataListener onRequestDataListener) {
		mOnRequestDataListener = onRequestDataListener;
	}

	public void setOnStatusChangeListener(OnListStatusChangeListener onStatusChangeListener) {
		mOnStatusChangeListener = onStatusChangeListener;
	}

	public RefreshableListView getListView() {
		return mListView;
	}

	public ListStatus getStatus() {
		return mStatus;
	}

	public void enablePullRefresh(boolean enabled) {
		getListView().setRefreshEnabled(enabled);
	}

	public void enableLoadMore(boolean enabled) {
		getListView().setLoadMoreEnabled(enabled);
	}

	public void setListStatus(ListStatus status) {
		setListStatus(status, null);
	}

	/**
	 * resId is a string resource, resolved through the application context.
	 */
	public void setListStatus(ListStatus status, int resId) {
		setListStatus(status, getAppContext().getString(resId));
	}
	
	/**
	 * Setting the same status again only ends a running load-more and does not notify the
	 * listener. Example: IDLE then LOADING hides the list and shows mLoadingView or the default
	 * panel; a second LOADING call changes nothing on screen. Every real change ends both refresh
	 * and load-more animations.
	 */
	public void setListStatus(ListStatus status, String tip) {
		if (mStatus == status) {
			getListView().onLoadMoreComplete();
		} else {
			mStatus = status;
			switch (mStatus) {
			case STATE_IDLE:
				showView(mListView);

				hideView(mErrorView);
				hideView(mEmptyView);
				hideView(mLoadingView);
				hideView(mDefaultLoadingView);

				getListView().onRefreshComplete();
				getListView().onLoadMoreComplete();
				break;

			// Showing a null custom view does nothing, so the default panel below stands in when
			// no custom loading view exists.
			case STATE_LOADING:
				hideView(mListView);
				hideView(mErrorView);
				hideView(mEmptyView);
				showView(mLoadingView);

				if (mLoadingView == null) {
					showView(mDefaultLoadingView);
					showView(mProgressBar);
					hideView(mErrorIcon);
					showView(mTipView);
					// tip may be null here, and the TextView then shows empty text.
					setTip(tip);
					mDefaultLoadingView.setOnClickListener(null);
				} else {
					hideView(mDefaultLoadingView);
				}

				getListView().onRefreshComplete();
				getListView().onLoadMoreComplete();
				break;

			case STATE_ERROR:
				hideView(mListView);
				showView(mErrorView);
				hideView(mEmptyView);
				hideView(mLoadingView);

				// Only the default error panel is wired for retry; a custom error view must handle
				// taps itself.
				if (mErrorView == null) {
					showView(mDefaultLoadingView);
					hideView(mProgressBar);
					showView(mErrorIcon);
					mErrorIcon.setImageResource(mErrorIconRes);
					showView(mTipView);
					setTip(tip);
					mDefaultLoadingView.setOnClickListener(mOnErrorViewClickListener);
				} else {
					hideView(mDefaultLoadingView);
				}

				getListView().onRefreshComplete();
				getListView().onLoadMoreComplete();
				break;

			case STATE_EMPTY:
				hideView(mListView);
				hideView(mErrorView);
				showView(mEmptyView);
				hideView(mLoadingView);

				if (mEmptyView == null) {
					showView(mDefaultLoadingView);
					// The error icon view is reused to show the empty-state image.
					showView(mErrorIcon);
					mErrorIcon.setImageResource(mEmptyIconRes);
					hideView(mProgressBar);
					showView(mTipView);
					setTip(tip);
					mDefaultLoadingView.setOnClickListener(null);
				} else {
					hideView(mDefaultLoadingView);
				}

				getListView().onRefreshComplete();
				getListView().onLoadMoreComplete();
				break;

			// Any other status is still stored in mStatus and still reported to the listener, but
			// changes no view.
			default:
				break;
			}
			
			if (mOnStatusChangeListener != null) {
				mOnStatusChangeListener.onListStatusChange(status, tip);
			}
		}
	}

	public void setEmptyView(int resId) {
		// Inflating with a null parent drops the layout root's own layout params.
		View v = getActivity().getLayoutInflater().inflate(resId, null);
		setEmptyView(v);
	}

	public void setEmptyView(View view) {
		mEmptyView = replaceView(mEmptyView, view);
		removeDefaultView();
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	public void setLoadingView(int resId) {
		View v = getActivity().getLayoutInflater().inflate(resId, null);
		setLoadingView(v);
	}

	public void setLoadingView(View view) {
		mLoadingView = replaceView(mLoadingView, view);
		removeDefaultView();
	}

	public void setErrorView(int resId) {
		View v = getActivity().getLayoutInflater().inflate(resId, null);
		setErrorView(v);
	}

	public void setErrorView(View view) {
		mErrorView = replaceView(mErrorView, view);
		removeDefaultView();
	}

	/**
	 * Detaches the old view from its parent and attaches the new one to the fragment's root if
	 * that root exists; passing the same view again does nothing. Before the root exists the new
	 * view is only stored, and initView adds it later.
	 */
	private View replaceView(View oldView, View newView) {
		if (oldView != newView) {
			if (oldView != null) {
				((ViewGroup) (oldView.getParent())).removeView(oldView);
			}

			if (getView() != null) {
				((ViewGroup) getView()).addView(newView);
			}
		}

		return newView;
	}

	/**
	 * The default panel is dropped only when all three custom views are present, because every
	 * state otherwise relies on it. Its child references are cleared so that showView, hideView
	 * and setTip skip them.
	 */
	private void removeDefaultView() {
		if (mLoadingView != null
				&& mErrorView != null
				&& mEmptyView != null
				&& mDefaultLoadingView != null) {
			((ViewGroup) mDefaultLoadingView.getParent()) 
				.removeView(mDefaultLoadingView);
			mDefaultLoadingView = null;
			mProgressBar = null;
			mTipView = null;
		}
	}

	private void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	private void setTip(String text) {
		if (mTipView != null) {
			mTipView.setText(text);
		}
	}

	/**
	 * Retry from the default error panel: it switches to loading first so progress is visible,
	 * then asks the listener to refresh.
	 */
	private View.OnClickListener mOnErrorViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setListStatus(ListStatus.STATE_LOADING);
			mOnRequestDataListener.onRequestRefresh();
		}
	};
	
	@Override
	public void onRefresh() {
		mOnRequestDataListener.onRequestRefresh();
	}

	@Override
	public void onLoadMore() {
		mOnRequestDataListener.onRequestLoadMore();
	}
}
