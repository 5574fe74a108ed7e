/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (the old API
 * with LocationManagerProxy is not served on Maven Central): an Android LocationListener that
 * also takes AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
