/*
 * Loads a typed, paged list from the network: loadDataList sends a batched WebOperation through
 * the scheduler and DefaultWebOperationCallback merges each result. Rows are held as T in
 * mDataArray and a GroupedAdapter; a first-page response replaces both, and a later page appends a
 * new group. Unlike RemoteDataList2Fragment, there is no disk cache and no waiting for scrolling
 * to stop, and the adapter stays attached while rows change.
 */
package me.garsavio.base.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.widget.widget.ListStatus;

@Deprecated
public abstract class RemoteDataListFragment<T> extends RefreshableListFragment implements OnRequestDataListener {

    private static final int BATCH_SIZE = 20;
    protected GroupedAdapter<T> mAdapter;
    /**
     * All rows received so far; its size is both the next page offset and the basis of the empty
     * check.
     */
    protected ArrayList<T> mDataArray = new ArrayList<T>();
    protected boolean mDataInited = false;

    @Override
    protected void initView(View root) {
        super.initView(root);
        setOnRequestDataListener(this);
        enableLoadMore(false);
        enablePullRefresh(isPullRefreshEnabled());

        AdapterView.OnItemClickListener itemClickListener = getOnItemClickListener();
        if (itemClickListener != null) {
            getListView().setOnItemClickListener(itemClickListener);
        }
        AdapterView.OnItemLongClickListener itemLongClickListener = getOnItemLongClickListener();
        if (itemLongClickListener != null) {
            getListView().setOnItemLongClickListener(itemLongClickListener);
        }

        // Set once here; the callback later clears and fills this same adapter instance.
        mAdapter = getListAdapter();
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "resume");
        if (!mDataInited) { // 避免进入新的界面后又返回当前界面，从而再次触发加载
            mDataInited = true;
            loadDataList(false, false);
        }
    }

    public void forceReload() {
        loadDataList(false, false);
    }

    protected boolean isPullRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return null;
    }

    protected WebOperation.WebOperationCallback getWebOperationCallback(int start) {
        // A start above zero marks an appended page; start 0 replaces the list.
        return new DefaultWebOperationCallback(start > 0);
    }

    protected void preProcessData(List<T> newItems) {
    }

    protected void postProcessData(List<T> allCachedItems) {
    }

    protected int getBatchSize() {
        return BATCH_SIZE;
    }

    protected String getListTitle(boolean showMore) {
        return "";
    }

    protected class DefaultWebOperationCallback implements WebOperation.WebOperationCallback {
        private boolean mLoadingMore;

        public DefaultWebOperationCallback(boolean loadingMore) {
            mLoadingMore = loadingMore;
        }

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
            if (result != null && result.getData() != null) {
                // The cast is unchecked because of erasure, so a payload with the wrong element
                // type only fails later where items are used as T.
                List<T> results = (List<T>) result.getData();
                preProcessData(results);
                // A first page clears both the backing list and the adapter before the new rows
                // are added.
                if (!mLoadingMore) {
                    mDataArray.clear();
                    mAdapter.clear();
                }

                mDataArray.addAll(results);

                postProcessData(mDataArray);
                mAdapter.addGroup(getListTitle(isLoadMoreEnabled()), results);

                // 更新列表状态
                if (mDataArray.size() > 0) {
                    setListStatus(ListStatus.STATE_IDLE);
                } else {
                    setListStatus(ListStatus.STATE_EMPTY, R.string.no_content);
                }
                // Same full-page rule on the raw count: 20 rows with a batch of 20 keeps load-more
                // on, 19 turns it off.
                enableLoadMore(isLoadMoreEnabled() && results.size() >= getBatchSize());

                getListView().requestLayout();
            } else {
                // A missing result or payload goes down the failure path with no exception, giving
                // the generic network error toast.
                operationExecutedFailed(operation, null);
            }
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            // Only a failed append keeps the current rows and toasts; a failed first load or
            // reload shows the retry error state.
            if (mLoadingMore) {
                setListStatus(ListStatus.STATE_IDLE);

                if (exception == null) {
                    showToast(R.string.default_network_error);
                } else {
                    showToast(exception.toString());
                }
            } else {
                setListStatus(ListStatus.STATE_ERROR, R.string.listview_load_data_failed_and_retry);
            }
        }
    }

    protected void loadDataList(boolean loadMore, boolean pullrefresh) {
        int start = 0;
        if (loadMore) {
            // The next page starts after the rows held; 20 rows gives start 20.
            start = mDataArray.size();
        } else {
            if (pullrefresh) {// 如果是下拉刷新，则不显示加载等待的View
                setListStatus(ListStatus.STATE_REFRESH, R.string.pull_to_refresh_refreshing_label);
            } else {
                // A plain reload always shows the loading view, since there is no cached data to
                // keep on screen.
                setListStatus(ListStatus.STATE_LOADING);
            }
        }
        getScheduler().sendOperation(getLoadDataWebOperation(start, getBatchSize()));
    }

    protected abstract WebOperation getLoadDataWebOperation(int start, int batchSize);

    protected abstract GroupedAdapter getListAdapter();

    @Override
    public void onRequestRefresh() {
        loadDataList(false, true);
    }

    @Override
    public void onRequestReload() {
        loadDataList(false, false);
    }

    @Override
    public void onRequestLoadMore() {
        loadDataList(true, false);
    }
}
