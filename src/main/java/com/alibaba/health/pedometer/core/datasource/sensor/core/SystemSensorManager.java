/*
 * Checks for the step counter sensor and returns it. Callers register a listener with a sampling
 * period, flush it and unregister it.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import android.content.Context;
import android.hardware.SensorEventListener;

import com.alibaba.health.pedometer.core.datasource.sensor.StepSensor;

/**
 * Access to the device's step counter sensor.
 */
public interface SystemSensorManager {

    boolean isSupport(Context context);

    StepSensor getSensor();

    /**
     * samplingPeriodUs is the sampling period in microseconds.
     */
    boolean registerListener(SensorEventListener listener, int samplingPeriodUs);

    void unregisterListener(SensorEventListener listener);

    void flush(SensorEventListener listener);
}
