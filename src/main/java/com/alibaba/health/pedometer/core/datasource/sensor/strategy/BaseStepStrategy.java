package com.alibaba.health.pedometer.core.datasource.sensor.strategy;

import android.content.Context;

import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;

/**
 * Corrects the base step event of the day's record.
 */
public interface BaseStepStrategy {

    void correctBaseStepEvent(Context context, StepInfoRecord record);
}
