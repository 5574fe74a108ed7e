/*
 * Switches a screen between showing a list and showing a status panel for the loading, empty,
 * refresh and error states, and routes taps on that panel to a retry callback. Both constructor
 * pairs look up the same five views by fixed ids, from an Activity or from a parent View, and wire
 * the panel's click handler. Callers then drive everything through setStatus. Its last state is
 * kept in status and read both by getStatus and by the click handler, so a tap retries only while
 * the error state is showing.
 */
package me.garsavio.base.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.ListStatus;
import me.garsavio.widget.widget.OnRetryLoadingListListener;
import me.garsavio.widget.widget.RefreshableListView;

@Deprecated
public class CommonRefreshableListView {
	private RefreshableListView listView;
	private OnRetryLoadingListListener listener;
	private View emptyView;
	private ProgressBar progressBar;
	private TextView tipView;
	private View failView;

	/**
	 * Starts idle, before any setStatus call. The panel's click handler reads this field when it
	 * is tapped, not when it is wired.
	 */
	private ListStatus status = ListStatus.STATE_IDLE;

	public CommonRefreshableListView(Activity activity, OnRetryLoadingListListener listener) {
		this(activity, listener, null);
	}

	public CommonRefreshableListView(Activity activity, OnRetryLoadingListListener listener, RefreshableListView.OnRefreshListener onRefreshListener) {
        listView = (RefreshableListView) activity.findViewById(R.id.list_view);
        // The refresh listener may be null, which is what the two-argument constructors pass.
        listView.setOnRefreshListener(onRefreshListener);
        emptyView = activity.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress);
        tipView = (TextView) activity.findViewById(R.id.loading_tip);
        failView = activity.findViewById(R.id.loading_fail);
        this.listener = listener;
        
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in any other state are ignored, and a null retry listener also makes taps a
                // no-op.
                if (status == ListStatus.STATE_ERROR && CommonRefreshableListView.this.listener != null) {
                    CommonRefreshableListView.this.listener.retryLoadingList();
                }
            }
        });
    }

    public CommonRefreshableListView(View parentView, OnRetryLoadingListListener listener) {
		this(parentView, listener, null);
	}

    public CommonRefreshableListView(View parentView, OnRetryLoadingListListener listener, RefreshableListView.OnRefreshListener onRefreshListener) {
        listView = (RefreshableListView) parentView.findViewById(R.id.list_view);
        listView.setOnRefreshListener(onRefreshListener);
        emptyView = parentView.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) parentView.findViewById(R.id.loading_progress);
        tipView = (TextView) parentView.findViewById(R.id.loading_tip);
        failView = parentView.findViewById(R.id.loading_fail);
        this.listener = listener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ListStatus.STATE_ERROR && CommonRefreshableListView.this.listener != null) {
                    CommonRefreshableListView.this.listener.retryLoadingList();
                }
            }
        });
    }

    public ListStatus getStatus() {
        return status;
    }

    public void setStatus(ListStatus status, int tipId) {
        // Resolves the string resource through the list view's context. For example,
        // setStatus(STATE_ERROR, someStringId) shows that text in tipView with the fail view
        // visible and the progress bar hidden.
        setStatus(status, listView.getContext().getString(tipId));
    }

    public void setStatus(ListStatus status) {
        // Passes a null tip, which each non-idle branch hands straight to tipView.setText.
        setStatus(status, null);
    }

    public void setStatus(ListStatus status, String tip) {
        this.status = status;

        // Idle leaves tipView and progressBar as they were; it only shows the list and hides the
        // panel and the fail view. A status that matches none of the branches only updates the
        // field.
        if (status == ListStatus.STATE_IDLE) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
        } else if (status == ListStatus.STATE_EMPTY) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == ListStatus.STATE_LOADING) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
            tipView.setText(tip);
        } else if (status == ListStatus.STATE_ERROR) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else if (status == ListStatus.STATE_REFRESH) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
            tipView.setText(tip);
        }
    }

    public RefreshableListView getListView() {
        return listView;
    }
}
