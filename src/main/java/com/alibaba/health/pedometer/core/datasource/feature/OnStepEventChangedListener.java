/*
 * Callback that receives each step sensor event the step sensor reports.
 */
package com.alibaba.health.pedometer.core.datasource.feature;

import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;

public interface OnStepEventChangedListener {

    void onStepEventChanged(StepSensorEvent event);
}
