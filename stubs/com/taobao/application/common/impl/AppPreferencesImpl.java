// Stand-in for the APM SDK's app-wide preferences: an in-memory map that keeps what is put.
package com.taobao.application.common.impl;

import com.taobao.application.common.AppPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppPreferencesImpl implements AppPreferences {

    private static final AppPreferencesImpl INSTANCE = new AppPreferencesImpl();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static AppPreferencesImpl instance() {
        return INSTANCE;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }
}
