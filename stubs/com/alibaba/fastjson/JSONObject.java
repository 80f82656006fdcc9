/*
 * Stand-in for the fastjson JSON library, handing on to Gson. A JSON object: an insertion-ordered
 * map whose toString() is its JSON text.
 */
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> map;

    public JSONObject() {
        map = new LinkedHashMap<String, Object>();
    }

    /** Copies the entries of the given map; null gives an empty object. */
    public JSONObject(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(map);
    }

    /** null when absent; strings as they are, numbers and booleans as text, objects and arrays as JSON text. */
    public String getString(String key) {
        return asString(map.get(key));
    }

    /** null when absent or empty; numbers are narrowed and numeric strings parsed. */
    public Integer getInteger(String key) {
        return (Integer) cast(map.get(key), Integer.class);
    }

    /** null when absent; a nested map is copied and JSON object text is parsed. */
    public JSONObject getJSONObject(String key) {
        return asJSONObject(map.get(key));
    }

    /** null when absent; a nested collection is copied and JSON array text is parsed. */
    public JSONArray getJSONArray(String key) {
        return asJSONArray(map.get(key));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
