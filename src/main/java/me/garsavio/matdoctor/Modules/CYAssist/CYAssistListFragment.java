/*
 * Loads assistant messages from "/api/assistant/list" and shows each row with
 * GarsavioAssistViewHolder. Every fetched list is merged into the history kept by
 * AssistHistoryManager, so earlier messages stay listed, sorted oldest first. If the request
 * fails, the stored history alone is passed on as a success. Pull-refresh and load-more are off,
 * and each refresh scrolls to the end. Tapping a row opens the message's intent, or offers an
 * update for version-update messages.
 */
package me.garsavio.matdoctor.Modules.CYAssist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.base.utils.DialogUtil;
import me.garsavio.matdoctor.Modules.CYAssist.Data.AssistHistoryManager;
import me.garsavio.matdoctor.Modules.CYAssist.Data.GarsavioAssist;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class CYAssistListFragment extends RemoteDataList2Fragment {

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // A zero divider and a transparent selector leave the rows without separators or a press
        // highlight.
        getListView().setDividerHeight(0);
        getListView().setSelector(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));
        this.enablePullRefresh(false);
    }

    /**
     * 子类必须implement，得到加载数据接口
     * 
     * @param page
     *            参数：加载的数据页码
     * @return 返回加载数据接口
     */
    @Override
    protected WebOperation getLoadDataWebOperation(int page, int size) {
        // The base class's callback is captured here, so success and failure both end in its
        // success path.
        final WebOperation.WebOperationCallback oldCallback = this.getWebOperationCallback(page);
        FetchListOperation op = new FetchListOperation("/api/assistant/list",
                GarsavioAssist.class, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        oldCallback.operationExecutedSuccess(operation, result);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                            Exception error) {
                        // Merging an empty list returns the stored history (after the
                        // version-update pruning in mergeHistory). The user sees cached messages
                        // instead of an error.
                        AssistHistoryManager manager = new AssistHistoryManager();
                        
                        ArrayList<GarsavioAssist> assistHistoryList = new ArrayList<GarsavioAssist>();
                        List<GarsavioAssist> newList = manager.mergeHistory(assistHistoryList);
                        oldCallback.operationExecutedSuccess(operation,
                                new WebOperation.WebOperationRequestResult(newList));
                    }
                });
        return op;
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(GarsavioAssist.class,
                GarsavioAssistViewHolder.class);
        // A blank footer one margin10 tall gives the bottom of the list some spacing.
        View view = new View(getActivity());
        int margin = getResources().getDimensionPixelSize(R.dimen.margin10);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, margin);
        view.setLayoutParams(lp);
        adapter.addFooter(view);
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // The position is shifted down by one before the lookup. The instanceof check
                // ignores any item that is not a message.
                Object itemData = parent.getAdapter().getItem(position - 1);
                if (itemData instanceof GarsavioAssist) {
                    GarsavioAssist assist = (GarsavioAssist) itemData;
                    Intent intent = assist.getIntent(getActivity());
                    if (intent != null)
                        CYAssistListFragment.this.startActivity(intent);
                    else
                        if(assist.getType().equals(GarsavioAssist.TYPE_VERSION_UPDATE)) {
                        DialogUtil.askForUpdate(CYAssistListFragment.this, true, true);
                    }
                }
            }
        };
    }
    
    @Override
    protected void preProcessData(List<?> dataList) {
        // The fetched list is replaced with the merged, time-sorted history, and mergeHistory also
        // saves it.
        super.preProcessData(dataList);
        AssistHistoryManager manager = new AssistHistoryManager();
        List<GarsavioAssist> newDataList = manager.mergeHistory((List<GarsavioAssist>) dataList);
        // The caller's list object is emptied and refilled rather than replaced, because the base
        // class keeps using that same list.
        dataList.clear();
        ((List<GarsavioAssist>) dataList).addAll(newDataList);
    }

    @Override
    protected List<?> restoreListData() {
        // Restoring means merging an empty list, which returns the stored history and writes it
        // back.
        AssistHistoryManager manager = new AssistHistoryManager();
        ArrayList<GarsavioAssist> assistHistoryList = new ArrayList<GarsavioAssist>();
        return manager.mergeHistory(assistHistoryList);
    }

    @Override
    protected void saveListData(List<?> dataList) {
        // Saving goes through the merge, so messages whose md5 is already stored are not added
        // twice.
        AssistHistoryManager manager = new AssistHistoryManager();
        manager.mergeHistory((List<GarsavioAssist>) dataList);
    }
    
    @Override
    protected boolean silenceLoad() {
        return true;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void refreshListView(boolean isSilence, List dataArray) {
        super.refreshListView(isSilence, dataArray);
        // Sorting is ascending by time, so selecting the last position shows the newest message.
        getListView().setSelection(this.mDataArray.size());
    }
    
    @Override
    protected boolean isLoadMoreEnabled() {
        // The endpoint is requested as a whole list, with no paging.
        return false;
    }
}
