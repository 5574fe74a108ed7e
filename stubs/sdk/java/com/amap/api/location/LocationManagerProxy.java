/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (the old API is
 * not served on Maven Central, and there is no positioning here). requestLocationUpdates reports
 * one test position (central Beijing) to the listener's onLocationChanged(AMapLocation) on the
 * main thread, unless the listener is removed first.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    public static final double TEST_LATITUDE = 39.9087;
    public static final double TEST_LONGITUDE = 116.3975;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationUpdates(final String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    return;
                }
                AMapLocation location = new AMapLocation(provider);
                location.setLatitude(TEST_LATITUDE);
                location.setLongitude(TEST_LONGITUDE);
                location.setAccuracy(40.0f);
                location.setTime(System.currentTimeMillis());
                listener.onLocationChanged(location);
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Ends this proxy: no fix is reported after it. */
    public void destory() {
        mListeners.clear();
    }
}
