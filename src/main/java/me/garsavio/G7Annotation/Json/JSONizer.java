/*
 * Reflection-based mapper between org.json values and objects whose fields carry @JSONDict keys.
 * J2O walks the keys of a JSONObject, converts each value to the field's type through JSON2Obj and
 * sets the matching fields; unmatched keys go into a JSONableObject's extra map. O2J reads the
 * annotated fields, converts them with Obj2JSON, writes each under its first key and then appends
 * the extra map. Nested objects and lists recurse through the same pair of methods. Most
 * reflection and JSON errors are printed, and the affected field, key or element is skipped, so
 * callers get partial results rather than exceptions.
 */
package me.garsavio.G7Annotation.Json;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Utils.LogUtils;
import me.garsavio.G7Annotation.Utils.ReflectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONizer {

    /**
     * Maps each of the four primitive types to its wrapper, so valueOf(String) can be looked up on
     * the wrapper class.
     */
    private static Map<Class<?>, Class<?>> sJavaPrimary2ClassMap = null;

    static {
        sJavaPrimary2ClassMap = new HashMap<Class<?>, Class<?>>();
        sJavaPrimary2ClassMap.put(int.class, Integer.class);
        sJavaPrimary2ClassMap.put(boolean.class, Boolean.class);
        sJavaPrimary2ClassMap.put(long.class, Long.class);
        sJavaPrimary2ClassMap.put(double.class, Double.class);
    }

    /**
     * Builds an untyped list. Primitives and strings are added as they are, objects are filled
     * into new baseClazz instances, nested arrays become nested lists with the same base class,
     * and other values such as JSON null are skipped. A failing element is skipped without
     * stopping the loop.
     */
    public static List J2O(JSONArray jsonArray, Class baseClazz) {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Object obj = jsonArray.get(i);
                Class<?> clz = obj.getClass();
                if (isJSONPrimary(clz)) {
                    list.add(obj);
                } else if (obj instanceof JSONObject) {
                    list.add(J2O((JSONObject) obj, baseClazz.newInstance()));
                } else if (obj instanceof JSONArray) {
                    list.add(J2O((JSONArray) obj, baseClazz));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static Object J2O(JSONObject jsonObj, Object object) {
        // Every key alias of a JSONDict field maps to that field, so several JSON keys can fill
        // one field. If two fields share a key, the key fills both.
        HashMap<String, List<Field>> allKeyFields = new HashMap<String, List<Field>>();
        List<Field> fields = ReflectUtils.getFields(object.getClass(), false);
        for (Field field : fields) {
            JSONDict ann = field.getAnnotation(JSONDict.class);
            if (ann != null && ann.key() != null) {
                String[] keys = ann.key();
                for (String key : keys) {
                    if (!allKeyFields.containsKey(key)) {
                        allKeyFields.put(key, new ArrayList<Field>());
                    }
                    allKeyFields.get(key).add(field);
                }
            }
        }

        Map<String, Object> elememtsMap = null;
        if (object instanceof JSONableObject) {
            // Only JSONableObject targets keep unmatched keys; for any other object they are
            // dropped.
            elememtsMap = ((JSONableObject) object).getOtherElementsMap();
        }

        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<Field> keyFields = allKeyFields.get(key);
            Object jsonValue = jsonObj.opt(key);
            // Example: with a field annotated key {"id","uid"}, JSON {"uid":7,"x":1} sets that
            // field from "uid" and stores "x" in the extra map.
            if (keyFields == null) {
                if (elememtsMap != null) {
                    elememtsMap.put(key, jsonValue);
                }
                continue;
            }
            for (Field field : keyFields) {
            Object value = JSON2Obj(field, jsonValue, field.getAnnotation(JSONDict.class).defValue());

            // A null conversion result leaves the field at its current value, so values set in the
            // constructor survive.
            if (value != null) {
                ReflectUtils.setFiledValueIgnoreException(object, field.getName(), value);
            }
            }
        }

        return object;
    }

    public static JSONObject O2J(Object object) {
        JSONObject jsonObject = new JSONObject();
        List<Field> fields = ReflectUtils.getFields(object.getClass());
        for (Field field : fields) {
            JSONDict ann = field.getAnnotation(JSONDict.class);
            if (ann == null || ann.key() == null) {
                continue;
            }

            String[] keys = ann.key();

            if (keys.length == 0) {
                continue;
            }

            Object fieldValue = null;
            Object jsonedObj;
            try {
                fieldValue = ReflectUtils.getFieldValue(object, field.getName());
                jsonedObj = Obj2JSON(fieldValue);
                if (jsonedObj != null) {
                    // Only the first alias is written, so a field read from "uid" is written back
                    // under "id"; null conversion results are omitted.
                    jsonObject.put(keys[0], jsonedObj);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Extra elements are put after the fields, so an extra key equal to a field key replaces
        // that field's value in the output.
        if (object instanceof JSONableObject) {
            TreeMap<String, Object> elementsMap = ((JSONableObject) object).getOtherElementsMap();
            Iterator iter = elementsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }

    /**
     * Converts recursively. Lists become JSONArrays with null items dropped, primitives and
     * strings pass through, and Class objects become their names. Any other object is serialized
     * by O2J from its annotated fields.
     */
    protected static Object Obj2JSON(Object object) {
        Object result = null;
        if (object == null) {
            result = null;
        } else if (object instanceof List) {
            result = new JSONArray();
            for (Object item : (List<?>) object) {
                Object jsonRep = Obj2JSON(item);
                if (jsonRep != null) {
                    ((JSONArray) result).put(jsonRep);
                }
            }
        } else {
            result = isJSONPrimary(object.getClass()) ? object
                    : object instanceof Class<?> ? ((Class<?>) object).getName() : O2J(object);
        }

        return result;
    }

    /**
     * Converts one JSON value to the declared type of field and returns null when it cannot, which
     * J2O treats as leaving the field unset.
     */
    protected static Object JSON2Obj(Field field, Object jsonValue, String defValue) {
        Object objValue = null;
        Class<?> clazz = field.getType();

        // An absent value falls back to defValue, parsed through the wrapper's valueOf. For
        // example, an int field with defValue "5" gives Integer.valueOf("5") = 5, and an empty
        // defValue gives null.
        if (jsonValue == null) {
            if (TextUtils.isEmpty(defValue)) {
                objValue = null;
            } else {
                try {
                    Class<?> primaryClz = mapJavaPrimaryToClass(clazz);
                    objValue = primaryClz.equals(String.class) ? defValue
                            : ReflectUtils.invokeStaticMethod(primaryClz, "valueOf", new Class[]{String.class},
                            new Object[]{defValue});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else if (Class.class.isAssignableFrom(field.getType())) {
            // Class fields are read from a class name string; non-string values give null.
            objValue = jsonValue instanceof String ? ReflectUtils.classFor((String) jsonValue) : null;
        } else if (isJSONPrimary(jsonValue.getClass())) {

            // A String field takes any primitive's text, e.g. 12 becomes "12". A string for a
            // numeric or boolean field is parsed, e.g. "12" for an int field gives
            // Integer.valueOf("12"). Other primitives are passed through unconverted.
            if (field.getType().equals(String.class)) {
                objValue = jsonValue.toString();
            } else if (jsonValue.getClass().equals(String.class)) {
                Class<?> primaryClz = mapJavaPrimaryToClass(field.getType());

                try {
                    objValue = ReflectUtils.invokeStaticMethod(primaryClz, "valueOf", new Class[]{String.class},
                            new Object[]{jsonValue});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                objValue = jsonValue;
            }
        } else if (jsonValue instanceof JSONObject) {
            // A field of a JSONable type gets a new instance filled through fromJSONObject, so
            // subclasses can override the parsing; other types are filled directly by J2O. Both
            // paths need a no-argument constructor.
            if (JSONable.class.isAssignableFrom(clazz)) {
                JSONable tmpValue = null;
                try {
                    tmpValue = (JSONable) clazz.newInstance();
                    objValue = tmpValue.fromJSONObject((JSONObject) jsonValue);
                } catch (Exception e) {
                    LogUtils.debug(e);
                    objValue = null;
                }
            } else {
                try {
                    objValue = J2O((JSONObject) jsonValue, clazz.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    objValue = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    objValue = null;
                }
            }
        } else if (jsonValue instanceof JSONArray) {
            Class<?> fieldType = field.getType();
            // Only List and ArrayList fields get a new list, whose element class comes from the
            // field's first generic argument, e.g. Item in List<Item>. Elements are filled into
            // new Item instances when Item is a JSONableObject and are copied raw otherwise. Any
            // failure, including a raw List field with no type argument, makes the whole value
            // null.
            if (fieldType.equals(List.class) || fieldType.equals(ArrayList.class)) {
                try {
                    Class<?> genericType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    List list = new ArrayList();
                    if (JSONableObject.class.isAssignableFrom(genericType)) {
                        JSONArray jsonArray = (JSONArray) jsonValue;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(J2O(jsonArray.getJSONObject(i), genericType.newInstance()));
                        }
                    } else {
                        JSONArray jsonArray = (JSONArray) jsonValue;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.get(i));
                        }
                    }
                    objValue = list;
                } catch (Exception e) {
                    e.printStackTrace();
                    objValue = null;
                }
            } else {
                // Other field types receive the JSONArray itself.
                objValue = jsonValue;
            }
        }

        return objValue;
    }

    /**
     * Covers the wrappers, String and the four primitive types; float, short and other types are
     * not treated as primitive here.
     */
    protected static boolean isJSONPrimary(Class<?> clazz) {
        return (clazz.equals(Integer.class) || clazz.equals(Double.class) ||
                clazz.equals(String.class) || clazz.equals(Long.class) || clazz.equals(Boolean.class) ||
                clazz.equals(int.class) || clazz.equals(double.class) ||
                clazz.equals(long.class) || clazz.equals(boolean.class));
    }

    protected static Object memberToJSON(Object obj) {
        Class<?> clz = obj.getClass();
        if (JSONableObject.class.isAssignableFrom(clz)) {
            obj = ((JSONableObject) obj).toJSONObject();
        } else if (isJSONPrimary(clz)) {
            ;
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * Primitive classes map to their wrappers, and any other class is returned unchanged, e.g.
     * String stays String.
     */
    protected static Class<?> mapJavaPrimaryToClass(Class<?> clazz) {
        Class<?> clz = sJavaPrimary2ClassMap.get(clazz);
        return clz == null ? clazz : clz;
    }

    /**
     * True only for the four primitive types, not for their wrappers.
     */
    protected static boolean isJavaPrimary(Class<?> clazz) {
        return sJavaPrimary2ClassMap.get(clazz) != null;
    }

    protected static Object classObjectFromJSONObject(Class<?> clazz, JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }

        Object jsonValue = null;
        try {
            // The class must be a JSONableObject with a no-argument constructor; an instantiation
            // failure is printed and null is returned.
            jsonValue = ((JSONableObject) clazz.newInstance()).fromJSONObject(jsonObj);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return jsonValue;
    }

    protected static List<?> listObjectFromJSONArray(Class<?> clazz, JSONArray jArray) {
        if (jArray == null) {
            return null;
        }

        List<?> list = null;
        try {
            list = (List<?>) clazz.newInstance();
            for (int i = 0; i < jArray.length(); i++) {
                Object obj = jArray.opt(i);
                if (obj instanceof JSONArray) {

                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return list;
    }
}
