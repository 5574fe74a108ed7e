/*
 * Pages through server results for a search text, building each request from intent arguments and
 * drawing rows with the configured holder class. Taps reuse DoctorListFragment's static listener,
 * so a result opens the same screen as in the doctor list for the same type. Unlike
 * DoctorListFragment, the base class result callback is used unchanged.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;

public class DoctorSearchFragment extends RemoteDataList2Fragment {
    /**
     * -1 means no clinic filter; SearchDoctorOperation omits clinic_no for this value.
     */
    @IntentArgs(key = "f2")
    private int mClinicId = -1;

    @IntentArgs(key = "z4")
    private String mType;// 为register、volunteer、family_doc时为挂号、义诊、签约

    /**
     * Raw search text from key "hp12"; SearchDoctorOperation URL-encodes it.
     */
    @IntentArgs(key = "hp12")
    private String mQuery;

    @IntentArgs(key = "view_holder_class")
    private Class<? extends DoctorListViewHolder> mViewHolderClass = DoctorListViewHolder.class;

    public DoctorSearchFragment() {
        super();
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // Same offset-to-page conversion as DoctorListFragment: start 20 with count 20 gives page
        // 2.
        int page = start / count + 1;
        WebOperation op = new SearchDoctorOperation(mClinicId, mType, mQuery, page, getWebOperationCallback(start));
        return op;
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(ClinicDoctorDetail.class, mViewHolderClass);
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return DoctorListFragment.getOnItemClickListener(getActivity(), mType);
    }

}
