/*
 * Discovers the app's activities from the package manifest and launches them with Intents built by
 * IntentBuilder. explorePackage records the main launcher activity name and loads each manifest
 * activity class into the shared sClazzQueue; getActivities fills the queue on first use and
 * returns it. The launch helpers come in families: o starts, of adds flags, or starts for a result
 * and orf does both, each with Context, Activity or Fragment sources and class or URL targets.
 * Class-based launches pass through getRealClazz, which can swap the requested class for a
 * manifest-declared direct subclass, so the queue must be filled before those launches for the
 * swap to happen.
 */
package me.garsavio.G7Annotation.Navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.garsavio.G7Annotation.Utils.IntentBuilder;
import me.garsavio.G7Annotation.Utils.LogUtils;

public class NV {
    /**
     * Set by explorePackage. It stays null until then, and also when no activity in the package
     * declares ACTION_MAIN.
     */
    private static String sMainActivityName = null;

    /**
     * Holds the activity classes loaded from the manifest, read by getRealClazz and
     * AN.explorePackage. A concurrent queue, so iterating it while explorePackage appends does not
     * throw.
     */
    private static final ConcurrentLinkedQueue<Class<?>> sClazzQueue = new ConcurrentLinkedQueue<Class<?>>();

    public static String getMainActivityName() {
        return sMainActivityName;
    }

