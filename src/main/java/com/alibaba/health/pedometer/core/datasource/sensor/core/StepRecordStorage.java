/*
 * Persists one step record per calendar day in local key-value storage, keyed by a fixed prefix
 * plus the formatted date and serialized as JSON. Reads look a day up by offset or by Date, and
 * writes key the record by its own formatDate. Cleanup scans every stored key and drops step
 * records older than the retention window. One shared instance is reached through get().
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.LocalStorageManager;
import com.alibaba.health.pedometer.core.util.PedometerUtils;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class StepRecordStorage {

    public static final String STEP_RECORD_PREFIX = "record_";

    public StepInfoRecord getTodayStepRecord() {
        return getStepRecordByDate(0);
    }

    public void updateTodayStepRecord(final StepInfoRecord record) {
        if (record == null) {
            return;
        }
        // The key comes from the record's own formatDate, so a record carrying another day's date
        // overwrites that day's entry rather than today's.
        LocalStorageManager.putString(STEP_RECORD_PREFIX + record.formatDate, record.toJsonString());
    }

    public StepInfoRecord getStepRecordByDate(int offset) {
        // The offset is passed straight to TimeHelper.getDate; getTodayStepRecord uses 0 for the
        // current day.
        return getStepRecordByDate(TimeHelper.getDate(offset));
    }

    public StepInfoRecord getStepRecordByDate(Date date) {
        String dateString = TimeHelper.getDateFormat(date);
        String key = STEP_RECORD_PREFIX + dateString;

        String value = LocalStorageManager.getString(key, null);
        if (PedometerUtils.isDebug()) {
            HealthLogger.d("HealthPedometer#StepRecordStorage", "getStepRecordByDate...key:" + key + ", value:" + value);
            // Only in debug builds, dumps the whole store when the lookup misses, to show which
            // keys do exist.
            if (TextUtils.isEmpty(value)) {
                Map map = LocalStorageManager.getAll();
                HealthLogger.d("HealthPedometer#StepRecordStorage", "getStepRecordByDate...empty map:" + map);
            }
        }
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        StepInfoRecord record = JSON.parseObject(value, StepInfoRecord.class);
        if (record == null) {
            return null;
        }
        return record;
    }
    public void clearHistoryStepRecords() {
        Map map = LocalStorageManager.getAll();
        // With four or fewer entries in the whole store, counting keys that are not step records,
        // nothing is removed.
        if (map == null || map.isEmpty() || map.size() <= 4) {
            return;
        }

        Set keys = map.keySet();
        Date currentDate = TimeHelper.getDate(0);

        for (Object o : keys) {
            String key = (String)o;

            if (!key.startsWith(STEP_RECORD_PREFIX)) {
                continue;
            }
            HealthLogger.d("HealthPedometer#StepRecordStorage", "record:" + key);

            // Stripping the prefix recovers the date string. Keys whose remainder does not parse
            // to a date are left untouched.
            String dateString = key.replace(STEP_RECORD_PREFIX, "");

            Date date = TimeHelper.parseDate(dateString);
            if (date != null) {
                long diffInMillis = Math.abs(currentDate.getTime() - date.getTime());
                // Integer division floors the day count: a gap of 2 days and 23 hours gives 2 and
                // is kept, while 3 days gives 3 and is removed. The absolute value means dates
                // ahead of today are judged the same way.
                long diffDays = diffInMillis / (1000 * 60 * 60 * 24);
                // keep step record for last three days.
                if (diffDays > 2) {
                    LocalStorageManager.clear(key);
                    HealthLogger.d("HealthPedometer#StepRecordStorage", "clear record:" + dateString);
                }
            }
        }
    }

    public void clearStepRecord(String date) {
        LocalStorageManager.clear(STEP_RECORD_PREFIX + date);
    }

    public static StepRecordStorage get() {
        return SingletonHandler.instance;
    }

    /**
     * Holder idiom: the instance is built when get() first touches this class, and class loading
     * guarantees one instance across threads.
     */
    private static class SingletonHandler {
        private static final StepRecordStorage instance = new StepRecordStorage();
    }

}
