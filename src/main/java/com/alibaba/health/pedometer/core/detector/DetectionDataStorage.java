/*
 * Keeps per-day detection strings in the private SharedPreferences file "health_pedometer_detect",
 * under keys made of "pedometer_detect_" plus a date from TimeHelper. The Context comes from
 * Environment at construction; if it is missing, reads return the given default or null and writes
 * report false. Failures from preferences are caught and sent as storage_error traces instead of
 * being thrown. clearHistoryDetectData prunes entries older than five days once more than four
 * keys exist.
 */
package com.alibaba.health.pedometer.core.detector;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class DetectionDataStorage {

    /**
     * Stays null when no Environment is registered, which turns every accessor into a no-op.
     */
    private Context context;

    public DetectionDataStorage() {
        Environment env = HealthProxy.get(Environment.class);
        if (env != null) {
            context = env.getContext();
        }
    }

    /**
     * apply() only queues the write, so true means the edit was queued, not that it reached disk.
     */
    public boolean putString(String key, String value) {
        try {
            SharedPreferences p = getPreferences();
            if (p == null) {
                return false;
            }
            SharedPreferences.Editor editor = p.edit();
            editor.putString(key, value);
            editor.apply();
            return true;
        } catch (Throwable e) {
            UserTraceManager.onEvent("storage_error", "error", e.getMessage());
        }
        return false;
    }

    public String getString(String key, String defaultValue) {
        try {
            SharedPreferences p = getPreferences();
            if (p == null) {
                return defaultValue;
            }
            return p.getString(key, defaultValue);
        } catch (Throwable e) {
            UserTraceManager.onEvent("storage_error", "error", e.getMessage());
        }
        return defaultValue;
    }

    /**
     * Returns null both when preferences are unavailable and when getAll fails; that inner failure
     * sends no trace event.
     */
    public Map<String, ?> getAll() {
        try {
            SharedPreferences p = getPreferences();
            if (p == null) {
                return null;
            }
            try {
                return p.getAll();
            } catch (Exception e) {
                // ignored, falls through to null
            }
        } catch (Throwable e) {
            UserTraceManager.onEvent("storage_error", "error", e.getMessage());
        }
        return null;
    }

    public void clear(String key) {
        try {
            SharedPreferences p = getPreferences();
            if (p == null) {
                return;
            }
            // Skips creating an editor when the key is absent.
            if (!p.contains(key)) {
                return;
            }

            SharedPreferences.Editor editor = p.edit();
            editor.remove(key);
            editor.apply();
        } catch (Throwable e) {
            UserTraceManager.onEvent("storage_error", "error", e.getMessage());
        }
    }

    private SharedPreferences getPreferences() {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("health_pedometer_detect", Context.MODE_PRIVATE);
    }

    /**
     * Readers rebuild these keys with getDateFormat(getDate(n)), and the cleanup parses them with
     * parseDate, so all of these must produce the same date text.
     */
    public void putTodayDetectionData(String data) {
        putString("pedometer_detect_" + TimeHelper.getTodayByDate(), data);
    }

    public String getTodayDetectionData() {
        return getString("pedometer_detect_" + TimeHelper.getTodayByDate(), null);
    }

    public String getYesterdayDetectionData() {
        return getDetectionDataOfDay(-1);
    }

    public String getBeforeYesterdayDetectionData() {
        return getDetectionDataOfDay(-2);
    }

    private String getDetectionDataOfDay(int before) {
        String key = "pedometer_detect_" + TimeHelper.getDateFormat(TimeHelper.getDate(before));
        return getString(key, null);

    }

    public void clearHistoryDetectData() {
        Map<String, ?> all = getAll();
        // With four or fewer keys of any kind nothing is pruned; size() also counts keys without
        // the detection prefix.
        if (all == null || all.isEmpty() || all.size() <= 4) {
            return;
        }

        Set<String> keys = all.keySet();
        Date today = TimeHelper.getDate(0);
        for (String key : keys) {
            if (!key.startsWith("pedometer_detect_")) {
                continue;
            }
            String d = key.replace("pedometer_detect_", "");
            Date date = TimeHelper.parseDate(d);
            // The age is the absolute difference divided by whole days. An entry dated 7 days away
            // gives 7 > 5 and is cleared; 5 days away is kept, and future-dated keys are judged
            // the same way.
            long dif = Math.abs(today.getTime() - date.getTime());
            long day = dif / (24 * 60 * 60 * 1000);
            if (day > 5) {
                clear(key);
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "clear data:" + d);
            }
        }

    }

}
