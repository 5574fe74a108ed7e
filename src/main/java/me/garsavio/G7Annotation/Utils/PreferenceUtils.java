package me.garsavio.G7Annotation.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Typed access to SharedPreferences: the default file for get/set/remove, a named file for
 * getFrom/setTo/removeFrom. A stored value of another type than the default is converted to the
 * default's type, e.g. a stored 15.5 read with default 15 gives 15.
 */
public class PreferenceUtils {

    public static <T> T get(Context context, String key, T defValue) {
        return read(PreferenceManager.getDefaultSharedPreferences(context), key, defValue);
    }

    /**
     * Stores key, value, key, value... in the default file; a null value removes its key.
     */
    public static void set(Context context, Object... keyValuePairs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put(editor, (String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
        editor.commit();
    }

    public static void remove(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    public static <T> T getFrom(Context context, String prefName, String key, T defValue) {
        return read(context.getSharedPreferences(prefName, Context.MODE_PRIVATE), key, defValue);
    }

    public static void setTo(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        put(editor, key, value);
        editor.commit();
    }

    public static void removeFrom(Context context, String prefName, String key) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * The stored value as text, "" when absent.
     */
    public static String getPreference(Context context, String key) {
        return get(context, key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        set(context, key, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(SharedPreferences preferences, String key, T defValue) {
        Object stored = preferences.getAll().get(key);
        if (stored == null) {
            return defValue;
        }
        if (defValue == null || defValue.getClass().isInstance(stored)) {
            return (T) stored;
        }
        if (defValue instanceof String) {
            return (T) String.valueOf(stored);
        }
        if (defValue instanceof Boolean) {
            return stored instanceof String ? (T) Boolean.valueOf((String) stored) : defValue;
        }
        Number number = null;
        if (stored instanceof Number) {
            number = (Number) stored;
        } else if (stored instanceof String) {
            try {
                number = Double.valueOf((String) stored);
                number = Long.valueOf((String) stored);
            } catch (NumberFormatException e) {
                // keeps the double, or the default when the text is no number at all
            }
        }
        if (number == null) {
            return defValue;
        }
        if (defValue instanceof Integer) return (T) Integer.valueOf(number.intValue());
        if (defValue instanceof Long) return (T) Long.valueOf(number.longValue());
        if (defValue instanceof Float) return (T) Float.valueOf(number.floatValue());
        if (defValue instanceof Double) return (T) Double.valueOf(number.doubleValue());
        return defValue;
    }

    /**
     * SharedPreferences has no double, so a Double is stored as its text, which read() converts
     * back to whatever type the default has.
     */
    @SuppressWarnings("unchecked")
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
    }
}
