/*
 * Loads nearby pharmacies in two network steps before showing them. The pharmacy operation's
 * result goes to NearbyWebOperationCallback, which refills mPharmacyList and calls convertCoord.
 * That step sends every pharmacy point to the coordinate conversion operation, writes the
 * converted coordinates back by index, computes each distance from the current fix, sorts the
 * list, and hands it to the base callback. mPharmacyList is the state shared by both steps, and it
 * is the list object finally delivered.
 */
package me.garsavio.knowledge.nearby;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.knowledge.nearby.deprecated.viewsetter.NearbyPharmacyViewSetter;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.SogouPharmacy;
import me.garsavio.model.data.nearby.SogouPoint;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CovertCoordOperation;
import me.garsavio.model.network.weboperations.GetNearbyPharmacyOperation;
import me.garsavio.widget.widget.ListStatus;

import org.json.JSONArray;

/**
 * 附近药店 Fragment
 * 
 */
public class NearbyPharmacyFragment extends NearbyDataListFragment<SogouPharmacy> {

    /**
     * Stands in for the base callback on the first request so nothing is shown until the
     * coordinates have been converted.
     */
    protected class NearbyWebOperationCallback implements WebOperation.WebOperationCallback {
        public NearbyWebOperationCallback() {

        }

        @Override
        public void operationExecutedSuccess(WebOperation operation,
                WebOperation.WebOperationRequestResult result) {
            // The result data is cast without a check; it must be a List of SogouPharmacy.
            List<SogouPharmacy> obtained = (List<SogouPharmacy>) result.getData();

            // Clearing first makes each load replace the previous pharmacies instead of appending
            // to them.
            mPharmacyList.clear();
            mPharmacyList.addAll(obtained);
            convertCoord();
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            // A failed first step sets the error status directly; the base callback is not
            // involved.
            setListStatus(ListStatus.STATE_ERROR, R.string.listview_load_data_failed_and_retry);
        }
    }

    /**
     * 药店地址列表
     */
    private ArrayList<SogouPharmacy> mPharmacyList = new ArrayList<SogouPharmacy>();

    @Override
    protected void initView(final View contentView) {
        super.initView(contentView);
        enableLoadMore(false);
        enablePullRefresh(false);
    }

    /**
     * 获取从网上获取数据
     * 
     */
    @Override
    protected WebOperation getLoadDataWebOperation(final int skipCount, final int batchSize) {
        // skipCount and batchSize are ignored, so every request fetches the full list.
        return new GetNearbyPharmacyOperation(getLongitude(), getLatitude(),
                new NearbyWebOperationCallback());
    }

    /**
     * 获取 adapter
     */
    @Override
    protected GroupedAdapter<SogouPharmacy> getListAdapter() {
        return new HomoCellAdapter<SogouPharmacy>(getActivity(), new NearbyPharmacyViewSetter());
    }

    /**
     * 设置 listView 的点击事件
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                final SogouPharmacy pharmacy = (SogouPharmacy) mAdapter.getItem(position - 1);
                // 显示在地图中。
                String uri = String.format(Locale.US, "geo:%.6f,%.6f",
                        pharmacy.getPoint().getLatitude(),
                        pharmacy.getPoint().getLongitude());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                Log.e("URI", uri);
                try {
                    startActivity(i);
                } catch (Exception e) {
                    showToast(R.string.nearby_pharmacy_no_map_app);
                }

            }
        };
    }

    /**
     * Builds the points in the same order as mPharmacyList, so entry i of the conversion reply
     * belongs to pharmacy i.
     */
    protected void convertCoord() {
        ArrayList<SogouPoint> points = new ArrayList<SogouPoint>();
        for (int i = 0; i < mPharmacyList.size(); i++) {
            points.add(mPharmacyList.get(i).getPoint());
        }

        // The base callback is taken with skipCount 0 because the converted list is always
        // delivered as a fresh first page.
        final WebOperation.WebOperationCallback oldCallback = super.getWebOperationCallback(0);
        getScheduler().sendOperation(
                new CovertCoordOperation(points, new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        try {
                            // The reply is a JSON array of pairs, each read as [longitude,
                            // latitude]; e.g. [[116.4,39.9]] sets the first pharmacy's latitude to
                            // 39.9 and longitude to 116.4.
                            JSONArray newPoints = new JSONArray((String) result.getData());
                            for (int i = 0; i < newPoints.length(); i++) {
                                // A reply shorter than the list leaves the trailing pharmacies
                                // with their old coordinates and distance; a longer one, or a
                                // non-array entry, throws and lands in the catch below.
                                JSONArray pos = newPoints.optJSONArray(i);
                                mPharmacyList.get(i).getPoint().setLatitude(pos.optDouble(1));
                                mPharmacyList.get(i).getPoint().setLongitude(pos.optDouble(0));

                                SogouPoint point = mPharmacyList.get(i).getPoint();
                                // Distance is measured from the current fix to the converted
                                // point, so both use the same coordinate system.
                                mPharmacyList.get(i).setDistance(
                                        getDistance(getLongitude(), getLatitude(),
                                                point.getLongitude(), point.getLatitude()));
                            }
                        } catch (Exception e) {
                            // Any parse or index error is reported through the failure method
                            // below, which passes it on to the base callback with a null
                            // exception.
                            operationExecutedFailed(operation, null);
                            return;
                        }

                        // Ordering comes from SogouPharmacy's natural ordering, applied after
                        // every distance has been set.
                        Collections.sort(mPharmacyList);
                        // The same mPharmacyList instance is wrapped and delivered, so the base
                        // class receives the shared list object.
                        oldCallback.operationExecutedSuccess(operation,
                                new WebOperation.WebOperationRequestResult(mPharmacyList));
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        oldCallback.operationExecutedFailed(operation, null);
                    }
                }));
    }

    /**
     * Flat approximation: both axes are scaled by 100000, the straight-line difference is taken,
     * then multiplied by 1.1 and divided by 1000, so one degree on either axis counts as 110 with
     * no latitude correction. For a longitude difference of 0.01: 1000 after scaling, 1100 after
     * the factor, 1.1 returned.
     */
    private double getDistance(double longitude1, double latitude1, double longitude2,
            double latitude2) {
        double lon1 = 100000 * longitude1;
        double lon2 = 100000 * longitude2;
        double lat1 = 100000 * latitude1;
        double lat2 = 100000 * latitude2;
        return 1.1 * Math.sqrt((lon1 - lon2) * (lon1 - lon2) + (lat1 - lat2) * (lat1 - lat2))
                / 1000;
    }
}
