/*
 * Builds the message menu panel for MessageActivity: it inflates a layout, binds its views by
 * annotation, and shows a paged list of MessageInfo items read from MessageDataManager.
 * Pull-to-refresh calls startSync on the data manager, and its sync listener reloads the first
 * batch of 20 and restores the scroll position. Load-more fetches the next batch keyed by the time
 * of the last loaded item. mDataList, the adapter and mLastItemTime are shared state that these
 * paths keep in step. A popup offers mark-all-read and delete-all, and reports both back through
 * OnMessageStateChanged, so that listener must be set before either option is clicked.
 */
package me.garsavio.matdoctor.View.UserCenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.DataManager40.MessageDataManager;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.ViewHolder.UserFavors.Message.MessageDrawerItemHolder;
import me.garsavio.model.data.usercenter.MessageInfo;
import me.garsavio.widget.widget.RefreshableListView;

public class MessageDrawer {

    /**
     * These three views are filled by ViewBinder.bindView in initMenuRight, matched by idStr, and
     * stay null until then.
     */
    @ViewBinding(idStr = "menu_message_refresh_rlv")
    private RefreshableListView mListView;

    @ViewBinding(idStr = "menu_message_loading_rl")
    private RelativeLayout mLoadingView;

    @ViewBinding(idStr = "menu_message_empty_tv")
    private TextView mEmptyView;

    private MessageActivity mActivity;

    /**
     * Setup runs here, so the show methods and getMenuContentView can be used as soon as the
     * object exists.
     */
    public MessageDrawer(MessageActivity context) {
        mActivity = context;
        initMenuRight();
    }

    /**
     * Each of the three show methods makes exactly one of loading, list and empty visible and
     * hides the other two.
     */
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showContent() {
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

    }

    /**
     * Kept as a field because initDropdown inflates the popup with it after initMenuRight has set
     * it.
     */
    private LayoutInflater mInflater;
    private View mContentView;

    private void initMenuRight() {
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.menu_main_right, null);
        // Binding must come before initListView, which uses mListView, mLoadingView and
        // mEmptyView.
        ViewBinder.bindView(mContentView, this);
        ClickUtils.bindClicks(mContentView, this);

