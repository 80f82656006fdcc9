/*
 * Callbacks a host supplies to watch the step counter: when a trigger arrives, before and after
 * each read, and after each daily-count upload.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import android.content.Intent;

import com.alibaba.health.pedometer.core.proxy.Proxy;

/**
 * Hooks around triggers, reads and uploads.
 */
public interface IPedometerInstrumentation extends Proxy {

    void triggerReceived(String action, Intent intent);

    void beforeRead();

    void afterRead(int number, String message);

    void afterUploadDailyCount(boolean result, int stepCounter);
}
