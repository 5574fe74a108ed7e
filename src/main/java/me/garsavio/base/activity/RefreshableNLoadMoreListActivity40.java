/*
 * Drives a paged, pull-to-refresh list backed by web operations, with the layout named by the
 * ContentView annotation. When the content view is set, the list view is built with refresh and
 * load-more switched by overridable flags. loadDataList picks the start index, lets
 * onStartLoadData run, then sends the subclass's operation through the scheduler.
 * DefaultWebOperationCallback replaces or extends mDataArray, rebuilds the adapter from it as a
 * single group, and sets the list status and whether further pages may be requested. A first load
 * happens on create and again on every new intent unless isLoadDataOnCreate returns false.
 */
package me.garsavio.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.view.CommonRefreshableListView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.widget.widget.ListStatus;
import me.garsavio.widget.widget.OnRetryLoadingListListener;
import me.garsavio.widget.widget.RefreshableListView;

@Deprecated
@ContentView(idStr = "activity_refreshable_list_40")
public abstract class RefreshableNLoadMoreListActivity40<T> extends CYSupportNetworkActivity {

    /**
     * Page size used by getBatchSize and as the full-page threshold in the success callback.
     */
    private static final int BATCH_SIZE = 20;
    protected CommonRefreshableListView mCommonListView;
    /**
     * Every row loaded so far; its size is the start index of the next load-more request.
     */
    protected ArrayList<T> mDataArray = new ArrayList<T>();
    protected GroupedAdapter<T> mAdapter;

    /**
     * Read once when the list view is built; overriding later has no effect on the current view.
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Also checked after each successful page, so returning false keeps load-more off even after a
     * full page.
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        if (isLoadDataOnCreate()) {
            loadDataList(false, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads from index 0 so the list reflects the new intent, under the same flag as the
        // first load.
        super.onNewIntent(intent);
        if (isLoadDataOnCreate()) {
            loadDataList(false, false);
        }
    }

    /**
     * Returning false leaves the list unloaded until a subclass or the user starts a load.
     */
    protected boolean isLoadDataOnCreate() {
        return true;
    }

    @Override
    protected void onContentViewSet() {
        // super runs first so the base activity finishes its own view setup before the list view
        // is built.
        super.onContentViewSet();
        // Retry and pull-to-refresh both restart from index 0 (retry shows the loading state,
        // refresh the refresh label), while scrolling to the end appends from the current size.
        mCommonListView = new CommonRefreshableListView(this,
                new OnRetryLoadingListListener() {
                    @Override
                    public void retryLoadingList() {
                        loadDataList(false, false);
                    }
                },
                new RefreshableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadDataList(false, true);
                    }

                    @Override
                    public void onLoadMore() {
                        loadDataList(true, false);
                    }
                });

        mCommonListView.getListView().setRefreshEnabled(isRefreshEnabled());
        mCommonListView.getListView().setLoadMoreEnabled(isLoadMoreEnabled());
        mCommonListView.getListView().setDividerHeight(0);
        AdapterView.OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            mCommonListView.getListView().setOnItemClickListener(listener);
        }
        AdapterView.OnItemLongClickListener longListener = getOnItemLongClickListener();
        if (longListener != null) {
            mCommonListView.getListView().setOnItemLongClickListener(longListener);
        }

        mAdapter = this.getListAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Overridable so a subclass can wrap the adapter or attach it somewhere else; mAdapter still
     * holds the instance the callback refills.
     */
    protected void setAdapter(GroupedAdapter<T> adapter) {
        mCommonListView.getListView().setAdapter(adapter);
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return null;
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

        // Runs after the status is set and before the operation is built, giving subclasses a
        // point to react to each load.
        onStartLoadData(loadingMore, force);

        WebOperation webOp = this.getLoadDataWebOperation(index, limit);
        getScheduler().sendOperation(webOp);
    }

    protected void onStartLoadData(boolean loadingMore, boolean force) {

    }

    protected abstract WebOperation getLoadDataWebOperation(int index, int limit);

    /**
     * Any index above 0 builds an appending callback; index 0 builds one that replaces the list.
     */
    protected WebOperation.WebOperationCallback getWebOperationCallback(int index) {
        return new DefaultWebOperationCallback(index > 0);
    }

    protected abstract GroupedAdapter<T> getListAdapter();

    public class DefaultWebOperationCallback implements WebOperation.WebOperationCallback {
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

            RefreshableNLoadMoreListActivity40.this.preProcessData(resultData);

            if (!mLoadingMore) {
                mDataArray.clear();
            }
            // The adapter is always emptied and refilled with the whole array as one unnamed
            // group.
            mAdapter.clear();

            mDataArray.addAll(resultData);
            RefreshableNLoadMoreListActivity40.this.postProcessData(mDataArray);
            mAdapter.addGroup("", mDataArray);

            if (mDataArray.size() > 0)
                mCommonListView.setStatus(ListStatus.STATE_IDLE);
            else
                mCommonListView.setStatus(ListStatus.STATE_EMPTY, R.string.no_content);

            // Compares against the BATCH_SIZE constant, so overriding getBatchSize does not move
            // this threshold; e.g. 20 rows keeps load-more on, 19 turns it off.
            mCommonListView.getListView().setLoadMoreEnabled(isLoadMoreEnabled()
                    && (resultData.size() >= BATCH_SIZE));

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
