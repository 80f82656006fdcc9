package com.mobile.auth.gatewayauth.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.auth.gatewayauth.utils.LogUtils;

import org.json.JSONObject;

/**
 * Keeps a record of each reported crash in the "AUTH_CRASH_LOG" preferences, keyed by the crash id,
 * and logs it.
 */
public class CrashManager {

    private static CrashManager instance;

    private final Application application;
    private final SharedPreferences store;

    private CrashManager(Application application) {
        this.application = application;
        store = application.getSharedPreferences("AUTH_CRASH_LOG", Context.MODE_PRIVATE);
    }

    /**
     * The manager of this Application; a manager made for another Application is replaced.
     */
    public static synchronized CrashManager getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new CrashManager(application);
        }
        return instance;
    }

    /**
     * Stores the crash record: thread name, stack text, whether it is to be reported, its kind
     * ("java") and the time.
     */
    public synchronized void saveCrashLog(String threadName, String stackTrace, String id, boolean report, String type) {
        try {
            JSONObject record = new JSONObject();
            record.put("thread", threadName);
            record.put("stack", stackTrace);
            record.put("report", report);
            record.put("type", type);
            record.put("time", System.currentTimeMillis());
            store.edit().putString(id, record.toString()).commit();
        } catch (Throwable t) {
            LogUtils.logError("crash log not saved: " + t);
        }
    }

    /**
     * Marks the stored record as handled and logs the crash.
     */
    public synchronized void handleCrash(Thread thread, Throwable throwable, String id) {
        try {
            String saved = store.getString(id, null);
            if (saved != null) {
                JSONObject record = new JSONObject(saved);
                record.put("handled", true);
                store.edit().putString(id, record.toString()).commit();
            }
            LogUtils.logError("crash " + id + " on " + (thread == null ? null : thread.getName()) + ": " + throwable);
        } catch (Throwable t) {
            LogUtils.logError("crash not handled: " + t);
        }
    }
}
