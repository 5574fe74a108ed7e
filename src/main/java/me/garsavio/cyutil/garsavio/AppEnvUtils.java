/*
 * Remembers which activity the app left from, with optional extras, in a private preferences file,
 * and later rebuilds an Intent to reopen it. setLastExitActivity stores the activity's class name
 * and its alternating key and value arguments as a JSON array, or clears the file when given null.
 * getLastExitActivityIntent reads them back, loads the class by name and hands the values to
 * buildIntent, which picks a putExtra overload for each value by reflection. A missing class or
 * unparsable parameters give null.
 */
package me.garsavio.cyutil.garsavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Utils.ReflectUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AppEnvUtils {

    private static final String KEY_LAST_EXIT_ACTIVITY_PREF = "me.garsavio.cyutil.garsavio.AppEnvUtils.KEY_LAST_EXIT_ACTIVITY_PREF";
    private static final String KEY_LAST_EXIT_ACTIVITY_CLASS = "me.garsavio.cyutil.garsavio.AppEnvUtils.KEY_LAST_EXIT_ACTIVITY_CLASS";
    private static final String KEY_LAST_EXIT_ACTIVITY_PARAM = "me.garsavio.cyutil.garsavio.AppEnvUtils.KEY_LAST_EXIT_ACTIVITY_PARAM";

    /**
     * set last exit activity info to sharedPreference
     * @param context the context
     * @param activity the explicit Activity to restore
     */
    public static void setLastExitActivity(Context context, Activity activity, Object... params) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LAST_EXIT_ACTIVITY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (activity != null) {
            // Params alternate key and value, e.g. ("id", 5, "name", "x"); the assert is only
            // checked when assertions are enabled.
            assert params.length % 2 == 0;
            JSONArray paramJA = new JSONArray();
            for (int i = 0; i < params.length; ++i) {
                // Values pass through JSON, so on reading they come back as the types JSONArray
                // parses, not necessarily the types passed in.
                paramJA.put(params[i]);
            }
            editor = sp.edit()
                    .putString(KEY_LAST_EXIT_ACTIVITY_CLASS, activity.getClass().getName())
                    .putString(KEY_LAST_EXIT_ACTIVITY_PARAM, paramJA.toString());
            editor.commit();
        } else {
            // A null activity erases the whole preferences file, both keys included.
            editor = sp.edit()
                    .clear();
            editor.commit();
        }
    }

    public static Intent getLastExitActivityIntent(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_LAST_EXIT_ACTIVITY_PREF, Context.MODE_PRIVATE);
        String activityClassName = sp.getString(KEY_LAST_EXIT_ACTIVITY_CLASS, "");
        if (!TextUtils.isEmpty(activityClassName)) {
            Class<? extends Activity> activityClz = null;
            try {
                activityClz = (Class<? extends Activity>) Class.forName(activityClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // A stored name that no longer resolves to a class gives no Intent.
                return null;
            }
            String paramString = sp.getString(KEY_LAST_EXIT_ACTIVITY_PARAM, "");
            // An empty parameter string means the Intent carries no extras.
            if (!TextUtils.isEmpty(paramString)) {
                try {
                    JSONArray paramJA = new JSONArray(paramString);
                    ArrayList<Object> paramList = new ArrayList<Object>();
                    for (int i = 0; i < paramJA.length(); ++i) {
                        paramList.add(paramJA.get(i));
                    }
                    return buildIntent(context, activityClz, paramList.toArray(new Object[]{}));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return buildIntent(context, activityClz);
            }
        }
        return null;
    }

    private static Intent buildIntent(Context context, Class clz, Object... keyValues) {
        final Intent intent = new Intent(context, clz);
        // Restricting the package keeps the Intent inside this app.
        intent.setPackage(context.getPackageName());
        // Runs (length + 1) / 2 times, reading the key at the even index and the value at the
        // next; e.g. ("id", 5) runs once with key "id" and value 5.
        for (int i = 0; i < (keyValues.length + 2 - 1) / 2; ++i) {
            final String key = (String) keyValues[2 * i];
            final Object value = keyValues[2 * i + 1];
            // Null values are skipped and add no extra.
            if (value != null) {
                // The value's class, passed through ReflectUtils.mappingBackToPrimaryClass,
                // selects which putExtra(String, type) overload is looked up.
                final Class<?> valueClass = ReflectUtils.mappingBackToPrimaryClass(value.getClass());
                try {
                    ReflectUtils.invokeMethod(intent, "putExtra", new Class<?>[]{String.class, valueClass}, new Object[]{key, value});
                } catch (NoSuchMethodException e) {
                    // With no matching overload, Serializable values fall back to putExtra(String,
                    // Serializable); any other value abandons the whole Intent and returns null.
                    if (Serializable.class.isAssignableFrom(valueClass)) {
                        intent.putExtra(key, (Serializable) value);
                    } else {
                        e.printStackTrace();
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return intent;
    }
}
