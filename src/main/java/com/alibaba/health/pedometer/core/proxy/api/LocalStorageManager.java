/*
 * Wraps a LocalStorage backend with optional encryption. When a DataSecurity is registered, keys
 * are encrypted on every read, write and clear, values are encrypted on write and decrypted on
 * read, and getAll decrypts keys only. The backend is a debug mock when MockKit supplies one,
 * otherwise a lazily created default implementation. The context comes from the registered
 * Environment, or is null without one. Booleans are stored as their string form, and
 * cleanExpiredData builds on getAll and clear to drop dated keys.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import android.content.Context;

import com.alibaba.health.pedometer.core.proxy.DataSecurity;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.LocalStorage;
import com.alibaba.health.pedometer.core.proxy.impl.DefaultLocalStorageImpl;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocalStorageManager {

    private static LocalStorage storage;

    private static LocalStorage getStorage() {
        // The mock is checked on every call, so it takes precedence over the cached default even
        // after that has been created.
        if (MockKit.mock(LocalStorage.class) != null) {
            return MockKit.mock(LocalStorage.class);
        }
        if (storage == null) {
            storage = new DefaultLocalStorageImpl();
        }
        return storage;
    }

    public static boolean getBoolean(String key, boolean def) {
        // The default travels as a string, and Boolean.valueOf yields true only for "true" in any
        // letter case, so any other stored text reads as false.
        return Boolean.valueOf(getString(key, String.valueOf(def)));
    }

    public static String getString(String key, String def) {
        DataSecurity dataSecurity = HealthProxy.get(DataSecurity.class);
        if (dataSecurity != null) {
            key = dataSecurity.encrypt(key);
        }

        String value = getStorage().getString(getContext(), key, def);
        if (dataSecurity != null) {
            value = dataSecurity.decrypt(value);
        }

        return value;
    }

    public static boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putString(String key, String value) {
        DataSecurity dataSecurity = HealthProxy.get(DataSecurity.class);
        if (dataSecurity != null) {
            key = dataSecurity.encrypt(key);
            value = dataSecurity.encrypt(value);
        }

        return getStorage().putString(getContext(), key, value);
    }

    public static Map<String, ?> getAll() {
        Map<String, ?> all = getStorage().getAll(getContext());
        Map<String, Object> maps = new HashMap<>();

        DataSecurity dataSecurity = HealthProxy.get(DataSecurity.class);
        // Without a DataSecurity the backend's map is returned as is; values are never decrypted
        // here, only keys.
        if (dataSecurity == null || all == null) {
            return all;
        }

        Set<? extends Map.Entry<String, ?>> entrySet = all.entrySet();
        for (Map.Entry<String, ?> entry : entrySet) {
            String decrypt = dataSecurity.decrypt(entry.getKey());
            HealthLogger.d("", "getAll :" + decrypt);
            maps.put(decrypt, entry.getValue());
        }

        return maps;
    }

    public static void clear(String key) {
        HealthLogger.d("", "clear :" + key);

        DataSecurity dataSecurity = HealthProxy.get(DataSecurity.class);
        if (dataSecurity != null) {
            key = dataSecurity.encrypt(key);
        }

        getStorage().clear(getContext(), key);
    }

    private static Context getContext() {
        Environment environment = HealthProxy.get(Environment.class);
        if (environment == null) {
            return null;
        }
        return environment.getContext();
    }

    /*删除key值 》前天*/
    public static void cleanExpiredData(String prefixKey) {
        Map<String, ?> all = getAll();
        // Returns early when there are four or fewer entries in total, whatever their prefix.
        if (all == null || all.isEmpty() || all.size() <= 4) {
            return;
        }
        Set<String> keys = all.keySet();
        Date currentDate = TimeHelper.getDate(0);

        for (String key : keys) {
            if (!key.startsWith(prefixKey)) {
                continue;
            }
            // Every occurrence of the prefix is removed and the rest must parse as a date; keys
            // that don't parse are logged and skipped.
            String keyDate = key.replace(prefixKey, "");
            Date date = TimeHelper.parseDate(keyDate);
            if (date == null) {
                HealthLogger.e("", "date is null");
                continue;
            }
            // Counts whole days by truncating division, in either direction from today. Example: a
            // key dated 3 days from the current date gives 3 and is cleared, while 2 days and 23
            // hours gives 2 and is kept.
            long dayDiff = Math.abs(currentDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
            if (dayDiff > 2) {
                // getAll returned decrypted keys, so clear encrypts them again to match the stored
                // form.
                LocalStorageManager.clear(key);
                HealthLogger.d("", "clear key:" + key);
            }
        }
    }

}
