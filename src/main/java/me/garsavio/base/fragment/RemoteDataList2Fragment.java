/*
 * Drives a paged list fragment that loads rows from the network in batches and can cache the first
 * page on disk. initView wires the listeners and the adapter and, when silenceLoad is on, shows
 * rows restored from the cache file. onStart then sends the first request once through
 * loadDataList, which passes the subclass's WebOperation to the scheduler. Results come back
 * through DefaultWebOperationCallback, which either calls refreshListView at once or waits for the
 * list to stop scrolling. refreshListView merges the rows into mDataArray and the adapter and
 * decides whether load-more stays on, and the pull-refresh, reload and load-more callbacks all
 * route back into loadDataList.
 */
package me.garsavio.base.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.widget.widget.ListStatus;

public abstract class RemoteDataList2Fragment extends RefreshableListFragment implements OnRequestDataListener {
    /**
     * Default page size returned by getBatchSize; a page with at least this many rows keeps
     * load-more enabled.
     */
    private static final int BATCH_SIZE = 20;
    protected G7BaseAdapter mAdapter;
    /**
     * Every row received so far, in order; cleared on a full reload and appended to when loading
     * more. Its real size is the offset for the next page.
     */
    protected ArrayList<?> mDataArray = new ArrayList<Object>();
    /**
     * Set on the first onStart so the initial request is sent once per fragment instance, not
     * every time the screen is shown again.
     */
    protected boolean mDataInited = false;
    /**
     * Created in initView; the deferred refresh posts through it, so initView must run before any
     * success callback arrives while the list is scrolling.
     */
    protected Handler mHandler = null;
    /**
     * Last scroll state reported by whichever scroll listener is installed; the success callback
     * reads it to decide whether to refresh now or wait.
     */
    private int mScrollStatus = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    protected boolean mDataRestored = false;// 是否已经从文件中恢复数据

