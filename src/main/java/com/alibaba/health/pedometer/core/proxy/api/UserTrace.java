/*
 * Collects named stage maps for one trace and remembers the creating thread's name, so callers can
 * check they are on the same thread. start records the start time. stop adds the step record, last
 * boot time and elapsed time, but only when at least one stage was appended.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class UserTrace {

    private Map<String, Object> stageInfo;
    private String traceName;
    private String threadName;
    private long startTime;

    public UserTrace(String traceName) {
        threadName = Thread.currentThread().getName();
        this.traceName = traceName;
        stageInfo = new HashMap<>();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void append(String stage, Map<String, Object> value) {
        // Each map is wrapped in a JSONObject, and appending the same stage name again replaces
        // the earlier entry.
        stageInfo.put(stage, new JSONObject(value));
    }

    public Map<String, Object> getStageInfo() {
        return stageInfo;
    }

    public String getCurrentThreadName() {
        return threadName;
    }

    public void stop() {
        if (stageInfo.isEmpty()) return;

        stageInfo.put("step_record", SensorPedometer.getDailyStepInfoRecord());
        stageInfo.put("shutdown_time", DeviceUtils.getLastBootTime());
        // Measured from start; without a prior start, startTime is 0 and this holds the current
        // epoch time.
        stageInfo.put("elapsedTime", System.currentTimeMillis() - startTime);
    }

}
