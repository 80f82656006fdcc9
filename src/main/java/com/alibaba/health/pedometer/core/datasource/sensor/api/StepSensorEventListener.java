/*
 * Base listener that passes only valid step-counter events to subclasses through
 * onStepEventChanged. An event passes when it is non-null, has a sensor and at least one value, a
 * value not below zero, a non-negative timestamp and step-counter type. Counts above 20,000,000
 * are logged and dropped. Any Throwable from conversion or the subclass is logged and swallowed,
 * so it never reaches the sensor dispatch.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.api;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.alibaba.health.pedometer.core.datasource.feature.OnStepEventChangedListener;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

/**
 * step event listener
 */

public abstract class StepSensorEventListener implements SensorEventListener,OnStepEventChangedListener {

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if((sensorEvent != null && sensorEvent.sensor != null && sensorEvent.values.length != 0 && !(sensorEvent.values[0] < 0) && sensorEvent.timestamp >= 0 && sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER )){
            if(sensorEvent.values[0] > 2E07F){
                HealthLogger.d("HealthPedometer#StepSensorEventListener","onSensorChanged not a real value: " + sensorEvent.values[0]);
                return;
            }
            try {
                StepSensorEvent stepSensorEvent = StepSensorEvent.convert(sensorEvent);
                onStepEventChanged(stepSensorEvent);
            } catch (Throwable e) {
                HealthLogger.e("HealthPedometer#StepSensorEventListener","stepSensorEventListener error",e);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
