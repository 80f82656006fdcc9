package com.alibaba.health.pedometer.core.datasource.sensor.core;

import com.alibaba.health.pedometer.core.datasource.sensor.api.StepSensorEventListener;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;

/**
 * A listener that ignores the events it gets; used to probe whether the sensor registers.
 */
public class DefaultStepSensorListener extends StepSensorEventListener {

    @Override
    public void onStepEventChanged(StepSensorEvent event) {
    }
}
