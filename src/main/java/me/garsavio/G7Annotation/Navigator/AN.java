/*
 * Maps URL strings to activity classes and starts the matching activity. explorePackage scans the
 * classes returned by NV.getActivities for a URLRegister annotation with a non-empty url and
 * registers each one through r, which stores the lowercased URL in the shared sURLMap. The launch
 * methods turn a URL into an Intent with getIntentFromURL, which normalizes the URL, looks it up
 * in sURLMap and builds the Intent through NV.buildIntent. When no class matches, they return
 * without starting anything. URLs must be registered before a lookup can find them.
 */
package me.garsavio.G7Annotation.Navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.garsavio.G7Annotation.Utils.LogUtils;

@Deprecated()
public class AN {
    public static final String NAV_FROM = "an_from";

    /**
     * Keys are URLs lowercased with the default locale, and lookups lowercase as well, so matching
     * ignores case.
     */
    public static Map<String, Class<?>> sURLMap = new TreeMap<String, Class<?>>();

    public static void explorePackage(Context context) {
        Collection<Class<?>> activities = NV.getActivities(context);
        for (Class<?> clazz : activities) {
            URLRegister register = clazz.getAnnotation(URLRegister.class);
            if (register != null) {
                String url = register.url();
                if (!TextUtils.isEmpty(url)) {
                    r(url, clazz);
                }
            }
        }
    }

    public static void r(String strUrl, Class<?> activityClass) {
        // A class that is not an Activity subclass is logged and skipped, so the map only ever
        // holds activity classes.
        if (!Activity.class.isAssignableFrom(activityClass)) {
            Log.e("ResisterURL", activityClass.getName()
                    + " should be a subclass of Activity");
            return;
        }

        try {
            // 校验URL格式
            new URI(strUrl);
            LogUtils.debug("register " + activityClass + ", " + strUrl);
            sURLMap.put(strUrl.toLowerCase(Locale.getDefault()),activityClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void or(Context from, String url,
                                        int requestCode, Object... fields) {
        Intent intent = getIntentFromURL(from, url, fields);
        if (intent == null) {
            return;
        }
        // A non-Activity context cannot receive results, so it falls back to startActivity and
        // requestCode is ignored.
        if (from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    public static void or(Fragment from, String url,
                                        int requestCode, Object... fields) {
        Intent intent = getIntentFromURL(from.getActivity(), url, fields);
        if (intent == null) {
            return;
        }
        from.startActivityForResult(intent, requestCode);
    }

    public static void o(Context from, String url, Object... fields) {
        Intent intent = getIntentFromURL(from, url, fields);
        if (intent == null) {
            return;
        }
        from.startActivity(intent);
    }

    public static void o(Fragment from, String url, Object... fields) {
        Intent intent = getIntentFromURL(from.getActivity(), url, fields);
        if (intent == null) {
            return;
        }
        from.startActivity(intent);
    }

    public static void of(Context context, String url,
                                       int flag, Object... fields) {
        Intent intent = getIntentFromURL(context, url, fields);
        if (intent == null) {
            return;
        }
        // setFlags replaces any flags already on the Intent built by NV.buildIntent.
        intent.setFlags(flag);
        context.startActivity(intent);
    }

    public static void of(Fragment from, String url, int flag,
                                       Object... fields) {
        Intent intent = getIntentFromURL(from.getActivity(), url, fields);
        if (intent == null) {
            return;
        }
        intent.setFlags(flag);
        from.startActivity(intent);
    }

    public static Intent getIntentFromURL(Context from, String url, Object... fields) {
        String normedUrl = normalizeUrl(url);
        Class<?> clazz = getClazzFromUrl(normedUrl);
        Intent ret = null;
        // A null clazz, from an unknown or unparsable URL, yields a null Intent, which every
        // launcher above treats as a silent no-op.
        if (clazz != null && Activity.class.isAssignableFrom(clazz)) {
            ret = NV.buildIntent(from, clazz, fields);
        }
        return ret;
    }

    private static Class<?> getClazzFromUrl(String url) {
        Class<?> ret = null;
        String normedUrl = normalizeUrl(url);
        if (!TextUtils.isEmpty(normedUrl)) {
            String u = normedUrl.toLowerCase(Locale.getDefault());
            if (sURLMap.containsKey(u)){
                ret = sURLMap.get(normedUrl);
            }
        }

        return ret ;
    }

    private static String normalizeUrl(String url) {
        String normedUrl = null;
        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase(Locale.getDefault());

            try {
                URI uri = new URI(lowerUrl);
                normedUrl = uri.getScheme() + "://" + uri.getHost()
                        + uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return normedUrl;
    }


}
