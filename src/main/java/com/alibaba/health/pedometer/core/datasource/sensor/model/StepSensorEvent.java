/*
 * Represents one step counter reading: the cumulative count, the sensor's boot-relative timestamp,
 * a wall-clock time derived from it and the time it arrived. convert and update fill it from an
 * Android SensorEvent, and copy gives an independent duplicate. The print, transfer and JSON forms
 * expose the same four values, and compareTo orders readings by time.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.model;

import android.hardware.SensorEvent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.health.pedometer.core.datasource.sensor.StepSensor;
import com.alibaba.health.pedometer.core.datasource.sensor.SystemSensorManagerAgent;
import com.alibaba.health.pedometer.core.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

@Keep
public class StepSensorEvent implements Comparable<StepSensorEvent> {

    private static final String TAG = "HealthPedometer#StepSensorEvent";

    @JSONField(name = "t")
    public long timeInMillis;

    @JSONField(name = "c")
    public int count;

    /**
     * The timestamp for the event. This is in nanosecond
     * (10−9 seconds) since boot time
     */
    @JSONField(name = "ts")
    public long timestamp;

    /**
     * receive time in millis
     */
    @JSONField(name = "rt")
    public long receiveTimeMillis;

    /**
     * Used by copy and convert; leaves every field at 0.
     */
    public StepSensorEvent() {

    }

    public StepSensorEvent(int count, long timeInMillis, long receiveTimeMillis) {
        this(count, timeInMillis, receiveTimeMillis, 0);
    }

    public StepSensorEvent(int count, long timeInMillis, long receiveTimeMillis, long timestamp) {
        this.count = count;
        this.timeInMillis = timeInMillis;
        this.receiveTimeMillis = receiveTimeMillis;
        this.timestamp = timestamp;
    }

    public static StepSensorEvent convert(SensorEvent event) {
        StepSensorEvent newEvent = new StepSensorEvent();
        newEvent.update(event);
        return newEvent;
    }

    public void update(SensorEvent event) {
        // The step counter reports its running total as a float in values[0], and the cast
        // truncates it to an int.
        count = (int) event.values[0];
        timestamp = event.timestamp;
        // Wall-clock arrival time. compareTo uses it to decide whether boot-relative timestamps
        // share a base.
        receiveTimeMillis = System.currentTimeMillis();

        StepSensor sensor = SystemSensorManagerAgent.getInstance().getSensor();
        if (sensor == null) {
            // nanoseconds to milliseconds
            timeInMillis = (long) ((event.timestamp * 1e-06) + DeviceUtils.getLastBootTime());
            return;
        }
        // The timestamp is multiplied by the sensor's getDivisor value, then shifted by the last
        // boot time plus the sensor's own time offset.
        timeInMillis = (long) ((event.timestamp * (double) sensor.getDivisor()) + DeviceUtils.getLastBootTime() + sensor.getTimeOffset());
    }

    public StepSensorEvent copy() {
        StepSensorEvent event = new StepSensorEvent();
        event.count = count;
        event.timeInMillis = timeInMillis;
        event.timestamp = timestamp;
        event.receiveTimeMillis = receiveTimeMillis;
        return event;
    }

    public String print() {
        return "{" +
                "\"count\":" + count +
                ",\"timeInMillis\":" + timeInMillis +
                ",\"receiveTimeMillis\":" + receiveTimeMillis +
                ",\"timeStamp\":" + timestamp +
                "}";

    }

    public Map<String, Object> transfer() {
        Map<String, Object> params = new HashMap<>();

        params.put("c", count);

        params.put("t", timeInMillis);

        params.put("ts", timestamp);

        params.put("rt", receiveTimeMillis);

        return params;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
    /**
     * compare sensor timestamp if both events were received after the last boot time,
     * otherwise compare timeInMillis.
     *
     * @param another another step sensor event.
     * @return compare result.
     */
    @Override
    public int compareTo(@NonNull StepSensorEvent another) {
        long bootTime = DeviceUtils.getLastBootTime();
        // if the two `receiveTimeMillis` both after boot time,
        // the sensor timestamps share the same time base.
        if (bootTime < receiveTimeMillis && bootTime < another.receiveTimeMillis) {
            return Long.compare(timestamp, another.timestamp);
        }
        // Reached when either event arrived at or before the last boot, so its timestamp may count
        // from an earlier start; wall-clock time gives both events a shared base.
        return Long.compare(timeInMillis, another.timeInMillis);
    }

}
