/*
 * Copies values from a Bundle into the target's fields annotated with IntentArgs, matching the
 * annotation key to the Bundle key and writing through ReflectUtils.setFieldValue by field name.
 */
package me.garsavio.G7Annotation.Utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.IntentArgs;

public class IntentArgsParser {

    public static void parseIntent(Object target, Bundle args) {
        if (args == null) return;
        Class<?> targetClass = target.getClass();
        List<Field> fields = ReflectUtils.getFields(targetClass, false);
        for (Field field : fields) {
            IntentArgs fa = field.getAnnotation(IntentArgs.class);
            if (fa == null || TextUtils.isEmpty(fa.key())) {
                continue;
            }
            String key = fa.key();
            // Missing keys, null values and blank annotation keys leave the field untouched, and a
            // null Bundle changes nothing at all.
            if (args.containsKey(key)) {
                Object val = args.get(key);
                if (val == null) {
                    continue;
                }
                try {
                    ReflectUtils.setFieldValue(target, field.getName(), val);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
