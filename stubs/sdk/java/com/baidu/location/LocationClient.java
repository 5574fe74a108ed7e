/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (that SDK is not served
 * on Maven Central, and there is no positioning here). Each start() reports one test position
 * (central Beijing, with its province when the option asks for the address) to the registered
 * listeners on the main thread, unless stop() comes first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final double TEST_LATITUDE = 39.9087;
    public static final double TEST_LONGITUDE = 116.3975;
    public static final String TEST_PROVINCE = "北京市";
    /** The location type of a fix found through the network. */
    private static final int NETWORK_FIX = 161;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            BDLocation location = new BDLocation(time, NETWORK_FIX, TEST_LATITUDE, TEST_LONGITUDE, 40.0f,
                    mOption.mIsNeedAddress ? TEST_PROVINCE : null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }
}
