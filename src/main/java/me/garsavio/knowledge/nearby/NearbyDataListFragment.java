/*
 * Fragment base that holds off remote list loading until a location fix is known. loadDataList
 * checks whether a fix has arrived; if not, it shows the loading state, records that a load is
 * pending and starts location updates (only when a network is available). When
 * onLocationChanged(AMapLocation) accepts a fix, it stores the coordinates and, if a load was
 * pending, calls loadDataList again, which now goes straight to the base class. Subclasses read
 * getLatitude and getLongitude while building their web operations.
 */
package me.garsavio.knowledge.nearby;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.ListStatus;

public abstract class NearbyDataListFragment<T> extends RemoteDataListFragment<T> implements
        AMapLocationListener {
    /**
     * Once set true it is never reset, so later loads skip the location wait and use whatever
     * coordinates the latest accepted fix stored.
     */
    private boolean mLocUpdated = false;
    /**
     * True only while a load has been asked for before any fix arrived; the fix callback uses it
     * to decide whether to start that load.
     */
    private boolean mLoadRequested = false;
    private double mLatitude;
    private double mLongitude;

    private LocationManagerProxy mAMapLocManager = null;

    protected double getLatitude() {
        return mLatitude;
    }

    protected double getLongitude() {
        return mLongitude;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here; onDestroy calls it without a null check, so it must exist for the
        // fragment's whole life.
        mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    protected void loadDataList(boolean loadMore, boolean useCache) {
        if (!mLocUpdated) {
            //没更新坐标，需要重新更新坐标，在重新加载数据
            setListStatus(ListStatus.STATE_LOADING);
            mLoadRequested = true;
            startUpdateLoc();
        } else {
            //已经更新，直接加载
            mLoadRequested = false;
            super.loadDataList(loadMore, useCache);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 移除定位请求
        mAMapLocManager.removeUpdates(this);
        // 销毁定位
        mAMapLocManager.destory();
    }

    private void startUpdateLoc() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            // Updates keep arriving after the first fix (2000 ms minimum interval, 10 m minimum
            // distance), each one refreshing the stored coordinates.
            mAMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F,
                    this);
        } else {
            // No updates are requested in this branch, so the pending flag stays set and the list
            // stays in the error state until loadDataList runs again.
            setListStatus(ListStatus.STATE_ERROR, R.string.default_network_error);
        }
    }

    /**
     * The plain platform callbacks are left empty; only the AMapLocation overload below acts on a
     * fix.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLoc) {
        // A fix whose latitude is 0.001 or less, such as 0.0, is ignored entirely, leaving any
        // pending load waiting for the next update.
        if (aMapLoc.getLatitude() > 0.001) {
            mLocUpdated = true;
            mLatitude = aMapLoc.getLatitude();
            mLongitude = aMapLoc.getLongitude();
            // Because the flag above is now true, this call reaches the base load with loadMore
            // and useCache both false and clears the pending flag, so later fixes only update the
            // coordinates.
            if (mLoadRequested) {
                loadDataList(false, false);
            }
        }
    }
}
