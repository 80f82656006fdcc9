/*
 * Builds one accuracy-rate trace event for a single day and sends it as "step_accuracy_rate". It
 * starts from the merged step data stored for that date. When the sensor was one of that day's
 * sources, it adds the stored sensor records for the date and for the days on either side. It then
 * adds a live count from every other source that passed its permission check. It returns false,
 * and sends nothing, when no step data exists for the date.
 */
package com.alibaba.health.pedometer.core.analyse;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.PedometerAgent;
import com.alibaba.health.pedometer.core.datasource.agent.StepDataManager;
import com.alibaba.health.pedometer.core.datasource.agent.StepDataSet;
import com.alibaba.health.pedometer.core.datasource.feature.PermissionChecker;
import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 准确率统计
 */
public class AccuracyRateManager {
    /**
     * 准确率统计
     */
    public static boolean analyse(Date date) {
        // A null result means no step data was kept for this date, so nothing is reported and the
        // caller gets false.
        StepDataSet stepInfoSet = StepDataManager.get().query(date);
        if (stepInfoSet == null) {
            return false;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("step_info", stepInfoSet);

        Set<String> stepSources = stepInfoSet.getStepSources();
        // Stored sensor records are looked up only when the sensor contributed to this day's data.
        // Other sources are read live in putSdkStepCounts instead.
        if (stepSources.contains("sensor")) {
            putStepRecords(args, date);
        }
        putSdkStepCounts(args, date, stepSources);

        UserTraceManager.onEvent("step_accuracy_rate", args, 0);
        return true;
    }

    /**
     * Reads each non-sensor source named in stepSources directly for the date and stores the
     * counts under "total_sdk_step" as a JSON object keyed by data source. With no pedometers the
     * key is not added at all. If every source is skipped, an empty object is still added.
     */
    private static void putSdkStepCounts(Map<String, Object> record, Date date, Set<String> stepSources) {
        List<Pedometer> pedometers = PedometerAgent.getInstance().getPedometers();
        if (pedometers == null || pedometers.isEmpty()) {
            return;
        }
        JSONObject sourceSteps = new JSONObject();
        Environment env = HealthProxy.get(Environment.class);
        int index = 0;
        while (index < pedometers.size()) {
            Pedometer pedometer = pedometers.get(index);
            if (stepSources.contains(pedometer.getDataSource()) && !TextUtils.equals(pedometer.getDataSource(), "sensor")) {
                if (pedometer instanceof PermissionChecker) {
                    boolean hasPermission = false;
                    try {
                        PermissionChecker checker = (PermissionChecker) pedometer;
                        // A check that throws leaves hasPermission false, so the source is treated
                        // as denied and left out.
                        hasPermission = checker.checkPermission(env.getContext());
                    } catch (Throwable ignore) {
                    }
                    if (!hasPermission) {
                        // The index must be advanced before continue, because the while loop
                        // increments only at its end. Without it the loop would never end.
                        index++;
                        continue;
                    }
                }
                int step = pedometer.readStep(date);
                sourceSteps.put(pedometer.getDataSource(), step);
            }
            index++;
        }
        record.put("total_sdk_step", sourceSteps);
    }

    /**
     * The neighbouring days are looked up only when the date itself has a record. Otherwise
     * nothing at all is added for the sensor.
     */
    private static void putStepRecords(Map<String, Object> record, Date date) {
        StepInfoRecord todayRecord = StepRecordStorage.get().getStepRecordByDate(date);
        if (todayRecord == null) {
            return;
        }
        record.put("target_record", todayRecord);

        Date yesterday = shiftDate(date, -1);
        StepInfoRecord yesterdayRecord = StepRecordStorage.get().getStepRecordByDate(yesterday);
        if (yesterdayRecord != null) {
            record.put("previous_record", yesterdayRecord);
        }

        Date tomorrow = shiftDate(date, 1);
        StepInfoRecord tomorrowRecord = StepRecordStorage.get().getStepRecordByDate(tomorrow);
        if (tomorrowRecord != null) {
            record.put("next_record", tomorrowRecord);
        }
    }

    /**
     * Uses Calendar.DATE arithmetic, so month and year boundaries roll over. For example, shifting
     * 1 March by -1 gives the last day of February.
     */
    private static Date shiftDate(Date date, int step) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, step);
        return calendar.getTime();
    }
}
