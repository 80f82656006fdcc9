/*
 * Stand-in for the helper library's JSON mapping: an object's instance fields (its class and its
 * superclasses, static, transient and synthetic ones left out) to and from org.json, field by field
 * under the field's name. Null fields are left out on output. A value that cannot be given its field
 * (an Object-typed field such as an erased generic, or a value of another type) is not set, and the
 * field is added to the caller's notSet list.
 */
package com.nirvana.tools.jsoner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONUtils {

    public static JSONObject toJson(Object obj, List<Field> exclude) {
        JSONObject json = new JSONObject();
        for (Field field : fields(obj.getClass())) {
            if (exclude != null && exclude.contains(field)) {
                continue;
            }
            try {
                Object value = field.get(obj);
                if (value != null) {
                    json.put(field.getName(), toJsonValue(value));
                }
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException("cannot write " + field.getName(), e);
            }
        }
        return json;
    }

    public static void fromJson(JSONObject json, Object target, List<Field> notSet) {
        for (Field field : fields(target.getClass())) {
            if (!json.has(field.getName())) {
                continue;
            }
            Object raw = json.opt(field.getName());
            try {
                Object value = fromJsonValue(raw, field.getType());
                if (value == UNSET) {
                    if (notSet != null) {
                        notSet.add(field);
                    }
                } else {
                    field.set(target, value);
                }
            } catch (Exception e) {
                if (notSet != null) {
                    notSet.add(field);
                }
            }
        }
    }

    /**
     * A JSON object of integers, e.g. {"20240101":2}; throws JSONException on other text.
     */
    public static Map<String, Integer> json2MapForStringInteger(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Map<String, Integer> map = new HashMap<String, Integer>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, obj.getInt(key));
        }
        return map;
    }

    public static boolean isOriginalBoolean(Class<?> clazz) {
        return clazz == Boolean.class || clazz == boolean.class;
    }

    public static boolean isOriginalChar(Class<?> clazz) {
        return clazz == Character.class || clazz == char.class;
    }

    public static boolean isOriginalNumber(Class<?> clazz) {
        return (clazz.isPrimitive() && clazz != boolean.class && clazz != char.class && clazz != void.class)
                || Number.class.isAssignableFrom(clazz);
    }

    public static boolean isOriginalString(Class<?> clazz) {
        return clazz == String.class;
    }

    private static final Object UNSET = new Object();

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        Class<?> c = value.getClass();
        if (isOriginalBoolean(c) || isOriginalNumber(c) || isOriginalString(c)
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (isOriginalChar(c) || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Jsoner) {
            return ((Jsoner) value).toJson();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        if (c.isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                Object item = Array.get(value, i);
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    obj.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                }
            }
            return obj;
        }
        return toJson(value, null);
    }

    private static Object fromJsonValue(Object raw, Class<?> type) throws Exception {
        if (raw == null || raw == JSONObject.NULL) {
            return type.isPrimitive() ? UNSET : null;
        }
        if (isOriginalString(type)) {
            return raw instanceof String ? raw : UNSET;
        }
        if (isOriginalBoolean(type)) {
            return raw instanceof Boolean ? raw : UNSET;
        }
        if (isOriginalChar(type)) {
            return raw instanceof String && ((String) raw).length() == 1 ? ((String) raw).charAt(0) : UNSET;
        }
        if (isOriginalNumber(type)) {
            return raw instanceof Number ? toNumber((Number) raw, type) : UNSET;
        }
        if (type == JSONObject.class || type == JSONArray.class) {
            return type.isInstance(raw) ? raw : UNSET;
        }
        if (Jsoner.class.isAssignableFrom(type) && raw instanceof JSONObject) {
            Jsoner value = (Jsoner) type.getDeclaredConstructor().newInstance();
            value.fromJson((JSONObject) raw);
            return value;
        }
        return UNSET;
    }

    private static Object toNumber(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        } else if (type == short.class || type == Short.class) {
            return n.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        }
        return type.isInstance(n) ? n : UNSET;
    }
}
