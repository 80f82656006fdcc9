package com.alibaba.health.pedometer.core.proxy;

import android.content.Context;

import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;

/**
 * Optional: shares the base step event with other apps on the device.
 */
public interface ShareStepProviderProxy extends Proxy {

    StepSensorEvent acquireBaseStepEvent(Context context);

    void shareStepEvent(Context context, StepSensorEvent event);
}
