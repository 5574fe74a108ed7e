/*
 * Keeps a static registry from text labels to Service subclasses and turns a label into an
 * explicit Intent for starting, stopping or binding that service. explorePackage fills the
 * registry from this app's manifest services that carry a ServiceRegister id, and r or registerURL
 * can add entries directly. One of these must run before the start, stop and bind helpers, which
 * otherwise only log an invalid label. Each helper resolves through getIntentFromId, which hands
 * the class and the alternating key/value args to IntentBuilder.
 */
package me.garsavio.G7Annotation.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.garsavio.G7Annotation.Utils.IntentBuilder;

public class SV {

    /**
     * Keys are stored lowercased by registerURL, and the TreeMap keeps them sorted; registering
     * the same label again replaces the earlier class.
     */
    public static Map<String, Class<?>> sServiceMap = new TreeMap<String, Class<?>>();

    public static void startService(Context context, String serviceLabel, Object... args) {
        Intent intent = getIntentFromId(context, serviceLabel, args);
        if (intent == null) {
            Log.e("GarsavioService", "Invalid serviceLabel: " + serviceLabel);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context, String serviceLabel) {
        Intent intent = getIntentFromId(context, serviceLabel);
        if (intent == null) {
            Log.e("GarsavioService", "Invalid serviceLabel: " + serviceLabel);
        } else {
            context.stopService(intent);
        }
    }

    public static void bindService(Context context, String serviceLabel, ServiceConnection sc,
            Object... args) {
        Intent intent = getIntentFromId(context, serviceLabel, args);
        if (intent == null) {
            Log.e("GarsavioService", "Invalid serviceLabel: " + serviceLabel);
        } else {
            // BIND_AUTO_CREATE makes the system create the service if it is not already running.
            context.bindService(intent, sc, Service.BIND_AUTO_CREATE);
        }
    }

    public static void explorePackage(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkInfo;
        try {
            // GET_SERVICES is required for pkInfo.services to be filled; the array is null when
            // the manifest declares no services.
            pkInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfos = pkInfo.services;
            if (serviceInfos == null) return;
            for (ServiceInfo serviceinfo : serviceInfos) {
                String name = serviceinfo.name;
                Log.e("AN", name);
                try {
                    // Manifest names are fully qualified, so Class.forName can load them; a class
                    // that fails to load is printed and skipped without stopping the scan.
                    Class<?> clz = Class.forName(name);
                    ServiceRegister sa = clz.getAnnotation(ServiceRegister.class);
                    if (sa != null) {
                        String strId = sa.id();
                        if (!TextUtils.isEmpty(strId))
                            r(strId, clz);
                    }
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void r(String serviceLabel, Class<?> serviceClass) {
        registerURL(serviceLabel, serviceClass);
    }

    public static void registerURL(String serviceLabel, Class<?> serviceClass) {
        if (!Service.class.isAssignableFrom(serviceClass)) {
            Log.e("ResisterURL", serviceClass.getName() + " should be a subclass of Service");
        } else {
            try {
                // validates the label as a URI before registering it
                new URI(serviceLabel);
                // Stored with the default locale's lowercase, so "Player" becomes "player"; a
                // label that the URI constructor rejects, or a null one, throws above and never
                // reaches this line.
                sServiceMap.put(serviceLabel.toLowerCase(Locale.getDefault()), serviceClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Intent getIntentFromId(Context context, String serviceLabel, Object... args) {
        // The label is looked up exactly as passed, so callers must supply the lowercased form
        // that registerURL stored. The result is null when nothing is registered or when
        // IntentBuilder rejects the args.
        Class<?> serviceClass = sServiceMap.get(serviceLabel);
        Intent intent = null;
        if (serviceClass != null && Service.class.isAssignableFrom(serviceClass)) {
            Log.d("AN", "url ==> " + serviceLabel);
            Log.d("AN", "me.garsavio.model.service ==> " + serviceClass.getName());
            intent = IntentBuilder.buildIntent(context, serviceClass, args);
        }
        return intent;
    }

}
