/*
 * Lists doctors near the current location fix that match a search key, as one unpaged list. The
 * inherited location wait supplies the coordinates, the search operation is built from the key
 * plus longitude and latitude, and the item click opens either a doctor home screen or a doctor
 * detail screen depending on a flag on the tapped entry.
 */
package me.garsavio.knowledge.nearby;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.knowledge.nearby.deprecated.viewsetter.NearbyDoctorViewSetter;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation;
import me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation.NearbyDoctorDetail;

/**
 * 问附近医生列表
 * 
 */
public class NearbyDoctorsFragment extends NearbyDataListFragment<NearbyDoctorDetail> {
    /**
     * Bound to the argument key "z7"; it is passed unchanged into the search operation.
     */
    @IntentArgs(key = "z7")
    private String mSearchKey;

    @Override
    protected void initView(final View contentView) {
        super.initView(contentView);
        // Paging and pull-to-refresh are both switched off, so the list comes from a single
        // request.
        this.enableLoadMore(false);
        this.enablePullRefresh(false);
    }

    @Override
    protected int getBatchSize() {
        // A batch size this large means the base class treats one request as covering the whole
        // result.
        return 999999;
    }

    /**
     * 获取异步请求
     */
    @Override
    protected WebOperation getLoadDataWebOperation(final int skipCount, final int batchSize) {
        // Longitude is passed before latitude; skipCount only reaches the base callback, and
        // batchSize is not forwarded.
        return new SearchNearbyDoctorOperation(mSearchKey, getLongitude(), getLatitude(),
                getWebOperationCallback(skipCount));
    }

    /**
     * 设置 Adapter
     */
    @Override
    protected GroupedAdapter<NearbyDoctorDetail> getListAdapter() {
        return new HomoCellAdapter<NearbyDoctorDetail>(getActivity(), new NearbyDoctorViewSetter());
    }

    /**
     * 设置 listView 的点击事件
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            // The entry is read at position - 1, so list positions are offset by one leading row
            // relative to the adapter.
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position,
                    final long id) {
                // 获取 doctor
                final NearbyDoctorDetail doctor = (NearbyDoctorDetail) mAdapter.getItem(position - 1);
                // Doctors with the flag open the home screen with FLAG_ACTIVITY_REORDER_TO_FRONT,
                // passing id under "f4" and name under "f5"; others open the detail screen with
                // the id only.
                if (doctor.isIsGarsavioDoctor()) {
                    NV.of(getActivity(),
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                            "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME",
                            "f4",
                            doctor.getDoctorId(),
                            "f5", doctor.getDoctorName());
                } else {
                    NV.o(getActivity(),
                            "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_DETAIL",
                            "f4",
                            doctor.getDoctorId());
                }
                
            }

        };
    }
}
