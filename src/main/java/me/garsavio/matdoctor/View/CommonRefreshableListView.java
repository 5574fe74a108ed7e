/*
 * Switches a screen between its refreshable list and an empty, loading or failure panel according
 * to a list status, and turns taps on that panel into retry requests while in the error state.
 * Both constructor families look up the same view ids, from an activity or from a view root, and
 * wire the retry tap. After that, callers drive the display only through setStatus, and the click
 * handler reads the status field that setStatus records.
 */
package me.garsavio.matdoctor.View;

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

    /**
     * Starts idle. The panel's click handler reads it when tapped, so a tap retries only after
     * setStatus has recorded STATE_ERROR.
     */
    private ListStatus status = ListStatus.STATE_IDLE;
    private OnRetryLoadingListListener listener;

    private RefreshableListView listView;
    private View emptyView;
    private ProgressBar progressBar;
    private TextView tipView;
    private View failView;

    public CommonRefreshableListView(Activity activity, OnRetryLoadingListListener retryListener) {
        this(activity, retryListener, null);
    }

    /**
     * All five ids must exist under the activity's content, because each view is used without a
     * null check.
     */
    public CommonRefreshableListView(Activity context, OnRetryLoadingListListener retryListener, RefreshableListView.OnRefreshListener onRefreshListener) {
        listView = (RefreshableListView) context.findViewById(R.id.list_view);
        listView.setOnRefreshListener(onRefreshListener);

        emptyView = context.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) context.findViewById(R.id.loading_progress);
        tipView = (TextView) context.findViewById(R.id.loading_tip);
        failView = context.findViewById(R.id.loading_fail);

        listener = retryListener;

        // The listener is attached once and reads status and listener only when tapped, so later
        // status changes take effect without rewiring.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ListStatus.STATE_ERROR) {
                    if (listener != null) {
                        listener.retryLoadingList();
                    }
                }
            }
        });
    }

    public CommonRefreshableListView(View context, OnRetryLoadingListListener retryListener) {
        this(context, retryListener, null);
    }

    /**
     * Same wiring as the activity constructor, but the ids are searched under the given view.
     */
    public CommonRefreshableListView(View context, OnRetryLoadingListListener retryListener, RefreshableListView.OnRefreshListener onRefreshListener) {
        listView = (RefreshableListView) context.findViewById(R.id.list_view);
        listView.setOnRefreshListener(onRefreshListener);

        emptyView = context.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) context.findViewById(R.id.loading_progress);
        tipView = (TextView) context.findViewById(R.id.loading_tip);
        failView = context.findViewById(R.id.loading_fail);

        listener = retryListener;

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ListStatus.STATE_ERROR) {
                    if (listener != null) {
                        listener.retryLoadingList();
                    }
                }
            }
        });
    }

    public ListStatus getStatus() {
        return status;
    }

    /**
     * Resolves the string resource through the list view's context, so it works whichever
     * constructor was used.
     */
    public void setStatus(ListStatus status, int tipStrId) {
        setStatus(status, listView.getContext().getString(tipStrId));
    }

    /**
     * With no tip, the non-idle branches set the tip text to null, which clears any earlier
     * message.
     */
    public void setStatus(ListStatus status) {
        setStatus(status, null);
    }

    public void setStatus(ListStatus status, String tip) {
        this.status = status;
        // Idle shows only the list and leaves the progress bar and tip text as they were.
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
        } else if (status == ListStatus.STATE_REFRESH){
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
