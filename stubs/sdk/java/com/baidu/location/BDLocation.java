/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (that SDK is not served on
 * Maven Central): one location fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {
    private final String mTime;
    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mProvince;

    BDLocation(String time, int locType, double latitude, double longitude, float radius, String province) {
        mTime = time;
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mProvince = province;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** Null unless the client's option asked for the address. */
    public String getProvince() {
        return mProvince;
    }
}
