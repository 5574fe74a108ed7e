package me.garsavio.G7Annotation.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers. Lookups walk the whole class hierarchy and include private members.
 */
public class ReflectUtils {

    private static final Map<Class<?>, Class<?>> sBoxed2Primary = new HashMap<Class<?>, Class<?>>();

    static {
        sBoxed2Primary.put(Integer.class, int.class);
        sBoxed2Primary.put(Long.class, long.class);
        sBoxed2Primary.put(Boolean.class, boolean.class);
        sBoxed2Primary.put(Double.class, double.class);
        sBoxed2Primary.put(Float.class, float.class);
        sBoxed2Primary.put(Short.class, short.class);
        sBoxed2Primary.put(Byte.class, byte.class);
        sBoxed2Primary.put(Character.class, char.class);
    }

    /**
     * Every method declared by clazz and its superclasses, subclass first. A superclass declaration
     * is kept even when a subclass overrides it, so its annotations are still seen; invoking it
     * dispatches to the override.
     */
    public static List<Method> getMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        return methods;
    }

    public static List<Field> getFields(Class<?> clazz) {
        return getFields(clazz, false);
    }

    /**
     * Every field of clazz, private ones included, superclass fields first. With currentClassOnly
     * only the fields clazz itself declares.
     */
    public static List<Field> getFields(Class<?> clazz, boolean currentClassOnly) {
        List<Field> fields = new ArrayList<Field>();
        if (currentClassOnly) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            return fields;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * The field of that name nearest to clazz in its hierarchy.
     */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Sets the named field. A value of another type is converted to the field's type where it can
     * be: anything to String, numbers between numeric types, numeric or boolean text to numbers or
     * booleans. A value that cannot be converted leaves the field unchanged.
     */
    public static void setFieldValue(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = getField(target.getClass(), name);
        field.setAccessible(true);
        Object converted = convert(value, field.getType());
        if (converted == null && (value != null || field.getType().isPrimitive())) {
            LogUtils.debug("cannot set " + field + " from " + value);
            return;
        }
        field.set(target, converted);
    }

    public static void setFiledValueIgnoreException(Object target, String name, Object value) {
        try {
            setFieldValue(target, name, value);
        } catch (Exception e) {
            LogUtils.debug(e);
        }
    }

    public static Object getFieldValue(Object target, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = getField(target.getClass(), name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The method with exactly these parameter types: a public one (inherited ones included), else
     * one declared anywhere in the hierarchy.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] paramTypes)
            throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, paramTypes);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException e1) {
                    // look in the superclass
                }
            }
            throw e;
        }
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] paramTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getMethod(target.getClass(), name, paramTypes).invoke(target, args);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] paramTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return getMethod(clazz, name, paramTypes).invoke(null, args);
    }

    /**
     * Class.forName, or null when the class cannot be loaded.
     */
    public static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            LogUtils.debug(e);
            return null;
        }
    }

    /**
     * Boxed classes map to their primitive, e.g. Integer to int; any other class is returned as is.
     */
    public static Class<?> mappingBackToPrimaryClass(Class<?> clazz) {
        Class<?> primary = sBoxed2Primary.get(clazz);
        return primary == null ? clazz : primary;
    }

    /**
     * value as an instance of type, or null when it cannot be converted.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = type;
        if (type.isPrimitive()) {
            for (Map.Entry<Class<?>, Class<?>> entry : sBoxed2Primary.entrySet()) {
                if (entry.getValue().equals(type)) {
                    boxed = entry.getKey();
                }
            }
        }
        if (boxed.isInstance(value)) {
            return value;
        }
        if (boxed.equals(String.class)) {
            return String.valueOf(value);
        }
        try {
            if (boxed.equals(Boolean.class)) {
                return value instanceof String ? Boolean.valueOf((String) value) : null;
            }
            Number number = null;
            if (value instanceof Number) {
                number = (Number) value;
            } else if (value instanceof String) {
                String str = ((String) value).trim();
                number = (str.indexOf('.') >= 0 || str.indexOf('e') >= 0 || str.indexOf('E') >= 0)
                        ? (Number) Double.valueOf(str) : (Number) Long.valueOf(str);
            }
            if (number == null) {
                return null;
            }
            if (boxed.equals(Integer.class)) return number.intValue();
            if (boxed.equals(Long.class)) return number.longValue();
            if (boxed.equals(Double.class)) return number.doubleValue();
            if (boxed.equals(Float.class)) return number.floatValue();
            if (boxed.equals(Short.class)) return number.shortValue();
            if (boxed.equals(Byte.class)) return number.byteValue();
        } catch (NumberFormatException e) {
            LogUtils.debug(e);
        }
        return null;
    }
}
