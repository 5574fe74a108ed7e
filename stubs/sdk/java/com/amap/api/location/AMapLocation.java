/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (the old API with
 * LocationManagerProxy is not served on Maven Central): one location fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(String provider) {
        super(provider);
    }
}
