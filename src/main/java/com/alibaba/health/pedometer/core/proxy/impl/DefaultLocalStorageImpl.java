/*
 * Stores pedometer key-value data in an app-private SharedPreferences file, and every public
 * operation gets the preferences through getPreferences, treating a null Context as a quiet
 * failure. Each method catches any Throwable and reports its message as a storage_error trace
 * event. It then returns its fallback, which is false, the caller's default, null or nothing.
 */
package com.alibaba.health.pedometer.core.proxy.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.health.pedometer.core.proxy.LocalStorage;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;

import java.util.Map;

public class DefaultLocalStorageImpl implements LocalStorage {
    @Override
    public boolean putString(Context context, String key, String value) {
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences == null) {
                return false;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // apply() writes to disk asynchronously, so true means the edit was queued and is
            // visible to later reads in this process, not that it has reached storage.
            editor.apply();
            return true;
        } catch (Throwable throwable) {
            UserTraceManager.onEvent("storage_error","error",throwable.getMessage());
        }
        return false;

    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences == null) {
                return defaultValue;
            }
            return preferences.getString(key, defaultValue);
        } catch (Throwable throwable) {
            UserTraceManager.onEvent("storage_error","error",throwable.getMessage());
        }
        return defaultValue;
    }

    @Override
    public Map<String, ?> getAll(Context context) {
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences == null) {
                return null;
            }
            try {
                return preferences.getAll();
            } catch (Exception exception) {
            }
        } catch (Throwable throwable) {
            UserTraceManager.onEvent("storage_error","error",throwable.getMessage());
        }
        return null;
    }

    @Override
    public void clear(Context context, String key) {
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences == null) {
                return;
            }
            // Returning early for an absent key avoids opening an editor and queuing a write that
            // would change nothing.
            if (!preferences.contains(key)) {
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        } catch (Throwable throwable) {
            UserTraceManager.onEvent("storage_error","error",throwable.getMessage());
        }
    }

    private SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    /**
     * Subclasses can override this to keep their data in a separate preferences file; the default
     * name is shared by every instance of this class.
     */
    protected String getFileName(){
        return "health_pedometer";
    }
}
