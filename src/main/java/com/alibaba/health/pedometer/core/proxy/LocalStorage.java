/*
 * Host-provided string key-value store for the step counter. Each call takes a Context to reach
 * the store.
 */
package com.alibaba.health.pedometer.core.proxy;

import android.content.Context;

import java.util.Map;

public interface LocalStorage extends Proxy {

    boolean putString(Context context, String key, String value);

    String getString(Context context, String key, String defaultValue);

    Map<String, ?> getAll(Context context);

    void clear(Context context, String key);
}
