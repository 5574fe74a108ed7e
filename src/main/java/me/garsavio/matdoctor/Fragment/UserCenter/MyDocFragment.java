/*
 * Shows the user's followed doctors as a list loaded from a fixed remote endpoint and drawn by
 * MyDocViewHolder. Before the items are shown, preProcessData fills in each doctor's clinic name.
 * It does this by matching the doctor's clinic number against the clinic list that initView caches
 * from DailyRequestManager's local data. Tapping a row builds an intent to the family-doctor
 * message list carrying the doctor's id, name and clinic number.
 */
package me.garsavio.matdoctor.Fragment.UserCenter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgListActivity;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.ViewHolder.UserFavors.MyDocViewHolder;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.usercenter.MyDocInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class MyDocFragment extends RemoteDataList2Fragment {
    /**
     * Taken once in initView; preProcessData depends on it, so initView must run before any data
     * is processed.
     */
    private ArrayList<ClinicInfo> mClinicList;
    private DailyRequestManager mManager;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        getListView().setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        enablePullRefresh(false);
        enableLoadMore(true);
        this.mManager = DailyRequestManager.getInstance();
        this.mClinicList = this.mManager.getLocalData().getClinicList();
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int startIndex, int size) {
        // The endpoint path carries no paging values; startIndex is passed only to the base
        // class's callback.
        return new FetchListOperation("/api/v6/follow_doctor_list/", MyDocInfo.class, getWebOperationCallback(startIndex));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(MyDocInfo.class, MyDocViewHolder.class);
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                G7BaseAdapter adapter = (G7BaseAdapter) parent.getAdapter();
                // Adapter items are read at position - 1, so list positions are taken to run one
                // ahead of adapter indexes.
                MyDocInfo doc = (MyDocInfo) adapter.getItem(position - 1);
                // The same doctor's message list that the row itself opens.
                Intent intent = NV.buildIntent(MyDocFragment.this.getActivity(), FamilyDocMsgListActivity.class,
                        "f4", doc.id, "f5", doc.name, "f2", doc.clinicNo);
                // The activity is started only when a non-null intent comes back.
                if (intent != null) {
                    MyDocFragment.this.startActivity(intent);
                }
            }
        };
    }

    @Override
    protected void preProcessData(List<?> dataList) {
        super.preProcessData(dataList);
        Iterator<?> it = dataList.iterator();
        while (it.hasNext()) {
            Object data = it.next();
            // Items of other types pass through untouched.
            if (data instanceof MyDocInfo) {
                MyDocInfo docData = (MyDocInfo) data;
                Iterator<ClinicInfo> it2 = this.mClinicList.iterator();
                while (it2.hasNext()) {
                    ClinicInfo info = it2.next();
                    // The scan does not stop at the first match, so with duplicate clinic ids the
                    // last entry's name wins; with no match, clinicName is left as it was.
                    if (docData.clinicNo == info.getClinicId()) {
                        docData.clinicName = info.getClinicName();
                    }
                }
            }
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
