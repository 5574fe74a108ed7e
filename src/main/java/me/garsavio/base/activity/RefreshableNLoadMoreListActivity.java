/*
 * Drives a paged, pull-to-refresh list backed by web operations. onContinueCreate reads the
 * intent, sets the layout and builds the list view, then starts the first load. loadDataList
 * chooses the start index from the data already held and sends the subclass's operation through
 * the scheduler. DefaultWebOperationCallback then either replaces or extends mDataArray, rebuilds
 * the adapter from it as a single group, and sets the list status and whether more pages may be
 * requested. Subclasses supply the layout, adapter and operation and may adjust data through the
 * pre- and post-processing hooks.
 */
package me.garsavio.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.base.view.CommonRefreshableListView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.widget.widget.ListStatus;
import me.garsavio.widget.widget.OnRetryLoadingListListener;
import me.garsavio.widget.widget.RefreshableListView;

@Deprecated
public abstract class RefreshableNLoadMoreListActivity<T> extends CYSupportNetworkActivity {

    /**
     * Default page size; a result shorter than getBatchSize() is treated as the last page.
     */
    private static final int BATCH_SIZE = 20;

    protected CommonRefreshableListView mCommonListView;

    /**
     * Every row loaded so far; its size is the start index of the next load-more request.
     */
    protected ArrayList<T> mDataArray = new ArrayList<T>();

    protected GroupedAdapter<T> mAdapter;

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        // Runs before the layout is set, so subclasses can read intent values that the layout or
        // adapter setup depends on.
        this.processIntent(getIntent());

        int layout = this.getLayoutResource();
        this.setContentView(layout);

        // Called directly here because the layout comes from getLayoutResource rather than a
        // ContentView annotation; the list view must exist before loadDataList sets its status.
        onContentViewSet();
        this.loadDataList(false, false);
    }

    @Override
    protected void onContentViewSet() {
        // Retry and pull-to-refresh both restart from index 0 (retry shows the loading state,
        // refresh the refresh label), while scrolling to the end appends from the current size.
        mCommonListView = new CommonRefreshableListView(this,
                new OnRetryLoadingListListener() {
                    @Override
                    public void retryLoadingList() {
                        RefreshableNLoadMoreListActivity.this.loadDataList(false, false);
                    }
                },
                new RefreshableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        RefreshableNLoadMoreListActivity.this.loadDataList(false, true);
                    }

                    @Override
                    public void onLoadMore() {
                        RefreshableNLoadMoreListActivity.this.loadDataList(true, false);
                    }
                });

        mCommonListView.getListView().setRefreshEnabled(true);
        mCommonListView.getListView().setLoadMoreEnabled(true);
        mCommonListView.getListView().setDivider(getDividerDrawable());
        mCommonListView.getListView().setDividerHeight(getDividerHeight());
        AdapterView.OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            mCommonListView.getListView().setOnItemClickListener(listener);
        }
        AdapterView.OnItemLongClickListener longListener = getOnItemLongClickListener();
        if (longListener != null) {
            mCommonListView.getListView().setOnItemLongClickListener(longListener);
        }

        // The adapter is fetched once; each success clears and refills this same instance.
        mAdapter = this.getListAdapter();
        mCommonListView.getListView().setAdapter(mAdapter);
    }

    protected int getDividerHeight() {
        return 0;
    }

    protected Drawable getDividerDrawable() {
        return null;
    }

    protected void processIntent(Intent data) {

    }

    /**
     * Receives only the newly fetched page, before it is merged into mDataArray.
     */
    protected void preProcessData(List<T> dataList) {

    }

    /**
     * Receives the whole merged list, after the new page is appended.
     */
    protected void postProcessData(List<T> dataList) {

    }

    protected int getBatchSize() {
        return BATCH_SIZE;
    }

    /**
     * With loadingMore the index is the current row count, e.g. 40 rows held gives index 40 with
     * limit 20; otherwise index is 0 and the status shows loading, or the refresh label when force
     * is true.
     */
    protected void loadDataList(boolean loadingMore, boolean force) {
        int index = 0;

        if (loadingMore) {
            index = mDataArray.size();
        } else {
            if (!force)
                mCommonListView.setStatus(ListStatus.STATE_LOADING);
            else
                mCommonListView.setStatus(ListStatus.STATE_REFRESH, R.string.pull_to_refresh_refreshing_label);
        }

        int limit = getBatchSize();
        WebOperation webOp = this.getLoadDataWebOperation(index, limit);
        getScheduler().sendOperation(webOp);
    }

    protected abstract WebOperation getLoadDataWebOperation(int index, int limit);

    /**
     * Any index above 0 builds an appending callback; index 0 builds one that replaces the list.
     */
    protected WebOperation.WebOperationCallback getWebOperationCallback(int index) {
        return new DefaultWebOperationCallback(index > 0);
    }

    protected abstract int getLayoutResource();

    protected abstract GroupedAdapter<T> getListAdapter();

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return null;
    }


    protected class DefaultWebOperationCallback implements WebOperation.WebOperationCallback {
        /**
         * True appends the page to mDataArray; false clears it first, as for a first load or
         * refresh.
         */
        private boolean mLoadingMore = true;

        public DefaultWebOperationCallback(boolean loadingMore) {
            this.mLoadingMore = loadingMore;
        }

        @Override
        public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
            @SuppressWarnings("unchecked")
            List<T> resultData = (List<T>) result.getData();

            RefreshableNLoadMoreListActivity.this.preProcessData(resultData);

            if (!mLoadingMore) {
                mDataArray.clear();
            }
            // The adapter is always emptied and refilled with the whole array as one unnamed
            // group, so appended pages are shown together with earlier rows.
            mAdapter.clear();

            mDataArray.addAll(resultData);
            RefreshableNLoadMoreListActivity.this.postProcessData(mDataArray);
            mAdapter.addGroup("", mDataArray);

            // An empty merged list shows the no-content status rather than the idle list.
            if (mDataArray.size() > 0)
                mCommonListView.setStatus(ListStatus.STATE_IDLE);
            else
                mCommonListView.setStatus(ListStatus.STATE_EMPTY, R.string.no_content);

            // A short page ends paging, e.g. 13 rows against a batch size of 20 disables
            // load-more; a full page of 20 keeps it on.
            if (resultData.size() < RefreshableNLoadMoreListActivity.this.getBatchSize()) {
                mCommonListView.getListView().setLoadMoreEnabled(false);
            } else {
                mCommonListView.getListView().setLoadMoreEnabled(true);
            }

            if (!mLoadingMore)
                mCommonListView.getListView().onRefreshComplete();
            else
                mCommonListView.getListView().onLoadMoreComplete();

            mCommonListView.getListView().requestLayout();
        }

        @Override
        public void operationExecutedFailed(WebOperation op, Exception ex) {
            // A failed first load or refresh shows the retryable error state; a failed load-more
            // keeps the current rows and only shows a toast, with the exception text when one is
            // given.
            if (!mLoadingMore)
                mCommonListView.setStatus(ListStatus.STATE_ERROR, R.string.listview_load_data_failed_and_retry);
            else if (ex == null) {
                showToast(R.string.listview_load_data_failed);
            } else {
                showToast(ex.toString());
            }

            // Both completion calls run, whichever kind of load failed, so neither indicator stays
            // active.
            mCommonListView.getListView().onRefreshComplete();
            mCommonListView.getListView().onLoadMoreComplete();
        }
    }
}
