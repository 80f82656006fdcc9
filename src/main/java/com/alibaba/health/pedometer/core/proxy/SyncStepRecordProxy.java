package com.alibaba.health.pedometer.core.proxy;

import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;

/**
 * Optional: keeps the day's base step record in step with another store.
 */
public interface SyncStepRecordProxy extends Proxy {

    StepInfoRecord syncBaseStepRecord();

    void setBaseStepRecord(StepInfoRecord record);
}
