/*
 * Builds Intents either from an action string or for an explicit component class, then fills
 * extras from a varargs list of alternating keys and values. Each value goes through a
 * reflectively chosen Intent.putExtra overload, falling back to the Serializable overload. Any
 * failure makes the builder return null instead of an Intent.
 */
package me.garsavio.G7Annotation.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public class IntentBuilder {

    public static Intent buildIntent(Context context, String action, Object... args) {
        Intent intent = new Intent(action);
        return processIntent(context, intent, args);
    }

    public static Intent buildIntent(Context context, Class<?> klass, Object... args) {
        Intent intent = new Intent(context, klass);
        return processIntent(context, intent, args);
    }

    private static Intent processIntent(Context context, Intent intent, Object... args) {
        try {
            // Every built Intent is limited to this app's package and carries an_from, the simple
            // class name of the calling Context.
            intent.setPackage(context.getPackageName());
            intent.putExtra("an_from", context.getClass().getSimpleName());
            int len = args.length;
            // Args are read in pairs: ("id", 7, "tag", null) puts id and skips tag because its
            // value is null. An odd count or a non-String key throws here, and the outer catch
            // returns null.
            for (int i = 0; i < len; i = i + 2) {
                String key = (String) args[i];
                Object object = args[i + 1];
                if (object != null) {
                    Log.d("AN", String.format("args: %s ==> %s", key, object.toString()));
                    Class<?> cls = ReflectUtils.mappingBackToPrimaryClass(object.getClass());
                    try {
                        ReflectUtils.invokeMethod(intent, "putExtra", new Class[] {
                                String.class, cls
                        }, new Object[] {
                                key, object
                        });
                    } catch (NoSuchMethodException e) {
                        // putExtra不支持此类型
                        if (Serializable.class.isAssignableFrom(cls)) {
                            // serializable
                            intent.putExtra(key, (Serializable) object);
                        } else {
                            if (null != e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return intent;
    }
}