    @Override
    protected void initView(View root) {
        super.initView(root);
        mHandler = new Handler();

        setOnRequestDataListener(this);
        // Load-more starts off and is only turned on by refreshListView after a full page arrives.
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

        mAdapter = getListAdapter();
        getListView().setAdapter(mAdapter);
        // The default listener is installed up front so mScrollStatus tracks scrolling before the
        // first response.
        getListView().setOnScrollListener(getDefaultScrollListener());// 设置默认的滚动监听器

        // 如果同时允许外层使用Cache机制，则显示缓存
        if (silenceLoad()) {
            // Null when the cache file can't be opened or read, in which case nothing is shown and
            // mDataRestored stays false.
            List<?> restoredData = restoreListData();
            if (restoredData != null) {
                mDataRestored = true;
                refreshListView(false, restoredData);
                // Forces the idle state after the restore; for an empty restored list
                // refreshListView has just set the empty state, which this replaces.
                setListStatus(ListStatus.STATE_IDLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "resume");
        if (!mDataInited) {
            mDataInited = true;
            loadDataList(false, false);
        }
    }

    // 是否静默加载，静默加载指列表中的网络刷新数据不影响UI展示。
    protected boolean silenceLoad() {
        return false;
    }

    /*
     * 强制重新加载数据
     */
    public void forceReload() {
        // Same as a plain reload: the rows are replaced, and the loading state is shown unless a
        // silent load already restored cached rows.
        loadDataList(false, false);
    }

    // 设置是否允许下拉刷新列表
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    // 设置是否允许上拉刷新列表
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    // 列表项点击的监听器
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    // 列表项长按的监听器
    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return null;
    }

    // 网络操作完成的回调，由子类来定制
    protected WebOperation.WebOperationCallback getWebOperationCallback(int start) {
        // A start above zero means a later page, so the callback appends; start 0 replaces the
        // list, start 20 appends to it.
        return new DefaultWebOperationCallback(start > 0);
    }

    // 当有数据返回时，做预处理，由子类自定义预处理策略
    protected void preProcessData(List<?> newItems) {
    }

    // 当有数据返回时，做后处理，由子类自定义后处理策略
    protected void postProcessData(List<?> allCachedItems) {
    }

    // 获取网络调用一次获取的数据数量，默认为20个
    protected int getBatchSize() {
        return BATCH_SIZE;
    }

    protected abstract WebOperation getLoadDataWebOperation(int start, int batchSize);

    protected String getListTitle(boolean showMore) {
        return "";
    }

    /*
     * 网络操作返回时的回调
     */
    public class DefaultWebOperationCallback implements WebOperation.WebOperationCallback {
        /**
         * True when the request was for a later page; it decides both append versus replace and
         * how a failure is shown.
         */
        private boolean mLoadingMore;

        public DefaultWebOperationCallback(boolean loadingMore) {
            mLoadingMore = loadingMore;
        }

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
            if (result != null && result.getData() != null) {
                // Only a first-page response is cached, so the file holds the most recent first
                // page and never the appended pages.
                if (silenceLoad() && !mLoadingMore) {// 缓存第一页数据
                    saveListData((List<?>) result.getData());
                }
                if (mScrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动条不动则刷新
                    refreshListView(mLoadingMore, (List<?>) result.getData());
                } else {// 否则监听滚动条状态
                    // While the user is scrolling, a one-shot listener replaces the default one
                    // and keeps updating mScrollStatus until the list goes idle.
                    getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            mScrollStatus = scrollState;
                            if (mScrollStatus == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                // The default listener is restored first so the deferred refresh
                                // happens once, and the refresh is posted so it runs after this
                                // scroll callback returns.
                                getListView().setOnScrollListener(getDefaultScrollListener());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshListView(mLoadingMore, (List<?>) result.getData());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                }
            } else {
                // A null result or a null payload is handled as a failure with no exception, which
                // leads to the generic network error text.
                operationExecutedFailed(operation, null);
            }
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            // Appending, or a silent load with rows already on screen, keeps the rows on screen
            // and only toasts. Otherwise the retry error state is shown.
            if (mLoadingMore || (silenceLoad() && !mDataArray.isEmpty())) {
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

    /**
     * Returns a new listener on each call that only records the scroll state; it is reinstalled
     * after every deferred refresh.
     */
    protected AbsListView.OnScrollListener getDefaultScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollStatus = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    // 处理分页加载的数据，如果isLoadingMore为true，则表明是追加列表，否则是重新加载列表。
    protected void refreshListView(boolean isLoadingMore, List results) {
        // Captures the first visible position and its pixel offset so the scroll position survives
        // the adapter being detached and reattached; position 5 with top -12 is restored by
        // setSelectionFromTop(5, -12).
        int visible = getListView().getFirstVisiblePosition();
        Log.e("position", "visible: " + visible);
        View v = getListView().getChildAt(0);
        int top = (v != null) ? v.getTop() : 0;
        Log.e("position", "index: " + visible + ", top: " + top);
        // The adapter stays detached while the rows change and is reattached once they are merged.
        getListView().setAdapter(null);

        // preProcessData sees only the new rows, while postProcessData sees the whole accumulated
        // list after the append.
        preProcessData(results);
        if (!isLoadingMore) {
            mDataArray.clear();
            mAdapter.clearItems();
        }
        mDataArray.addAll(results);
        postProcessData(mDataArray);
        // The new rows are added to the adapter as one group titled by getListTitle.
        mAdapter.addGroup(results, getListTitle(isLoadMoreEnabled()));

        getListView().setAdapter(mAdapter);
        getListView().setSelectionFromTop(visible, top);

        // 更新列表状态
        if (mAdapter.getCount() > 0) {
            setListStatus(ListStatus.STATE_IDLE);
        } else {
            setListStatus(ListStatus.STATE_EMPTY, R.string.no_content);
        }
        // Load-more stays on only after a full page: with the default batch of 20, a page of 20
        // rows enables it and a page of 13 turns it off.
        enableLoadMore(isLoadMoreEnabled() && getRealSize(results) >= getBatchSize());
    }

    /*
     * 同一数据项，根据不同方式显示的实际长度
     */
    protected int getRealSize(List results) {
        // Defaults to the plain row count; it sets both the next page offset and the full-page
        // check, so overriding it changes paging.
        return results.size();
    }

    // list中的每一项，都被分别保存到文件中
    protected List<?> restoreListData() {
        ArrayList<Object> ret = new ArrayList<Object>();
        FileInputStream file_in = null;
        try {
            // The cache file is keyed by the runtime class's canonical name, so each subclass has
            // its own file and saveListData writes the same one.
            File file = FileUtils.getDataFile(getClass().getCanonicalName());
            file_in = new FileInputStream(file);
            ObjectInputStream obj_in = new ObjectInputStream(file_in);
            // Reads one object at a time until the stream ends; the EOFException that ends the
            // loop is the normal exit and keeps the rows read so far.
            while (true) {
                ret.add(obj_in.readObject());
            }
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (file_in != null) {
                try {
                    file_in.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    protected void saveListData(List<?> list) {
        FileOutputStream file_out = null;
        try {
            File file = FileUtils.getDataFile(getClass().getCanonicalName());
            // Opening the stream truncates the file, so each save replaces the previous cache.
            file_out = new FileOutputStream(file);
            ObjectOutputStream obj_out = new ObjectOutputStream(file_out);
            for (Object each : list) {
                // Each row is written as its own object, matching the one-by-one read in
                // restoreListData; write errors are swallowed without telling the caller.
                obj_out.writeObject(each);
            }
            obj_out.close();
        } catch (IOException e) {
        } finally {
            if (file_out != null) {
                try {
                    file_out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected void loadDataList(boolean loadMore, boolean pullrefresh) {
        int start = 0;
        if (loadMore) {
            // The next page starts after the rows already held; with 40 rows loaded, start is 40
            // and the callback appends.
            start = getRealSize(mDataArray);
        } else {
            if (pullrefresh) {// 如果是下拉刷新，则不显示加载等待的View
                setListStatus(ListStatus.STATE_REFRESH, R.string.pull_to_refresh_refreshing_label);
            } else {
                // The loading view is skipped only when silent loading is on and cached rows are
                // already on screen.
                if (!silenceLoad() || !mDataRestored) {
                    setListStatus(ListStatus.STATE_LOADING);
                }
            }
        }
        // One request path serves first load, reload, pull-refresh and load-more; only start and
        // the status shown differ.
        getScheduler().sendOperation(getLoadDataWebOperation(start, getBatchSize()));
    }

    /*
     * 抽象函数，获取子类的Adapter的都在该函数获取
     */
    protected abstract G7BaseAdapter getListAdapter();

    /*
     * 下拉刷新的时候触发该函数
     */
    @Override
    public void onRequestRefresh() {
        loadDataList(false, true);
    }

    @Override
    public void onRequestReload() {
        loadDataList(false, false);
    }

    /*
     * 上拉刷新的时候触发该函数
     */
    @Override
    public void onRequestLoadMore() {
        loadDataList(true, false);
    }
}
