/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (that SDK is not
 * served on Maven Central): what a LocationClient is asked for.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    String mCoorType;
    int mScanSpan;
    boolean mIsNeedAddress;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /** The coordinate system of the reported fixes, e.g. "gcj02". */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    /** Whether a fix carries its address (province). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
