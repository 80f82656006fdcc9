/*
 * Persists one JSON-serialized value per calendar day in the local key-value store, under keys
 * made of the subclass's module() name, an underscore and the formatted date. query and getAll
 * turn stored text back into objects with a data class found by reflection on the subclass's
 * generic superclass, so a subclass must extend this class with a concrete type argument. update
 * ignores null input, and cleanExpiredData hands the key prefix to the store for pruning.
 */
package com.alibaba.health.pedometer.core.datasource.agent;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.health.pedometer.core.proxy.api.LocalStorageManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流水数据的存储
 */
public abstract class BaseDateStorage<T> implements DateStorage<T> {

    private String keyPrefix;
    private Class<T> dataClass;

    @Override
    public T query(Date date) {
        String text = LocalStorageManager.getString(getStorageKey(date), null);
        if (TextUtils.isEmpty(text)) return null;

        Class<T> clz = getDataClass();
        if (clz == null) {
            return null;
        }

        return JSON.parseObject(text, clz);
    }


    private String getStorageKey(Date date) {
        // The prefix is cached on first use, so a module() that later returned a different value
        // would not change the keys.
        if (keyPrefix == null) keyPrefix = module() + "_";
        String time = TimeHelper.getDateFormat(date);
        return keyPrefix + time;
    }

    @Override
    public void update(Date date, T value) {
        if (date == null || value == null) {
            return;
        }
        LocalStorageManager.putString(getStorageKey(date), JSON.toJSONString(value));
    }

    @Override
    public void remove(Date date) {
        if (date == null) return;
        LocalStorageManager.clear(getStorageKey(date));
    }

    @Override
    public List<T> getAll() {
        Map<String, ?> all = LocalStorageManager.getAll();
        Set<String> keys = all.keySet();
        List<T> l = new ArrayList<>();

        Class<T> clz = getDataClass();
        if (clz == null) return l;

        for (String key : keys) {
            // Keys are matched on module() alone, without the underscore that is added when
            // writing.
            if (key.startsWith(module())) {
                String json = LocalStorageManager.getString(key, null);
                if (!TextUtils.isEmpty(json)) {
                    T t = JSON.parseObject(json, clz);
                    if (t != null) {
                        l.add(t);
                    }
                }
            }
        }
        return l;
    }

    private Class<T> getDataClass() {
        if (dataClass != null) {
            return dataClass;
        }

        // For StepDataManager, which extends BaseDateStorage<StepDataSet>, the first type argument
        // resolves to StepDataSet. A parameterized argument such as List<X> resolves to its raw
        // type. A subclass that extends this class without a type argument makes the
        // ParameterizedType cast throw ClassCastException.
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass == null) {
            return null;
        }

        Type arg = ((ParameterizedType) genericSuperclass).getActualTypeArguments() != null &&
                ((ParameterizedType) genericSuperclass).getActualTypeArguments().length != 0 ?
                ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0] : null;

        if (arg == null) {
            return null;
        }

        if (arg instanceof ParameterizedType) {
            dataClass = (Class<T>) ((ParameterizedType) arg).getRawType();
        } else {
            dataClass = (Class<T>) arg;
        }

        return dataClass;
    }

    @Override
    public void cleanExpiredData() {
        LocalStorageManager.cleanExpiredData(module() + "_");
    }
}
