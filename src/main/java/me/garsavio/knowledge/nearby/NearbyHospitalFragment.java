/*
 * Lists hospitals near the current location fix in one unpaged list and opens a tapped hospital in
 * a map app. The inherited location wait supplies the coordinates for the hospital operation, and
 * the click handler turns the hospital's coordinates into a geo: URI.
 */
package me.garsavio.knowledge.nearby;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.knowledge.nearby.deprecated.viewsetter.NearbyHospitalViewSetter;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.HospitalInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetNearbyHospitalOperation;

/**
 * 问附近就医列表fragment
 * 
 */
public class NearbyHospitalFragment extends NearbyDataListFragment<HospitalInfo> {

    @Override
    protected void initView(final View contentView) {
        super.initView(contentView);
        enableLoadMore(false);
        enablePullRefresh(false);
    }

    /**
     * Paging is disabled both through enableLoadMore and through this override.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * 获取异步请求
     */
    @Override
    protected WebOperation getLoadDataWebOperation(final int skipCount, final int batchSize) {
        // Longitude goes before latitude; skipCount only reaches the base callback, and batchSize
        // is unused.
        return new GetNearbyHospitalOperation(getLongitude(), getLatitude(),
                getWebOperationCallback(skipCount));
    }

    /**
     * 设置 adapter
     */
    @Override
    protected GroupedAdapter<HospitalInfo> getListAdapter() {
        return new HomoCellAdapter<HospitalInfo>(getActivity(), new NearbyHospitalViewSetter());
    }

    /**
     * 设置每个 listView 的点击事件
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // position - 1 skips one leading list row. The URI uses Locale.US so the decimal
                // separator is always a dot, e.g. latitude 39.9 and longitude 116.4 give
                // "geo:39.900000,116.400000".
                final HospitalInfo hospital = (HospitalInfo) mAdapter.getItem(position - 1);

                //显示在地图中。
                String uri = String.format(Locale.US, "geo:%.6f,%.6f",
                        hospital.getLatitude(),
                        hospital.getLongitude());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                Log.e("URI", uri);
                // If no installed app handles the geo: intent, startActivity throws and a toast is
                // shown instead.
                try {
                    startActivity(i);
                } catch (Exception e) {
                    showToast(R.string.nearby_pharmacy_no_map_app);
                }
            }
        };
    }
}
