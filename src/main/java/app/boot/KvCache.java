package app.boot;

import com.alibaba.fastjson.JSON;

/**
 * A named persistent cache: each value is stored as JSON in the DataStore segment of that name
 * and read back as a string, number, JSONObject (a Map) or JSONArray (a List); the cache keeps no
 * type to rebuild a bean.
 */
public class KvCache<T> {

    private final String name;

    public KvCache(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T get(String key) {
        String json = DataStore.getString(name, key);
        return json == null ? null : (T) JSON.parseObject(json, Object.class);
    }

    public void put(String key, T value) {
        DataStore.putString(name, key, JSON.toJSONString(value));
    }
}
