/*
 * Stand-in for the Crittercism crash reporting SDK's com.crittercism.app.Crittercism (not served
 * on Maven Central). Crashes are not reported: initialize does nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static void initialize(Context context, String appId) {
    }
}
