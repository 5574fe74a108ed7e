/*
 * Lists the user's emergency calls page by page from GetEmergencyCallsOperation, with
 * EmergencyCallViewHolder drawing each row. Tapping a call with status "c" or "r" opens its detail
 * screen, tapping one with status "n" opens the waiting screen, and any other status does nothing.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.WebOperation;

public class EmergencyCallsFragment extends RemoteDataList2Fragment {

    @Override
    protected boolean silenceLoad() {
        return true;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // A transparent selector and zero divider height give the rows no press highlight and no
        // separators.
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getListView().setDividerHeight(0);
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int size) {
        // Converts a zero-based offset to a one-based page: start 20 with size 10 gives page 3.
        int page = start / size + 1;
        return new GetEmergencyCallsOperation(page, getWebOperationCallback(start));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(EmergencyCall.class, EmergencyCallViewHolder.class);
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header views, so they are subtracted before looking up
                // the item.
                EmergencyCall emergencyCall = (EmergencyCall) parent
                        .getItemAtPosition(position - getListView().getHeaderViewsCount());
                if ("c".equals(emergencyCall.status) || "r".equals(emergencyCall.status)) {
                    // 去详情页
                    NV.o(getActivity(), EmergencyCallDetailActivity.class, "z0",
                            emergencyCall.id);
                } else if ("n".equals(emergencyCall.status)) {// 找到对应的正在等待的view
                    // Passes the call id under "z0", the key the waiting screen reads its call id
                    // from.
                    NV.o(getActivity(), EmergencyCallWaitingActivity.class, "z0",
                            emergencyCall.id, "g12", emergencyCall.cellphone);
                }
            }
        };
    }
}