        initDropdown();
        initListView();
    }

    private G7BaseAdapter mAdapter;
    /**
     * Mirrors what the adapter shows, in load order; the time of its last element is the paging
     * cursor.
     */
    private ArrayList<MessageInfo> mDataList = new ArrayList<MessageInfo>();
    private MessageDataManager mDataManager;
    /**
     * Stays empty until the first non-empty load, then holds the time passed to getItems to fetch
     * the next page.
     */
    private String mLastItemTime = "";
    /**
     * Page size: a page shorter than 20 means no more data, so load-more is turned off.
     */
    private final int mBatchSize = 20;

    private void initListView() {
        mListView.setRefreshEnabled(true);
        mListView.setOnRefreshListener(mRefreshListener);

        mAdapter = new G7BaseAdapter(mActivity);
        mAdapter.setHolderForObject(MessageInfo.class, MessageDrawerItemHolder.class);
        mDataManager = new MessageDataManager(mActivity);
        mDataManager.setSyncListener(mSyncListener);
        // The panel starts in the loading state and leaves it only when a sync ends or
        // refreshLocal runs.
        showLoading();
        mListView.setDividerHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.width_dp05));
        mListView.setSelector(new ColorDrawable(mActivity.getResources().getColor(R.color.inner_stroke_default)));
    }

    private RefreshableListView.OnRefreshListener mRefreshListener = new RefreshableListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Only starts the sync; the list is rebuilt later, in mSyncListener.onSyncEnd.
            mDataManager.startSync();

        }

        @Override
        public void onLoadMore() {
            // The first visible position and its pixel offset are saved so setSelectionFromTop can
            // put the view back after the adapter is detached and reattached; if row 12 is at the
            // top with 30 px scrolled off, top is -30.
            final int index = mListView.getFirstVisiblePosition();
            final View v = mListView.getChildAt(0);
            final int top = (v == null) ? 0 : v.getTop();
            mListView.onLoadMoreComplete();
            mListView.setAdapter(null);

            final List<MessageInfo> tmp = mDataManager.getItems(mLastItemTime, mBatchSize);
            // For example, 20 returned items keep load-more on, while 7 turn it off.
            if (tmp.size() < mBatchSize) {
                mListView.setLoadMoreEnabled(false);
            } else {
                mListView.setLoadMoreEnabled(true);
            }
            ArrayList<MessageInfo> array = (ArrayList<MessageInfo>) tmp;
            // Drops each fetched item whose id matches one already loaded; j-- undoes the index
            // shift caused by remove, so fetched [A,B,C] with B already loaded becomes [A,C].
            for (int i = 0; i < mDataList.size(); i++) {
                for (int j = 0; j < array.size(); j++) {
                    if (mDataList.get(i).id == array.get(j).id) {
                        array.remove(j);
                        j--;
                    }
                }
            }

            // If every fetched item was a duplicate, there is nothing new, so load-more is stopped
            // even after a full batch.
            if(array.size() == 0){
                mListView.setLoadMoreEnabled(false);
            }

            mDataList.addAll(array);
            // Only the new items are appended to the adapter as another group, matching what was
            // just added to mDataList.
            mAdapter.addGroup(array, "");
            mListView.setAdapter(mAdapter);
            mListView.setSelectionFromTop(index, top);

            // Moves the cursor to the last loaded item; on an empty list the cursor keeps its
            // previous value.
            if(mDataList.size() > 0){
                mLastItemTime = mDataList.get(mDataList.size() - 1).time;
            }
        }
    };

    public void refreshViews() {
        mRefreshListener.onRefresh();
    }

    /**
     * Re-reads the first batch from the data manager without a network sync and replaces the whole
     * list; when that batch is empty it shows the empty view and leaves the adapter detached.
     */
    public void refreshLocal() {
        final int index = mListView.getFirstVisiblePosition();
        final View v = mListView.getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        mListView.setAdapter(null);

        mDataList.clear();
        List<MessageInfo> list = mDataManager.getItems(mBatchSize);

        if(list.size() == 0){
            showEmptyView();
        } else {
            showContent();
            if(list.size() < mBatchSize){
                mListView.setLoadMoreEnabled(false);
            } else {
                mListView.setLoadMoreEnabled(true);
            }
            mDataList.addAll(list);
            // The list is non-empty in this branch, so reading the last index is in range.
            mLastItemTime = mDataList.get(mDataList.size() - 1).time;
            mAdapter.clearItems();
            mAdapter.addGroup(mDataList, "");
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }





    }

    private MessageDataManager.MessageSyncListener mSyncListener = new MessageDataManager.MessageSyncListener() {

        @Override
        public void onSyncEnd(boolean opReturn) {
            mActivity.checkBadge();
            final int index = mListView.getFirstVisiblePosition();
            final View v = mListView.getChildAt(0);
            final int top = (v == null) ? 0 : v.getTop();
            mListView.onRefreshComplete();
            mListView.setAdapter(null);

            mDataList.clear();
            mDataList.addAll(mDataManager.getItems(mBatchSize ));

            if(mDataList.size() < mBatchSize){
                mListView.setLoadMoreEnabled(false);
            } else {
                mListView.setLoadMoreEnabled(true);
            }

            mAdapter.clearItems();
            mAdapter.addGroup(mDataList, "");

            if(mDataList.size() == 0){
                showEmptyView();
            } else {
                showContent();
            }

            mListView.setAdapter(mAdapter);
            mListView.setSelectionFromTop(index, top);

            if(mDataList.size() > 0){
                mLastItemTime = mDataList.get(mDataList.size() - 1).time;
            }
        }
    };

    private PopupWindow mDropdown;

    private void initDropdown() {
        View view = mInflater.inflate(R.layout.view_menu_message_right_popup, null);
        view.findViewById(R.id.menu_right_popup_all_read_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDropdown != null && mDropdown.isShowing()) {
                            mDropdown.dismiss();
                        }
                        UsageInfoUploadService.recordUsageInfo("message_center", "message_center_all_read", "click");
                        // Marks everything read before refreshLocal reloads, so the reloaded rows
                        // carry the new read state, and only then tells the listener.
                        mDataManager.updateAllRead();
                        refreshLocal();
                        mStateChanged.onAllMessageRead();
                    }
                });

        view.findViewById(R.id.menu_right_popup_all_clear_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UsageInfoUploadService.recordUsageInfo("message_center", "message_center_all_clear", "click");
                if (mDropdown != null && mDropdown.isShowing()) {
                    mDropdown.dismiss();
                }
                // getChildCount counts rows currently laid out, so with no visible rows nothing is
                // deleted and the listener is not called.
                if (mListView.getChildCount() > 0) {

                    long res = mDataManager.deleteAll();

                    // A result of zero or less is reported with a toast, but the empty view and
                    // the listener call still follow.
                    if (res <= 0) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.opt_failed), Toast.LENGTH_LONG).show();
                    }

                    showEmptyView();
                    mListView.setAdapter(null);
                    mStateChanged.onAllDeleted();
                }
            }
        });
        // A focusable popup sized to its content; touches outside it are enabled.
        mDropdown = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDropdown.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFFFF")));
        mDropdown.setOutsideTouchable(true);
        mDropdown.update();
    }

    public View getMenuContentView() {
        return mContentView;
    }

    /**
     * Relies on initDropdown having built mDropdown, which the constructor always does.
     */
    public void showDropdown(View anchor) {
        mDropdown.showAsDropDown(anchor);
    }

    /**
     * Lets the host react after bulk actions from the popup.
     */
    public interface OnMessageStateChanged {

        public void onAllMessageRead();
        public void onAllDeleted();
    }

    private OnMessageStateChanged mStateChanged;

    public void setOnMessageStateChangeListener(OnMessageStateChanged changeListener) {
        mStateChanged = changeListener;
    }
}
