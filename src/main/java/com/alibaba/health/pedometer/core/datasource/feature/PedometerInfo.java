package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * A pedometer backed by an installed app, named by its package.
 */
public interface PedometerInfo {

    String getPackageName();
}
