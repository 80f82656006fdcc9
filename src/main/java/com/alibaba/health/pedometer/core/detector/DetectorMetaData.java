/*
 * One detection sample: when it started, which trigger source began it, whether a pedometer
 * callback arrived, and the step count. It is serialized by fastjson with short keys and ordered
 * by start time.
 */
package com.alibaba.health.pedometer.core.detector;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class DetectorMetaData implements Comparable<DetectorMetaData> {

    @JSONField(name = "t")
    public long timeInMills;

    @JSONField(name = "a")
    public String action;

    @JSONField(name = "hc")
    public boolean pedometerHasCallback;

    @JSONField(name = "sc")
    public int stepCount;

    public DetectorMetaData() {

    }

    /**
     * Copies each field, so the new sample can change without touching the source.
     */
    public DetectorMetaData(DetectorMetaData data) {
        this.timeInMills = data.timeInMills;
        this.action = data.action;
        this.pedometerHasCallback = data.pedometerHasCallback;
        this.stepCount = data.stepCount;
    }

    @Override
    public int compareTo(@NonNull DetectorMetaData p) {
        // Orders samples by timeInMills in ascending order, so a sort puts the earliest first.
        return (int) (this.timeInMills - p.timeInMills);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }


}
