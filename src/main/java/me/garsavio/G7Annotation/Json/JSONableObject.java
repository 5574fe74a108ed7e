/*
 * Base bean that converts itself to and from org.json objects by delegating to JSONizer, which
 * fills and reads @JSONDict-annotated fields. JSON keys with no matching field are collected in a
 * lazily created map, and toJSONObject writes them back out, so unknown data round-trips.
 * fromJSONString also keeps the raw text, so getObject can reparse it later and pull single keys
 * as typed values. Static helpers build lists of beans from JSON arrays using each class's
 * no-argument constructor.
 */
package me.garsavio.G7Annotation.Json;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Utils.ReflectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONableObject implements JSONable, Serializable {

    /**
     * Keyed by primitive, wrapper and String types; isJSONPrimary only checks whether a class has
     * an entry, so int and Integer both count but float does not.
     */
    private static Map<Class<?>, String> sJSONPrimaryGetMethodMap = null;
    private static  Map<Class<?>, Class<?>> sJavaPrimaryClassMap = null;

    static {

        sJSONPrimaryGetMethodMap = new HashMap<Class<?>, String>();
        sJSONPrimaryGetMethodMap.put(int.class, "optInt");
        sJSONPrimaryGetMethodMap.put(boolean.class, "optBoolean");
        sJSONPrimaryGetMethodMap.put(long.class, "optLong");
        sJSONPrimaryGetMethodMap.put(double.class, "optDouble");
        sJSONPrimaryGetMethodMap.put(String.class, "optString");

        sJSONPrimaryGetMethodMap.put(Integer.class, "optInt");
        sJSONPrimaryGetMethodMap.put(Boolean.class, "optBoolean");
        sJSONPrimaryGetMethodMap.put(Long.class, "optLong");
        sJSONPrimaryGetMethodMap.put(Double.class, "optDouble");

        sJavaPrimaryClassMap = new HashMap<Class<?>, Class<?>>();
        sJavaPrimaryClassMap.put(int.class, Integer.class);
        sJavaPrimaryClassMap.put(boolean.class, Boolean.class);
        sJavaPrimaryClassMap.put(long.class, Long.class);
        sJavaPrimaryClassMap.put(double.class, Double.class);
    }

    protected static boolean isJSONPrimary(Class<?> clazz) {
        return sJSONPrimaryGetMethodMap.get(clazz) != null;
    }

    protected static Object memberToJSON(Object obj) {
        Class<?> clz = obj.getClass();
        // Nested beans become JSONObjects, JSON-ready primitives and strings pass through
        // unchanged, and anything else becomes null.
        if (JSONableObject.class.isAssignableFrom(clz)) {
            obj = ((JSONableObject) obj).toJSONObject();
        } else if (isJSONPrimary(clz)) {
            ;
        } else {
            obj = null;
        }
        return obj;
    }

    protected static Class<?> mapJavaPrimaryToClass(Class<?> clazz) {
        Class<?> clz = sJavaPrimaryClassMap.get(clazz);
        return clz == null ? clazz : clz;
    }

    public Object fromJSONString(String jsonString) {
        Object result = null;
        try {
            // Stored before parsing, so getObject can reparse the text later; on a parse failure
            // the text is still kept and null is returned.
            mJsonString = jsonString;
            JSONObject jsonObject = new JSONObject(jsonString);
            result = fromJSONObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 传入json字符串，与json字符串对应的bean类，返回一个json字符串对应的bean类列表.
     */
    public static <T extends JSONableObject> ArrayList<T> listFromJSONString(String json, Class<T> clz) {
        try {
            JSONArray ja = new JSONArray(json);
            ArrayList<T> list = new ArrayList<T>();
            for (int i = 0; i < ja.length(); i++) {
                // Each element gets a fresh instance from clz's no-argument constructor; any JSON
                // or instantiation failure drops the whole list and returns an empty one.
                T item = (T) clz.newInstance().fromJSONObject(ja.optJSONObject(i));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    @Override
    public Object fromJSONObject(JSONObject jsonObj) {
        return JSONizer.J2O(jsonObj, this);
    }

    /**
     * 传入bean类的列表，返回json的列表.
     */
    public static JSONArray toJSONArray(List<? extends  JSONableObject> objects) {
        JSONArray jsonArray = new JSONArray();
        for (JSONableObject obj: objects) {
            jsonArray.put(obj.toJSONObject());
        }
        return jsonArray;
    }

    /**
     * 传入json列表和bean类,返回bean类的列表.
     */
    public static <T extends JSONableObject> List<T> fromJSONArray(JSONArray jsonArray, Class<T> clz) {
        List<T> list = null;
        try {
            list = new ArrayList<T>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, so a single such
                // element makes the method return an empty list rather than a partial one.
                T obj = (T) clz.newInstance().fromJSONObject(jsonArray.getJSONObject(i));
                list.add(obj);
            }
            return list;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    @Override
    public JSONObject toJSONObject() {
        return JSONizer.O2J(this);
    }

    protected void setClassMemberFromJSONObject(Field field, JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }

        try {
            // The field's declared type must be a JSONableObject with a no-argument constructor;
            // the new instance is filled from jsonObj and assigned to the field by name.
            Object jsonValue = ((JSONableObject) field.getType().newInstance()).fromJSONObject(jsonObj);
            ReflectUtils.setFieldValue(this, field.getName(), jsonValue);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    protected void setPrimaryMemberFromJSONObject(Field field, JSONDict ann, JSONObject jsonObj) {
    }

    private transient TreeMap<String, Object> mOtherElementsMap;
    private String mJsonString;

    public TreeMap<String, Object> getOtherElementsMap() {
        if (mOtherElementsMap == null)
            mOtherElementsMap = new TreeMap<String, Object>();
        return mOtherElementsMap;
    }

    /**
     * 用于根据key获取我们需要的对应的bean类.
     */
    public <T> Object getObject(String key, Class<T> clazz) {
        Object value = null;
        JSONObject json;
        if (mJsonString == null) {
            return null;
        }
        try {
            // Reparses mJsonString on every call; a missing key makes get throw, which leaves
            // value null.
            json = new JSONObject(mJsonString);
            value = json.get(key);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (value == null) {
            value = null;
        } else if (!clazz.isAssignableFrom(value.getClass())) {
            if (value instanceof JSONArray) {
                value = JSONizer.J2O((JSONArray) value, clazz);
            } else if (value instanceof JSONObject && JSONableObject.class.isAssignableFrom(clazz)) {
                JSONableObject tmpValue = null;

                try {
                    tmpValue = (JSONableObject) clazz.newInstance();
                    value = tmpValue.fromJSONObject((JSONObject) (value));
                } catch (Exception e) {
                    value = null;
                }
            } else {
                value = null;
            }
        }

        return value;
    }

    @Override
    public String toString() {
        // The text form is the JSON output of toJSONObject, extra elements included.
        return toJSONObject().toString();
    }
}