    /**
     * Each call appends again, so calling it twice puts every class in the queue twice;
     * getActivities only calls it while the queue is empty. An activity whose class cannot be
     * loaded is logged and skipped.
     */
    public static synchronized void explorePackage(Context appContext) {
        try {
            sMainActivityName = getMainActivityName(appContext);
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = pi.activities;
            // If pi.activities is null, the loop throws NullPointerException, which the outer
            // catch logs, leaving the queue as it was.
            for (ActivityInfo activityInfo : activityInfos) {
                try {
                    Class<?> clazz = Class.forName(activityInfo.name);
                    LogUtils.debug("clazz name in nv " + clazz);
                    sClazzQueue.add(clazz);
                } catch (Exception e) {
                    LogUtils.debug(e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug(e);
        } catch (NullPointerException e) {
            LogUtils.debug(e);
        }
    }

    private static synchronized String getMainActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the loop below needs in order to
        // test for ACTION_MAIN.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        String name = null;
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            IntentFilter filter = resolveInfo.filter;
            // Takes the first match in the order queryIntentActivities returns, and only one whose
            // package is this app's own.
            if (filter != null
                    && filter.hasAction(Intent.ACTION_MAIN)
                    && activityInfo.packageName.equals(context.getPackageName())) {
                name = activityInfo.name;
                break;
            }
        }
        return name;
    }

    public static synchronized Collection<Class<?>> getActivities(Context appContext) {
        // An empty queue triggers a scan, so if a scan finds nothing, every later call scans
        // again.
        if (sClazzQueue.size() == 0) {
            explorePackage(appContext);
        }
        return sClazzQueue;
    }

    public static void o(Context from, Class<?> clazz, Object... fields) {
        from.startActivity(buildIntent(from, clazz, fields));
    }

    public static void startActivity(Context from, Class<?> clazz, Object... fields) {
        o(from, clazz, fields);
    }

    public static void o(Fragment from, Class<?> clazz, Object... fields) {
        from.startActivity(buildIntent(from.getActivity(), clazz,  fields));
    }

    public static void o(Context from, String url, Object... fields) {
        from.startActivity(buildIntent(from, url,  fields));
    }

    public static void o(Fragment from, String url,  Object... fields) {
        from.startActivity(buildIntent(from.getActivity(), url,  fields));
    }

    public static void of(Context from, int flags, Class<?> clazz,
                                              Object... fields) {
        Intent intent = buildIntent(from, clazz,  fields);
        // Unlike the other of and orf overloads, setFlags here replaces the Intent's existing
        // flags instead of adding to them.
        intent.setFlags(flags);
        from.startActivity(intent);
    }

    public static void of(Fragment from, int flags, Class<?> clazz,
                                              Object... fields) {
        Intent intent = buildIntent(from.getActivity(), clazz , fields);
        intent.addFlags(flags);
        from.startActivity(intent);
    }

    public static void of(Context from, int flags, String url,
                                              Object... fields) {
        Intent intent = buildIntent(from, url, fields);
        intent.addFlags(flags);
        from.startActivity(intent);
    }

    public static void of(Fragment from, int flags, String url,
                                              Object... fields) {
        Intent intent = buildIntent(from.getActivity(), url ,  fields);
        intent.addFlags(flags);
        from.startActivity(intent);
    }

    public static void or(Activity from, int requestCode,
                                              Class<?> clazz,  Object... fields) {
        from.startActivityForResult(buildIntent(from, clazz, fields), requestCode);
    }

    public static void or(Fragment from, int requestCode, Class<?> clazz,
                                              Object... fields) {
        from.startActivityForResult(buildIntent(from.getActivity(), clazz, fields), requestCode);
    }

    public static void or(Activity from, int requestCode, String url,
                                              Object... fields) {
        from.startActivityForResult(buildIntent(from, url, fields), requestCode);
    }

    public static void or(Fragment from, int requestCode, String url,
                                              Object... fields) {
        from.startActivityForResult(buildIntent(from.getActivity(), url,  fields), requestCode);
    }

    public static void orf(Activity from, int requestCode, int flags,
                                                       Class<?> clazz, Object... fields) {
        Intent intent = buildIntent(from, clazz, fields);
        intent.addFlags(flags);
        from.startActivityForResult(intent, requestCode);
    }

    public static void orf(Fragment from, int requestCode, int flags,
                                                       Class<?> clazz, Object... fields) {
        Intent intent = buildIntent(from.getActivity(), clazz, fields);
        intent.addFlags(flags);
        from.startActivityForResult(intent, requestCode);
    }

    public static void orf(Activity from, int requestCode, int flags,
                                                       String url, Object... fields) {
        Intent intent = buildIntent(from, url, fields);
        intent.addFlags(flags);
        from.startActivityForResult(intent, requestCode);
    }

    public static void orf(Fragment from, int requestCode, int flags,
                                                       String url, Object... fields) {
        Intent intent = buildIntent(from.getActivity(), url, fields);
        intent.addFlags(flags);
        from.startActivityForResult(intent, requestCode);
    }

    public static Intent buildIntent(Context from, Class<?> clazz, Object... fields) {
        // Resolves clazz through getRealClazz before building, so the launch may target a subclass
        // of the requested class.
        return IntentBuilder.buildIntent(from, getRealClazz(clazz), fields);
    }

    /**
     * URL overloads go straight to IntentBuilder and never pass through getRealClazz.
     */
    public static Intent buildIntent(Context from, String url, Object... fields) {
        return IntentBuilder.buildIntent(from, url, fields);
    }

    /**
     * Scans the queue in order. An exact match wins and stops the scan; otherwise the first class
     * whose direct superclass is clazz is kept. With queue [SubB, B] and clazz B, SubB is recorded
     * first, but B then matches exactly and B is returned. With [SubB, SubB2], SubB is returned.
     * With no match or an empty queue, clazz itself is returned.
     */
    private static Class<?> getRealClazz(Class<?> clazz) {
        Class<?> clz = null;
        Class<?> realClz = null;
        for (Iterator it = sClazzQueue.iterator(); it.hasNext(); ) {
            clz = (Class<?>) it.next();

            if (clz.equals(clazz)) {
                realClz = clazz;
                break;
            }

            if (realClz == null && clz.getSuperclass().equals(clazz)) {
                realClz = clz;
            }
        }
        if (realClz == null) {
            realClz = clazz;
        }
        return realClz;
    }
}
