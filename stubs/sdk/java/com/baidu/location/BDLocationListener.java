/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (that SDK is not
 * served on Maven Central): how LocationClient reports a fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
