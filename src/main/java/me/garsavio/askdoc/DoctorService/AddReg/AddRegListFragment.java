/*
 * Loads the user's appointments page by page and shows each AddRegDetail through
 * AddRegDetailViewHolder. Tapping a row clears its badge and opens either the payment or the
 * status screen, depending on status.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.network.WebOperation;

/**
* 获取我的预约列表
*/
public class AddRegListFragment extends RemoteDataList2Fragment {

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // Converts an item offset to a 1-based page. For example, start 20 and count 10 give page
        // 3. count must be non-zero.
        int page = start / count + 1;
        return new GetAddRegListOperation(page, getWebOperationCallback(start));
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter addRegAdapter = new G7BaseAdapter(getActivity());
        addRegAdapter.setHolderForObject(AddRegDetail.class, AddRegDetailViewHolder.class);
        return addRegAdapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // The tapped position minus the header count is used as the item index.
                AddRegDetail addReg = (AddRegDetail) listView.getItemAtPosition(position-listView.getHeaderViewsCount());
                // The badge flag is cleared locally and the adapter refreshed, so the mark
                // disappears at once.
                addReg.hasBadge = false;
                mAdapter.notifyDataSetChanged();
                // Status "i" opens payment with the doctor's details. Every other status opens the
                // status screen with just the id.
                if("i".equals(addReg.status)){
                    NV.o(getActivity(), AddRegPayActivity.class, 
                    		"add_reg_id", addReg.id,
                            "f4", addReg.doctor.mDoctorId, 
                            "g8", addReg.doctor.mAvatar,
                            "f5", addReg.doctor.mDoctorName
                            );
                }else{
                    NV.o(getActivity(), AddRegStatusActivity.class, 
                    		"add_reg_id", addReg.id);
                }
            }
        };
    }
}
