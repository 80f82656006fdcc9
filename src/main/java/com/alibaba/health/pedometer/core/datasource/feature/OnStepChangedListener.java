package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * Receives today's step count, the trigger that caused the read and the data source it came from.
 */
public interface OnStepChangedListener {

    void onStepChanged(int stepNumber, String triggerSource, String dataSource);
}
